package com.lanlevio.app.ui.fragment.selceted;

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
import com.application.library.widget.refresh.PtrClassicFrameLayout;
import com.application.library.widget.refresh.PtrDefaultHandler;
import com.application.library.widget.refresh.PtrFrameLayout;
import com.application.library.widget.refresh.PtrHandler;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_App;
import com.lanlevio.app.server.entry.SelectInfo;
import com.lanlevio.app.server.result.HomeSelectedResult;
import com.lanlevio.app.ui.adapter.selceted.SelectedInfoItemAdapter;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选：文章、回答、问题和热门话题的混合列表，下拉刷新，自动加载更多
 */
public class SelectedFragment extends BaseFragment implements View.OnClickListener, PtrHandler, LoadMoreHandler,
        BaseRecyclerAdapter.OnItemClickListener {

    public static final String TAG = "SelectedFragment";
    private View rootView;
    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvSelected;
    private EmptyLayout emptyLayout;
    private SelectedInfoItemAdapter adapter;
    private List<SelectInfo> dataList;
    private int pageNum = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.ins().registListener(EventTag.DO_REFRESH_SELECTED, eventListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 复用根视图：切换页面回来时保留已加载的列表
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_selected, container, false);
            rootView.findViewById(R.id.tvGotoAnswer).setOnClickListener(this);
            refresh_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvSelected = (WrapRecyclerView) rootView.findViewById(R.id.wrvSelected);
            wrvSelected.setOverScrollMode(View.OVER_SCROLL_NEVER);
            refresh_layout.disableWhenHorizontalMove(true);
            refresh_layout.setPtrHandler(this);
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);

            emptyLayout = new EmptyLayout(getActivity(), refresh_layout);
            emptyLayout.setEmptyButtonShow(false);
            emptyLayout.setEmptyText("暂时没有精选内容", "");
            emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyLayout.showLoading();
                    initData();
                }
            });
            emptyLayout.showLoading();

            dataList = new ArrayList<>();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvSelected.setLayoutManager(layoutManager);
            wrvSelected.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).
                    color(getResources().getColor(R.color.view_background_color)).
                    size((int) getResources().getDimension(R.dimen.dimen_5)).build());
            adapter = new SelectedInfoItemAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            wrvSelected.setAdapter(adapter);
        }
        // 首次显示，或离开时请求被取消（onDestroy）而列表仍为空时加载
        if (dataList.isEmpty()) {
            initData();
        }
        return rootView;
    }

    private void initData() {
        pageNum = 1;
        API_App.ins().getSelectedData(TAG, pageNum, CacheMode.REQUEST_FAILED_READ_CACHE, refreshCallback);
    }

    /**
     * 解析一页精选：返回的条目和服务器报告的页码；没有条目时不再加载更多
     */
    private boolean addPage(String resultValue) {
        HomeSelectedResult result = new Gson().fromJson(resultValue, HomeSelectedResult.class);
        if (result == null || result.getRes() == null || result.getRes().getHashmap() == null
                || result.getRes().getHashmap().getPageDiscover() == null
                || result.getRes().getHashmap().getPageDiscover().isEmpty()) {
            return false;
        }
        dataList.addAll(result.getRes().getHashmap().getPageDiscover());
        pageNum = result.getRes().getHashmap().getPageNum();
        return true;
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            refresh_layout.refreshComplete();
            if (errCode == 10000 && resultValue != null) {
                dataList.clear();
                boolean hasMore = addPage(resultValue);
                adapter.notifyDataSetChanged();
                load_more.loadMoreFinish(false, hasMore);
                if (dataList.size() == 0) {
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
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
            if (errCode == 10000 && resultValue != null) {
                boolean hasMore = addPage(resultValue);
                adapter.notifyDataSetChanged();
                load_more.loadMoreFinish(false, hasMore);
            } else {
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            // 再次点击首页标签：回到顶部并刷新
            if (what == EventTag.DO_REFRESH_SELECTED && rootView != null) {
                wrvSelected.scrollToPosition(0);
                initData();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGotoAnswer:
                EventManager.ins().sendEvent(EventTag.GOTO_ANSWER, 0, 0, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // 热门话题一行由它自己的话题和“更多”处理
        SelectInfo info = dataList.get(position);
        if (!"topic".equals(info.getDiscoverType())) {
            ViewGT.gotoDetailActivity(getActivity(), info);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, wrvSelected, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        initData();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        API_App.ins().getSelectedData(TAG, pageNum + 1, CacheMode.DEFAULT, moreCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(TAG);
        EventManager.ins().removeListener(EventTag.DO_REFRESH_SELECTED, eventListener);
    }
}
