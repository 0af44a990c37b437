/*
 * Shows a user's answers, one cell each: the question title, the answer text, agree and comment
 * counts, and a formatted creation time. The Context given to the constructor is reused on every
 * bind, both for formatted string resources and to open QuestionAndAnswerDetailActivity when the
 * title is tapped. onCreateViewHolder builds the ViewHolder that onBindViewHolder casts back and
 * fills.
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
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;

import java.util.List;

public class HomepageAnswerAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder, Answer> {
    private Context mContext;

    /**
     * The list goes to BaseRecyclerAdapter. The Context must stay usable for getString and for
     * starting the detail screen from a click.
     */
    public HomepageAnswerAdapter(Context mContext, List<Answer> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from cell_homepage_answer without attaching, since the RecyclerView adds the
        // cell itself.
        BaseRecyclerViewHolder holder = new
                ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_homepage_answer, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, final Answer data) {
        if (null == data) return;
        // The cast holds only because onCreateViewHolder returns this ViewHolder type.
        ViewHolder holder = (ViewHolder) mHolder;
        // TextUtils.isEmpty treats null and "" alike. Both are written as "", so a recycled holder
        // does not keep the previous answer's title. The content check below works the same way.
        if (!TextUtils.isEmpty(data.getProblemTitle())) {
            holder.tvAnswerQuestion.setText(data.getProblemTitle());
        } else {
            holder.tvAnswerQuestion.setText("");
        }
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.tvAnswerDesc.setText(data.getContent());
        } else {
            holder.tvAnswerDesc.setText("");
        }
        // A new listener replaces the old one on each bind, so a recycled cell opens the answer
        // bound last. It captures the final parameter data.
        holder.tvAnswerQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Problem passed on carries only an id. For example, a problemId of 42 becomes
                // the string "42".
                Problem problem = new Problem();
                problem.setId(String.valueOf(data.getProblemId()));
                QuestionAndAnswerDetailActivity.start(mContext, problem, false);
            }
        });
        // Counts are turned into strings and placed into format resources. For example, agreeCount
        // 7 gives "7" in tvPriseNumber's text.
        holder.tvPriseNumber.setText(mContext.getString(R.string.tvPriseNumber, String.valueOf(data.getAgreeCount())));
        holder.tvCommentNumber.setText(mContext.getString(R.string.tvCommentNumber, String.valueOf(data.getCommentCount())));
        // The formatted time is wrapped once more in the point format string, unlike the article
        // and question adapters.
        holder.tvPublishTime.setText(mContext.getString(R.string.point,
                TimeUtil.formatTimeRuleOne(mContext, data.getCreateTime())));
    }

    public class ViewHolder extends BaseRecyclerViewHolder {
        TextView tvAnswerQuestion;
        TextView tvAnswerDesc;
        TextView tvPriseNumber;
        TextView tvCommentNumber;
        TextView tvPublishTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAnswerQuestion = (TextView) itemView.findViewById(R.id.tvAnswerQuestion);
            tvAnswerDesc = (TextView) itemView.findViewById(R.id.tvAnswerDesc);
            tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = (TextView) itemView.findViewById(R.id.tvCommentNumber);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);

        }
    }
}
