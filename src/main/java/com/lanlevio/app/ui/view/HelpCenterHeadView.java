/*
 * Adds nothing to LinearLayout; its only constructor is the one a layout file uses when it
 * inflates the view.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 帮助中心列表的头部（help_center_head_view）
 */
public class HelpCenterHeadView extends LinearLayout {

    public HelpCenterHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
