/*
 * Binds a list of Article entries into RecyclerView rows inflated from cell_article, and tells a
 * FlexibleDividerDecoration which rows get no divider. Each bind writes every view of the reused
 * row: the title, the content, the author's name and avatar, an optional cover image, the like and
 * comment counts and the publish time. This way nothing from a previously shown article stays
 * behind. Tapping the author's name or avatar opens that author's homepage through
 * SomeoneHomepageActivity.
 */
package com.lanlevio.app.ui.adapter.story;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.util.TimeUtil;
import com.application.library.widget.RatioImageView;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.FlexibleDividerDecoration;
import com.application.library.widget.roundimg.RoundedImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Article;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

//实现自定义ItemDecoration内置接口
public class ArticleAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Article> implements
        FlexibleDividerDecoration.VisibilityProvider {

    /**
     * Used for string resources and to start the homepage activity from click handlers; rows
     * themselves are inflated with the parent's context instead.
     */
    private Context mContext;

    public ArticleAdapter(Context context, List<Article> list) {
        super(list);
        mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_article, parent, false));
    }

    /**
     * The cast below holds because onCreateViewHolder only ever creates ViewHolder instances for
     * this adapter.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, final Article data) {

        if (data == null) return;

        ViewHolder holder = (ViewHolder) mHolder;

        // Empty or null text is written as "" rather than skipped, because a reused row would
        // otherwise still show the prior article's title; content and author name follow the same
        // rule.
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

        if (data.getUserMsg() != null) {
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }
            BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);

            // Both listeners capture this bind's data, so a reused row opens the author of the
            // article it shows now, not the one it showed before.
            holder.tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SomeoneHomepageActivity.start(mContext, data.getUserMsg(), false);
                }
            });
            holder.rivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SomeoneHomepageActivity.start(mContext, data.getUserMsg(), false);
                }
            });
        } else {
            // Every view that the author branch sets is reset here, listeners included, so a
            // reused row neither shows nor opens the previous article's author.
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
            holder.tvUserName.setText("");
            holder.tvUserName.setOnClickListener(null);
            holder.rivAvatar.setOnClickListener(null);
        }

        // GONE rather than INVISIBLE, so an article without a cover takes no space for the image.
        if (!TextUtils.isEmpty(data.getImage())) {
            holder.rivArticleCover.setVisibility(View.VISIBLE);
            BitmapLoader.ins().loadImage(data.getImage(), holder.rivArticleCover);
        } else {
            holder.rivArticleCover.setVisibility(View.GONE);
        }

        // Counts are turned into strings and put into the selectPriseNumber and
        // selectCommentNumber formats; for example, an agree count of 12 fills the first format
        // with "12".
        holder.tvArticlePriseNumber.setText(mContext.getString(R.string.selectPriseNumber, String.valueOf(data.getAgreeCount())));
        holder.tvArticleCommentNumber.setText(mContext.getString(R.string.selectCommentNumber, String.valueOf(data.getCommentCount())));

        // The formatted creation time is shown with the pointPrompt string appended to it.
        holder.tvPublishTime.setText(TimeUtil.formatTimeRuleOne(mContext, data.getCreateTime()) + mContext.getString(R.string.pointPrompt));
    }

    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
        //第一个item的头部分割线不显示
        return position == 0;
    }

    /**
     * Looks up each child of cell_article once, when the row is inflated, so that binding only
     * sets values.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {

        RoundedImageView rivAvatar;
        TextView tvUserName;
        RatioImageView rivArticleCover;

        TextView tvArticleTitle;
        TextView tvArticleContent;
        TextView tvArticlePriseNumber;
        TextView tvArticleCommentNumber;
        TextView tvPublishTime;

        public ViewHolder(View itemView) {
            super(itemView);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            rivArticleCover = (RatioImageView) itemView.findViewById(R.id.rivArticleCover);

            tvArticleTitle = (TextView) itemView.findViewById(R.id.tvArticleTitle);
            tvArticleContent = (TextView) itemView.findViewById(R.id.tvArticleContent);
            tvArticlePriseNumber = (TextView) itemView.findViewById(R.id.tvArticlePriseNumber);
            tvArticleCommentNumber = (TextView) itemView.findViewById(R.id.tvArticleCommentNumber);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);
        }
    }
}
