/*
 * Shows the signed-in user's collected stories as a paged vertical list, with a loading, empty and
 * error overlay. Each onCreateView call reuses or builds the view, then initData requests page 1
 * from API_User with refreshCallback, which replaces dataList and picks the empty or content
 * state. The load-more container calls onLoadMore, which requests pageNum + 1 and passes the reply
 * to moreCallback, which appends to the same dataList. Both callbacks copy pageNum from the
 * server's currentPageNo, so the next load-more follows the page the server actually returned.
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
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.StoryListResult;
import com.lanlevio.app.ui.activity.StoryDetailActivity;
import com.lanlevio.app.ui.adapter.someone_homepage.HomepageStoryAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;

public class MyCollectStoryFragment extends BaseFragment implements View.OnClickListener,
        LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Kept after onDestroyView, so a later onCreateView returns the same inflated tree and adapter
     * instead of inflating again.
     */
    private View rootView;
    /**
     * Passed as the request tag to every API call here, and used again in onDestroy to cancel
     * them.
     */
    private static final String TAG = "MyCollectStoryFragment";

    private LoadMoreRecycleViewContainer load_more;
    private EmptyLayout emptyLayout;
    private WrapRecyclerView wrvPersonial;
    private ArrayList<Story> dataList;
    private HomepageStoryAdapter adapter;
    /**
     * Last page number the server reported as loaded. It starts at 1, and each load-more request
     * asks for pageNum + 1.
     */
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and wires the widgets, divider and adapter. Later calls
        // reuse rootView, so this setup runs once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal_view, container, false);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvPersonial = (WrapRecyclerView) rootView.findViewById(R.id.wrvPersonial);
            wrvPersonial.setOverScrollMode(WrapRecyclerView.OVER_SCROLL_NEVER);
            load_more.useDefaultFooter(8);
            load_more.setAutoLoadMore(true);
            // Registers this fragment so the container calls onLoadMore when auto load-more fires.
            load_more.setLoadMoreHandler(this);
            // EmptyLayout wraps load_more and stays in the loading state until refreshCallback
            // chooses empty, content or error.
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_collection);
            emptyLayout.setEmptyText("你还没有收藏过任何故事", "再去看看其它的吧");

            // The adapter is built on this list, and every callback changes it in place and then
            // calls notifyDataSetChanged.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvPersonial.setLayoutManager(layoutManager);
            wrvPersonial.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .color(getResources().getColor(R.color.view_background_color))
                    .size((int) getResources().getDimension(R.dimen.dimen_1))
                    .build());
            adapter = new HomepageStoryAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            wrvPersonial.setAdapter(adapter);
        }

        // Runs on every onCreateView, even when a cached rootView is reused, so returning to the
        // fragment reloads page 1 and refreshCallback first clears the old items.
        initData();
        return rootView;
    }

    private void initData() {
        // Reset before the request, so that if the reply fails, the next load-more asks for page
        // 2.
        pageNum = 1;
        API_User.ins().getUserCollection(TAG, UserManager.ins().getUserId(), "story", pageNum, AppKey.PAGE_SIZE, refreshCallback);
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
        // Detaches the cached rootView from its old parent so the next onCreateView can return it
        // into a new container. Android refuses to add a view that already has a parent.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any requests still pending under TAG once the fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Passes the whole loaded list together with the tapped index, so the detail screen
        // receives every loaded story, not just the tapped one.
        StoryDetailActivity.start(getContext(), dataList, position, false);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Asks for the page after the last one reported. For example, after page 2 has loaded,
        // pageNum is 2 and this requests page 3.
        API_User.ins().getUserCollection(TAG, UserManager.ins().getUserId(), "story", pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            // Only errcode 10000 with a non-null body is parsed. Any other reply goes to
            // showEmptyOrError with that errcode and shows errMsg as a toast.
            if (errcode == 10000 && resultValue != null) {
                // Old items are cleared before parsing, so a reply with no result array still ends
                // with an empty list and the empty state.
                if (dataList != null) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                StoryListResult result = new Gson().fromJson(resultValue, StoryListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // The page number comes from the server, not from the request. With page 1 of
                    // 3, the second argument to loadMoreFinish is true; with page 3 of 3, it is
                    // false.
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }

                // Decided after parsing, so an empty or missing result array shows the drawable
                // and texts set in onCreateView.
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
            // Unlike refreshCallback, this appends without clearing and never changes the empty
            // layout, so the items already shown stay visible.
            if (errcode == 10000 && resultValue != null) {
                StoryListResult result = new Gson().fromJson(resultValue, StoryListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // Same page handling as refreshCallback. For example, currentPageNo 4 with
                    // totalPageCount 4 passes false and stops further load-more.
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            } else {
                // A failed page keeps the loaded list and finishes load-more. pageNum is not
                // changed, so the next load-more asks for the same page again.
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
