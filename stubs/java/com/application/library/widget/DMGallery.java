/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * a banner Gallery that moves one page per fling and, while looping, shows the next page
 * every few seconds (paused while touched).
 */
package com.application.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class DMGallery extends Gallery {

    private static final long LOOP_DELAY = 4000;

    private boolean loop = true;
    private boolean running;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (loop && running && getCount() > 1 && getSelectedItemPosition() < getCount() - 1) {
                setSelection(getSelectedItemPosition() + 1);
            }
            schedule();
        }
    };

    public DMGallery(Context context) {
        super(context);
    }

    public DMGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void schedule() {
        removeCallbacks(next);
        if (running) {
            postDelayed(next, LOOP_DELAY);
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void startLoop() {
        running = true;
        schedule();
    }

    public void removeLoop() {
        running = false;
        removeCallbacks(next);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(next);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
