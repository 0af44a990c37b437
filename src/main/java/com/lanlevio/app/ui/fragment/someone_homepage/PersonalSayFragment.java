/*
 * Lists one user's posts page by page through the speak-list request; the user arrives in the
 * argument bundle built by newInstance. onCreateView builds the views and adapter once and then
 * requests page one on every call. refreshCallback replaces dataList with that page, and
 * moreCallback appends the pages onLoadMore asks for at pageNum + 1. Two events act on the same
 * dataList: a deletion removes matching items and an add event reloads from page one. onDestroy
 * cancels requests tagged TAG and removes both listener registrations.
 */
package com.lanlevio.app.ui.fragment.someone_homepage;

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
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.entry.Dynamic;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.DynamicListResult;
import com.lanlevio.app.ui.activity.DynamicDetailActivity;
import com.lanlevio.app.ui.adapter.story.DynamicAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own load-more handler and item click listener, registered on the container and
 * adapter in onCreateView.
 */
public class PersonalSayFragment extends BaseFragment implements View.OnClickListener, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Tags the speak-list requests and is the key onDestroy passes to cancelTag.
     */
    private static final String TAG = "PersonalInfoFragment";
    /**
     * Inflated only while null; onDestroyView detaches it from its parent so a later onCreateView
     * can return the same view.
     */
    private View rootView;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvDynamic;
    private DynamicAdapter adapter;
    private EmptyLayout emptyLayout;
    /**
     * Stores the user under "user"; onCreateView reads it from the arguments only on the first
     * inflation.
     */
    public static PersonalSayFragment newInstance(User user) {
        PersonalSayFragment newFragment = new PersonalSayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    User user;
    /**
     * Shared by reference with the adapter; the callbacks and the event listener change it in
     * place and then notify the adapter.
     */
    private List<Dynamic> dataList;
    /**
     * Page number last reported by the server; initData resets it to 1 and onLoadMore asks for the
     * next one.
     */
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // One-time setup; later calls skip to the reload and the listener registration below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dynamic_fragment, container, false);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvDynamic = (WrapRecyclerView) rootView.findViewById(R.id.wrvDynamic);
            wrvDynamic.setOverScrollMode(View.OVER_SCROLL_NEVER);
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            // Starts in the loading state and stays there until refreshCallback chooses content,
            // empty or error.
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_dynamic);
            if (dataList == null) {
                dataList = new ArrayList<Dynamic>();
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvDynamic.setLayoutManager(layoutManager);
            wrvDynamic.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).
                    color(getResources().getColor(R.color.view_background_color)).
                    size((int) getResources().getDimension(R.dimen.dimen_5)).build());

            // The user has to be read here, before updateUserInfo and initData use its id and sex.
            Bundle args = getArguments();
            if (args != null) {
                user = (User) args.getSerializable("user");
            }
            // Items the adapter shows are read from dataList, and clicks come back to onItemClick
            // as an index into it.
            adapter = new DynamicAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            wrvDynamic.setAdapter(adapter);
            //初始化基本资料
            updateUserInfo(user);
        }
        // Runs on every view creation, so a reused rootView still fetches page one again.
        initData();
        // 9437188: a dynamic was deleted; 150994965: list should be reloaded
        EventManager.ins().registListener(EventTag.ON_DYNAMIC_DELETED, eventListener);
        // One listener object serves both tags; handleMessage tells them apart by switching on the
        // event tag.
        EventManager.ins().registListener(EventTag.ON_DYNAMIC_ADD, eventListener);
        return rootView;
    }

    /**
     * The viewer's own profile gets both empty texts from string resources; any other profile gets
     * a pronoun chosen by sex, with AppKey.SEX_MAN giving the male form and every other value the
     * female form, and an empty second line. user must be non-null.
     */
    public void updateUserInfo(User user) {
        this.user = user;
        // Own profile requires a login and a logged-in id equal to this user's id.
        if (UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(user.getUserId())) {
            emptyLayout.setEmptyText(getString(R.string.emptyDynamic), getString(R.string.otherDynamicEmpty));
        } else {
            String des;
            if (user.getSex() == AppKey.SEX_MAN) {
                des = "他还没有发布过说说";
            } else {
                des = "她还没有发布过说说";
            }
            emptyLayout.setEmptyText(des, "");
        }
    }

    //初始化数据
    private void initData() {
        // Paging restarts at one, so refreshCallback replaces the whole list.
        pageNum = 1;
        // Unlike the dynamics list this uses REQUEST_FAILED_READ_CACHE, the okhttputils mode that
        // falls back to the cached response when the network request fails.
        API_Found.ins().getSomeoneSpeakList(TAG, user.getUserId(), pageNum, AppKey.PAGE_SIZE,
                CacheMode.REQUEST_FAILED_READ_CACHE, refreshCallback);
    }


    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case EventTag.ON_DYNAMIC_DELETED: {
                    String deleteId = (String) dataobj;
                    // Decrementing i after a removal makes the loop look again at the item that
                    // moved into slot i. Example: ids [x, y, y] with deleteId y: the first y goes
                    // at i=1, i returns to 0, then i=1 removes the second y, leaving [x].
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getId().equals(deleteId)) {
                            dataList.remove(i);
                            i--;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Only switches to the empty state; a list that still has items keeps its
                    // current view.
                    if (dataList.isEmpty()) {
                        emptyLayout.showEmpty();
                    }
                    break;
                }
                // An added post triggers a full reload from page one instead of an insert, so
                // order and paging stay as the server returns them.
                case EventTag.ON_DYNAMIC_ADD: {
                    initData();
                    break;
                }
            }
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
        // Detaching lets the cached rootView be attached to a new parent on the next onCreateView.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending requests tagged TAG before both listener registrations are removed.
        OkHttpUtils.getInstance().cancelTag(TAG);
        EventManager.ins().removeListener(EventTag.ON_DYNAMIC_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_DYNAMIC_ADD, eventListener);
    }

    @Override
    public void onClick(View v) {
        // No view id is handled; every click falls through to the default case.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Opens the detail screen for the item at position in dataList, passing false as the third
        // argument.
        DynamicDetailActivity.start(getContext(), dataList.get(position), false);
    }

    /**
     * Handles the page-one response. Success means error code 10000 with a non-null body, and
     * dataList is cleared first so the parsed page replaces what was shown.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {

        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {
                if (dataList != null) {
                    dataList.clear();
                }
                // Every nested level is null-checked; if the list object is missing, paging and
                // the load-more state stay unchanged.
                DynamicListResult result = new Gson().fromJson(resultValue, DynamicListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // Example: currentPageNo 2 with totalPageCount 5 calls loadMoreFinish(false,
                    // true), while currentPageNo 2 of 2 calls loadMoreFinish(false, false).
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
                // Chosen after the update, so a successful response with no items shows the empty
                // state.
                if (dataList == null || dataList.size() == 0) {
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
                }
            } else {
                // On failure the previous items stay in dataList and the empty layout picks empty
                // or error from errcode.
                emptyLayout.showEmptyOrError(errcode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };
    /**
     * Appends the next page to the existing items without clearing them.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {
                DynamicListResult result = new Gson().fromJson(resultValue, DynamicListResult.class);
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
                // A failed later page replaces the list with the error state only when nothing has
                // been loaded; otherwise the loaded items stay and load-more is finished as if
                // pages remain.
                if (dataList == null || dataList.size() == 0) {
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
        // Asks for the page after the last one reported. pageNum moves only on a successful
        // response, so a retry after a failure requests the same page.
        API_Found.ins().getSomeoneSpeakList(TAG, user.getUserId(), pageNum + 1, AppKey.PAGE_SIZE,
                CacheMode.REQUEST_FAILED_READ_CACHE, moreCallback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
