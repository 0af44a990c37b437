/*
 * Shows a paged list of specials and supports pull-to-load-more. initData requests page pageNumber
 * through refreshCallback, which replaces dataList, and onLoadMore requests pageNumber + 1 through
 * moreCallback, which appends to it. Both callbacks set pageNumber from the server's current page
 * number and compare it with the total page count to tell the container whether more pages remain.
 * Tapping an item opens SpecialDetailActivity with that Special.
 */
package com.lanlevio.app.ui.activity.found;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.WindowManager;

import com.application.library.net.StringResponseCallback;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.cache.CacheMode;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_Discover;
import com.lanlevio.app.server.entry.Special;
import com.lanlevio.app.server.result.SpecialListResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.found.SpecialItemAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门专题
 */
public class HotSpecialActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Passed as the request tag on every list request.
     */
    public static final String TAG = HotSpecialActivity.class.getSimpleName();
    private EmptyLayout emptyLayout;
    private WrapRecyclerView wrvSpecial;
    private LoadMoreRecycleViewContainer load_more;
    /**
     * The last page number the server reported. onLoadMore builds the next request from it, and
     * the empty button resets it to 1.
     */
    private int pageNumber = 1;
    private SpecialItemAdapter adapter;
    /**
     * Shared with the adapter and changed only in place, so notifyDataSetChanged is enough to show
     * updates.
     */
    private List<Special> dataList;

    /**
     * 启动Activity入口
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HotSpecialActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special;
    }

    @Override
    public void initView() {
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvSpecial = (WrapRecyclerView) findViewById(R.id.wrvSpecial);
        wrvSpecial.setOverScrollMode(View.OVER_SCROLL_NEVER);
        load_more.useDefaultFooter(0);
        // With this activity as the handler, more pages are requested through onLoadMore.
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);

        emptyLayout = new EmptyLayout(this, load_more);
        emptyLayout.showLoading();
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
        // The empty button switches back to the loading state and requests the first page again.
        emptyLayout.setEmptyText("没有专题", "");
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                pageNumber = 1;
                initData();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // A transparent divider of dimen_10 thickness works as a gap between items.
        wrvSpecial.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.transparent)).
                size(((int) getResources().getDimension(R.dimen.dimen_10))).build());
        wrvSpecial.addHeaderView(new View(this));
        wrvSpecial.setLayoutManager(layoutManager);
        findViewById(R.id.ibBack).setOnClickListener(this);

        dataList = new ArrayList<>();
        adapter = new SpecialItemAdapter(this, dataList);
        adapter.setOnItemClickListener(this);
        wrvSpecial.setAdapter(adapter);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // pageNumber is not advanced here; it changes only when moreCallback gets a reply. After
        // page 2 has loaded, this requests page 3.
        API_Discover.ins().getSpeciaList(TAG, pageNumber + 1, AppKey.PAGE_SIZE, CacheMode.DEFAULT, moreCallback);
    }

    @Override
    public void initData() {
        // Requests page 1 at startup and after the empty button resets pageNumber.
        API_Discover.ins().getSpeciaList(TAG, pageNumber, AppKey.PAGE_SIZE, CacheMode.DEFAULT, refreshCallback);
    }

    /**
     * 刷新数据
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // 10000 is the only code treated as success. On failure a toast appears and the
            // error view is shown, whose tap requests the first page again.
            if (errCode == 10000 && resultValue != null) {
                // The refresh replaces the list, while moreCallback only appends to it.
                if (dataList != null)
                    dataList.clear();
                Gson gson = new Gson();
                SpecialListResult result = gson.fromJson(resultValue, SpecialListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    //pageNumber功能：1、查询下一页 2、判断是否已经是最后一页（控制是否还可以继续加载）
                    pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                    // Example: current page 2 of 5 leaves loading enabled, while page 5 of 5 turns
                    // it off. The second argument of loadMoreFinish carries that choice.
                    if (pageNumber != result.getRes().getArraylist().getTotalPageCount()) {//没到最后一页
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
                // The view is chosen from dataList rather than the response, so a successful reply
                // with no items shows the empty layout with its retry button.
                if (dataList != null && dataList.size() != 0) {
                    emptyLayout.showContent();
                } else {
                    emptyLayout.showEmpty();
                }
            } else {
                ToastUtil.showToast(errMsg);
                emptyLayout.showEmptyOrError(errCode);
            }
            return false;
        }
    };

    /**
     * 加载更多数据
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // Unlike refreshCallback, nothing is cleared here; new items are appended after the
            // existing ones.
            if (errCode == 10000 && resultValue != null) {
                Gson gson = new Gson();
                SpecialListResult result = gson.fromJson(resultValue, SpecialListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    //pageNumber功能：1、查询下一页 2、判断是否已经是最后一页（控制是否还可以继续加载）
                    pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNumber != result.getRes().getArraylist().getTotalPageCount()) {//没到最后一页
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            } else {
                ToastUtil.showToast(errMsg);
                // On failure more pages are still reported, and pageNumber is unchanged, so the
                // next load-more asks for the same page again.
                load_more.loadMoreFinish(false, true);
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on window flag as the activity is destroyed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Passes the Special at the tapped position straight from dataList.
        SpecialDetailActivity.start(this,dataList.get(position),false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
