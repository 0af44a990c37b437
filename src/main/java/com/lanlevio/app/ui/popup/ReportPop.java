/*
 * Centered popup that lists the strings of the reportArray resource, and also stores the caller's
 * uid, tid and type. When the adapter reports a chosen row, onReport hands the row position to
 * addReport and then closes the window. show() dims the host Activity window to half alpha, and
 * the overridden dismiss() restores full alpha. The cancel button only closes it.
 */
package com.lanlevio.app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.ui.adapter.ReportAdapter;

public class ReportPop extends PopupWindow implements ReportAdapter.onReportListener, View.OnClickListener {
    private ListView lv_report;//举报选项列表
    private Context mContext;
    private ReportAdapter reportAdapter;
    private String[] reportArray;
    private Button btn_cancel;

    /**
     * The constructor stores uid, tid and type first; Java fields may be declared after the
     * constructor that assigns them.
     */
    public ReportPop(Context context, String uid, String tid, int type) {
        this.mContext = context;
        this.uid = uid;
        this.tid = tid;
        this.type = type;
        //设置PopupWindow的View
        this.setWidth(RT.getScreenWidth() * 10 / 13);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow可触摸
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        //设置PopupWindow的背景
        this.setBackgroundDrawable(new ColorDrawable());
        this.setAnimationStyle(R.style.ReportPopAnim);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_report, null);
        this.setContentView(view);
        initView(view);
        // initView has to run before initData, which attaches the adapter to lv_report.
        initData();
    }

    /**
     * Public, so callers can read or replace the report context after construction.
     */
    public String uid;
    public String tid;
    public int type;

    private void initView(View view) {
        lv_report = view.findViewById(R.id.lv_report);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
    }

    private void initData() {
        reportArray = mContext.getResources().getStringArray(R.array.reportArray);
        reportAdapter = new ReportAdapter(reportArray);
        reportAdapter.setOnReportListener(this);
        lv_report.setAdapter(reportAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        backgroundAlpha(1f);
    }

    /**
     * 显示 popupWindow
     */
    public void show(View view) {
        // The guard keeps an already open popup from being shown or dimmed a second time.
        if (!isShowing()) {
            showAtLocation(view, Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f);
        }
    }

    @Override
    public void onReport(int position) {
        // addReport runs while the window is still showing; dismiss comes after it.
        addReport(position);
        dismiss();
    }

    public void addReport(int position) {

    }

    /**
     * 设置背景颜色变化
     */
    public void backgroundAlpha(float bgAlpha) {
        // Requires an Activity Context; the window's alpha is changed in place and written back
        // with setAttributes.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

}
