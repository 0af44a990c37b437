/*
 * Shows the current user's friend list in a pull-to-refresh, auto-load-more recycler, fetched page
 * by page through API_User.getMyFriend. A refresh, on view creation or on pull, resets pageNum to
 * 1, and refreshCallback replaces dataList. Scrolling to the end requests pageNum + 1, and
 * moreCallback appends to dataList. Both callbacks take the current page number back from the
 * response and tell the load-more container whether more pages remain. Two EventManager events
 * patch the list in place by user id, and each change to dataList, which is shared with
 * UserAdapter, is followed by an adapter notify call.
 */
package com.lanlevio.app.ui.fragment.friend;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.library.base.BaseFragment;
import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.application.library.widget.refresh.PtrClassicFrameLayout;
import com.application.library.widget.refresh.PtrDefaultHandler;
import com.application.library.widget.refresh.PtrFrameLayout;
import com.application.library.widget.refresh.PtrHandler;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.result.UserFollowResult;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.adapter.friend.UserAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends BaseFragment
        implements View.OnClickListener, PtrHandler, LoadMoreHandler
        , BaseRecyclerAdapter.OnItemClickListener {

    public static final String TAG = "FriendFragment";
    private PtrClassicFrameLayout refresh_layout;
    private WrapRecyclerView wrvContacts;
    private LoadMoreRecycleViewContainer load_more;
    private EmptyLayout emptyLayout;
    private View rootView;
    private UserAdapter adapter;
    /**
     * Last page number reported by the server; onLoadMore asks for pageNum + 1, and initData
     * resets it to 1.
     */
    int pageNum = 1;
    /**
     * The list given to UserAdapter; each add, remove or set below is followed by a notify call on
     * the adapter so the rows match the data.
     */
    private List<UserFollowResult.Res.Data.FollowUser> dataList;
    /**
     * Set from result.getTotal() on each successful refresh, or 0 when the response parses to
     * null; paging and the list events never change it.
     */
    private int totalCount ;//总好友数

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 复用根视图，减少view布局的加载
        if (rootView == null) {
            // Setup runs only on the first call; later calls keep the same adapter and dataList,
            // and onDestroyView detaches rootView from its parent so it can be returned into a new
            // container.
            rootView = inflater.inflate(R.layout.fragment_user, container, false);
            refresh_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvContacts = (WrapRecyclerView) rootView.findViewById(R.id.wrvFriend);
            wrvContacts.setOverScrollMode(WrapRecyclerView.OVER_SCROLL_NEVER);

            refresh_layout.disableWhenHorizontalMove(true);
            refresh_layout.setPtrHandler(this);

            load_more.useDefaultFooter(8);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);

            // Wraps refresh_layout and starts in the loading state until refreshCallback picks
            // content, empty or error.
            emptyLayout = new EmptyLayout(getActivity(), refresh_layout);
            emptyLayout.setEmptyButtonShow(false);//隐藏空界面按钮
            emptyLayout.showLoading();//显示加载提示
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_friend);//显示空提示图标
            emptyLayout.setEmptyText("你还没有好友", "");//显示空提示内容

            // dataList is created once, so it outlives a recreated view along with the fragment
            // instance.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//垂直展示
            wrvContacts.setLayoutManager(layoutManager);//视图管理器

            adapter = new UserAdapter(getActivity(), dataList, 1, true);
            adapter.setOnItemClickListener(this);
            wrvContacts.setAdapter(adapter);//加载适配器

        }
        // Runs on every onCreateView, including when the cached view is reused, so coming back to
        // the fragment reloads page 1.
        initData();
        //注册监听
        EventManager.ins().registListener(android.R.raw.nodomain, eventListener);
        // Both listeners are registered here and removed in onDestroyView, pairing each
        // registration with the view's lifetime.
        EventManager.ins().registListener(EventTag.ON_USER_FOLLOW, eventListener);//添加好友
        return rootView;
    }

    //初始化数据
    private void initData() {
        //获取好友列表 pageNo当前页 pageSize每页多少数据
        pageNum = 1;
        // The response goes to refreshCallback, which replaces the list rather than appending to
        // it.
        API_User.ins().getMyFriend(TAG, pageNum, AppKey.PAGE_SIZE, refreshCallback);//获取好友列表
    }

    /**
     * Total stored by the last successful refresh; 0 before any response arrives.
     */
    public int getFriendCount(){//返回好友总数
        return totalCount;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // Called first on every response so the pull header finishes even on error.
            refresh_layout.refreshComplete();
            // Only errCode 10000 with a non-null body counts as success; anything else shows the
            // empty or error state and toasts errMsg.
            if (errCode == 10000 && resultValue != null) {
                UserFollowResult result = new Gson().fromJson(resultValue, UserFollowResult.class);
                // Cleared before anything else is read; if getArraylist is null the list stays
                // cleared and the empty view is shown.
                dataList.clear();
                totalCount = result != null ? result.getTotal() : 0;
                // Publishes the total as the event's data object with both int arguments 0, even
                // when the total is 0.
                EventManager.ins().sendEvent(EventTag.ON_FRIEND_LOAD_COMPLETED,0,0,totalCount);//好友总数
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();//更新适配器
                        pageNum = result.getRes().getArraylist().getCurrentPageNo();
                        // The second argument is false only when the current page equals the total
                        // page count: page 2 of 2 passes false, page 1 of 3 passes true.
                        if (pageNum == result.getRes().getArraylist().getTotalPageCount()) {
                            load_more.loadMoreFinish(false, false);
                        } else {
                            load_more.loadMoreFinish(false, true);
                        }
                    }
                    // Checked after adding, so a successful response with an empty result list
                    // still shows the empty view.
                    if (dataList.size() == 0) {
                        emptyLayout.showEmpty();
                    } else {
                        emptyLayout.showContent();
                    }
                } else {//数据为空，显示空界面
                    emptyLayout.showEmpty();
                }
            } else {
                emptyLayout.showEmptyOrError(errCode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Handles pages after the first. On an error or an incomplete response it calls
     * loadMoreFinish(false, true) and leaves pageNum unchanged, so the next onLoadMore requests
     * the same page again.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                UserFollowResult result = new Gson().fromJson(resultValue, UserFollowResult.class);
                if (result != null && result.getRes() != null
                        && result.getRes().getArraylist() != null && result.getRes().getArraylist().getResult() != null) {
                    dataList.addAll(result.getRes().getArraylist().getResult());
                    adapter.notifyDataSetChanged();//更新适配器
                    // Takes the server's page number instead of counting locally.
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum == result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, false);
                    } else {
                        load_more.loadMoreFinish(false, true);
                    }
                } else {
                    load_more.loadMoreFinish(false, true);
                }
            } else {
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Finds the first entry whose getUserMsg().getUserId() equals the item's; with isDelete it
     * removes that entry and shows the empty view if none are left, otherwise it replaces the
     * entry and refreshes only that row. The break right after remove keeps the loop from using a
     * shifted index. If no entry matches, nothing changes.
     */
    private void updateFriendType(UserFollowResult.Res.Data.FollowUser item, boolean isDelete) {
        for (int i = 0; i < dataList.size(); i++) {
            UserFollowResult.Res.Data.FollowUser data = dataList.get(i);
            if (data.getUserMsg().getUserId().equals(item.getUserMsg().getUserId())) {
                if (isDelete) {
                    dataList.remove(i);
                    adapter.notifyDataSetChanged();

                    if (dataList.size() == 0) {//删除最后一条数据 显示空
                        emptyLayout.showEmpty();
                    }
                } else {
                    dataList.set(i, item);
                    adapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    //添加好友
    private void addFriend(UserFollowResult.Res.Data.FollowUser item) {
        // Matches by the same userId as updateFriendType, so a repeated event replaces the
        // existing row instead of adding a duplicate; an unknown user is appended at the end and
        // the empty view is switched to content.
        boolean isHas = false;
        for (int i = 0; i < dataList.size(); i++) {
            UserFollowResult.Res.Data.FollowUser data = dataList.get(i);
            if (data.getUserMsg().getUserId().equals(item.getUserMsg().getUserId())) {
                dataList.set(i, item);
                adapter.notifyItemChanged(i);
                isHas = true;
                break;
            }
        }
        if (!isHas) {
            dataList.add(item);
            adapter.notifyDataSetChanged();
            emptyLayout.showContent();//显示内容
        }
    }

    /**
     * Handles both registered tags; dataobj is cast to FollowUser without a check, so senders must
     * pass that type.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case android.R.raw.nodomain://更新好友关注关系
                    int type = arg1;
                    UserFollowResult.Res.Data.FollowUser item = (UserFollowResult.Res.Data.FollowUser) dataobj;
                    // arg1 of 0 or 2 removes the user from the list; any other value, such as 1,
                    // replaces the stored entry with dataobj in place.
                    if (type == 0 || 2 == type) {
                        updateFriendType(item, true);
                    } else {//需要更新
                        updateFriendType(item, false);
                    }
                    break;
                case EventTag.ON_USER_FOLLOW://添加好友
                    UserFollowResult.Res.Data.FollowUser value = (UserFollowResult.Res.Data.FollowUser) dataobj;
                    addFriend(value);
                    break;
            }
        }
    };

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
        // Detaches the cached rootView so the next onCreateView can return it into a new
        // container.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        EventManager.ins().removeListener(android.R.raw.nodomain, eventListener);//关注关系监听
        EventManager.ins().removeListener(EventTag.ON_USER_FOLLOW, eventListener);//添加好友
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts a refresh only when wrvContacts, not the content view passed in, can no
        // longer scroll up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, wrvContacts, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull reloads page 1 through the same path as the first display.
        initData();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Asks for the page after the last one the server reported; the result goes to
        // moreCallback.
        API_User.ins().getMyFriend(TAG, pageNum + 1, AppKey.PAGE_SIZE, moreCallback);//获取好友列表
    }

    @Override
    public void onItemClick(View view, int position, long id) {//跳转个人主页
        // position is used directly as a dataList index, so adapter rows must map one to one onto
        // dataList.
        UserFollowResult.Res.Data.FollowUser followUser = dataList.get(position);
        SomeoneHomepageActivity.start(getContext(), followUser.getUserMsg(), false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
