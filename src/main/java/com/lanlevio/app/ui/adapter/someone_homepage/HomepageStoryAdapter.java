/*
 * Shows a list of Story items in a RecyclerView using one row layout for every item.
 * onCreateViewHolder inflates cell_homepage_story into an InfoViewHolder, and onBindViewHolder
 * casts to it and writes the title, content, agree and comment counts, a publish time and a cover
 * shown both sharp and blurred.
 */
package com.lanlevio.app.ui.adapter.someone_homepage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.util.TimeUtil;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.bumptech.glide.Glide;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class HomepageStoryAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Story> {

    /**
     * Used for string resources and as the Glide request context while binding.
     */
    private Context mContext;

    public HomepageStoryAdapter(Context mContext, List<Story> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    /**
     * viewType is not consulted, so every row gets the same layout, and that is what makes the
     * unchecked cast in onBindViewHolder hold.
     */
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View homeepage_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_homepage_story, parent, false);
        return new InfoViewHolder(homeepage_view);
    }


    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder viewHolder, final int position, final Story data) {
        // A null item returns early and leaves the recycled holder showing its previous story.
        if (data == null || data == null) {
            return;
        }
        else {
            InfoViewHolder holder = (InfoViewHolder)viewHolder;
            // The title and content are written only when non-empty. An empty value clears the
            // view's text.
            if (!TextUtils.isEmpty(data.getTitle())) {
                holder.tvStoryTitle.setText(data.getTitle());
            } else {
                holder.tvStoryTitle.setText("");
            }
            if (!TextUtils.isEmpty(data.getContent())) {
                holder.tvStoryContent.setText(data.getContent());
            } else {
                holder.tvStoryContent.setText("");
            }
            // Unlike the share rows, counts are written even when zero. For example, an agree
            // count of 0 shows as "0" inside the homepageStoryPriseNumber format instead of
            // clearing the view.
            holder.tvStoryPriseNumber.setText(mContext.getString(R.string.homepageStoryPriseNumber, String.valueOf(data.getAgreeCount())));
            holder.tvStoryCommentNumber.setText(mContext.getString(R.string.homepageStoryCommentNumber, String.valueOf(data.getCommentCount())));
            holder.rlStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The time comes from TimeUtil.formatCircleTime on createTime in a single view, rather
            // than the year, month and time split used for shares.
            holder.tvPublishTime.setText(TimeUtil.formatCircleTime(data.getCreateTime()));

            // Each image is loaded twice: sharp into rivStory, and blurred (radius 5) into
            // rivStoryBg. With no image URL, both views are cleared.
            if (!TextUtils.isEmpty(data.getImage())) {
                BitmapLoader.ins().loadImage(data.getImage(), holder.rivStory);
                Glide.with(mContext)
                        .load(data.getImage())
                        .bitmapTransform(new BlurTransformation(mContext, 5))
                        .into(holder.rivStoryBg);
            } else {
                BitmapLoader.ins().loadImage("", holder.rivStory);
                // Clearing cancels any Glide load still pending for this recycled view, and the
                // drawable is then removed, so an older blurred image cannot remain behind an item
                // without one.
                Glide.clear(holder.rivStoryBg);
                holder.rivStoryBg.setImageDrawable(null);
            }


        }
    }


    /**
     * Caches the story row's views once per holder. Each ID must exist in cell_homepage_story, or
     * the setText and load calls in onBindViewHolder would receive null.
     */
    public class InfoViewHolder extends BaseRecyclerViewHolder {
        RelativeLayout rlStory;
        RoundedImageView rivStoryBg;
        RoundedImageView rivStory;
        TextView tvStoryTitle;
        TextView tvStoryContent;

        TextView tvStoryPriseNumber;
        TextView tvStoryCommentNumber;
        TextView tvPublishTime;

        public InfoViewHolder(View itemView) {
            super(itemView);
            rlStory = (RelativeLayout) itemView.findViewById(R.id.rlStory);
            rivStoryBg = (RoundedImageView) itemView.findViewById(R.id.rivStoryBg);
            rivStory = (RoundedImageView) itemView.findViewById(R.id.rivStory);
            tvStoryTitle = (TextView) itemView.findViewById(R.id.tvStoryTitle);
            tvStoryContent = (TextView) itemView.findViewById(R.id.tvStoryContent);
            tvStoryPriseNumber = (TextView) itemView.findViewById(R.id.tvStoryPriseNumber);
            tvStoryCommentNumber = (TextView) itemView.findViewById(R.id.tvStoryCommentNumber);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);
        }
    }

}
