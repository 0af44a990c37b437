/*
 * Replacement of the in-house library com.application.library (not served by any registry).
 */
package com.application.library.widget.refresh;

import android.view.View;

public interface PtrHandler {

    /** Asked when a pull down starts; true lets the pull go on. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** The pull was released far enough; refresh and then call frame.refreshComplete(). */
    void onRefreshBegin(PtrFrameLayout frame);
}
