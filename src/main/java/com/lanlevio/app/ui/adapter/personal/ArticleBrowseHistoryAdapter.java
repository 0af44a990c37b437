/*
 * Binds Article items into browse-history rows of cell_other_browser_history, showing an article
 * icon, the title, and formatted agree and comment counts. InfoViewHolder caches the row's views
 * when onCreateViewHolder inflates the layout. onBindViewHolder fills them per position, using
 * mContext to format the count strings and hiding the divider under the last row.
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
import com.lanlevio.app.server.entry.Article;

import java.util.List;

public class ArticleBrowseHistoryAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Article> {
    private Context mContext;

    public ArticleBrowseHistoryAdapter(Context mContext, List<Article> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView, not the inflater, adds the row to the parent.
        BaseRecyclerViewHolder holder = new InfoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_other_browser_history, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, final int position, Article data) {
        // A null item is skipped and leaves the row's views as they were.
        if (data != null) {
            InfoViewHolder holder = (InfoViewHolder) mHolder;
            holder.ivBrowserHistoryIcon.setBackgroundResource(R.drawable.ic_article_history);
            if (!TextUtils.isEmpty(data.getTitle())) {
                holder.tvHisoryTitle.setText(data.getTitle());
            } else {
                holder.tvHisoryTitle.setText("");
            }
            // Counts are turned into strings with String.valueOf before being used as the format
            // argument, so an agree count of 12 becomes "12" inside the homepageStoryPriseNumber
            // text; the comment count below works the same way.
            holder.tvAnswerCount.setText(mContext.getString(R.string.homepageStoryPriseNumber, String.valueOf(data.getAgreeCount())));
            holder.tvFollowCount.setText(mContext.getString(R.string.homepageStoryCommentNumber, String.valueOf(data.getCommentCount())));
            // With 3 items, only position 2 hides the divider; the else branch makes it visible
            // again on recycled holders.
            if (position == getDataList().size() - 1) {
                holder.vLine.setVisibility(View.GONE);
            } else {
                holder.vLine.setVisibility(View.VISIBLE);
            }
        }

    }

    public class InfoViewHolder extends BaseRecyclerViewHolder {
        ImageView ivBrowserHistoryIcon;
        TextView tvHisoryTitle;
        TextView tvAnswerCount;
        TextView tvFollowCount;
        TextView tvTime;
        View vLine;

        /**
         * Views are looked up once when the row is created and reused on every bind.
         */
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
