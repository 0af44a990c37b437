/*
 * Shows a mixed feed of SelectInfo items in two layouts: one for answers and one for questions
 * ("problem" items). getItemViewType maps each item's discover type to a view type, and
 * onCreateViewHolder inflates the matching cell. onBindViewHolder sends the item to
 * updateAnswerViewHolder or updateProblemViewHolder according to the holder's class. Both fill in
 * the author, up to three images, a title, two counts and a relative publish time. Author views
 * carry the User as their tag, and one shared onClickListener reads that tag to open the author's
 * homepage.
 */
package com.lanlevio.app.ui.adapter.selceted;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.library.util.TimeUtil;
import com.application.library.widget.RatioImageView;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.entry.SelectInfo;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

public class TopicDetailInfoItemAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, SelectInfo> {


    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_ANSWER = 1;
    private static final int TYPE_PROBLEM = 2;
    private Context mContext;

    public TopicDetailInfoItemAdapter(Context context, List<SelectInfo> list) {
        super(list);
        mContext = context;
    }


    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other view type; getItemViewType only ever returns the two known
        // values.
        BaseRecyclerViewHolder holder = null;
        switch (viewType) {
            case TYPE_ANSWER:
                holder = new AnswerViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_topic_answer, parent, false));
                break;

            case TYPE_PROBLEM:
                holder = new ProblemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_topic_problem, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The constant is the receiver of equals, so a null type does not throw. Anything other
        // than "answer", including null, uses the problem layout.
        String type = getDataList().get(position).getDiscoverType();
        if ("answer".equals(type)) {
            return TYPE_ANSWER;
        } else if ("problem".equals(type)) {
            return TYPE_PROBLEM;
        } else {
            return TYPE_PROBLEM;
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, final SelectInfo data) {

        if (data == null) {
            return;
        }
        // Dispatches by the holder's class, which matches the view type chosen in getItemViewType
        // for this position.
        if (mHolder instanceof AnswerViewHolder) {
            final AnswerViewHolder answerViewHolder = (AnswerViewHolder) mHolder;
            updateAnswerViewHolder(answerViewHolder, position, data);
        } else if (mHolder instanceof ProblemViewHolder) {
            final ProblemViewHolder problemViewHolder = (ProblemViewHolder) mHolder;
            updateProblemViewHolder(problemViewHolder, position, data);
        }
    }

    /**
     * Fills an answer cell: the author, the image block, the question title (which opens the
     * question), the answer text, the praise and comment counts, and the time.
     */
    private void updateAnswerViewHolder(AnswerViewHolder holder, int position, final SelectInfo data) {
        // Without user info the avatar, name and tags are cleared, so a tap does nothing.
        if (data.getUserMsg() != null) {
            BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }
            // The tag is what onClickListener reads to know which user to open.
            holder.rivAvatar.setTag(data.getUserMsg());
            holder.tvUserName.setTag(data.getUserMsg());
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvUserName.setOnClickListener(onClickListener);
        } else {
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
            holder.tvUserName.setText("");
            holder.rivAvatar.setTag(null);
            holder.tvUserName.setTag(null);
        }
        // One image uses the large single cover. Two or more use a three-slot grid filled from the
        // front. For example, 2 URLs load slots one and two and give slot three an empty URL,
        // while 5 URLs show only the first three. No images hides the whole block.
        if (data.getImageUrl() != null && !data.getImageUrl().isEmpty()) {
            List<String> dataImageUrl = data.getImageUrl();
            holder.llImageContainer.setVisibility(View.VISIBLE);
            if (data.getImageUrl().size() == 1) {
                holder.llMoreImageContainer.setVisibility(View.GONE);
                holder.rivCover.setVisibility(View.VISIBLE);
                BitmapLoader.ins().loadImage(dataImageUrl.get(0), holder.rivCover);
            } else {
                holder.llMoreImageContainer.setVisibility(View.VISIBLE);
                holder.rivCover.setVisibility(View.GONE);
                BitmapLoader.ins().loadImage(dataImageUrl.get(0), holder.rivCoverOne);

                if (dataImageUrl.size() > 1) {
                    BitmapLoader.ins().loadImage(dataImageUrl.get(1), holder.rivCoverTwo);

                }
                if (dataImageUrl.size() > 2) {
                    BitmapLoader.ins().loadImage(dataImageUrl.get(2), holder.rivCoverThree);
                } else {
                    BitmapLoader.ins().loadImage("", holder.rivCoverThree);
                }
            }
        } else {
            holder.llImageContainer.setVisibility(View.GONE);
        }

        // An answer cell prefers the question's title and falls back to the item's own title. The
        // problem cell checks them in the opposite order.
        if (!TextUtils.isEmpty(data.getProblemTitle())) {
            holder.tvTitle.setText(data.getProblemTitle());
        } else if (!TextUtils.isEmpty(data.getTitle())) {
            holder.tvTitle.setText(data.getTitle());
        } else {
            holder.tvTitle.setText("");
        }

        // Reset to empty so a recycled cell does not show the previous item's text.
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.tvContent.setText(data.getContent());
        } else {
            holder.tvContent.setText("");
        }

        // Only the question id is filled in; the detail screen is given a Problem that holds just
        // that id, converted to a string.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Problem problem = new Problem();
                problem.setId(String.valueOf(data.getProblemId()));
                QuestionAndAnswerDetailActivity.start(mContext, problem, false);
            }
        });
        // Counts go in as format arguments of string resources, so the surrounding wording comes
        // from the resources.
        holder.tvPriseNumber.setText(mContext.getString(R.string.selectAnswerPriseNumber,
                String.valueOf(data.getAgreeCount())));
        holder.tvCommentNumber.setText(mContext.getString(R.string.selectCommentNumber,
                String.valueOf(data.getCommentCount())));
        // The relative time comes from TimeUtil.formatTimeRuleTwo, and the pointPrompt string is
        // appended after it.
        holder.tvPublishTime.setText(TimeUtil.formatTimeRuleTwo(mContext, data.getCreateTime())
                + mContext.getString(R.string.pointPrompt));
    }


    /**
     * Fills a question cell: the same author and image handling as an answer cell, then the title,
     * the follow and answer counts, and the time.
     */
    private void updateProblemViewHolder(ProblemViewHolder holder, int position, final SelectInfo data) {

        if (data.getUserMsg() != null) {
            BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }
            holder.rivAvatar.setTag(data.getUserMsg());
            holder.tvUserName.setTag(data.getUserMsg());
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvUserName.setOnClickListener(onClickListener);
        } else {
            // Tags are cleared so a tap on a recycled cell cannot open the previous item's author.
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
            holder.tvUserName.setText("");
            holder.rivAvatar.setTag(null);
            holder.tvUserName.setTag(null);
        }

        // Same image rules as the answer cell: one URL uses the single cover, two or more fill up
        // to three grid slots, and none hides the block.
        if (data.getImageUrl() != null && !data.getImageUrl().isEmpty()) {
            holder.llImageContainer.setVisibility(View.VISIBLE);
            if (data.getImageUrl().size() == 1) {
                holder.llMoreImageContainer.setVisibility(View.GONE);
                holder.rivCover.setVisibility(View.VISIBLE);
                BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivCover);
            } else {
                holder.llMoreImageContainer.setVisibility(View.VISIBLE);
                holder.rivCover.setVisibility(View.GONE);
                BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivCoverOne);
                if (data.getImageUrl().size() > 1) {
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), holder.rivCoverTwo);
                }
                if (data.getImageUrl().size() > 2) {
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(2), holder.rivCoverThree);
                } else {
                    BitmapLoader.ins().loadImage("", holder.rivCoverThree);
                }
            }
        } else {
            holder.llImageContainer.setVisibility(View.GONE);
        }

        // Prefers the item's own title and falls back to the question title.
        if (!TextUtils.isEmpty(data.getTitle())) {
            holder.tvTitle.setText(data.getTitle());
        } else if (!TextUtils.isEmpty(data.getProblemTitle())) {
            holder.tvTitle.setText(data.getProblemTitle());
        } else {
            holder.tvTitle.setText("");
        }

        // The problem cell shows follow and answer counts where the answer cell shows praise and
        // comment counts.
        holder.tvFollowNumber.setText(mContext.getString(R.string.selectFollowNumber,
                String.valueOf(data.getConcernCount())));
        holder.tvAnswerNumber.setText(mContext.getString(R.string.selectAnswerNumber,
                String.valueOf(data.getAnswerCount())));
        // Same time format as the answer cell.
        holder.tvPublishTime.setText(TimeUtil.formatTimeRuleTwo(mContext, data.getCreateTime())
                + mContext.getString(R.string.pointPrompt));
    }


    /**
     * One listener instance is shared by the avatar and name views of every cell. It opens the
     * homepage of the User stored in the clicked view's tag and does nothing when the tag is null.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = (User) v.getTag();
            if (user != null) {
                SomeoneHomepageActivity.start(mContext, user, false);
            }
        }
    };

    /**
     * Caches the views of the answer cell layout; its image fields follow the same single-cover
     * and three-slot arrangement as the problem holder.
     */
    class AnswerViewHolder extends BaseRecyclerViewHolder {

        TextView tvFromSuject;
        RoundedImageView rivAvatar;
        TextView tvUserName;
        TextView tvTitle;
        TextView tvContent;
        TextView tvPriseNumber;
        TextView tvCommentNumber;
        LinearLayout llImageContainer;
        RatioImageView rivCover;
        LinearLayout llMoreImageContainer;
        RatioImageView rivCoverOne;
        RatioImageView rivCoverTwo;
        RatioImageView rivCoverThree;
        TextView tvPublishTime;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            tvFromSuject = itemView.findViewById(R.id.tvFromSuject);
            rivAvatar = itemView.findViewById(R.id.rivAvatar);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvPriseNumber = itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = itemView.findViewById(R.id.tvCommentNumber);
            llImageContainer = itemView.findViewById(R.id.llImageContainer);
            rivCover = itemView.findViewById(R.id.rivCover);
            llMoreImageContainer = itemView.findViewById(R.id.llMoreImageContainer);
            rivCoverOne = itemView.findViewById(R.id.rivCoverOne);
            rivCoverTwo = itemView.findViewById(R.id.rivCoverTwo);
            rivCoverThree = itemView.findViewById(R.id.rivCoverThree);
            tvPublishTime = itemView.findViewById(R.id.tvPublishTime);
        }
    }

    /**
     * Caches the views of the problem cell layout; it has follow and answer count views in place
     * of the answer cell's content, praise and comment views.
     */
    class ProblemViewHolder extends BaseRecyclerViewHolder {
        TextView tvFromSuject;
        RoundedImageView rivAvatar;
        TextView tvUserName;
        TextView tvTitle;
        TextView tvFollowNumber;
        TextView tvAnswerNumber;
        LinearLayout llImageContainer;
        RatioImageView rivCover;
        LinearLayout llMoreImageContainer;
        RatioImageView rivCoverOne;
        RatioImageView rivCoverTwo;
        RatioImageView rivCoverThree;
        TextView tvPublishTime;

        public ProblemViewHolder(View itemView) {
            super(itemView);
            tvFromSuject = itemView.findViewById(R.id.tvFromSuject);
            rivAvatar = itemView.findViewById(R.id.rivAvatar);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvFollowNumber = itemView.findViewById(R.id.tvFollowNumber);
            tvAnswerNumber = itemView.findViewById(R.id.tvAnswerNumber);
            llImageContainer = itemView.findViewById(R.id.llImageContainer);
            rivCover = itemView.findViewById(R.id.rivCover);
            llMoreImageContainer = itemView.findViewById(R.id.llMoreImageContainer);
            rivCoverOne = itemView.findViewById(R.id.rivCoverOne);
            rivCoverTwo = itemView.findViewById(R.id.rivCoverTwo);
            rivCoverThree = itemView.findViewById(R.id.rivCoverThree);
            tvPublishTime = itemView.findViewById(R.id.tvPublishTime);
        }
    }
}
