/*
 * Shows notices of one type from the local notice store in a paged list and, on a tap, opens the
 * detail or homepage screen the notice points to. onCreateView builds the list once, reads the
 * type from the arguments, loads the first 10 matching notices and registers a listener for
 * ON_NEW_NOTICE, which onDestroyView removes. A new notice whose type matches is inserted at the
 * top of the list. Later pages ask the store for 10 more notices keyed by the time of the last
 * loaded one. The store's total notice count decides whether the load-more footer keeps offering
 * more. dataList backs the adapter and is changed in place by the listener and by both loaders,
 * each change followed by notifyDataSetChanged.
 */
package com.lanlevio.app.ui.fragment.message;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.library.base.BaseFragment;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.db.dao.DaoFactory;
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.Article;
import com.lanlevio.app.server.entry.Dynamic;
import com.lanlevio.app.server.entry.Notice;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.ui.activity.DynamicDetailActivity;
import com.lanlevio.app.ui.activity.StoryDetailActivity;
import com.lanlevio.app.ui.activity.selected.AnswerDetailActivity;
import com.lanlevio.app.ui.activity.selected.ArticleDetailActivity;
import com.lanlevio.app.ui.activity.selected.CommentDetailActivity;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.adapter.message.NoticeAdapter;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends BaseFragment implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {

    public static final String TAG = "NoticeFragment";
    private View rootView;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvNotice;
    /**
     * The adapter is built on this list, so items are added or cleared in place rather than by
     * assigning a new list.
     */
    private List<Notice> dataList;
    private NoticeAdapter adapter;
    private EmptyLayout emptyLayout;

    /**
     * Notice type this fragment shows, read from the "type" argument; it is compared with incoming
     * notices and passed to both store queries. It stays null if no arguments were set.
     */
    String type;
    /**
     * Taken from getNoticeCount(), which is called without the type; it is read on each view
     * creation and on each matching new notice, and paging stops once dataList holds at least this
     * many items.
     */
    private int totalNoticeCount;

    /**
     * Registered in onCreateView and removed in onDestroyView, so it only updates the list while
     * the view exists.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            switch (what) {
                // new notice received
                case EventTag.ON_NEW_NOTICE:
                     Notice notice = (Notice) obj;
                     // The key to match is the action type for "action" notices and the operation
                     // itself otherwise; e.g. an "action" notice of action type "agree" matches a
                     // fragment of type "agree", while a "comment" notice matches type "comment".
                     String typeValue = "";
                     if (notice.getOperation().equals("action")) {
                         typeValue = notice.getActionType();
                     } else {
                         typeValue = notice.getOperation();
                     }
                     // When type is null, equals returns false and no notice is added.
                     if (typeValue.equals(type)) {
                         /**
                          * 时间降序
                          */
                         totalNoticeCount = DaoFactory.getNoticeDao().getNoticeCount();
                         // The count is refreshed before the insert so that the has-more check in
                         // loadMoreData includes the new item; index 0 keeps the newest notice
                         // first.
                         dataList.add(0, notice);
                         adapter.notifyDataSetChanged();
                         // Switches away from the empty view in case the list had no items before
                         // this one.
                         emptyLayout.showContent();
                     }
                    break;
            }
        }
    };



    /**
     * Stores the type under "type" in the arguments bundle, which onCreateView reads back and
     * which Android keeps when it re-creates the fragment.
     */
    public static NoticeFragment newInstance(String type) {
        NoticeFragment newFragment = new NoticeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept between onCreateView calls; when it already exists, only the
        // count refresh, the reload and the listener registration below run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notice, container, false);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvNotice = (WrapRecyclerView) rootView.findViewById(R.id.wrvNotice);
            wrvNotice.setOverScrollMode(View.OVER_SCROLL_NEVER);

            load_more.useDefaultFooter(8);

            // With auto load-more on, reaching the footer calls onLoadMore on this fragment.
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);

            // The empty layout wraps the load-more container and stays in the loading state until
            // loadNoitceMessage shows either content or the empty view.
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_notice);
            emptyLayout.setEmptyText("你还没有收到通知", "");

            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvNotice.setLayoutManager(layoutManager);
            adapter = new NoticeAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            wrvNotice.setAdapter(adapter);

            // The type is read only on the first view creation, together with the rest of the
            // setup.
            Bundle bundle = getArguments();
            if ( bundle != null ){
                type = bundle.getString("type");
            }
        }
        // Must run before loadNoitceMessage, which compares the loaded size with this count.
        totalNoticeCount = DaoFactory.getNoticeDao().getNoticeCount();
        loadNoitceMessage(type);

        // One registration per onCreateView, matched by the removal in onDestroyView.
        EventManager.ins().registListener(EventTag.ON_NEW_NOTICE, eventListener);
        return rootView;
    }


    /**
     * Replaces the list with the first 10 notices of the given type. If fewer than
     * totalNoticeCount are loaded the footer offers more; e.g. 10 loaded of 25 keeps load-more on,
     * 10 of 10 turns it off. A null or empty result shows the empty view, stops paging and leaves
     * dataList as it was.
     */
    public void loadNoitceMessage(String type) {
        List<Notice> noticeList = DaoFactory.getNoticeDao().getNotices(10, type);
        if (noticeList != null && noticeList.size() > 0) {
            dataList.clear();
            dataList.addAll(noticeList);
            adapter.notifyDataSetChanged();
            emptyLayout.showContent();

            /**
             * 是否还有下一页
             */
            if ( dataList.size() < totalNoticeCount) {
                // The second argument tells the container whether another page is available.
                load_more.loadMoreFinish(false, true);
            } else {
                load_more.loadMoreFinish(false, false);
            }

        } else {
            emptyLayout.showEmpty();
            load_more.loadMoreFinish(false, false);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // position indexes dataList directly, matching the adapter built on it.
        Notice notice = dataList.get(position);
        // "action" notices are routed by action type and then by target type; other notices are
        // routed by their operation.
        if (notice.getOperation().equals("action")) {
            // For "agree", the target type picks the screen, each built from only the notice's
            // typeId and title, plus the digest for "publish"; an unmatched type opens nothing.
            if (notice.getActionType().equals("agree")) {

                // 故事点赞
                if (notice.getType().equals("story")) {
                    Story story = new Story();
                    story.setId(notice.getTypeId());
                    story.setTitle(notice.getTitle());

                    // The story screen takes a list and a start index; a one-item list at index 0
                    // opens just this story.
                    ArrayList<Story> storyList = new ArrayList<>();
                    storyList.add(story);
                    StoryDetailActivity.start(getActivity(), storyList, 0, false);
                } else if (notice.getType().equals("answer")) {

                    Answer answer = new Answer();
                    answer.setId(notice.getTypeId());
                    answer.setTitle(notice.getTitle());
                    AnswerDetailActivity.start(getActivity(), answer, false);

                } else if (notice.getType().equals("dynamic")) {

                    Dynamic dynamic = new Dynamic();
                    dynamic.setId(notice.getTypeId());
                    dynamic.setTitle(notice.getTitle());
                    DynamicDetailActivity.start(getActivity(), dynamic, false);

                } else if (notice.getType().equals("publish")) {
                    Article article = new Article();
                    article.setId(notice.getTypeId());
                    article.setTitle(notice.getTitle());
                    article.setDigest(notice.getDigest());
                    ArticleDetailActivity.start(getActivity(),article, false);
                } else if ( notice.getType().equals("comment")) {
                    CommentDetailActivity.start(getActivity(), notice.getTypeId(), false);
                }
            } else {
                // Any action type other than "agree" opens the question screen with only the id
                // set.
                Problem problem = new Problem();
                problem.setId(notice.getTypeId());
                QuestionAndAnswerDetailActivity.start(getActivity(), problem, false);
            }
        } else if (notice.getOperation().equals("comment")) {
            // A comment on a comment opens by typeId; for other target types the comment id comes
            // from operationId.
            if ("comment".equals(notice.getType())) {
                CommentDetailActivity.start(getActivity(), notice.getTypeId() , false);
            } else {
                CommentDetailActivity.start(getActivity(), notice.getOperationId() , false);

            }
        } else if (notice.getOperation().equals("answer")) {
            // Here operationId is the answer's id and problemId carries its question.
            Answer answer = new Answer();
            answer.setId(notice.getOperationId());
            answer.setTitle(notice.getTitle());
            answer.setProblemId(notice.getProblemId());
            AnswerDetailActivity.start(getActivity(), answer, false);
        } else if (notice.getOperation().equals("concern")) {
            // "concern" and "flower" both open the sender's homepage built from the notice's user
            // fields; any other operation does nothing.
            User user = new User();
            user.setUserId(notice.getUser().getUserId());
            user.setName(notice.getUser().getNick());
            user.setImage(notice.getUser().getImg());
            SomeoneHomepageActivity.start(getActivity(), user, false);
        } else if (notice.getOperation().equals("flower")) {
            User user = new User();
            user.setUserId(notice.getUser().getUserId());
            user.setName(notice.getUser().getNick());
            user.setImage(notice.getUser().getImg());
            SomeoneHomepageActivity.start(getActivity(), user, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view from its old parent so the next onCreateView can return it into
        // a new container.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Without this the listener would keep changing dataList and the adapter after the view is
        // gone.
        EventManager.ins().removeListener(EventTag.ON_NEW_NOTICE, eventListener);
    }


    /**
     * Runs only when at least one notice is loaded, because the last notice's time is the query
     * key for the next 10.
     */
    private void loadMoreData() {
        if (dataList != null && dataList.size() > 0) {
            List<Notice> noticeList = DaoFactory.getNoticeDao().getNoticeByTime(dataList.get(dataList.size() - 1).getTime(), 10, type);
            if (noticeList != null && noticeList.size() > 0) {
                dataList.addAll(noticeList);
                adapter.notifyDataSetChanged();

                /**
                 * 是否还有下一页
                 */
                if ( dataList.size() < totalNoticeCount) {
                    load_more.loadMoreFinish(false, true);
                } else {
                    load_more.loadMoreFinish(false, false);
                }
            } else {
                // An empty or null page means nothing older remains, so paging stops.
                load_more.loadMoreFinish(false, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Called by the container when auto load-more reaches the footer; the store is read
        // directly on this call.
        loadMoreData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
