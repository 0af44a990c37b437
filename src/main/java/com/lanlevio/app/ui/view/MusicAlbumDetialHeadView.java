/*
 * Header for a music album's detail list that shows a stage count and a sort-order toggle; the
 * toggle changes only its own selected state and leaves the reordering to whatever receives the
 * event it sends.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;

public class MusicAlbumDetialHeadView extends RelativeLayout {

    public static final String TAG = "MusicAlbumDetialHeadView";

    private TextView tvStageCount;
    private TextView tvOrderBy;

    public MusicAlbumDetialHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvStageCount = (TextView) findViewById(R.id.tvStageCount);
        tvOrderBy = (TextView) findViewById(R.id.tvOrderBy);

        tvOrderBy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tvOrderBy.setSelected(!tvOrderBy.isSelected());
                // Sent with zero arguments and no payload, so receivers learn only that the order
                // was toggled, not which way.
                EventManager.ins().sendEvent(EventTag.DO_REORDER_BY, 0, 0, null);
            }
        });
    }

    public void setData(int totalStageCount) {
        // The count is converted to a string and fills the format argument of the stageCount
        // resource.
        tvStageCount.setText(getContext().getString(R.string.stageCount, String.valueOf(totalStageCount)));
    }


}
