/*
 * Fills the layout, then shows only the options that fit the friendType code: codes 0 and 1 show
 * unfollow and block, 2 shows block only, 3 shows unblock. Other values leave the layout's own
 * visibility. A tap on an option goes through onClick, which posts the matching event and closes.
 * show() pins the sheet to the bottom of the parent's window at half host alpha, and the
 * overridden dismiss() restores full alpha on every way of closing. The Context must be an
 * Activity.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;

/**
 * Full-width bottom sheet of actions about another user. Each option posts its own event with the
 * context that opened the sheet, then closes.
 */
public class ReportSomeonePop extends PopupWindow implements View.OnClickListener {
    /**
     * Inflated content view, exposed through getRootView for callers that need to inspect it.
     */
    private View rootView;
    private TextView tvReport;
    private TextView tvAddToBlack;
    private TextView tvRemoveBlack;
    private TextView tvCancelFollow;
    private TextView tvCancel;
    private View vAddToBlack;
    private View vRemoveBlack;

    public View getRootView() {
        return rootView;
    }

    private Context mContext;

    public ReportSomeonePop(final Context context, int friendType) {
        super(context);
        this.mContext = context;
        //设置PopupWindow的View
        this.setWidth(RT.getScreenWidth());
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow可触摸
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        //设置PopupWindow的背景
        this.setBackgroundDrawable(new ColorDrawable());
        //关联自定义xml布局文件
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.pop_report_someone, null);
        this.setContentView(rootView);
        //绑定控件id
        tvReport = rootView.findViewById(R.id.tvReport);
        tvAddToBlack = rootView.findViewById(R.id.tvAddToBlack);
        tvRemoveBlack = rootView.findViewById(R.id.tvRemoveBlack);
        tvCancelFollow = rootView.findViewById(R.id.tvCancelFollow);
        tvCancel = rootView.findViewById(R.id.tvCancel);
        vAddToBlack = rootView.findViewById(R.id.vAddToBlack);
        vRemoveBlack = rootView.findViewById(R.id.vRemoveBlack);
        //设置监听
        tvReport.setOnClickListener(this);
        tvAddToBlack.setOnClickListener(this);
        tvRemoveBlack.setOnClickListener(this);
        tvCancelFollow.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        //初始化界面
        if (1 == friendType) {
            tvCancelFollow.setVisibility(View.VISIBLE);
            tvAddToBlack.setVisibility(View.VISIBLE);
            vAddToBlack.setVisibility(View.VISIBLE);
        } else if (friendType == 0) {
            tvCancelFollow.setVisibility(View.VISIBLE);
            tvAddToBlack.setVisibility(View.VISIBLE);
            vAddToBlack.setVisibility(View.VISIBLE);
        } else if (2 == friendType) {
            // Code 2 shows block without its divider vAddToBlack.
            tvAddToBlack.setVisibility(View.VISIBLE);
        } else if (3 == friendType) {
            tvRemoveBlack.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // A tap on any view not listed here does nothing and leaves the sheet open.
        switch (v.getId()) {
            case R.id.tvCancel:
                this.dismiss();
                break;
            case R.id.tvReport:
                // Every branch sends its event first and dismisses after. The ids differ per
                // option, and the context tells receivers which screen opened the sheet.
                EventManager.ins().sendEvent(EventTag.DO_REPORT, 0, 0, mContext);
                dismiss();
                break;
            case R.id.tvAddToBlack:
                EventManager.ins().sendEvent(EventTag.DO_ADD_TO_BLACK_LIST, 0, 0, mContext);
                dismiss();
                break;
            case R.id.tvRemoveBlack:
                EventManager.ins().sendEvent(EventTag.DO_REMOVE_BLACK_LIST, 0, 0, mContext);
                dismiss();
                break;
            case R.id.tvCancelFollow:
                EventManager.ins().sendEvent(EventTag.DO_CANCEL_FOLLOW, 0, 0, mContext);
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
     * 显示底部弹窗
     */
    public void show(View parent) {
        if (!isShowing()) {
            // Gravity.BOTTOM with zero offsets places the sheet flush with the bottom edge of the
            // parent's window.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            backgroundAlpha(0.5f);
        }
    }

    /**
     * 设置背景颜色变化
     */
    public void backgroundAlpha(float bgAlpha) {
        // Requires an Activity Context. The 0.5 alpha set in show stays until dismiss writes 1
        // back.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

}
