/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * a picture over a line of text, for an empty list (e.g. as WrapRecyclerView's empty view).
 */
package com.application.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmptyView extends LinearLayout {

    private final ImageView image;
    private final TextView text;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        addView(image);
        text = new TextView(context);
        text.setTextSize(15);
        text.setTextColor(0xFF666666);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, (int) (16 * getResources().getDisplayMetrics().density), 0, 0);
        text.setText("暂无内容");
        addView(text);
    }

    public void setData(int drawableRes, String message) {
        image.setImageResource(drawableRes);
        text.setText(message);
    }
}
