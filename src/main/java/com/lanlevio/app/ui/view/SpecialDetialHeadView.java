/*
 * Shows a special's introduction in a header: onFinishInflate binds the single text view, and
 * setData fills it.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Special;

/**
 * 专题详情头部，显示专题简介
 */
public class SpecialDetialHeadView extends RelativeLayout {

    public static final String TAG = "SpecialDetialHeadView";

    private TextView tvSpecialDesc;

    public SpecialDetialHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvSpecialDesc = findViewById(R.id.tvSpecialDesc);
    }

    /**
     * Null data or an empty introduction leaves the previous text unchanged.
     */
    public void setData(Special data) {
        if (data!=null && !TextUtils.isEmpty(data.getIntroduce())){
            tvSpecialDesc.setText(String.valueOf(data.getIntroduce()));
        }
    }
}
