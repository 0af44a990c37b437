/*
 * Shows a feed of dynamics, either all of them or friends' only, with pull-to-refresh and
 * automatic paging. A refresh or type switch reloads page 1 through refreshCallback, which
 * replaces the list. Load-more fetches the next page through moreCallback, which appends. Both
 * callbacks parse replies through addPage, which also tracks the page number the server reports.
 * The type is switched by ON_DYNAMIC_ALL and ON_DYNAMIC_FRIEDN events, and tapping tvDynamicType
 * opens SelectDynamicPop with the current type. The view is built once and kept, and list requests
 * go under LIST_TAG so a type switch can drop them alone.
 */
package com.lanlevio.app.ui.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.application.library.widget.refresh.PtrClassicFrameLayout;
import com.application.library.widget.refresh.PtrDefaultHandler;
import com.application.library.widget.refresh.PtrFrameLayout;
import com.application.library.widget.refresh.PtrHandler;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.entry.Dynamic;
import com.lanlevio.app.server.result.DynamicListResult;
import com.lanlevio.app.ui.adapter.someone_homepage.HomepageDynamicAdapter;
import com.lanlevio.app.ui.popup.SelectDynamicPop;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态：全部动态或好友动态（SelectDynamicPop 选择），下拉刷新，自动加载更多
 */
public class HomeDynamicFragment extends BaseFragment implements View.OnClickListener, PtrHandler, LoadMoreHandler,
        BaseRecyclerAdapter.OnItemClickListener {

    // the adapters' like requests use this tag too
    public static final String TAG = "HomeDynamicFragment";
    // 列表请求单独使用的 tag
    private static final String LIST_TAG = TAG + "_list";
    private View rootView;
    private TextView tvDynamicType;
    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvDynamic;
    private EmptyLayout emptyLayout;
    private HomepageDynamicAdapter adapter;
    private List<Dynamic> dataList;
    /**
     * Which list is shown. It is sent with every list request and changed only by selectType.
     */
    private int type = AppKey.DYNAMIC_TYPE_ALL;
    /**
     * Holds the last page number the server reported. onLoadMore asks for the page after it.
     */
    private int pageNum = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so events can arrive while no view
        // exists. The listener checks rootView to cover that case.
        EventManager.ins().registListener(EventTag.DO_REFRESH_DYNAMIC, eventListener);
        EventManager.ins().registListener(EventTag.ON_DYNAMIC_ALL, eventListener);
        EventManager.ins().registListener(EventTag.ON_DYNAMIC_FRIEDN, eventListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused. onDestroyView detaches it from its old parent so
        // it can be returned here again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_dynamic, container, false);
            tvDynamicType = (TextView) rootView.findViewById(R.id.tvDynamicType);
            tvDynamicType.setOnClickListener(this);
            refresh_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvDynamic = (WrapRecyclerView) rootView.findViewById(R.id.wrvDynamic);
            wrvDynamic.setOverScrollMode(View.OVER_SCROLL_NEVER);
            refresh_layout.disableWhenHorizontalMove(true);
            refresh_layout.setPtrHandler(this);
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);

            // EmptyLayout wraps refresh_layout and starts in the loading state until the first
            // reply arrives.
            emptyLayout = new EmptyLayout(getActivity(), refresh_layout);
            emptyLayout.setEmptyButtonShow(false);
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_dynamic);
            emptyLayout.setEmptyText("还没有动态", "");
            emptyLayout.showLoading();

            dataList = new ArrayList<>();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvDynamic.setLayoutManager(layoutManager);
            wrvDynamic.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).
                    color(getResources().getColor(R.color.view_background_color)).
                    size((int) getResources().getDimension(R.dimen.dimen_5)).build());
            adapter = new HomepageDynamicAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            wrvDynamic.setAdapter(adapter);
            // The first page is requested only on first inflation. Later onCreateView calls just
            // return the kept view.
            initData();
        }
        return rootView;
    }

    private void initData() {
        pageNum = 1;
        // REQUEST_FAILED_READ_CACHE lets page 1 come from the cache when the network request
        // fails.
        API_Found.ins().getDynamicList(LIST_TAG, type, pageNum, AppKey.PAGE_SIZE, CacheMode.REQUEST_FAILED_READ_CACHE, refreshCallback);
    }

    /**
     * Appends one page from a reply and returns whether more pages follow. Worked example:
     * currentPageNo 2 with totalPageCount 4 appends the page, sets pageNum to 2 and returns true,
     * while currentPageNo 4 returns false. A reply without res or arraylist changes nothing and
     * returns false, which ends load-more.
     */
    private boolean addPage(String resultValue) {
        DynamicListResult result = new Gson().fromJson(resultValue, DynamicListResult.class);
        if (result == null || result.getRes() == null || result.getRes().getArraylist() == null) {
            return false;
        }
        // A null result list adds no rows, but the page numbers below are still taken from the
        // reply.
        if (result.getRes().getArraylist().getResult() != null) {
            dataList.addAll(result.getRes().getArraylist().getResult());
        }
        pageNum = result.getRes().getArraylist().getCurrentPageNo();
        return pageNum < result.getRes().getArraylist().getTotalPageCount();
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // Ends the pull-to-refresh animation on every reply, success or not.
            refresh_layout.refreshComplete();
            if (errCode == 10000 && resultValue != null) {
                // Cleared before addPage, because addPage only appends.
                dataList.clear();
                load_more.loadMoreFinish(false, addPage(resultValue));
                adapter.notifyDataSetChanged();
                if (dataList.size() == 0) {
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
                }
            } else {
                // On failure, the empty layout picks its state from errCode and the rows already
                // in dataList are left as they are.
                emptyLayout.showEmptyOrError(errCode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                load_more.loadMoreFinish(false, addPage(resultValue));
                adapter.notifyDataSetChanged();
            } else {
                // A failed page leaves load-more on with pageNum unchanged, so the next load-more
                // asks for the same page again.
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /** Switches between all dynamics and friends' dynamics and reloads from page 1. */
    private void selectType(int newType) {
        // 丢弃另一个列表还没返回的请求
        OkHttpUtils.getInstance().cancelTag(LIST_TAG);
        // The cancel above runs first so that a late reply for the old type cannot refill the list
        // cleared below.
        type = newType;
        tvDynamicType.setText(newType == AppKey.DYNAMIC_TYPE_ALL ? R.string.all_dynamic : R.string.friend_dynamic);
        // Clearing the list and showing the loading state makes the switch visible at once,
        // instead of leaving the old type's rows until the reply arrives.
        dataList.clear();
        adapter.notifyDataSetChanged();
        emptyLayout.showLoading();
        initData();
    }

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            // Events can arrive after onCreate but before the first onCreateView, when the views
            // are still null. They are ignored then.
            if (rootView == null) {
                return;
            }
            switch (what) {
                case EventTag.DO_REFRESH_DYNAMIC:
                    // Scrolls back to the top before page 1 is reloaded.
                    wrvDynamic.scrollToPosition(0);
                    initData();
                    break;
                case EventTag.ON_DYNAMIC_ALL:
                    selectType(AppKey.DYNAMIC_TYPE_ALL);
                    break;
                case EventTag.ON_DYNAMIC_FRIEDN:
                    selectType(AppKey.DYNAMIC_TYPE_FOLLOWER);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDynamicType:
                // The popup only receives the current type. selectType runs when one of the two
                // type events arrives.
                new SelectDynamicPop(getActivity(), type).show(rootView);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        ViewGT.gotoDetailActivity(getActivity(), dataList.get(position));
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh starts only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, wrvDynamic, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        initData();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Uses CacheMode.DEFAULT, unlike page 1, which may fall back to the cache.
        API_Found.ins().getDynamicList(LIST_TAG, type, pageNum + 1, AppKey.PAGE_SIZE, CacheMode.DEFAULT, moreCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A View can have only one parent, so the kept rootView is removed from its old container
        // before onCreateView hands it out again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests under both tags and unregisters the three listeners added in onCreate,
        // so no reply or event reaches this fragment afterwards.
        OkHttpUtils.getInstance().cancelTag(TAG);
        OkHttpUtils.getInstance().cancelTag(LIST_TAG);
        EventManager.ins().removeListener(EventTag.DO_REFRESH_DYNAMIC, eventListener);
        EventManager.ins().removeListener(EventTag.ON_DYNAMIC_ALL, eventListener);
        EventManager.ins().removeListener(EventTag.ON_DYNAMIC_FRIEDN, eventListener);
    }
}
