/*
 * Shows the answers in the current user's collection as a paged vertical list separated by divider
 * lines, loaded with getUserCollection, the id from UserManager and the type "answer".
 * onCreateView builds the view once and keeps it, and each call ends in initData, which fetches
 * page 1 into refreshCallback. That callback rebuilds dataList, stores the server's current page
 * and chooses content, empty or error in the EmptyLayout. Scrolling to the end calls onLoadMore,
 * which fetches pageNum + 1 into moreCallback to append rows. Both requests share TAG so onDestroy
 * can cancel them.
 */
package com.lanlevio.app.ui.fragment.person;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.AnswerListResult;
import com.lanlevio.app.ui.activity.selected.AnswerDetailActivity;
import com.lanlevio.app.ui.adapter.someone_homepage.HomepageAnswerAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 回答
 */
public class MyCollectAnswerFragment extends BaseFragment implements View.OnClickListener,
        LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Tag attached to each getUserCollection request and later given to cancelTag, so it must
     * match across both.
     */
    private static final String TAG = "MyCollectAnswerFragment";
    private View rootView;
    private EmptyLayout emptyLayout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvPersonial;
    private HomepageAnswerAdapter adapter;
    /**
     * Filled in place by both callbacks, each followed by notifyDataSetChanged; onItemClick reads
     * answers from it by adapter position.
     */
    private List<Answer> dataList;
    /**
     * Last page number the server reported; initData sets it back to 1 and onLoadMore requests the
     * page after it.
     */
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup is done only the first time; later calls return the same view with its adapter and
        // rows, then still refetch below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal_view, container, false);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvPersonial = (WrapRecyclerView) rootView.findViewById(R.id.wrvPersonial);
            wrvPersonial.setOverScrollMode(View.OVER_SCROLL_NEVER);

            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            // EmptyLayout is built around load_more and shows loading until the first refresh
            // response decides what to display.
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_collection);
            emptyLayout.setEmptyText("你还没有收藏过任何回答", "再去看看其它的吧");
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvPersonial.setLayoutManager(linearLayoutManager);
            // Adds a divider between rows with the view_background_color colour and a thickness of
            // dimen_1.
            wrvPersonial.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .color(getResources().getColor(R.color.view_background_color))
                    .size((int) getResources().getDimension(R.dimen.dimen_1))
                    .build());
            adapter = new HomepageAnswerAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            wrvPersonial.setAdapter(adapter);
        }
        // Called on every onCreateView, including reuse of the cached view, so the list is always
        // refetched starting from page 1.
        initData();
        return rootView;
    }

    private void initData() {
        pageNum = 1;
        // The user id is read from UserManager at request time, so a user switch between refreshes
        // is picked up.
        API_User.ins().getUserCollection(TAG, UserManager.ins().getUserId(), "answer", pageNum, AppKey.PAGE_SIZE, refreshCallback);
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
        // Detaches the cached view from its old container; without this, returning it from the
        // next onCreateView would fail because it already has a parent.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests carrying TAG so their callbacks do not run against a destroyed
        // fragment.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View v) {
        // No id has a case, so every click ends in the empty default branch.
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Reply to the page 1 request; data is used only when errcode is 10000 and the body is not
     * null.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {
                if (dataList != null) {
                    // Clearing happens before the JSON is read, so old answers vanish even when
                    // the reply holds no list and the empty state follows.
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }

                AnswerListResult result = new Gson().fromJson(resultValue, AnswerListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // The stored page comes from the reply, which keeps the next load-more request
                    // in step with what the server returned.
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    // If the current page is not the last, load-more stays on; for example, 3 of 4
                    // passes true and 4 of 4 passes false.
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
                // An empty but successful reply shows the empty drawable and text rather than an
                // empty list.
                if (dataList != null && dataList.size() != 0) {
                    emptyLayout.showContent();
                } else {
                    emptyLayout.showEmpty();
                }
            } else {
                // Failure replaces the list with an empty or error view chosen from errcode and
                // also toasts errMsg.
                emptyLayout.showEmptyOrError(errcode);
                com.lanlevio.app.util.ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    @Override
    public void onItemClick(View view, int position, long id) {
        com.lanlevio.app.ui.activity.selected.AnswerDetailActivity.start(getContext(), dataList.get(position), false);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests the page after the stored one, using the same user id, type and page size as
        // the refresh.
        API_User.ins().getUserCollection(TAG, UserManager.ins().getUserId(), "answer", pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    /**
     * Appends each later page to dataList; it never clears the list.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {

                AnswerListResult result = new Gson().fromJson(resultValue, AnswerListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            } else {
                // If the list is still empty when a load-more fails, the empty or error view is
                // shown; otherwise the loaded answers stay visible.
                if (dataList == null || dataList.isEmpty()) {
                    emptyLayout.showEmptyOrError(errcode);
                }
                // pageNum is not advanced on failure, so passing true lets the next load-more
                // retry the same page.
                load_more.loadMoreFinish(false, true);
                com.lanlevio.app.util.ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
