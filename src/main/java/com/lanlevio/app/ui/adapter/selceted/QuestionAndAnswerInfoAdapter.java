/*
 * Binds Problem records into question cards with a title, an optional picture, follow and answer
 * counts, and a button that opens AnswerActivity for that question. The type fixed at construction
 * picks the source line: 0, 1 and 2 show the topic the question comes from and open that topic's
 * detail on tap, while 3 shows the avatar and name of the user who sent the invitation. The button
 * reads "continue answer" whenever the problem carries an answer state, and "go answer" otherwise.
 */
package com.lanlevio.app.ui.adapter.selceted;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.library.widget.RatioImageView;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.ui.activity.selected.AnswerActivity;
import com.lanlevio.app.ui.activity.selected.TopicDetailActivity;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

/**
 * 问题和回答
 */

public class QuestionAndAnswerInfoAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Problem> {

    private Context mContext;
    /**
     * Values 0 to 2 select the topic source line and 3 selects the inviter line; any other value
     * leaves the avatar and source views as the holder last had them.
     */
    private int type;

    public QuestionAndAnswerInfoAdapter(Context mContext, List<Problem> mDataList, int type) {
        super(mDataList);
        this.mContext = mContext;
        this.type = type;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_question_and_answer_info, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, final Problem data) {
        if (data != null) {
            InfoViewHolder holder = (InfoViewHolder) mHolder;
            // The title is cleared before the check so a reused holder doesn't keep the previous
            // card's title when this one has none.
            holder.tvProblemTitle.setText("");
            if (!TextUtils.isEmpty(data.getTitle())) {
                holder.tvProblemTitle.setText(data.getTitle());
            }
            //已经回答过了就显示继续回答
            if (data.getActionStateMsg() != null && data.getActionStateMsg().getAnswerState() != null) {
                holder.tvAnswer.setText(R.string.continueAnswer);
            } else {
                holder.tvAnswer.setText(R.string.goAnswer);
            }
            // The picture is shown only when the thumbnail path is set; the image list is
            // consulted only inside this branch.
            if (!TextUtils.isEmpty(data.getImage())) {
                holder.rivImage.setVisibility(View.VISIBLE);
                if (data.getImageUrl().size() > 0) {
                // 取图片组中的第一张图，如果没有图，直接显示缩列图
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivImage);
                } else {
                    BitmapLoader.ins().loadImage(data.getImage(), holder.rivImage);
                }
            } else {
                holder.rivImage.setVisibility(View.GONE);
            }
            // Both counts are turned into strings and placed into their format resources.
            holder.tvFollowCount.setText(mContext.getString(R.string.followNumber, String.valueOf(data.getConcernCount())));
            holder.tvAnswerCount.setText(mContext.getString(R.string.answerNumber, String.valueOf(data.getAnswerCount())));
            if (0 == type || 1 == type || 2 == type) {
                // The avatar is only used for the inviter line, so it is hidden here.
                holder.rivAvatar.setVisibility(View.GONE);
                holder.tvSoucre.setText("");
                if (!TextUtils.isEmpty(data.getTopicTitle())) {
                    holder.tvSoucre.setText(mContext.getString(R.string.sourceFromSubject, data.getTopicTitle()));
                }
                holder.tvSoucre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取第一个话题id，跳转到话题详情
                        String topicId = data.getTopicIds();
                        Topic topic = new Topic();
                        // topicIds holds comma-separated ids; for "12,34" the first id "12" is
                        // used, and for "56" the whole string is used.
                        if (topicId.contains(",")) {
                            topic.setId(topicId.split(",")[0]);
                        }else{
                            topic.setId(topicId);
                        }
                        TopicDetailActivity.start(mContext, topic, false );
                    }
                });
            } else if (3 == type) {
                //3 显示邀请人
                holder.rivAvatar.setVisibility(View.VISIBLE);
                // The avatar is given an empty load first, so a card without inviter data still
                // gets a load request instead of keeping an old picture.
                BitmapLoader.ins().loadImage("", holder.rivAvatar);
                holder.tvSoucre.setText("");
                if (data.getUserMsg() != null) {
                    if (!TextUtils.isEmpty(data.getUserMsg().getImage())) {
                        BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
                    }
                    if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                        holder.tvSoucre.setText(mContext.getString(R.string.fromSomeoneInvited, data.getUserMsg().getName()));
                    }
                }
            }
            holder.tvAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进去问题回答界面
                    Intent intentAnswer = new Intent(mContext, AnswerActivity.class);
                    // AnswerActivity receives an is_answer flag set to true and the problem's id
                    // under question_id.
                    intentAnswer.putExtra("is_answer", true);
                    intentAnswer.putExtra("question_id", data.getId());
                    mContext.startActivity(intentAnswer);
                }
            });
        }
    }

    /**
     * Looks up the card's views once per inflated card; they are reused across binds.
     */
    public class InfoViewHolder extends BaseRecyclerViewHolder {
        RatioImageView rivImage;
        LinearLayout llSoure;
        RoundedImageView rivAvatar;
        TextView tvSoucre;
        TextView tvProblemTitle;
        TextView tvAnswer;
        TextView tvFollowCount;
        TextView tvAnswerCount;

        public InfoViewHolder(View itemView) {
            super(itemView);
            rivImage = (RatioImageView) itemView.findViewById(R.id.rivImage);
            llSoure = (LinearLayout) itemView.findViewById(R.id.llSoure);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvSoucre = (TextView) itemView.findViewById(R.id.tvSoucre);
            tvProblemTitle = (TextView) itemView.findViewById(R.id.tvProblemTitle);
            tvAnswer = (TextView) itemView.findViewById(R.id.tvAnswer);
            tvFollowCount = (TextView) itemView.findViewById(R.id.tvFollowCount);
            tvAnswerCount = (TextView) itemView.findViewById(R.id.tvAnswerCount);
        }
    }
}
