/*
 * Renders browsing-history rows for Problem items in a RecyclerView using the shared
 * cell_other_browser_history layout. onCreateViewHolder inflates a row and wraps it in
 * InfoViewHolder, which looks up the child views once. onBindViewHolder then fills those views
 * with the title, answer count and comment count, and reads getDataList() to decide the divider.
 */
package com.lanlevio.app.ui.adapter.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Problem;

import java.util.List;

/**
 * @description : 问题浏览历史
 */
public class ProblemBrowseHistoryAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Problem> {

    /**
     * Used only to load formatted string resources while binding.
     */
    private Context mContext;

    public ProblemBrowseHistoryAdapter(Context context, List<Problem> dataList) {
        super(dataList);
        this.mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder viewHolder = new InfoViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_other_browser_history, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, Problem data) {
        if (data != null) {
            // This cast holds because onCreateViewHolder only ever creates InfoViewHolder.
            InfoViewHolder holder = (InfoViewHolder) mHolder;
            holder.ivBrowserHistoryIcon.setBackgroundResource(R.drawable.ic_problem_history);
            // Clearing the title on empty input stops a recycled row from showing the previous
            // item's text.
            if (!TextUtils.isEmpty(data.getTitle()))
                holder.tvHisoryTitle.setText(data.getTitle());
            else
                holder.tvHisoryTitle.setText("");
            // Counts are turned into text with String.valueOf and passed as the format argument of
            // the string resource.
            holder.tvAnswerCount.setText(mContext.getString(R.string.homepageQuestionAnswerNumber, String.valueOf(data.getAnswerCount())));
            holder.tvFollowCount.setText(mContext.getString(R.string.homepageStoryCommentNumber, String.valueOf(data.getCommentCount())));
            // Only the last row hides its divider: with 5 items, position 4 gets GONE and
            // positions 0 to 3 get VISIBLE. Both branches run because recycled holders keep their
            // old visibility.
            if (position == getDataList().size() - 1) {
                holder.vLine.setVisibility(View.GONE);
            } else {
                holder.vLine.setVisibility(View.VISIBLE);
            }
        }
    }

    public class InfoViewHolder extends BaseRecyclerViewHolder {

        ImageView ivBrowserHistoryIcon;
        TextView tvHisoryTitle, tvAnswerCount, tvFollowCount;
        View vLine;

        public InfoViewHolder(View itemView) {
            super(itemView);
            ivBrowserHistoryIcon = (ImageView) itemView.findViewById(R.id.ivBrowserHistoryIcon);
            tvHisoryTitle = (TextView) itemView.findViewById(R.id.tvHisoryTitle);
            tvAnswerCount = (TextView) itemView.findViewById(R.id.tvAnswerCount);
            tvFollowCount = (TextView) itemView.findViewById(R.id.tvFollowCount);
            vLine = itemView.findViewById(R.id.vLine);
        }
    }

}
