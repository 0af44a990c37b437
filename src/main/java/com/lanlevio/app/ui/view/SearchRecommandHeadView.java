/*
 * Adds nothing to LinearLayout beyond the inflation constructor; attrs may be null, as its
 * annotation allows.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 搜索历史列表的头部：“浏览历史”入口
 */
public class SearchRecommandHeadView extends LinearLayout {

    public SearchRecommandHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
