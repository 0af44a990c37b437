/*
 * Shows one special topic as a paged list. The Special from the intent fills the header, initData
 * loads page 1, and onLoadMore appends later pages into one list that the adapter displays. Two
 * callbacks share pageNum and dataList: refreshCallback clears and refills the list and may
 * replace special with the server's topic, while moreCallback only appends. Both set pageNum from
 * the reply and tell load_more whether another page exists. The app bar offset switches the
 * toolbar look, item taps open a detail screen, onDestroy cancels the requests sent under TAG, and
 * a push launch makes the back key bring MainActivity forward first.
 */
package com.lanlevio.app.ui.activity.found;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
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
import com.lanlevio.app.server.api.API_Discover;
import com.lanlevio.app.server.entry.SelectInfo;
import com.lanlevio.app.server.entry.Special;
import com.lanlevio.app.server.result.SpecialDataListResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.adapter.selceted.SelectedInfoItemAdapter;
import com.lanlevio.app.ui.view.SpecialDetialHeadView;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 更多 - 专题详情页
 */
public class SpecialDetailActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Tag for every list request and for the cancel in onDestroy.
     */
    public static final String TAG = "SpecialDetailActivity";

    private AppBarLayout appbar;
    /**
     * 返回
     */
    private ImageView ivBack;
    /**
     * 举报
     */
    private ImageView ivReport;
    /**
     * 标题
     */
    private TextView tvTitle;
    /**
     * 专题名
     */
    private TextView tvSpecialName;
    /**
     * 背景
     */
    private ImageView ivSpecialBg;
    /**
     * With auto load-more on and this activity as handler, this container calls onLoadMore, and
     * each reply tells it through loadMoreFinish whether more pages remain.
     */
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvSpecial;
    /**
     * Header row inside the list, filled by refreshUi from the current special.
     */
    private SpecialDetialHeadView headView;
    /**
     * 分割线
     */
    private View vLine;
    /**
     * Built on dataList; the callbacks change that list in place and then call
     * notifyDataSetChanged.
     */
    private SelectedInfoItemAdapter adapter;
    /**
     * 专题 实体类
     */
    private Special special;
    /**
     * 页码
     */
    private int pageNum = 1;
    /**
     * 数据集
     */
    private List<SelectInfo> dataList;
    /**
     * Set from the "is_from_push" extra; only onKeyDown reads it.
     */
    private boolean isFromPush = false;

    /**
     * Writes the "special" and "is_from_push" extras that initView reads; a push start adds
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity.
     */
    public static void start(Context context, Special special, boolean isFromPush) {
        Intent starter = new Intent(context, SpecialDetailActivity.class);
        starter.putExtra("special", special);
        starter.putExtra("is_from_push", isFromPush);
        if (isFromPush) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special_detail;
    }

    @Override
    public void initView() {
        appbar = findViewById(R.id.appbar);
        ivBack = findViewById(R.id.ivBack);
        ivReport = findViewById(R.id.ivReport);
        tvTitle = findViewById(R.id.tvTitle);
        tvSpecialName = findViewById(R.id.tvSpecialName);
        ivSpecialBg = findViewById(R.id.ivSpecialBg);
        vLine = findViewById(R.id.vLine);

        ivBack.setOnClickListener(this);
        ivReport.setOnClickListener(this);
        // initData and onLoadMore both send special's id, so the intent must carry a Special.
        special = (Special) getIntent().getSerializableExtra("special");
        isFromPush = getIntent().getBooleanExtra("is_from_push", false);

        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvSpecial = findViewById(R.id.wrvSpecial);
        wrvSpecial.setOverScrollMode(View.OVER_SCROLL_NEVER);
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);

        // Created once here; the callbacks clear and refill it rather than replacing it, so the
        // adapter keeps working on the same list.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);

        wrvSpecial.setLayoutManager(layoutManager);
        wrvSpecial.setHasFixedSize(true);
        wrvSpecial.setNestedScrollingEnabled(false);
        adapter = new SelectedInfoItemAdapter(this, dataList);
        // Inflated with no parent and added as a header before setAdapter, so it sits above the
        // data rows.
        headView = (SpecialDetialHeadView) LayoutInflater.from(this).inflate(R.layout.special_detail_head_view, null);
        wrvSpecial.addHeaderView(headView);
        // Separates rows with a strip of view_background_color that is dimen_5 thick.
        wrvSpecial.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.view_background_color))
                .size((int) getResources().getDimension(R.dimen.dimen_5))
                .build());
        adapter.setOnItemClickListener(this);
        wrvSpecial.setAdapter(adapter);

        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses, down to minus the total scroll range.
                if (verticalOffset == 0) {
                    ivBack.setImageResource(R.drawable.ic_back_white);
                    ivReport.setImageResource(R.drawable.ic_more_white);
                    tvTitle.setVisibility(View.GONE);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    vLine.setVisibility(View.VISIBLE);
                    ivBack.setImageResource(R.drawable.ic_back_black);
                    ivReport.setImageResource(R.drawable.ic_more);
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    vLine.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.GONE);
                }

                /** 折叠超过70%时显示标题 */
                int maxScroll = appBarLayout.getTotalScrollRange();
                // This check runs after the block above, so it decides tvTitle and the back icon
                // on every call. Example: range 400 and offset -300 give 0.75, so the title shows
                // with the black back icon; offset -200 gives 0.5, so it hides with the white
                // icon. A range of 0 at offset 0 gives NaN, so the title stays hidden.
                float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
                if (percentage > 0.7f) {
                    tvTitle.setVisibility(View.VISIBLE);
                    ivBack.setImageResource(R.drawable.ic_back_black);
                } else {
                    tvTitle.setVisibility(View.GONE);
                    ivBack.setImageResource(R.drawable.ic_back_white);
                }

            }
        });
        // First render from the intent special, before any reply.
        refreshUi(special);
    }

    @Override
    public void initData() {
        // A refresh always restarts from page 1, and refreshCallback then replaces the whole list.
        pageNum = 1;
        API_Discover.ins().getSpecialDataList(TAG, special.getId(), pageNum, AppKey.PAGE_SIZE, refreshCallback);
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String result, int errcode, String message, int position, boolean isCache) {
            // Only errcode 10000 with a non-null body is handled; otherwise the server message is
            // toasted and the list is left as it is.
            if (errcode == 10000 && result != null) {
                if (dataList != null) {
                    // Cleared before parsing, so a successful reply with no usable page still
                    // leaves the list empty.
                    dataList.clear();
                }

                SpecialDataListResult dataResult = new Gson().fromJson(result, SpecialDataListResult.class);

                if (dataResult != null && dataResult.getRes() != null
                        && dataResult.getRes().getHashmap() != null && dataResult.getRes().getHashmap().getInfoPage() != null) {

                    if (dataResult.getRes().getHashmap().getInfoPage().getResult() != null) {
                        dataList.addAll(dataResult.getRes().getHashmap().getInfoPage().getResult());
                        adapter.notifyDataSetChanged();
                        // The intent special is kept when the reply has no topic; refreshUi runs
                        // only when the page's result list was non-null.
                        if (dataResult.getRes().getHashmap().getSpecialTopic() != null) {
                            special = dataResult.getRes().getHashmap().getSpecialTopic();
                        }
                        refreshUi(special);
                    }

                    // pageNum takes the page number the server reports, not the one requested.
                    // Example: page 2 of 5 passes true as loadMoreFinish's second argument, and
                    // page 5 of 5 passes false. A reply without infoPage skips this, so load_more
                    // gets no finish call.
                    pageNum = dataResult.getRes().getHashmap().getInfoPage().getCurrentPageNo();
                    if (pageNum != dataResult.getRes().getHashmap().getInfoPage().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }

                }
            } else {
                ToastUtil.showToast(message);
            }

            return false;
        }
    };
    /**
     * Append path: parses like refreshCallback but neither clears the list nor touches special or
     * the header.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String result, int errcode, String msg, int position, boolean isCache) {
            if (errcode == 10000 && result != null) {
                SpecialDataListResult dataResult = new Gson().fromJson(result, SpecialDataListResult.class);

                if (dataResult != null && dataResult.getRes() != null
                        && dataResult.getRes().getHashmap() != null && dataResult.getRes().getHashmap().getInfoPage() != null
                        ) {
                    if (dataResult.getRes().getHashmap().getInfoPage().getResult() != null) {
                        dataList.addAll(dataResult.getRes().getHashmap().getInfoPage().getResult());
                        adapter.notifyDataSetChanged();
                    }

                    pageNum = dataResult.getRes().getHashmap().getInfoPage().getCurrentPageNo();
                    if (pageNum != dataResult.getRes().getHashmap().getInfoPage().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            } else {
                ToastUtil.showToast(msg);
                // A failed page still passes true and leaves pageNum unchanged, so the next
                // load-more asks for the same page again.
                load_more.loadMoreFinish(false, true);
            }

            return false;
        }
    };

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Asks for the page after the last one the server reported; for example, pageNum 2
        // requests page 3, and moreCallback then moves pageNum forward.
        API_Discover.ins().getSpecialDataList(TAG, special.getId(), pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    @Override
    public void onItemClick(View view, int position, long itemId) {

        // Positions past the end of dataList are ignored.
        if (dataList != null && position <= dataList.size() - 1) {
            SelectInfo selectInfo = dataList.get(position);
            ViewGT.gotoDetailActivity(this,selectInfo);
        }

    }

    /**
     * The name is shown wrapped in '#', so "Travel" becomes "#Travel#"; an empty name leaves the
     * previous text, while the header and background image update whenever data is non-null.
     */
    private void refreshUi(Special data) {
        if (data != null) {
            if (!TextUtils.isEmpty(data.getName())) {
                tvSpecialName.setText("#" + data.getName() + "#");
                tvTitle.setText("#" + data.getName() + "#");
            }
            headView.setData(data);
            BitmapLoader.ins().loadImage(data.getImage(), ivSpecialBg);
        }
    }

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
        // Cancels requests sent under TAG, including a pending first-page or load-more request.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When opened from a push, the back key brings up MainActivity with CLEAR_TOP before the
        // default key handling.
        if (isFromPush && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only ivBack is handled; ivReport gets this listener in initView, but its clicks do
        // nothing here.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

}
