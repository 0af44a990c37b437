/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * screen unit conversion.
 */
package com.application.library.util;

import android.content.Context;

public class PhoneUtil {

    public static int dipToPixel(float dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
