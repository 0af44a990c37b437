/*
 * Renders a profile page's list of shared items in a RecyclerView, choosing one of four row
 * layouts by each ShareInfo's integer type. getItemViewType reports that type, onCreateViewHolder
 * inflates the matching layout into a holder that caches its child views, and onBindViewHolder
 * switches on the type again, casts the holder and hands it to one update method per kind. All
 * four update methods follow one pattern: title, content, a labelled share heading, the share
 * text, like and comment counts, and three time fields taken from ctime, each reset when its value
 * is empty. The methods differ only in how, or whether, a cover image is shown.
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
import com.lanlevio.app.server.entry.ShareInfo;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Items are ShareInfo and the declared holder type is the base holder, so every bind has to cast
 * to the concrete holder that onCreateViewHolder built for that type.
 */
public class HomepageShareAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, ShareInfo> {

    /**
     * Held for the adapter's lifetime and used for string resources and for starting Glide
     * requests in the update methods.
     */
    private Context mContext;

    /**
     * The list goes to the base adapter, and getItemViewType reads items back through
     * getDataList() by position.
     */
    public HomepageShareAdapter(Context mContext, List<ShareInfo> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    /**
     * Type mapping: 1 is article, 2 is story, 3 is subject, 4 is question. Any other type gets an
     * empty row, which binds nothing.
     */
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every branch, including default, assigns holder, so the method never returns null; a
        // null holder would make RecyclerView fail when it creates the row.
        BaseRecyclerViewHolder holder = null;
        switch (viewType) {
            case 1:
                // Inflating against parent with attachToRoot false applies the layout's width and
                // height as params for the parent while leaving RecyclerView to add the view
                // itself.
                View homeepage_story_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_homepage_share_article, parent, false);
                holder = new ArticleViewHolder(homeepage_story_view);
                break;
            case 2:
                View homeepage_answer_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_homepage_share_story, parent, false);
                holder = new StoryViewHolder(homeepage_answer_view);
                break;
            case 3:
                View homeepage_question_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_homepage_share_subject, parent, false);
                holder = new SubjcetViewHolder(homeepage_question_view);
                break;
            case 4:
                View homeepage_talking_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_homepage_share_question, parent, false);
                holder = new QuestionViewHolder(homeepage_talking_view);
                break;
            default:
                // The bare View has no child IDs, and no bind case touches it, so it is safe for
                // it to carry nothing.
                holder = new BaseRecyclerViewHolder(new View(parent.getContext()));
        }
        return holder;
    }


    /**
     * The value returned here is the viewType that onCreateViewHolder receives; for example, a
     * ShareInfo whose getType() is 3 leads to a SubjcetViewHolder built from
     * cell_homepage_share_subject.
     */
    @Override
    public int getItemViewType(int position) {
        ShareInfo business_lite = getDataList().get(position);
        return business_lite.getType();
    }

    /**
     * The switch reads data.getType() rather than the holder's class, so each cast holds only
     * while the item's type still matches the type reported when its holder was created. Otherwise
     * the cast throws ClassCastException.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder viewHolder, final int position, final ShareInfo data) {
        // A null item returns before any view is touched, so a recycled holder keeps whatever it
        // last displayed.
        if (data == null || data == null) {
            return;
        }
        int viewType = data.getType();
        switch (viewType) {
            case 1:
                ArticleViewHolder holderArticle = (ArticleViewHolder)viewHolder;
                updateShareArticeUi(holderArticle, position, data);
                break;
            case 2:

                StoryViewHolder holder = (StoryViewHolder)viewHolder;
                updateShareStoryUi(holder, position, data);
                break;
            case 3:
                SubjcetViewHolder holderSubject = (SubjcetViewHolder)viewHolder;
                updateShareSubjectUi(holderSubject, position, data);
                break;
            case 4:
                QuestionViewHolder holderQuestion = (QuestionViewHolder) viewHolder;
                updateShareQuestionUi(holderQuestion, position, data);
                break;
        }
    }


    /**
     * Fills a story row. An empty title, content or share text clears its view.
     */
    private void updateShareStoryUi(StoryViewHolder holder, final int position, final ShareInfo data) {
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
        // A literal label for this kind is passed into the shareDesc format resource; each of the
        // other three update methods passes its own label into the same resource.
        holder.tvShareDesc.setText(mContext.getString(R.string.shareDesc, "故事"));
        if (!TextUtils.isEmpty(data.getShareDesc())) {
            holder.tvShareText.setText(data.getShareDesc());
        } else {
            holder.tvShareText.setText("");
        }
        // Counts are written only when above zero. A zero count clears the view's text.
        if (data.getPriseNumber() > 0) {
            // For example, a like count of 12 becomes "12" through String.valueOf and is placed
            // into the homepageStoryPriseNumber format. A negative count falls into the else
            // branch, the same as zero.
            holder.tvSharePriseNumber.setText(mContext.getString(R.string.homepageStoryPriseNumber, String.valueOf(data.getPriseNumber())));
        } else {
            holder.tvSharePriseNumber.setText("");
        }
        if (data.getCommentNumber() > 0) {
            holder.tvShareCommentNumber.setText(mContext.getString(R.string.homepageStoryCommentNumber, String.valueOf(data.getCommentNumber())));
        } else {
            holder.tvShareCommentNumber.setText("");
        }
        holder.rlStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // All three time fields come from the same ctime. The month text is TimeUtil's result with
        // a literal suffix character appended by string concatenation.
        holder.tvShareYearInfo.setText(TimeUtil.getYearFromTime(data.getCtime()));
        holder.tvShareMonthInfo.setText(TimeUtil.getMonthFromTime(data.getCtime()) + "月");
        holder.tvShareTimeInfo.setText(TimeUtil.getShareTime(data.getCtime()));

        // The cover is loaded twice. It goes sharp into rivStory through BitmapLoader, and blurred
        // (radius 5) into rivStoryBg as a backdrop. With no URL, both image views are cleared.
        if (!TextUtils.isEmpty(data.getCoverImageUrl())) {
            BitmapLoader.ins().loadImage(data.getCoverImageUrl(), holder.rivStory);
            Glide.with(mContext)
                    .load(data.getCoverImageUrl())
                    .bitmapTransform(new BlurTransformation(mContext, 5))
                    .into(holder.rivStoryBg);
        } else {
            // Glide.clear cancels any request still pending for this recycled view, so a cover
            // requested for an earlier row cannot land after the reset.
            Glide.clear(holder.rivStoryBg);
            holder.rivStoryBg.setImageDrawable(null);
            BitmapLoader.ins().loadImage("", holder.rivStory);
        }
    }


    /**
     * Fills an article row the same way as a story row, except that its only image, rivArticle,
     * shows the cover blurred through Glide. It is set to GONE when there is no cover URL, so the
     * layout gives up that space.
     */
    private void updateShareArticeUi(ArticleViewHolder holder, final int position, final ShareInfo data) {
        // The else branches matter because holders are recycled. Without them, a row with an empty
        // title or content would show the text of the row this holder bound before.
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

        // The article label goes into the same shareDesc format used by every row kind.
        holder.tvShareDesc.setText(mContext.getString(R.string.shareDesc, "文章"));
        if (!TextUtils.isEmpty(data.getShareDesc())) {
            holder.tvShareText.setText(data.getShareDesc());
        } else {
            holder.tvShareText.setText("");
        }
        // The counts follow the rule used for stories: for example, a comment count of 0 clears
        // tvShareCommentNumber, and a count of 5 shows "5" inside homepageStoryCommentNumber.
        if (data.getPriseNumber() > 0) {
            holder.tvSharePriseNumber.setText(mContext.getString(R.string.homepageStoryPriseNumber, String.valueOf(data.getPriseNumber())));
        } else {
            holder.tvSharePriseNumber.setText("");
        }
        if (data.getCommentNumber() > 0) {
            holder.tvShareCommentNumber.setText(mContext.getString(R.string.homepageStoryCommentNumber, String.valueOf(data.getCommentNumber())));
        } else {
            holder.tvShareCommentNumber.setText("");
        }
        holder.tvShareYearInfo.setText(TimeUtil.getYearFromTime(data.getCtime()));
        holder.tvShareMonthInfo.setText(TimeUtil.getMonthFromTime(data.getCtime()) + "月");
        holder.tvShareTimeInfo.setText(TimeUtil.getShareTime(data.getCtime()));
        if (!TextUtils.isEmpty(data.getCoverImageUrl())) {
            // Visibility is set in both branches because a recycled holder may have been hidden by
            // an earlier item that had no cover.
            holder.rivArticle.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(data.getCoverImageUrl())
                    .bitmapTransform(new BlurTransformation(mContext, 5))
                    .into(holder.rivArticle);
        }else {
            holder.rivArticle.setVisibility(View.GONE);
        }
    }


    /**
     * Fills a subject row like an article row, but the cover is loaded sharp through BitmapLoader
     * into rivSubject, with no blur. It is hidden with GONE when the URL is empty.
     */
    private void updateShareSubjectUi(SubjcetViewHolder holder, final int position, final ShareInfo data) {
        if (!TextUtils.isEmpty(data.getTitle())) {
            holder.tvSubjectTitle.setText(data.getTitle());
        } else {
            holder.tvSubjectTitle.setText("");
        }
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.tvSubjectContent.setText(data.getContent());
        } else {
            holder.tvSubjectContent.setText("");
        }

        // The subject label is passed into the shared shareDesc format.
        holder.tvShareDesc.setText(mContext.getString(R.string.shareDesc, "话题"));
        if (!TextUtils.isEmpty(data.getShareDesc())) {
            holder.tvShareText.setText(data.getShareDesc());
        } else {
            holder.tvShareText.setText("");
        }
        if (data.getPriseNumber() > 0) {
            holder.tvSharePriseNumber.setText(mContext.getString(R.string.homepageStoryPriseNumber, String.valueOf(data.getPriseNumber())));
        } else {
            holder.tvSharePriseNumber.setText("");
        }
        if (data.getCommentNumber() > 0) {
            holder.tvShareCommentNumber.setText(mContext.getString(R.string.homepageStoryCommentNumber, String.valueOf(data.getCommentNumber())));
        } else {
            holder.tvShareCommentNumber.setText("");
        }
        holder.tvShareYearInfo.setText(TimeUtil.getYearFromTime(data.getCtime()));
        holder.tvShareMonthInfo.setText(TimeUtil.getMonthFromTime(data.getCtime()) + "月");
        holder.tvShareTimeInfo.setText(TimeUtil.getShareTime(data.getCtime()));
        // As in the article row, visibility is restored explicitly, so a holder hidden for a
        // cover-less item reappears when it is reused for an item with a cover.
        if (!TextUtils.isEmpty(data.getCoverImageUrl())) {
            holder.rivSubject.setVisibility(View.VISIBLE);
            BitmapLoader.ins().loadImage(data.getCoverImageUrl(), holder.rivSubject);
        }else {
            holder.rivSubject.setVisibility(View.GONE);
        }
    }


    /**
     * A question row has no image. It only writes the title, content, share heading and text,
     * counts and the three time fields from ctime.
     */
    private void updateShareQuestionUi(QuestionViewHolder holder, final int position, final ShareInfo data) {
        if (!TextUtils.isEmpty(data.getTitle())) {
            holder.tvQuestionTitle.setText(data.getTitle());
        } else {
            holder.tvQuestionTitle.setText("");
        }
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.tvQuestionContent.setText(data.getContent());
        } else {
            holder.tvQuestionContent.setText("");
        }

        // The question label is passed into the shared shareDesc format.
        holder.tvShareDesc.setText(mContext.getString(R.string.shareDesc, "问题"));
        if (!TextUtils.isEmpty(data.getShareDesc())) {
            holder.tvShareText.setText(data.getShareDesc());
        } else {
            holder.tvShareText.setText("");
        }
        if (data.getPriseNumber() > 0) {
            holder.tvSharePriseNumber.setText(mContext.getString(R.string.homepageStoryPriseNumber, String.valueOf(data.getPriseNumber())));
        } else {
            holder.tvSharePriseNumber.setText("");
        }
        if (data.getCommentNumber() > 0) {
            holder.tvShareCommentNumber.setText(mContext.getString(R.string.homepageStoryCommentNumber, String.valueOf(data.getCommentNumber())));
        } else {
            holder.tvShareCommentNumber.setText("");
        }
        holder.tvShareYearInfo.setText(TimeUtil.getYearFromTime(data.getCtime()));
        holder.tvShareMonthInfo.setText(TimeUtil.getMonthFromTime(data.getCtime()) + "月");
        holder.tvShareTimeInfo.setText(TimeUtil.getShareTime(data.getCtime()));
    }

    /**
     * Looks up the article layout's child views once, so binding does no searching. Each ID must
     * exist in cell_homepage_share_article; otherwise findViewById returns null and the matching
     * setText in updateShareArticeUi throws.
     */
    class ArticleViewHolder extends BaseRecyclerViewHolder {
        /**
         * The date, share-heading and count views use the same IDs in all four holder kinds, which
         * is why the four update methods write them with identical code.
         */
        TextView tvShareYearInfo;
        TextView tvShareMonthInfo;
        TextView tvShareTimeInfo;
        TextView tvShareDesc;
        TextView tvShareText;

        RoundedImageView rivArticle;
        TextView tvArticleTitle;
        TextView tvArticleContent;

        TextView tvSharePriseNumber;
        TextView tvShareCommentNumber;


        public ArticleViewHolder(View itemView) {
            super(itemView);
            tvShareYearInfo = (TextView) itemView.findViewById(R.id.tvShareYearInfo);
            tvShareMonthInfo = (TextView) itemView.findViewById(R.id.tvShareMonthInfo);
            tvShareTimeInfo = (TextView) itemView.findViewById(R.id.tvShareTimeInfo);
            tvShareDesc = (TextView) itemView.findViewById(R.id.tvShareDesc);
            tvShareText = (TextView) itemView.findViewById(R.id.tvShareText);
            rivArticle = (RoundedImageView) itemView.findViewById(R.id.rivArticle);
            tvArticleTitle = (TextView) itemView.findViewById(R.id.tvArticleTitle);
            tvArticleContent = (TextView) itemView.findViewById(R.id.tvArticleContent);
            tvSharePriseNumber = (TextView) itemView.findViewById(R.id.tvSharePriseNumber);
            tvShareCommentNumber = (TextView) itemView.findViewById(R.id.tvShareCommentNumber);
        }
    }

    /**
     * Caches the story layout's views. rlStory is the container that gets the click listener, and
     * rivStoryBg and rivStory are the blurred backdrop and sharp cover filled from one URL.
     */
    class StoryViewHolder extends BaseRecyclerViewHolder {
        TextView tvShareYearInfo;
        TextView tvShareMonthInfo;
        TextView tvShareTimeInfo;
        TextView tvShareDesc;
        TextView tvShareText;

        RelativeLayout rlStory;
        RoundedImageView rivStoryBg;
        RoundedImageView rivStory;
        TextView tvStoryTitle;
        TextView tvStoryContent;

        TextView tvSharePriseNumber;
        TextView tvShareCommentNumber;


        public StoryViewHolder(View itemView) {
            super(itemView);
            tvShareYearInfo = (TextView) itemView.findViewById(R.id.tvShareYearInfo);
            tvShareMonthInfo = (TextView) itemView.findViewById(R.id.tvShareMonthInfo);
            tvShareTimeInfo = (TextView) itemView.findViewById(R.id.tvShareTimeInfo);
            tvShareDesc = (TextView) itemView.findViewById(R.id.tvShareDesc);
            tvShareText = (TextView) itemView.findViewById(R.id.tvShareText);

            rlStory = (RelativeLayout) itemView.findViewById(R.id.rlStory);
            rivStoryBg = (RoundedImageView) itemView.findViewById(R.id.rivStoryBg);
            rivStory = (RoundedImageView) itemView.findViewById(R.id.rivStory);
            tvStoryTitle = (TextView) itemView.findViewById(R.id.tvStoryTitle);
            tvStoryContent = (TextView) itemView.findViewById(R.id.tvStoryContent);

            tvSharePriseNumber = (TextView) itemView.findViewById(R.id.tvSharePriseNumber);
            tvShareCommentNumber = (TextView) itemView.findViewById(R.id.tvShareCommentNumber);
        }
    }


    /**
     * Caches the subject layout's views, including rivSubject, whose visibility follows whether
     * the item has a cover URL.
     */
    class SubjcetViewHolder extends BaseRecyclerViewHolder {
        TextView tvShareYearInfo;
        TextView tvShareMonthInfo;
        TextView tvShareTimeInfo;
        TextView tvShareDesc;
        TextView tvShareText;
        RoundedImageView rivSubject;
        TextView tvSubjectTitle;
        TextView tvSubjectContent;

        TextView tvSharePriseNumber;
        TextView tvShareCommentNumber;


        public SubjcetViewHolder(View itemView) {
            super(itemView);
            tvShareYearInfo = (TextView) itemView.findViewById(R.id.tvShareYearInfo);
            tvShareMonthInfo = (TextView) itemView.findViewById(R.id.tvShareMonthInfo);
            tvShareTimeInfo = (TextView) itemView.findViewById(R.id.tvShareTimeInfo);
            tvShareDesc = (TextView) itemView.findViewById(R.id.tvShareDesc);
            tvShareText = (TextView) itemView.findViewById(R.id.tvShareText);
            rivSubject = (RoundedImageView) itemView.findViewById(R.id.rivSubject);
            tvSubjectTitle = (TextView) itemView.findViewById(R.id.tvSubjectTitle);
            tvSubjectContent = (TextView) itemView.findViewById(R.id.tvSubjectContent);

            tvSharePriseNumber = (TextView) itemView.findViewById(R.id.tvSharePriseNumber);
            tvShareCommentNumber = (TextView) itemView.findViewById(R.id.tvShareCommentNumber);
        }
    }

    /**
     * Caches the question layout's views. It has no image field, matching updateShareQuestionUi,
     * which loads no cover.
     */
    class QuestionViewHolder extends BaseRecyclerViewHolder {
        TextView tvShareYearInfo;
        TextView tvShareMonthInfo;
        TextView tvShareTimeInfo;
        TextView tvShareDesc;
        TextView tvShareText;
        TextView tvQuestionTitle;
        TextView tvQuestionContent;

        TextView tvSharePriseNumber;
        TextView tvShareCommentNumber;


        public QuestionViewHolder(View itemView) {
            super(itemView);
            tvShareYearInfo = (TextView) itemView.findViewById(R.id.tvShareYearInfo);
            tvShareMonthInfo = (TextView) itemView.findViewById(R.id.tvShareMonthInfo);
            tvShareTimeInfo = (TextView) itemView.findViewById(R.id.tvShareTimeInfo);
            tvShareDesc = (TextView) itemView.findViewById(R.id.tvShareDesc);
            tvShareText = (TextView) itemView.findViewById(R.id.tvShareText);
            tvQuestionTitle = (TextView) itemView.findViewById(R.id.tvQuestionTitle);
            tvQuestionContent = (TextView) itemView.findViewById(R.id.tvQuestionContent);

            tvSharePriseNumber = (TextView) itemView.findViewById(R.id.tvSharePriseNumber);
            tvShareCommentNumber = (TextView) itemView.findViewById(R.id.tvShareCommentNumber);
        }
    }

}
