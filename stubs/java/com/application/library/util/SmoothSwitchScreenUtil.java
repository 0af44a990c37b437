/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * keeps a screen from jumping when it is opened from a full-screen one.
 */
package com.application.library.util;

import android.app.Activity;
import android.view.WindowManager;

public class SmoothSwitchScreenUtil {

    /** Call before setContentView: the window is laid out with the status bar from the start. */
    public static void smoothSwitchScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
}
