/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * the pull-to-refresh layout with its text header.
 */
package com.application.library.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
