/*
 * Shows a user's articles: title, content, agree and comment counts, and creation time.
 * onCreateViewHolder inflates cell_homepage_article into a ViewHolder. onBindViewHolder casts it
 * back and writes each field. The Context stored by the constructor is used only on bind, to read
 * format strings and to format the time. Cells have no click handling.
 */
package com.lanlevio.app.ui.adapter.someone_homepage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.util.TimeUtil;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.BaseRecyclerAdapter.BaseRecyclerViewHolder;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Article;

import java.util.List;

public class HomepageArticleAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder, Article> {
    private Context mContext;

    /**
     * The article list goes to BaseRecyclerAdapter. The Context is kept for resource lookups
     * during binding.
     */
    public HomepageArticleAdapter(Context mContext, List<Article> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the cell itself.
        BaseRecyclerViewHolder holder = new
                ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_homepage_article, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, Article data) {
        if (null == data) return;
        // The cast depends on onCreateViewHolder returning this ViewHolder type.
        ViewHolder holder = (ViewHolder) mHolder;
        // Empty title or content clears the TextView; non-empty text is written.
        if (!TextUtils.isEmpty(data.getTitle())) {
            holder.tvArticleTitle.setText(data.getTitle());
        } else {
            holder.tvArticleTitle.setText("");
        }
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.tvArticleContent.setText(data.getContent());
        } else {
            holder.tvArticleContent.setText("");
        }
        // Each count is converted with String.valueOf and substituted into its format resource.
        // For example, commentCount 3 gives "3" in tvCommentNumber.
        holder.tvPriseNumber.setText(mContext.getString(R.string.tvPriseNumber, String.valueOf(data.getAgreeCount())));
        holder.tvCommentNumber.setText(mContext.getString(R.string.tvCommentNumber, String.valueOf(data.getCommentCount())));
        // The time is shown exactly as formatTimeRuleOne returns it, with no extra format string.
        holder.tvPublishTime.setText(TimeUtil.formatTimeRuleOne(mContext, data.getCreateTime()));
    }

    public class ViewHolder extends BaseRecyclerViewHolder {
        TextView tvArticleTitle;
        TextView tvArticleContent;
        TextView tvPriseNumber;
        TextView tvCommentNumber;
        TextView tvPublishTime;

        public ViewHolder(View itemView) {
            super(itemView);
            // The ids must exist in cell_homepage_article, or the fields stay null and binding
            // fails.
            tvArticleTitle = (TextView) itemView.findViewById(R.id.tvArticleTitle);
            tvArticleContent = (TextView) itemView.findViewById(R.id.tvArticleContent);
            tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = (TextView) itemView.findViewById(R.id.tvCommentNumber);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);

        }
    }
}
