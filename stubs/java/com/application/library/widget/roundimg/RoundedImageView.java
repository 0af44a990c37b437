/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * an ImageView clipped to an oval or to rounded corners, with an optional border. In a layout
 * the plain attributes oval="true" and corner_radius="8" (dp) set the shape.
 */
package com.application.library.widget.roundimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private boolean oval;
    private float cornerRadius;
    private float borderWidth;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        if (attrs != null) {
            oval = attrs.getAttributeBooleanValue(null, "oval", false);
            String radius = attrs.getAttributeValue(null, "corner_radius");
            if (radius != null) {
                cornerRadius = Float.parseFloat(radius) * getResources().getDisplayMetrics().density;
            }
        }
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** In pixels. */
    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    private void shape(Path path, RectF rect) {
        path.reset();
        if (oval) {
            path.addOval(rect, Path.Direction.CW);
        } else {
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        shape(clip, bounds);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            bounds.inset(borderWidth / 2, borderWidth / 2);
            shape(clip, bounds);
            canvas.drawPath(clip, borderPaint);
        }
    }
}
