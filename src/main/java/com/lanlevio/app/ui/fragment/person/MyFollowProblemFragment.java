/*
 * Lists the problems the signed-in user follows as a paged vertical list, with a loading, empty
 * and error overlay. onCreateView builds the view once and caches it, then initData fetches page 1
 * through API_User.getFollowProblem into refreshCallback, which clears dataList and refills it.
 * onLoadMore requests pageNum + 1 into moreCallback, which appends. Both callbacks unwrap each
 * returned follow entry into its Problem before adding it, and both take pageNum from the server's
 * currentPageNo, which sets the next page requested.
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
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.FollowProblemListResult;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.adapter.personal.ProblemAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFollowProblemFragment extends BaseFragment implements View.OnClickListener,
        LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {

    private View rootView;
    /**
     * Passed as the request tag to each getFollowProblem call and cancelled in onDestroy.
     */
    private static final String TAG = "MyFollowProblemFragment";

    private LoadMoreRecycleViewContainer load_more;
    private EmptyLayout emptyLayout;
    private WrapRecyclerView wrvPersonial;
    /**
     * Holds the Problem extracted from each follow entry, not the entries themselves. The adapter
     * and onItemClick both read from it.
     */
    private List<Problem> dataList;
    private ProblemAdapter adapter;
    /**
     * Last page number the server reported. Load-more requests pageNum + 1.
     */
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and widget setup happen only while rootView is null. Later calls return the
        // cached tree with its existing adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal_view, container, false);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvPersonial = (WrapRecyclerView) rootView.findViewById(R.id.wrvPersonial);
            wrvPersonial.setOverScrollMode(WrapRecyclerView.OVER_SCROLL_NEVER);
            load_more.useDefaultFooter(8);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            // Starts in the loading state, which stays until refreshCallback shows empty, content
            // or error.
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_follow);
            emptyLayout.setEmptyText("你还没有关注任何问题", "");
            // The adapter is created on this list, and both callbacks change it in place and then
            // notify the adapter.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvPersonial.setLayoutManager(layoutManager);
            wrvPersonial.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .color(getResources().getColor(R.color.transparent))
                    .size((int) getResources().getDimension(R.dimen.dimen_5))
                    .build());
            adapter = new ProblemAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            wrvPersonial.setAdapter(adapter);
        }
        // Called on every onCreateView, so each time the view is shown again the list is reloaded
        // from page 1.
        initData();
        return rootView;
    }

    private void initData() {
        // Resetting here means a failed first reply still leaves the next load-more requesting
        // page 2.
        pageNum = 1;
        API_User.ins().getFollowProblem(TAG, UserManager.ins().getUserId(), pageNum, AppKey.PAGE_SIZE, refreshCallback);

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
        // Removes the reused rootView from its previous container so onCreateView can hand it to a
        // new one. A view that still has a parent cannot be added again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending under TAG when the fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Only the tapped Problem is passed, looked up by position in dataList.
        QuestionAndAnswerDetailActivity.start(getContext(), dataList.get(position), false);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests the page after the last one reported. If page 1 has loaded, this asks for page
        // 2.
        API_User.ins().getFollowProblem(TAG, UserManager.ins().getUserId(), pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            // Only errcode 10000 with a non-null body is parsed. Otherwise the error code goes to
            // showEmptyOrError and errMsg is shown as a toast.
            if (errcode == 10000 && resultValue != null) {
                // Cleared before parsing, so a reply without a result array leaves the list empty
                // and shows the empty state.
                if (dataList != null) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                FollowProblemListResult result = new Gson().fromJson(resultValue, FollowProblemListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        // Each result entry wraps a followed problem, and only its Problem is
                        // copied out, keeping server order. A page of 10 entries adds 10 problems.
                        List<Problem> list = new ArrayList<>();
                        for (int i = 0; i < result.getRes().getArraylist().getResult().size(); i++) {
                            list.add(result.getRes().getArraylist().getResult().get(i).getProblem());
                        }
                        dataList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // Compares the server's current page with the total: page 2 of 5 passes true
                    // as the second argument to loadMoreFinish, and page 5 of 5 passes false.
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }

                // Decided after parsing, so any successful reply that yields no items shows the
                // empty drawable and text set in onCreateView.
                if (dataList == null || dataList.size() == 0) {
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
                }
            } else {
                emptyLayout.showEmptyOrError(errcode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    StringResponseCallback moreCallback = new StringResponseCallback() {

        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            // Appends to the existing items without clearing, and never switches the empty layout.
            if (errcode == 10000 && resultValue != null) {
                FollowProblemListResult result = new Gson().fromJson(resultValue, FollowProblemListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        // Same unwrapping as refreshCallback, so appended items are Problems in
                        // server order.
                        List<Problem> list = new ArrayList<>();
                        for (int i = 0; i < result.getRes().getArraylist().getResult().size(); i++) {
                            list.add(result.getRes().getArraylist().getResult().get(i).getProblem());
                        }
                        dataList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // Stores the page the server returned, not pageNum + 1. If a request for page
                    // 3 comes back as page 3 of 3, the container is told no more pages remain.
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            } else {
                // A failed page keeps the loaded items and finishes the footer. pageNum stays the
                // same, so the next load-more retries that page.
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
