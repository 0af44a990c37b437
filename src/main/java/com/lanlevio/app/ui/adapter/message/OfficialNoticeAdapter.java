/*
 * Binds official announcement rows in a RecyclerView from OfficialNotice items. onCreateViewHolder
 * inflates cell_official_notice into a ViewHolder, and onBindViewHolder sets the time, an optional
 * image, title and content, then shows the bottom line and bottom container according to position
 * and open type. No click handling is set up in this adapter.
 */
package com.lanlevio.app.ui.adapter.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.util.TimeUtil;
import com.application.library.widget.RatioImageView;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.OfficialNotice;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

/**
 * 官方通知
 */
public class OfficialNoticeAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, OfficialNotice> {

    private Context mContext;

    public OfficialNoticeAdapter(Context mContext, List<OfficialNotice> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cell_official_notice, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, OfficialNotice data) {
        if (data != null) {
            ViewHolder holder = (ViewHolder) mHolder;
            // Creation time is formatted with TimeUtil's first rule, unlike the notice list which
            // uses the second.
            holder.tvTime.setText(TimeUtil.formatTimeRuleOne(mContext, data.getCreateTime()));
            // The image view is hidden when there is no image, so the row shows no empty image
            // area.
            if (!TextUtils.isEmpty(data.getImage())) {
                holder.rivNoticeImage.setVisibility(View.VISIBLE);
                BitmapLoader.ins().loadImage(data.getImage(), holder.rivNoticeImage);
            } else {
                holder.rivNoticeImage.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.getContent())) {
                holder.tvNoticeContent.setText(data.getContent());
            } else {
                holder.tvNoticeContent.setText("");
            }

            if (!TextUtils.isEmpty(data.getTitle())) {
                holder.tvNoticeTitle.setText(data.getTitle());
            } else {
                holder.tvNoticeTitle.setText("");
            }

            // The bottom line shows only on the last row, e.g. with 3 items only position 2 shows
            // it.
            if (position == getDataList().size() - 1) {
                holder.vBottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.vBottomLine.setVisibility(View.GONE);
            }

            // Open types 2 and 3 show the bottom container; every other value hides it.
            if (data.getOpenType() == 2 || data.getOpenType() == 3) {
                holder.rlBottomContainer.setVisibility(View.VISIBLE);
            } else {
                holder.rlBottomContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Holds the row's views, looked up once per inflated cell.
     */
    public class ViewHolder extends BaseRecyclerViewHolder {
        TextView tvTime;
        RatioImageView rivNoticeImage;
        TextView tvNoticeTitle;
        TextView tvNoticeContent;
        RelativeLayout rlBottomContainer;
        View vBottomLine;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            rivNoticeImage = (RatioImageView) itemView.findViewById(R.id.rivNoticeImage);
            tvNoticeTitle = (TextView) itemView.findViewById(R.id.tvNoticeTitle);
            tvNoticeContent = (TextView) itemView.findViewById(R.id.tvNoticeContent);
            rlBottomContainer = (RelativeLayout) itemView.findViewById(R.id.rlBottomContainer);
            vBottomLine = itemView.findViewById(R.id.vBottomLine);
        }
    }
}
