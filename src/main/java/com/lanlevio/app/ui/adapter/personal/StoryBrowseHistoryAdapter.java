/*
 * Renders browsing-history rows for Story items, reusing the same row layout and holder shape as
 * the problem history list. onCreateViewHolder inflates the row into an InfoViewHolder that caches
 * its child views. onBindViewHolder writes the story title, agree count and comment count into
 * them for each position.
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
import com.lanlevio.app.server.entry.Story;

import java.util.List;

/**
 * @description : 故事浏览历史Adapter
 */
public class StoryBrowseHistoryAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Story> {

    /**
     * Source of the formatted count strings; inflation takes its context from the parent view
     * instead.
     */
    private Context mContext;

    public StoryBrowseHistoryAdapter(Context context, List<Story> dataList) {
        super(dataList);
        this.mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        BaseRecyclerViewHolder viewHolder = new InfoViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_other_browser_history, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, Story data) {
        if (data != null) {
            InfoViewHolder holder = (InfoViewHolder) mHolder;
            // The icon resource is the same one the user history list uses.
            holder.ivBrowserHistoryIcon.setBackgroundResource(R.drawable.ic_user_history);
            if (!TextUtils.isEmpty(data.getTitle()))
                holder.tvHisoryTitle.setText(data.getTitle());
            else
                holder.tvHisoryTitle.setText("");
            // The agree count goes into the tvAnswerCount view, since the row's view ids are
            // shared with the problem list.
            holder.tvAnswerCount.setText(mContext.getString(R.string.homepageStoryPriseNumber, String.valueOf(data.getAgreeCount())));
            holder.tvFollowCount.setText(mContext.getString(R.string.homepageStoryCommentNumber, String.valueOf(data.getCommentCount())));
            // With a list of 3 stories, only position 2 hides vLine. Setting VISIBLE otherwise
            // undoes a GONE left on a recycled holder.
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
