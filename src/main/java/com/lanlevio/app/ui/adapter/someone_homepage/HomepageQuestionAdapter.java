/*
 * Shows a user's questions: title, answer and follow counts, and creation time. onCreateViewHolder
 * inflates cell_homepage_question into an InfoViewHolder. onBindViewHolder casts it back and fills
 * the four text views, using the stored Context for format strings and time formatting. Binding
 * only sets text and attaches no click handling.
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
import com.lanlevio.app.server.entry.Problem;

import java.util.List;

public class HomepageQuestionAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder, Problem> {
    private Context mContext;

    /**
     * The question list goes to BaseRecyclerAdapter. The Context is kept for getString and
     * TimeUtil during binding.
     */
    public HomepageQuestionAdapter(Context mContext, List<Problem> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since the RecyclerView adds the cell itself.
        BaseRecyclerViewHolder holder = new
                InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_homepage_question, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, Problem data) {
        if (null == data) return;
        if (null == data) return;
        // The cast holds only because onCreateViewHolder always returns an InfoViewHolder.
        final InfoViewHolder holder = (InfoViewHolder) mHolder;
        // An empty title clears the view's text.
        if (!TextUtils.isEmpty(data.getTitle())) {
            holder.tvAnswerQuestion.setText(data.getTitle());
        } else {
            holder.tvAnswerQuestion.setText("");
        }
        // answerCount and concernCount become strings for their format resources. For example,
        // answerCount 5 gives "5" in the answer-number text.
        holder.tvQuestionAnswerNumber.setText(mContext.getString(R.string.homepageQuestionAnswerNumber, String.valueOf(data.getAnswerCount())));
        holder.tvQuestionFollowNumber.setText(mContext.getString(R.string.homepageQuestionFollowNumber, String.valueOf(data.getConcernCount())));
        // formatTimeRuleOne receives the Context along with the creation time value.
        holder.tvPublishTime.setText(TimeUtil.formatTimeRuleOne(mContext, data.getCreateTime()));
    }

    public class InfoViewHolder extends BaseRecyclerViewHolder {

        TextView tvAnswerQuestion;
        TextView tvQuestionAnswerNumber;
        TextView tvQuestionFollowNumber;
        TextView tvPublishTime;

        public InfoViewHolder(View itemView) {
            super(itemView);
            // The ids must exist in cell_homepage_question for these lookups to return views.
            tvAnswerQuestion = (TextView) itemView.findViewById(R.id.tvAnswerQuestion);
            tvQuestionAnswerNumber = (TextView) itemView.findViewById(R.id.tvQuestionAnswerNumber);
            tvQuestionFollowNumber = (TextView) itemView.findViewById(R.id.tvQuestionFollowNumber);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);
        }
    }
}
