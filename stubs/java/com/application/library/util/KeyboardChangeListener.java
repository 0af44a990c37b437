/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * tells an activity when the soft keyboard shows or hides, and its height in pixels.
 */
package com.application.library.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        /** keyboardHeight is 0 when the keyboard hides. */
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View decorView;
    private KeyBoardListener listener;
    private boolean showing;
    private int lastHeight;

    public KeyboardChangeListener(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = decorView.getRootView().getHeight();
        int height = screenHeight - visible.bottom;
        // Below a quarter of the screen the difference is only the navigation bar.
        boolean show = height > screenHeight / 4;
        if (show == showing && (!show || height == lastHeight)) {
            return;
        }
        showing = show;
        lastHeight = height;
        if (listener != null) {
            listener.onKeyboardChange(show, show ? height : 0);
        }
    }
}
