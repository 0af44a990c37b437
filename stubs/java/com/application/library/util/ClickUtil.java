/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * guards buttons against a quick second tap.
 */
package com.application.library.util;

import android.os.SystemClock;

public class ClickUtil {

    private static long lastClickTime;

    /** True if the previous call was less than half a second ago. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
