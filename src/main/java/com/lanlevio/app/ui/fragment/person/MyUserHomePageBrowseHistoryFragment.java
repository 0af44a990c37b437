/*
 * Lists, page by page, the user profiles the current user has visited, using the same API_User
 * browsing-history call with the "user" type. Each onCreateView reloads page 1 through
 * refreshCallback into a list shared with UserBrowseHistoryAdapter, and reaching the list's end
 * asks for pageNum + 1 through moreCallback. A refresh replaces the list, while each later page is
 * appended to it. pageNum records the page the server last returned and drives the next request.
 * Tapping a row opens that single user's homepage.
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
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.result.UserListResult;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.adapter.personal.UserBrowseHistoryAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyUserHomePageBrowseHistoryFragment extends BaseFragment implements View.OnClickListener, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Tags every history request so that onDestroy can cancel all of them with one call.
     */
    private static final String TAG = "MyUserHomePageBrowseHistoryFragment";
    private View rootView;

    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvPersonial;

    /**
     * Holds the server's current page number from the last successful response, starting at 1.
     */
    private int pageNum = 1;

    /**
     * Shared by reference with the adapter, so updates must mutate this instance rather than
     * assign a new list.
     */
    private List<User> dataList;
    private UserBrowseHistoryAdapter adapter;
    private EmptyLayout emptyLayout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflation and wiring happen once; afterwards the same rootView, adapter and data are
        // returned on each view creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal_view,
                    container, false);

            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvPersonial = (WrapRecyclerView) rootView.findViewById(R.id.wrvPersonial);

            wrvPersonial.setOverScrollMode(View.OVER_SCROLL_NEVER);

            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);

            // Covers the load-more container with a loading state first; the refresh response
            // later switches it to content, empty or error.
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empry_browser_history);
            emptyLayout.setEmptyText("你还没有浏览过任何用户", "再看看其它的吧");

            if (dataList == null) {
                dataList = new ArrayList<User>();
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvPersonial.setLayoutManager(layoutManager);
            adapter = new UserBrowseHistoryAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            wrvPersonial.setAdapter(adapter);
        }
        // Called even when the view is reused, so each view creation restarts from page 1.
        initData();
        return rootView;
    }

    private void initData() {
        pageNum = 1;
        API_User.ins().getUserBrowserHistory(TAG, "user", pageNum, AppKey.PAGE_SIZE, refreshCallback);
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            // Success requires errcode 10000 and a non-null body; any other result is treated as a
            // failure.
            if (errcode == 10000 && resultValue != null) {
                // Emptying the list first means a successful refresh shows only the fresh first
                // page.
                if (dataList != null){
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                UserListResult res = new Gson().fromJson(resultValue, UserListResult.class);
                if (res != null && res.getRes() != null && res.getRes().getArraylist() != null) {
                    if (res.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(res.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }

                    // With currentPageNo 2 and totalPageCount 2 the second argument is false and
                    // no further pages are requested; with 2 of 5 it is true and the next request
                    // is for page 3.
                    pageNum = res.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum != res.getRes().getArraylist().getTotalPageCount()){
                        load_more.loadMoreFinish(false, true);
                    }else {
                        load_more.loadMoreFinish(false, false);
                    }
                }

                // Evaluated after the parse, so a successful response that adds no rows leaves the
                // empty state showing.
                if (dataList != null && dataList.size() != 0) {
                    emptyLayout.showContent();
                } else {
                    emptyLayout.showEmpty();
                }

            } else {
                // A failed refresh shows the error or empty state even if older rows are still in
                // the list.
                emptyLayout.showEmptyOrError(errcode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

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
        // Detaching is needed because the cached view is handed back from onCreateView, and
        // Android rejects adding a view that already has a parent.
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending requests tagged with TAG, whether started by initData or onLoadMore.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Only the tapped User is passed on, unlike the story fragment, which passes the whole
        // list.
        SomeoneHomepageActivity.start(getContext(), dataList.get(position), false);
    }


    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {
                // No clearing here; the fetched page is added after the rows already loaded.
                UserListResult res = new Gson().fromJson(resultValue, UserListResult.class);
                if (res != null && res.getRes() != null && res.getRes().getArraylist() != null) {
                    if (res.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(res.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }

                    pageNum = res.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum != res.getRes().getArraylist().getTotalPageCount()){
                        load_more.loadMoreFinish(false, true);
                    }else {
                        load_more.loadMoreFinish(false, false);
                    }
                }

            } else {
                // Rows already loaded stay visible after a failed page; the error layout is used
                // only when the list is empty, and load-more stays active so the same page is
                // retried, since pageNum was left unchanged.
                if (dataList == null || dataList.isEmpty()) {
                    emptyLayout.showEmptyOrError(errcode);
                }
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests one page past pageNum; if that request fails, pageNum is not advanced, so the
        // next call asks for the same page.
        API_User.ins().getUserBrowserHistory(TAG, "user", pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
