/*
 * Shows combined search results for one keyword: up to three users and three topics in a header
 * view, and a paged list of answers below. doSearch starts a chain of requests. The user search's
 * callback starts the topic search, the topic callback starts the first answer page, and
 * answerCallback then fills the header and list and picks the empty or content state. keyWord,
 * userList, topicList and pageNum are shared by these callbacks and by onLoadMore, which appends
 * further answer pages through moreCallback. All requests carry TAG, and onDestroy cancels them by
 * that tag.
 */
package com.lanlevio.app.ui.fragment.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.base.BaseFragment;
import com.application.library.net.StringResponseCallback;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_App;
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.result.AnswerListResult;
import com.lanlevio.app.server.result.TopicListResult;
import com.lanlevio.app.server.result.UserListResult;
import com.lanlevio.app.ui.activity.selected.AnswerDetailActivity;
import com.lanlevio.app.ui.activity.selected.AskQuestionActivity;
import com.lanlevio.app.ui.adapter.search.SearchAnswerAdapter;
import com.lanlevio.app.ui.view.SearchAllHeadView;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAllFragment extends BaseFragment implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener,
        LoadMoreHandler {
    private static final String TAG = "SearchResultAllFragment";
    private View rootView;
    private SearchAnswerAdapter adapter;
    private List<Answer> dataList;

    private EmptyLayout emptyLayout;

    /**
     * Set by doSearch and read by the chained callbacks and onLoadMore, so every follow-up request
     * uses the keyword of the latest doSearch.
     */
    private String keyWord;

    private SearchAllHeadView headView;

    private TextView tvGotoAsk;

    private RelativeLayout rlBottom;
    private WrapRecyclerView rvSearchResult;
    private LoadMoreRecycleViewContainer load_more;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached, so setup and the initial search run only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_all_result, container, false);

            rvSearchResult = (WrapRecyclerView) rootView.findViewById(R.id.rvSearchResult);
            rvSearchResult.setOverScrollMode(View.OVER_SCROLL_NEVER);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            rlBottom = (RelativeLayout) rootView.findViewById(R.id.rlBottom);
            tvGotoAsk = (TextView) rootView.findViewById(R.id.tvGotoAsk);

            // Automatic load-more makes the container call this fragment's onLoadMore for the next
            // answer page.
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);

            tvGotoAsk.setOnClickListener(this);
            headView = (SearchAllHeadView) inflater.inflate(R.layout.search_all_head_view, null);
            // The empty layout wraps the result list. Its button shows loading and reruns the
            // whole user → topic → answer chain with the current keyword.
            emptyLayout = new EmptyLayout(getActivity(), rvSearchResult);
            emptyLayout.setEmptyText(RT.getString(R.string.no_search_data), "");
            emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyLayout.showLoading();
                    doSearch(keyWord);
                }
            });
            // Created only if absent; this one list is shared with the adapter and mutated by the
            // callbacks.
            if (dataList == null)
                dataList = new ArrayList<Answer>();

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvSearchResult.setLayoutManager(layoutManager);
            rvSearchResult.addHeaderView(headView);

            // The divider is transparent, so it only adds dimen_10 of spacing between items.
            rvSearchResult.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .color(getResources().getColor(R.color.transparent))
                    .size((int) getResources().getDimension(R.dimen.dimen_10))
                    .build());

            adapter = new SearchAnswerAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            rvSearchResult.setAdapter(adapter);

            // The search starts only when arguments exist. A missing "keyword" entry yields null,
            // which is still sent as the keyword.
            if (getArguments() != null) {
                keyWord = getArguments().getString("keyword");
                doSearch(keyWord);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tvGotoAsk:
                Intent intent = new Intent(getActivity(), AskQuestionActivity.class);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // The clicked position is used directly as an index into dataList.
        AnswerDetailActivity.start(getActivity(), dataList.get(position), false);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests the page after the last one the server reported; after page 2 has loaded, this
        // asks for page 3.
        API_App.ins().search(TAG, "answer", keyWord, pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    /** The last page of answers the server reported. */
    private int pageNum = 1;

    /** Adds a page of answers and tells whether another page follows it. */
    private boolean addAnswers(String resultValue) {
        // Appends rather than replaces; a fresh search clears dataList before calling this. A null
        // or incomplete parse adds nothing, leaves pageNum unchanged and returns false.
        AnswerListResult result = new Gson().fromJson(resultValue, AnswerListResult.class);
        if (result != null && result.getRes() != null && result.getRes().getArraylist() != null
                && result.getRes().getArraylist().getResult() != null) {
            dataList.addAll(result.getRes().getArraylist().getResult());
            // pageNum is taken from the server's currentPageNo instead of being incremented
            // locally.
            pageNum = result.getRes().getArraylist().getCurrentPageNo();
            // For example, currentPageNo 2 of totalPageCount 5 returns true; 5 of 5 returns false.
            return pageNum < result.getRes().getArraylist().getTotalPageCount();
        }
        return false;
    }

    /**
     * Filled by the user and topic callbacks; null means that header section has nothing to show.
     */
    private List<User> userList;
    private List<Topic> topicList;

    /**
     * 依次搜索用户、话题（各取3条，放在头部）和回答（列表）
     */
    public void doSearch(String keyword) {
        keyWord = keyword;
        adapter.setKeyWord(keyword);
        // Only the user search (page 1, three items) is sent here; the topic and answer searches
        // follow from the callbacks.
        API_App.ins().search(TAG, "user", keyword, 1, 3, userCallback);
    }

    StringResponseCallback userCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromcache) {
            // Reset first, so a failed or unparsable response shows no users left over from an
            // earlier keyword.
            userList = null;
            if (errCode == 10000 && resultValue != null) {
                UserListResult result = new Gson().fromJson(resultValue, UserListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    userList = result.getRes().getArraylist().getResult();
                }
            }
            // The topic search is sent whatever the user result was, so a failed user search does
            // not stop the chain.
            API_App.ins().search(TAG, "topic", keyWord, 1, 3, topicCallback);
            return false;
        }
    };

    StringResponseCallback topicCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromcache) {
            topicList = null;
            if (errCode == 10000 && resultValue != null) {
                TopicListResult result = new Gson().fromJson(resultValue, TopicListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    topicList = result.getRes().getArraylist().getResult();
                }
            }
            // The answer search follows the same rule: it is sent after the topic response whether
            // that succeeded or not, always for page 1.
            API_App.ins().search(TAG, "answer", keyWord, 1, AppKey.PAGE_SIZE, answerCallback);
            return false;
        }
    };

    StringResponseCallback answerCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromcache) {
            // Cleared even on failure, so a failed answer search shows no answers from an earlier
            // keyword.
            dataList.clear();
            boolean hasMore = false;
            if (errCode == 10000 && resultValue != null) {
                hasMore = addAnswers(resultValue);
            } else {
                ToastUtil.showToast(errMsg);
            }
            adapter.notifyDataSetChanged();
            // Paging stays open only when addAnswers reported a further page; on failure hasMore
            // is false.
            load_more.loadMoreFinish(false, hasMore);
            // 没有结果的部分不显示
            if (userList != null && userList.size() == 0) userList = null;
            if (topicList != null && topicList.size() == 0) topicList = null;
            // Empty user or topic lists have just been turned into null, so the header receives
            // null for any section without results.
            headView.setData(userList, topicList);
            // The empty state needs all three sections empty; with no users, two topics and no
            // answers, the content is still shown.
            if (userList == null && topicList == null && dataList.size() == 0) {
                emptyLayout.showEmpty();
            } else {
                emptyLayout.showContent();
            }
            return false;
        }
    };

    /** Appends the next page of answers; a failed page shows its message and leaves paging open. */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromcache) {
            if (errCode == 10000 && resultValue != null) {
                // The page is added and the more-pages flag is reported before the adapter is
                // notified.
                load_more.loadMoreFinish(false, addAnswers(resultValue));
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast(errMsg);
                load_more.loadMoreFinish(false, true);
            }
            return false;
        }
    };

}
