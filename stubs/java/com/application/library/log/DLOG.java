/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * logging through android.util.Log.
 */
package com.application.library.log;

import android.util.Log;

public class DLOG {

    public static void d(String msg) {
        Log.d("DLOG", String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
