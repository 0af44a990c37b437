/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * an ImageView whose height follows its width when the layout gives a plain attribute
 * ratio="height/width" (e.g. ratio="0.75"); without it, a plain ImageView.
 */
package com.application.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RatioImageView extends ImageView {

    private float ratio;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String value = attrs == null ? null : attrs.getAttributeValue(null, "ratio");
        if (value != null) {
            ratio = Float.parseFloat(value);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * ratio));
        }
    }
}
