/*
 * Binds collected Article items into cell_collect_article rows showing the title, the digest, and
 * formatted agree and comment counts. onCreateViewHolder inflates the row, and ViewHolder caches
 * its four text views. onBindViewHolder fills those views per position; rows here have no divider
 * handling.
 */
package com.lanlevio.app.ui.adapter.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Article;

import java.util.List;

public class CollectArticleAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Article> {
    private Context mContext;

    public CollectArticleAdapter(Context mContext, List<Article> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without attaching it, leaving that to the
        // RecyclerView.
        BaseRecyclerViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_collect_article, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, final int position, Article data) {
        // A null item is skipped and the row keeps whatever it showed before.
        if (data != null) {
            ViewHolder holder = (ViewHolder) mHolder;
            if (!TextUtils.isEmpty(data.getTitle())){
                holder.tvArticleTitle.setText(data.getTitle());
            } else {
                // An empty title is cleared explicitly, so a recycled holder does not keep the
                // previous article's title.
                holder.tvArticleTitle.setText("");
            }
            if (!TextUtils.isEmpty(data.getDigest())){
                // The row body shows the article's digest, and it is cleared when the digest is
                // empty.
                holder.tvArticleContent.setText(data.getDigest());
            } else {
                holder.tvArticleContent.setText("");
            }
            // Counts are formatted as text into their string resources: an agree count of 3
            // becomes "3" inside the tvPriseNumber text, and the comment count is handled the same
            // way.
            holder.tvPriseNumber.setText(mContext.getString(R.string.tvPriseNumber, String.valueOf(data.getAgreeCount())));
            holder.tvCommentNumber.setText(mContext.getString(R.string.tvCommentNumber, String.valueOf(data.getCommentCount())));
        }
    }

    public class ViewHolder extends BaseRecyclerViewHolder{
        TextView tvArticleTitle;
        TextView tvArticleContent;
        TextView tvPriseNumber;
        TextView tvCommentNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each text view is found once per inflated row and reused on every bind.
            tvArticleTitle = (TextView) itemView.findViewById(R.id.tvArticleTitle);
            tvArticleContent = (TextView) itemView.findViewById(R.id.tvArticleContent);
            tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = (TextView) itemView.findViewById(R.id.tvCommentNumber);
        }
    }
}
