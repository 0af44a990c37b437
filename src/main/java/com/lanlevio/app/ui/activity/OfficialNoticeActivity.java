/*
 * Shows the official notice list, paged from the server. initData loads the page held in pageNum
 * into refreshCallback, which replaces the list and scrolls to its last entry. Pull-to-refresh
 * asks for pageNum + 1 through loadHistoryCallback, which inserts the returned notices at the top.
 * Both callbacks set pageNum from the server's currentPageNo, so that field is the state the two
 * requests share. EmptyLayout covers the refresh layout and switches between loading, content,
 * empty and error views, while opening the screen clears the unread official message count.
 */
package com.lanlevio.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.EmptyLayout;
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
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.entry.OfficialNotice;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.OfficialNoticeListResult;
import com.lanlevio.app.ui.adapter.message.OfficialNoticeAdapter;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：官方通知列表
 */

public class OfficialNoticeActivity extends BaseActivity implements PtrHandler, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Also used as the request tag for every getOffiaiaPush call made here.
     */
    public static final String TAG = "OfficialNoticeActivity";
    private ImageButton ibBack;

    private PtrClassicFrameLayout refresh_layout;
    private WrapRecyclerView wrvOfficicalNotice;

    private List<OfficialNotice> dataList;
    private OfficialNoticeAdapter adapter;
    private EmptyLayout emptyLayout;
    /**
     * Page most recently returned by the server; starts at 1 and is overwritten from currentPageNo
     * on each successful response that carries a list wrapper.
     */
    private int pageNum = 1;
    /**
     * Read from the intent in initView; it decides both the launch flags in start and where the
     * back action goes.
     */
    private boolean isFromPush = false;

    /**
     * When isFromPush is true, FLAG_ACTIVITY_NEW_TASK is added, which Android requires when an
     * activity is started from a context that is not itself an activity.
     */
    public static void start(Context context, boolean isFromPush) {
        Intent intent = new Intent(context, OfficialNoticeActivity.class);
        intent.putExtra("is_from_push", isFromPush);
        if(isFromPush){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_officical_notice;
    }

    @Override
    public void initView() {
        // Keeps the screen on while this list is shown; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        wrvOfficicalNotice = (WrapRecyclerView) findViewById(R.id.wrvOfficicalNotice);
        wrvOfficicalNotice.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ibBack = (ImageButton) findViewById(R.id.ibBack);


        ibBack.setOnClickListener(this);

        refresh_layout.disableWhenHorizontalMove(true);
        // This activity is the PtrHandler, so pull-down gestures reach checkCanDoRefresh and
        // onRefreshBegin below.
        refresh_layout.setPtrHandler(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvOfficicalNotice.setLayoutManager(layoutManager);
        dataList = new ArrayList<>();
        // The adapter holds this same list object, so the callbacks change dataList in place and
        // then call notifyDataSetChanged instead of handing over a new list.
        adapter = new OfficialNoticeAdapter(this, dataList);
        wrvOfficicalNotice.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        emptyLayout = new EmptyLayout(this, refresh_layout);
        // The loading view stays up until refreshCallback switches to content, empty or error.
        emptyLayout.showLoading();
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_notice);
        emptyLayout.setEmptyText("还没有官方通知", "");
        // Retry from the empty or error view asks again for the current pageNum, with the callback
        // that replaces the whole list.
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                API_Found.ins().getOffiaiaPush(TAG, pageNum, AppKey.PAGE_SIZE, refreshCallback);
            }
        });
        isFromPush = getIntent().getBooleanExtra("is_from_push", false);
    }

    @Override
    public void initData() {
        API_Found.ins().getOffiaiaPush(TAG, pageNum, AppKey.PAGE_SIZE, refreshCallback);

        // Entering the list counts as reading every official notice: the stored unread count goes
        // to 0 and listeners are told of the change.
        UserManager.ins().updateUnreadOfficialMessageCount(0);
        EventManager.ins().sendEvent(EventTag.ON_OFFICIAL_UNREAD_MESSAGE_CHANGED, 0, 0, null);
    }


    /**
     * Brings item n into view, and when it is already on screen pins it to the top. Example: with
     * items 3 to 8 visible and n = 5, child 2 is that item's view, and scrolling by its top offset
     * moves it to the top edge. If n is at or above the first visible item, or past the last,
     * scrollToPosition is used instead. Relies on layoutManager being set in initView.
     */
    private void moveToPosition(int n) {
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            wrvOfficicalNotice.scrollToPosition(n);
        } else if (n <= lastItem) {
            int top = wrvOfficicalNotice.getChildAt(n - firstItem).getTop();
            wrvOfficicalNotice.scrollBy(0, top);
        } else {
            wrvOfficicalNotice.scrollToPosition(n);
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        OfficialNotice officialNotice = dataList.get(position);
        //2代表直接跳转，3代表跳外链
        if(officialNotice.getOpenType() == 2 || officialNotice.getOpenType() == 3){
            // Only open types 2 and 3 navigate; tapping a notice of any other open type does
            // nothing.
            ViewGT.processNotice(this, officialNotice.getType(), officialNotice.getTypeId(), officialNotice.getOpenType(), officialNotice.getUrl(), false);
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
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back after a push launch opens the main activity through ViewGT rather than popping this
        // activity.
        if(isFromPush){
            ViewGT.gotoMainActivity(this);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks the recycler view rather than the passed content view, so a pull starts only when
        // the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, wrvOfficicalNotice, header);
    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout frame) {
        // Pull-down fetches the page after pageNum, and loadHistoryCallback inserts its notices
        // above the ones already shown.
        API_Found.ins().getOffiaiaPush(TAG, pageNum + 1, AppKey.PAGE_SIZE, loadHistoryCallback);

    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {

        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // 10000 marks success. On any other code the server message and the error view are
            // shown; tapping it requests the page again.
            if (errCode == 10000 && resultValue != null) {
                // Old entries are dropped before parsing, so a success response without a result
                // list leaves the screen empty.
                if (dataList != null) {
                    dataList.clear();
                }
                OfficialNoticeListResult result = new Gson().fromJson(resultValue, OfficialNoticeListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes() != null && result.getRes().getArraylist() != null) {
                        if (result.getRes().getArraylist().getResult() != null) {
                            dataList.addAll(result.getRes().getArraylist().getResult());
                            adapter.notifyDataSetChanged();
                            // Jumps to the last loaded entry, so the freshly loaded list opens at
                            // its bottom.
                            moveToPosition(dataList.size() - 1);
                        }
                        // Updated even when the result list itself is null, as long as the list
                        // wrapper is present.
                        pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    }
                }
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


    StringResponseCallback loadHistoryCallback = new StringResponseCallback() {

        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // Called first so that the refresh header closes on every outcome, including errors.
            refresh_layout.refreshComplete();
            if (errCode == 10000 && resultValue != null) {
                OfficialNoticeListResult result = new Gson().fromJson(resultValue, OfficialNoticeListResult.class);

                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes() != null && result.getRes().getArraylist() != null) {
                        if (result.getRes().getArraylist().getResult() != null) {
                            // pageNum moves on only when notices came back; a null result list
                            // keeps it, so the next pull asks for the same page again.
                            pageNum = result.getRes().getArraylist().getCurrentPageNo();

                            // Index 0 places the new notices ahead of the existing entries while
                            // keeping their order; no scroll follows.
                            dataList.addAll(0, result.getRes().getArraylist().getResult());
                            adapter.notifyDataSetChanged();
                        } else {
                            // A null result list is treated as the end of the notice history.
                            ToastUtil.showToast("没有通知了");
                        }
                    }
                }
            } else {
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Assigned in initView and read by moveToPosition for the visible item range.
     */
    LinearLayoutManager layoutManager;

}
