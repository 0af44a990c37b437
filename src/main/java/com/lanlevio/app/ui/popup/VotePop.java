/*
 * Centered popup with two rows showing the agree and oppose counts passed in. Tapping a row posts
 * DO_AGREE or DO_OPPOSITION with a null payload and closes. The counts are only displayed and are
 * not changed by a tap. show() and the overridden dismiss() dim and restore the host Activity
 * window's alpha.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;

public class VotePop extends PopupWindow implements View.OnClickListener {
    private LinearLayout llAgree;
    private LinearLayout llOppose;
    private TextView tvArgee;
    private TextView tvOppose;
    /**
     * Values captured at construction and shown once in initView.
     */
    private int agreeCount;
    private int opposeCount;

    public VotePop(Context context, int agreeCount, int opposeCount) {
        // Context and counts are stored before initView, which reads all three to format the
        // labels.
        this.mContext = context;
        this.agreeCount = agreeCount;
        this.opposeCount = opposeCount;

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
        View view = inflater.inflate(R.layout.popup_vote, null);
        this.setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        llAgree = view.findViewById(R.id.llAgree);
        llOppose = view.findViewById(R.id.llOppose);
        tvArgee = view.findViewById(R.id.tvArgee);
        tvOppose = view.findViewById(R.id.tvOppose);
        // Counts are formatted as strings: agreeCount 5 becomes "5" in the agreeWith text.
        tvArgee.setText(mContext.getString(R.string.agreeWith, String.valueOf(agreeCount)));
        tvOppose.setText(mContext.getString(R.string.oppose, String.valueOf(opposeCount)));

        llAgree.setOnClickListener(this);
        llOppose.setOnClickListener(this);
    }

    private Context mContext;

    @Override
    public void onClick(View v) {
        // There is no cancel button. Closing without a vote is through an outside tap or back,
        // which also ends in dismiss().
        switch (v.getId()) {
            case R.id.llAgree:
                EventManager.ins().sendEvent(EventTag.DO_AGREE, 0, 0, null);
                dismiss();
                break;
            case R.id.llOppose:
                EventManager.ins().sendEvent(EventTag.DO_OPPOSITION, 0, 0, null);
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
        if (!isShowing()) {
            // Centered on the anchor's window. The guard keeps repeated calls from re-dimming an
            // open popup.
            showAtLocation(view, Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f);
        }
    }

    /**
     * 设置背景颜色变化
     */
    public void backgroundAlpha(float bgAlpha) {
        // Requires an Activity Context, or the cast throws ClassCastException.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

}
