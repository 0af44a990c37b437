/*
 * Centered popup that lists the strings of the actionArray resource and, when the adapter reports
 * a chosen row, posts a DO_DELETE event and closes. The event carries the position given to the
 * constructor, not the row index, so receivers learn which item to act on. show() centers the
 * window over the anchor's window and dims the host to half alpha. The overridden dismiss()
 * restores full alpha, so both paths need the Context to be an Activity.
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

import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.ui.adapter.ActionAdapter;

public class ActionPop extends PopupWindow implements ActionAdapter.OnActionListener, View.OnClickListener {
    private ListView lvAction;//选项列表
    private Context mContext;
    private ActionAdapter actionAdapter;
    private String[] actionArray;
    private Button btn_cancel;
    /**
     * Caller-supplied item position, kept unchanged and sent as the DO_DELETE payload.
     */
    private int deletePositon;

    public ActionPop(Context context, int deletePositon) {
        this.mContext = context;
        //设置PopupWindow的View
        this.setWidth(RT.getScreenWidth() * 10 / 13);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.deletePositon = deletePositon;
        //设置PopupWindow可触摸
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        //设置PopupWindow的背景
        this.setBackgroundDrawable(new ColorDrawable());
        this.setAnimationStyle(R.style.ReportPopAnim);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_action, null);
        this.setContentView(view);
        initView(view);
        // initData must follow initView, because it sets the adapter on lvAction, which initView
        // looks up.
        initData();
    }

    private void initView(View view) {
        lvAction = view.findViewById(R.id.lvAction);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
    }

    private void initData() {
        actionArray = mContext.getResources().getStringArray(R.array.actionArray);
        actionAdapter = new ActionAdapter(actionArray);
        actionAdapter.setOnReportListener(this);
        lvAction.setAdapter(actionAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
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
        // Only dims when the window actually opens, so a second call on an open popup changes
        // nothing.
        if (!isShowing()) {
            showAtLocation(view, Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f);
        }
    }

    @Override
    public void onAction(int position) {
        // The row index is not passed on; the payload is always the stored deletePositon, then the
        // window closes.
        EventManager.ins().sendEvent(EventTag.DO_DELETE, 0, 0, deletePositon);
        dismiss();
    }

    /**
     * 设置背景颜色变化
     */
    public void backgroundAlpha(float bgAlpha) {
        // Casts the Context to Activity; any other Context type throws ClassCastException here, on
        // both show and dismiss.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

}
