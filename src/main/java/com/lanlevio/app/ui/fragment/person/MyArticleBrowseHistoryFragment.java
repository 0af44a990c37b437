/*
 * Shows a paged, vertical list of articles fetched with getUserBrowserHistory and the type
 * "publish", with automatic load-more and an EmptyLayout for the loading, empty and error states.
 * onCreateView builds and caches the view once, then every call runs initData, which requests page
 * 1 through refreshCallback. refreshCallback replaces dataList with that page, stores the page
 * number the server reports, and picks content or empty. When the list reaches its end, onLoadMore
 * requests pageNum + 1 through moreCallback, which appends rows. Both requests carry TAG, so
 * onDestroy cancels whichever is still pending.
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
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.Article;
import com.lanlevio.app.server.result.ArticleListResult;
import com.lanlevio.app.ui.activity.selected.ArticleDetailActivity;
import com.lanlevio.app.ui.adapter.personal.ArticleBrowseHistoryAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章
 */
public class MyArticleBrowseHistoryFragment extends BaseFragment implements View.OnClickListener,
        LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Request tag passed with every getUserBrowserHistory call and reused by cancelTag in
     * onDestroy.
     */
    private static final String TAG = "MyArticleBrowseHistoryFragment";
    private View rootView;
    private EmptyLayout emptyLayout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvPersonial;
    private ArticleBrowseHistoryAdapter adapter;
    /**
     * The callbacks clear and refill this same list in place and then call notifyDataSetChanged;
     * onItemClick also indexes it, so it must line up with the adapter rows.
     */
    private List<Article> dataList;
    /**
     * Page number last reported by the server; onLoadMore asks for the page after it, and initData
     * resets it to 1.
     */
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so setup, adapter creation and the
        // list survive view recreation; only the network fetch below reruns.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal_view, container, false);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvPersonial = (WrapRecyclerView) rootView.findViewById(R.id.wrvPersonial);
            wrvPersonial.setOverScrollMode(View.OVER_SCROLL_NEVER);

            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            // The EmptyLayout wraps load_more and starts in the loading state until a refresh
            // response chooses content, empty or error.
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empry_browser_history);
            emptyLayout.setEmptyText("你还没有浏览过任何文章", "再看看其它的吧");
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvPersonial.setLayoutManager(linearLayoutManager);

            adapter = new ArticleBrowseHistoryAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            wrvPersonial.setAdapter(adapter);
        }
        // Runs outside the cache check, so every view creation reloads from page 1, even when the
        // cached view is reused.
        initData();
        return rootView;
    }

    private void initData() {
        pageNum = 1;
        API_User.ins().getUserBrowserHistory(TAG, "publish", pageNum, AppKey.PAGE_SIZE, refreshCallback);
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
        // The cached rootView may still be attached to the old container; Android refuses to add a
        // view that already has a parent, so it is detached here before the next onCreateView
        // returns it.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any request still tagged with TAG so that no callback touches this fragment's
        // views after it is destroyed.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View v) {
        // Every id falls to the empty default branch, so clicks routed here do nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Handles the page 1 response; only errcode 10000 with a non-null body is treated as data, and
     * anything else goes to the error branch.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {
                if (dataList != null) {
                    // Old rows are cleared before parsing, so a reply with a null result or no
                    // list still leaves an empty list, which then shows the empty state.
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }

                ArticleListResult result = new Gson().fromJson(resultValue, ArticleListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // Takes the page number from the server rather than counting locally, so the
                    // next onLoadMore asks for the page after the one actually returned.
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    // Load-more stays enabled while the current page differs from the total; for
                    // example, page 2 of 5 passes true and page 5 of 5 passes false.
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
                // A success with zero items still ends here and shows the empty drawable and text
                // instead of a blank list.
                if (dataList != null && dataList.size() != 0) {
                    emptyLayout.showContent();
                } else {
                    emptyLayout.showEmpty();
                }
            } else {
                // The EmptyLayout picks its empty or error view from errcode, and errMsg is also
                // shown as a toast.
                emptyLayout.showEmptyOrError(errcode);
                com.lanlevio.app.util.ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    @Override
    public void onItemClick(View view, int position, long id) {
        com.lanlevio.app.ui.activity.selected.ArticleDetailActivity.start(getContext(), dataList.get(position), false);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests the page after the last one stored; after a refresh that reported page 1, this
        // asks for page 2.
        API_User.ins().getUserBrowserHistory(TAG, "publish", pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    /**
     * Handles load-more replies by appending to dataList without clearing it, and it never changes
     * the EmptyLayout state.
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
                // pageNum is unchanged on failure, and the second argument is true, so the next
                // load-more asks for the same page again.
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
