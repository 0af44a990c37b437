/*
 * Shows the fans of one given user, with pull-to-refresh and automatic paging. onCreateView builds
 * the views once from the user in newInstance's bundle and reuses rootView afterwards. It then
 * registers the event listener and calls initData, which requests page 1 into refreshCallback;
 * that callback replaces dataList, records totalCount and broadcasts it. onLoadMore requests
 * pageNum + 1 into moreCallback, which appends. Here the listener is removed in onDestroyView, so
 * registration and removal happen once per view lifecycle, and events only replace or add rows,
 * never remove them.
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
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.UserFollowResult;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.adapter.friend.UserAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own refresh handler, load-more handler and item-click listener, so the list views
 * call straight back into this instance.
 */
public class FansFragment extends BaseFragment
        implements View.OnClickListener, PtrHandler, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {
    public static final String TAG = "FansFragment";

    private View rootView;
    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvUsers;
    private UserAdapter adapter;
    private List<UserFollowResult.Res.Data.FollowUser> dataList;
    private EmptyLayout emptyLayout;
    private User user;

    /**
     * Fan total from the last successful page-1 reply, or 0 if that reply did not parse; load-more
     * and events leave it unchanged.
     */
    private int totalCount;

    /**
     * Last page number reported by the server; load-more requests pageNum + 1, and each reply with
     * a list overwrites it with the server's value.
     */
    int pageNum = 1;

    /**
     * Stores the user under the "user" key that onCreateView reads, so it must be used before the
     * fragment shows its view.
     */
    public static FansFragment newInstance(User user) {
        FansFragment fragment = new FansFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and wires everything; later calls reuse rootView with its
        // list, adapter and empty texts.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user, container, false);
            refresh_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvUsers = (WrapRecyclerView) rootView.findViewById(R.id.wrvFriend);
            wrvUsers.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Horizontal moves do not start a pull, and checkCanDoRefresh in this class decides
            // when one may start.
            refresh_layout.disableWhenHorizontalMove(true);
            refresh_layout.setPtrHandler(this);

            load_more.useDefaultFooter(8);
            // Scrolling to the footer calls onLoadMore automatically.
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);

            // The empty layout covers the refresh layout and shows loading until refreshCallback
            // or an event changes it.
            emptyLayout = new EmptyLayout(getActivity(), refresh_layout);
            emptyLayout.setEmptyButtonShow(false); // 不需要点击屏幕回调
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_friend);

            // Reused if it already exists, so the adapter and every callback share one list.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvUsers.setLayoutManager(layoutManager);

            // 从上一个页面传进来的
            user = (User) getArguments().getSerializable("user");
            // The last adapter flag is true when the shown user's id equals the logged-in user's
            // id; this check does not consult isLogin, while the empty-text check below does.
            if (user.getUserId().equals(UserManager.ins().getUserId())) {
                adapter = new UserAdapter(getActivity(), dataList, 2, true);
            } else {
                adapter = new UserAdapter(getActivity(), dataList, 2, false);
            }
            adapter.setOnItemClickListener(this);
            wrvUsers.setAdapter(adapter);
            // The own-list text needs a login and matching ids; otherwise the text depends on the
            // shown user's sex, and any value but AppKey.SEX_MAN gives the second text.
            if (UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(user.getUserId())) {
                emptyLayout.setEmptyText("你还没有粉丝", "");
            } else {
                String emptyText;
                if (user.getSex() == AppKey.SEX_MAN) {
                    emptyText = "他还没有粉丝";
                } else {
                    emptyText = "她还没有粉丝";
                }
                emptyLayout.setEmptyText(emptyText, "");
            }
        }
        // Runs on every view creation and is undone in onDestroyView.
        EventManager.ins().registListener(android.R.raw.nodomain, eventListener);
        EventManager.ins().registListener(EventTag.ON_USER_FOLLOW, eventListener);
        // Each view creation requests page 1 again, so a returning fragment reloads its fans.
        initData();
        return rootView;
    }

    // 刷新时总是从第一页重新加载
    private void initData() {
        // Tags the request with TAG and sends the reply to refreshCallback; user must already have
        // been read in onCreateView.
        String requesTag = TAG;
        API_User.ins().getFansUser(requesTag, user.getUserId(), 1, AppKey.PAGE_SIZE, refreshCallback); // 粉丝
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // The clicked position is used as an index into dataList, so list and adapter order must
        // stay the same.
        UserFollowResult.Res.Data.FollowUser user = dataList.get(position);
        SomeoneHomepageActivity.start(getActivity(), user.getUserMsg(), false);
    }

    // 获取总粉丝数
    public int getFansCount() {
        // 0 until the first successful refresh reply.
        return totalCount;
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


    // 本页面中添加好友，没有就加上，有就更改状态
    private void addFriend(UserFollowResult.Res.Data.FollowUser user) {
        // A row with the same user id is replaced and redrawn alone; otherwise the user is
        // appended and the content view is shown. For example, two rows plus a new id become three
        // rows, with the new one last.
        boolean isHas = false;
        for (int i = 0; i < dataList.size(); i ++) {
            UserFollowResult.Res.Data.FollowUser currentUser = dataList.get(i);
            if (currentUser.getUserMsg().getUserId().equals(user.getUserMsg().getUserId())) {
                dataList.set(i, user);
                adapter.notifyItemChanged(i);
                isHas = true;
                break;
            }
        }
        if (!isHas) {
            dataList.add(user);
            adapter.notifyDataSetChanged();
            emptyLayout.showContent();
        }
    }

    // 修改类型，刷新数据
    private void updateFriendType(UserFollowResult.Res.Data.FollowUser user) {
        // Replaces the first row whose user id matches with the event's object and redraws only
        // that row. No row is removed here, and an id that is not in the list is ignored.
        for (int i = 0; i < dataList.size(); i ++) {
            UserFollowResult.Res.Data.FollowUser currentUser = dataList.get(i);
            if (currentUser.getUserMsg().getUserId().equals(user.getUserMsg().getUserId())) {
                dataList.set(i, user);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached rootView from its old parent so it can be returned again by
        // onCreateView; a view cannot be added while it still has a parent.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // Pairs with the registration in onCreateView, so no event edits the list while the
        // fragment has no view.
        EventManager.ins().removeListener(android.R.raw.nodomain, eventListener);
        EventManager.ins().removeListener(EventTag.ON_USER_FOLLOW, eventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }

    }


    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // Ends the refresh animation before anything else, on success and on failure alike.
            refresh_layout.refreshComplete();
            // Only errCode 10000 with a non-null body counts as success; otherwise the empty or
            // error state is picked from errCode, errMsg is toasted and the old rows remain.
            if (errCode == 10000 && resultValue != null) {
                UserFollowResult result = new Gson().fromJson(resultValue, UserFollowResult.class);
                // Cleared before the reply is inspected, so a reply without a list leaves the list
                // empty and the empty view showing.
                dataList.clear();
                totalCount = result != null ? result.getTotal() : 0;
                // Broadcasts the fan total under ON_FANS_TITLT_LOAD_COMPLETED as the event value,
                // with both int arguments 0.
                EventManager.ins().sendEvent(EventTag.ON_FANS_TITLT_LOAD_COMPLETED, 0,0,totalCount);
                // 不为空，重置数据
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                        // Load-more closes when the current page equals the page count, e.g. page
                        // 2 of 2; on page 2 of 5 it stays open.
                        pageNum = result.getRes().getArraylist().getCurrentPageNo();
                        if (pageNum == result.getRes().getArraylist().getTotalPageCount()) {
                            load_more.loadMoreFinish(false, false);
                        } else {
                            load_more.loadMoreFinish(false, true);
                        }
                    }

                    // Shows the empty view for an empty array even though the request succeeded.
                    if (dataList.size() == 0) {
                        emptyLayout.showEmpty();
                    } else {
                        emptyLayout.showContent();
                    }
                } else {
                    emptyLayout.showEmpty();
                }
            } else {
                emptyLayout.showEmptyOrError(errCode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // Pages are appended without clearing the list. A failure or a reply without a list
            // re-arms load-more and leaves the list and the empty view unchanged.
            if (errCode == 10000 && resultValue != null) {
                UserFollowResult result = new Gson().fromJson(resultValue, UserFollowResult.class);
                // 不为空，添加
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                        // The next load asks for this server-reported page plus one.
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
                }
            } else {
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object value) {
            switch (what) {
                // The android.R.raw.nodomain key only replaces a matching row, whatever arg1
                // holds; ON_USER_FOLLOW adds or replaces. Both cast the value to FollowUser, so
                // senders must pass that type.
                case android.R.raw.nodomain: {
                    UserFollowResult.Res.Data.FollowUser user = (UserFollowResult.Res.Data.FollowUser) value;
                    updateFriendType(user);
                }
                break;

                case EventTag.ON_USER_FOLLOW: {
                    UserFollowResult.Res.Data.FollowUser user = (UserFollowResult.Res.Data.FollowUser) value;
                    addFriend(user);
                }
                break;
                default:
                    break;
            }
        }
    };



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refresh is allowed only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, wrvUsers, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull goes through the same page-1 path as the first load.
        initData();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        String requesTag = TAG;
        // Requests the page after pageNum; on failure moreCallback reopens load-more, so the same
        // page is asked for again.
        API_User.ins().getFansUser(requesTag, user.getUserId(), pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }
}
