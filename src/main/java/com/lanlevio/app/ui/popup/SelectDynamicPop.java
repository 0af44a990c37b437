/*
 * Bottom sheet for choosing between two feed filters, all and friends. The type argument marks the
 * current filter as selected when the sheet is built. Choosing a filter posts ON_DYNAMIC_ALL or
 * ON_DYNAMIC_FRIEDN with a null payload, then closes. show() and the overridden dismiss() dim and
 * restore the host Activity window's alpha.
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

public class SelectDynamicPop extends PopupWindow implements View.OnClickListener {
    private View rootView;
    private TextView tvAllDynamic;
    private TextView tvFriendDynamic;
    private TextView tvCancel;

    public View getRootView() {
        return rootView;
    }

    private Context mContext;

    /**
     * type 0 marks "all" as selected and 1 marks "friends"; any other value leaves both
     * unselected.
     */
    public SelectDynamicPop(final Context context, int type) {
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
        // The root view is kept in a field so getRootView can hand it to callers.
        rootView = inflater.inflate(R.layout.pop_select_dynamic, null);
        this.setContentView(rootView);
        //绑定控件id
        tvAllDynamic = rootView.findViewById(R.id.tvAllDynamic);
        tvFriendDynamic = rootView.findViewById(R.id.tvFriendDynamic);
        tvCancel = rootView.findViewById(R.id.tvCancel);
        //设置监听
        tvAllDynamic.setOnClickListener(this);
        tvFriendDynamic.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        //初始化界面
        if (type == 0) {
            tvAllDynamic.setSelected(true);
        } else if (type == 1) {
            tvFriendDynamic.setSelected(true);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                this.dismiss();
                break;
            case R.id.tvAllDynamic:
                // The event tag alone tells receivers which filter was chosen, so the payload is
                // null.
                EventManager.ins().sendEvent(EventTag.ON_DYNAMIC_ALL, 0, 0, null);
                dismiss();
                break;
            case R.id.tvFriendDynamic:
                EventManager.ins().sendEvent(EventTag.ON_DYNAMIC_FRIEDN, 0, 0, null);
                dismiss();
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
     * 显示底部弹窗
     */
    public void show(View parent) {
        // Anchored at the bottom of the parent's window with no offset; the host dims to 0.5 only
        // when the sheet actually opens.
        if (!isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            backgroundAlpha(0.5f);
        }
    }

    /**
     * 设置背景颜色变化
     */
    public void backgroundAlpha(float bgAlpha) {
        // Requires an Activity Context, or the cast throws.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

}
