/*
 * Shows a short toast from any thread by posting it to the main looper. Null or empty messages are
 * dropped.
 */
package com.lanlevio.app.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanlevio.app.RT;

public class ToastUtil {

    public static void showToast(final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // A Handler on the main looper lets background threads call this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RT.application, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
