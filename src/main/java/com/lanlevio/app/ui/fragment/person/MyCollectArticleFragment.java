/*
 * Shows the articles in the current user's collection as a paged list with dividers, fetched with
 * getUserCollection, the id from UserManager and the type "publish". onCreateView creates and
 * caches the view on first use, and every call then runs initData to request page 1 into
 * refreshCallback. refreshCallback swaps dataList for the first page, records the page the server
 * reports, and shows content or the empty state. Reaching the end of the list calls onLoadMore for
 * pageNum + 1, and moreCallback appends that page. All requests use TAG, which onDestroy passes to
 * cancelTag.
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
import com.lanlevio.app.server.entry.Article;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.ArticleListResult;
import com.lanlevio.app.ui.activity.selected.ArticleDetailActivity;
import com.lanlevio.app.ui.adapter.personal.CollectArticleAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章
 */
public class MyCollectArticleFragment extends BaseFragment implements View.OnClickListener,
        LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Tag shared by every collection request from this fragment and by the cancel call in
     * onDestroy.
     */
    private static final String TAG = "MyCollectArticleFragment";
    private View rootView;
    private EmptyLayout emptyLayout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvPersonial;
    private CollectArticleAdapter adapter;
    /**
     * Mutated in place by both callbacks and followed by notifyDataSetChanged; onItemClick uses
     * the clicked position to pick the article from it.
     */
    private List<Article> dataList;
    /**
     * Page number the server last reported; 1 before any reply and after initData.
     */
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Everything inside runs only while no view is cached; a recreated view reuses the same
        // adapter and rows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal_view, container, false);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvPersonial = (WrapRecyclerView) rootView.findViewById(R.id.wrvPersonial);
            wrvPersonial.setOverScrollMode(View.OVER_SCROLL_NEVER);

            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            // The EmptyLayout covers load_more and stays on loading until refreshCallback shows
            // content, empty or error.
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_collection);
            emptyLayout.setEmptyText("你还没有收藏过任何文章", "再去看看其它的吧");
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvPersonial.setLayoutManager(linearLayoutManager);
            // Separates rows with a line in view_background_color, as thick as dimen_1.
            wrvPersonial.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .color(getResources().getColor(R.color.view_background_color))
                    .size((int) getResources().getDimension(R.dimen.dimen_1))
                    .build());

            adapter = new CollectArticleAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            wrvPersonial.setAdapter(adapter);
        }
        // Outside the cache check on purpose: each onCreateView reloads the collection from page
        // 1.
        initData();
        return rootView;
    }

    private void initData() {
        pageNum = 1;
        // Uses the same "publish" type as the load-more request, so appended pages come from the
        // same collection.
        API_User.ins().getUserCollection(TAG, UserManager.ins().getUserId(), "publish", pageNum, AppKey.PAGE_SIZE, refreshCallback);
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
        // A reused view must have no parent before it is returned again, so it is removed from the
        // container it was in.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests tagged TAG once the fragment is gone, so no callback runs
        // after destruction.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View v) {
        // With only an empty default branch, a click on any view id does nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Handles the first-page reply; any errcode other than 10000, or a null body, takes the error
     * branch.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {
                if (dataList != null) {
                    // The old rows go before parsing, so a reply without a list leaves the list
                    // empty and the empty view appears.
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }

                ArticleListResult result = new Gson().fromJson(resultValue, ArticleListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // The next load-more is based on the page the server says it returned, not on
                    // a local counter.
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    // Page 4 of 6 keeps load-more enabled with true; page 6 of 6 passes false.
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
                // Even a successful reply with no articles ends in the empty state rather than a
                // blank list.
                if (dataList != null && dataList.size() != 0) {
                    emptyLayout.showContent();
                } else {
                    emptyLayout.showEmpty();
                }
            } else {
                // Shows the empty or error view chosen from errcode and toasts the server message.
                emptyLayout.showEmptyOrError(errcode);
                com.lanlevio.app.util.ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    @Override
    public void onItemClick(View view, int position, long id) {
        ArticleDetailActivity.start(getContext(), dataList.get(position), false);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Asks for the page after the stored one; after a refresh that reported page 1 this is
        // page 2.
        API_User.ins().getUserCollection(TAG, UserManager.ins().getUserId(), "publish", pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    /**
     * Load-more reply: new articles are appended, the list is never cleared, and the EmptyLayout
     * state is left as is.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {

                ArticleListResult result = new Gson().fromJson(resultValue, ArticleListResult.class);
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
                // On failure pageNum stays put and true is passed, so the next load-more retries
                // the same page.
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
