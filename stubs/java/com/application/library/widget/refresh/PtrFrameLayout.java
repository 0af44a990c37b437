/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * pull-to-refresh around one content child (from the layout). Pulling down, when the handler's
 * checkCanDoRefresh allows it, moves the content down under a text header; releasing past the
 * header's height calls onRefreshBegin and holds the header until refreshComplete().
 */
package com.application.library.widget.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PtrFrameLayout extends FrameLayout {

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private View content;
    private PtrHandler handler;
    private boolean disableWhenHorizontalMove;
    private boolean refreshing;
    private boolean pulling;
    private boolean horizontal;
    private float downX;
    private float downY;
    private float offset;
    private ValueAnimator animator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xFF999999);
        header.setText("下拉刷新");
        header.setTranslationY(-headerHeight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    /** With true, a gesture that starts sideways (e.g. in a ViewPager) never pulls. */
    public void disableWhenHorizontalMove(boolean disable) {
        this.disableWhenHorizontalMove = disable;
    }

    /** Ends a refresh: the header slides away. */
    public void refreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
        animateTo(0);
    }

    private void setOffset(float value) {
        offset = value;
        content.setTranslationY(value);
        header.setTranslationY(value - headerHeight);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (content == null || handler == null || !isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                horizontal = false;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!pulling && !horizontal && !refreshing) {
                    if (disableWhenHorizontalMove && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        horizontal = true;
                    } else if (dy > touchSlop && dy > Math.abs(dx)
                            && handler.checkCanDoRefresh(this, content, header)) {
                        pulling = true;
                        downY = ev.getY();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (pulling) {
                    // Half the finger's way, so the pull feels heavy.
                    setOffset(Math.max(0, (ev.getY() - downY) / 2));
                    header.setText(offset >= headerHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (offset >= headerHeight) {
                        refreshing = true;
                        header.setText("正在刷新...");
                        animateTo(headerHeight);
                        handler.onRefreshBegin(this);
                    } else {
                        animateTo(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
