/*
 * Header for a daily list detail screen: it shows a formatted time and a play-all button that
 * broadcasts DO_PLAY_ALL_AND_INTO through EventManager to whichever listener handles it.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.runtime.event.EventManager;
import com.application.library.util.TimeUtil;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.result.EveryDayHearListResult;

public class EveryDayHeadDetialHeadView extends RelativeLayout {
    public final static String TAG = "EveryDayHeadDetialHeadView";
    private TextView tvTime;
    private TextView tvPlayAll;


    public EveryDayHeadDetialHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvPlayAll = (TextView) findViewById(R.id.tvPlayAll);
        tvPlayAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries no payload: two zero arguments and a null object.
                EventManager.ins().sendEvent(EventTag.DO_PLAY_ALL_AND_INTO, 0, 0, null);
            }
        });
    }

    /**
     * Null data is ignored. Otherwise the label shows the current device time formatted by
     * TimeUtil, and no field of data is read.
     */
    public void setData(EveryDayHearListResult.Res.Data data) {
        if (data == null) return;
        tvTime.setText(TimeUtil.formatEverydayTime(System.currentTimeMillis()));

    }
}
