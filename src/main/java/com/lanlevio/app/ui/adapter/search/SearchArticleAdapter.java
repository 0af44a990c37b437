/*
 * Lists Article search results with the search keyword highlighted in each article's title and
 * content. A caller stores the keyword through setKeyWord, and each bind reads it back via
 * getKeyWord, so rows bound after a change use the new keyword. onCreateViewHolder wraps
 * cell_search_article in a ViewHolder that caches its views. onBindViewHolder fills the title,
 * content, agree count and comment count.
 */
package com.lanlevio.app.ui.adapter.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Article;
import com.lanlevio.app.util.TextUtil;

import java.util.List;

/**
 * @description :文章的搜索 Adapter
 */
public class SearchArticleAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Article> {

    private Context mContext;
    /**
     * Defaults to empty so that binding before any search still passes a non-null keyword to the
     * highlighter.
     */
    private String keyWord = "";

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public SearchArticleAdapter(Context context, List<Article> dataList) {
        super(dataList);
        this.mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_search_article, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, Article data) {
        if (data != null) {
            // Holders all come from onCreateViewHolder, which makes only ViewHolder, so this cast
            // matches.
            ViewHolder holder = (ViewHolder) mHolder;
            if (!TextUtils.isEmpty(data.getTitle())) {
                TextUtil.setTextHighLight(holder.tvArticleTitle, getKeyWord(), data.getTitle());
            } else {
                holder.tvArticleTitle.setText("");
            }
            // Content follows the same rule as the title: non-empty content is highlighted, and
            // empty content clears the view so a reused row shows nothing stale.
            if (!TextUtils.isEmpty(data.getContent())) {
                TextUtil.setTextHighLight(holder.tvArticleContent, getKeyWord(), data.getContent());
            } else {
                holder.tvArticleContent.setText("");
            }
            // Counts are formatted with String.valueOf before filling the resource, so 12 agrees
            // becomes the argument "12".
            holder.tvPriseNumber.setText(mContext.getString(R.string.homepageStoryPriseNumber, String.valueOf(data.getAgreeCount())));
            holder.tvCommentNumber.setText(mContext.getString(R.string.tvCommentNumber, String.valueOf(data.getCommentCount())));
        }
    }

    public class ViewHolder extends BaseRecyclerViewHolder {

        TextView tvArticleTitle, tvArticleContent, tvPriseNumber, tvCommentNumber;
        View vLine;

        public ViewHolder(View itemView) {
            super(itemView);
            tvArticleTitle = (TextView) itemView.findViewById(R.id.tvArticleTitle);
            tvArticleContent = (TextView) itemView.findViewById(R.id.tvArticleContent);
            tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = (TextView) itemView.findViewById(R.id.tvCommentNumber);
            vLine = itemView.findViewById(R.id.vLine);
        }
    }

}
