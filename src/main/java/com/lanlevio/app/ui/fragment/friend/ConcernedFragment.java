/*
 * Shows the list of users that one given user follows, with pull-to-refresh and automatic paging.
 * The user arrives through the argument bundle built by newInstance. onCreateView builds the views
 * once and keeps rootView for later view recreations, then registers the event listener and calls
 * initData. initData requests page 1 into refreshCallback, which replaces dataList, stores and
 * broadcasts the total, while onLoadMore asks for pageNum + 1 into moreCallback, which appends.
 * Events sent from elsewhere edit dataList in place through updateFriendType and addFriend, and
 * each change is pushed to the adapter, the empty layout or the load-more footer.
 */
package com.lanlevio.app.ui.fragment.friend;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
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
 * Acts as its own refresh handler, load-more handler and item-click listener, so the views hand
 * their callbacks straight back to this instance.
 */
public class ConcernedFragment extends BaseFragment
        implements View.OnClickListener, PtrHandler, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {

    public static final String TAG = "ConcernedFragment";

    private View rootView;
    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvUsers;
    private UserAdapter adapter;
    private List<UserFollowResult.Res.Data.FollowUser> dataList;
    private EmptyLayout emptyLayout;
    private User user;
    /**
     * Total from the last successful page-1 reply, or 0 if that reply did not parse; read through
     * getFollowCount and not changed by load-more or by events.
     */
    private int totalCount;

    /**
     * Page number the server last reported as loaded; onLoadMore asks for the one after it. A
     * refresh reply sets it back to the server's current page, e.g. 1, so the next load asks for
     * page 2.
     */
    int pageNum = 1;

    /**
     * The user is stored as a Serializable under the "user" key, which onCreateView reads back, so
     * the arguments must be set before the view is created.
     */
    public static ConcernedFragment newInstance(User user) {
        ConcernedFragment fragment = new ConcernedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views, adapter and empty texts are built only on the first call; when the view is
        // recreated, the cached rootView is returned with the same list and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user, container, false);
            refresh_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvUsers = (WrapRecyclerView) rootView.findViewById(R.id.wrvFriend);
            wrvUsers.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Horizontal drags do not start pull-to-refresh, and whether a pull may start is
            // decided by checkCanDoRefresh in this class.
            refresh_layout.disableWhenHorizontalMove(true);
            refresh_layout.setPtrHandler(this);

            load_more.useDefaultFooter(8);
            // Reaching the footer calls onLoadMore without a tap.
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);

            // The empty layout wraps the refresh layout and stays in the loading state until the
            // first reply arrives.
            emptyLayout = new EmptyLayout(getActivity(), refresh_layout);
            emptyLayout.setEmptyButtonShow(false); // 不需要点击屏幕回调
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_friend);

            // Kept if it already exists, so the adapter, the callbacks and the event handlers all
            // work on this one list instance.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvUsers.setLayoutManager(layoutManager);

            user = (User) getArguments().getSerializable("user");
            // The last adapter flag is true only when someone is logged in and the shown user's id
            // is non-empty and equals the logged-in id, that is, the list is the viewer's own;
            // otherwise it is false.
            if (UserManager.ins().isLogin() && user != null && !TextUtils.isEmpty(user.getUserId()) &&
                    user.getUserId().equals(UserManager.ins().getUserId())) {
                adapter = new UserAdapter(getActivity(), dataList, 0, true);
            } else {
                adapter = new UserAdapter(getActivity(), dataList, 0, false);
            }
            adapter.setOnItemClickListener(this);
            wrvUsers.setAdapter(adapter);
            // The own-list empty text uses the same id comparison; for anyone else the text
            // follows the shown user's sex, and any value other than AppKey.SEX_MAN takes the
            // second text.
            if (UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(user.getUserId())) {
                emptyLayout.setEmptyText("你还没有关注任何人", "");
            } else {
                String emptyText;
                if (user.getSex() == AppKey.SEX_MAN) {
                    emptyText = "他还没有关注任何人";
                } else {
                    emptyText = "她还没有关注任何人";
                }
                emptyLayout.setEmptyText(emptyText, "");
            }
        }
        // Registration runs on every call, including the cached-view path; the matching removal is
        // in onDestroy.
        EventManager.ins().registListener(android.R.raw.nodomain, eventListener);
        EventManager.ins().registListener(EventTag.ON_USER_FOLLOW, eventListener);
        // A fresh page-1 request is made each time the view is created, so coming back to the
        // fragment reloads the list.
        initData();
        return rootView;
    }

    // 刷新时总是从第一页重新加载
    private void initData() {
        // Uses TAG as the request tag and sends the reply to refreshCallback. It reads user, so it
        // works only after onCreateView has taken it from the arguments.
        String requesTag = TAG;
        API_User.ins().getFollowUser(requesTag, user.getUserId(), 1, AppKey.PAGE_SIZE, refreshCallback);
    }

    // 获取总关注数
    public int getFollowCount() {
        // Stays 0 until the first successful refresh reply.
        return totalCount;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // position indexes dataList directly, so adapter positions must match list positions; the
        // homepage opened receives that entry's user data.
        UserFollowResult.Res.Data.FollowUser data = dataList.get(position);
        SomeoneHomepageActivity.start(getActivity(), data.getUserMsg(), false);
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
        // The cached rootView is detached from its old parent so onCreateView can return it again.
        // A view can have only one parent, so attaching it again without this would fail.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; after this no event edits the list.
        EventManager.ins().removeListener(android.R.raw.nodomain, eventListener);
        EventManager.ins().removeListener(EventTag.ON_USER_FOLLOW, eventListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }

    }



    // 关注、取消关注，更新之前位置
    private void updateFriendType(UserFollowResult.Res.Data.FollowUser user, boolean isDelete) {
        // Matches on the user id inside getUserMsg and acts on the first match only. With isDelete
        // the row is removed, and the empty view is shown once the list is empty; otherwise the
        // entry is replaced by the event's object and only that row is redrawn. An id that is not
        // in the list changes nothing.
        for (int i = 0; i < dataList.size(); i ++) {
            UserFollowResult.Res.Data.FollowUser currentUser = dataList.get(i);
            if (currentUser.getUserMsg().getUserId().equals(user.getUserMsg().getUserId())) {
                if (isDelete) {
                    // Removing shifts every later position, so the whole data set is refreshed
                    // rather than a single row.
                    dataList.remove(i);
                    adapter.notifyDataSetChanged();
                    if (dataList.size() == 0) {
                        emptyLayout.showEmpty();
                    }
                } else {
                    dataList.set(i, user);
                    adapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    // 本页面中添加好友，没有就加上，有就更改状态
    private void addFriend(UserFollowResult.Res.Data.FollowUser user) {
        // Replaces a row that has the same user id in place, or otherwise appends the user and
        // switches from the empty view to content. For example, with three rows and a new id the
        // list grows to four and the new row is last.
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

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // The refresh header is closed first, whether the request succeeded or failed.
            refresh_layout.refreshComplete();
            // Only errCode 10000 with a non-null body takes this path; anything else shows the
            // empty or error state chosen by errCode, toasts errMsg and keeps the old rows.
            if (errCode == 10000 && resultValue != null) {
                UserFollowResult result = new Gson().fromJson(resultValue, UserFollowResult.class);
                // The list is cleared before the reply is checked, so a reply without a list
                // leaves no rows and ends on the empty view.
                dataList.clear();
                totalCount = result != null ? result.getTotal() : 0;
                // The total is broadcast under ON_FOLLOW_TITLT_LOAD_COMPLETED as the event value,
                // with both int arguments 0, on every reply that takes this path.
                EventManager.ins().sendEvent(EventTag.ON_FOLLOW_TITLT_LOAD_COMPLETED, 0,0,totalCount);
                // 不为空，重置数据
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                        // Load-more is closed when the current page equals the page count, e.g.
                        // page 1 of 1; on page 1 of 3 it stays open for page 2.
                        pageNum = result.getRes().getArraylist().getCurrentPageNo();
                        if (pageNum == result.getRes().getArraylist().getTotalPageCount()) {
                            load_more.loadMoreFinish(false, false);
                        } else {
                            load_more.loadMoreFinish(false, true);
                        }
                    }

                    // The view state follows the list size, so an empty array shows the empty view
                    // even on success.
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

    /**
     * Appends a later page without clearing the list or touching the empty view. On failure
     * load-more is reopened, and because pageNum is unchanged the next scroll asks for the same
     * page again.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                UserFollowResult result = new Gson().fromJson(resultValue, UserFollowResult.class);
                // 不为空，添加
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                        // pageNum moves only to the server-reported page number, so the next
                        // request follows whatever page the server says it returned.
                        pageNum = result.getRes().getArraylist().getCurrentPageNo();
                        if (pageNum == result.getRes().getArraylist().getTotalPageCount()) {
                            load_more.loadMoreFinish(false, false);
                        } else {
                            load_more.loadMoreFinish(false, true);
                        }
                    }
                }
            } else {
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Dispatches on the event key. For android.R.raw.nodomain, an arg1 of 1 or 2 removes the
     * matching row and any other arg1 replaces it; ON_USER_FOLLOW adds the user or replaces the
     * row. The value is cast to FollowUser, so senders must pass that type.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object value) {
            switch (what) {
                case android.R.raw.nodomain: {
                    UserFollowResult.Res.Data.FollowUser user = (UserFollowResult.Res.Data.FollowUser) value;
                    if (arg1 == 1 || 2 == arg1) {
                        updateFriendType(user, true);
                    } else {
                        updateFriendType(user, false);
                    }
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
        // A pull starts refreshing only when the list itself cannot scroll any further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, wrvUsers, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull reloads from page 1 through the same path as the first load.
        initData();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        String requesTag = TAG;
        // Requests the page after the last one loaded. pageNum changes only when moreCallback gets
        // a list back, so repeated failures keep asking for the same page.
        API_User.ins().getFollowUser(requesTag, user.getUserId(), pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }


}
