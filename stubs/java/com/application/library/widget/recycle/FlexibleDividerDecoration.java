/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * the common part of the divider decorations: a line of one colour and size after every row
 * but the last, unless the VisibilityProvider hides it.
 */
package com.application.library.widget.recycle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface VisibilityProvider {
        /** position is the row's adapter position in the RecyclerView. */
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    protected final int size;
    private final Paint paint = new Paint();
    private final VisibilityProvider visibilityProvider;

    protected FlexibleDividerDecoration(int color, int size, VisibilityProvider visibilityProvider) {
        this.size = size;
        this.visibilityProvider = visibilityProvider;
        paint.setColor(color);
    }

    /** The divider's bounds after the given child. */
    protected abstract Rect getDividerBounds(RecyclerView parent, View child);

    /** Makes room for the divider after a row. */
    protected abstract void setOffset(Rect outRect);

    private boolean hasDivider(int position, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1) {
            return false;
        }
        return visibilityProvider == null || !visibilityProvider.shouldHideDivider(position, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(parent.getChildAdapterPosition(view), parent)) {
            setOffset(outRect);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent.getChildAdapterPosition(child), parent)) {
                c.drawRect(getDividerBounds(parent, child), paint);
            }
        }
    }
}
