/*
 * Binds followed Problem items into cell_follow_problem rows showing the title, the answer count
 * and the follower count. InfoViewHolder caches the row's views when onCreateViewHolder inflates
 * the layout. onBindViewHolder fills them per position and hides the divider below the last row.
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
import com.lanlevio.app.server.entry.Problem;

import java.util.List;

public class ProblemAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Problem> {
    private Context mContext;

    public ProblemAdapter(Context mContext, List<Problem> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView, not the inflater, attaches the row.
        BaseRecyclerViewHolder holder = new InfoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_follow_problem, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, final int position, Problem data) {
        // A null item is skipped and leaves the row unchanged.
        if (data != null) {
            InfoViewHolder holder = (InfoViewHolder) mHolder;
            if (!TextUtils.isEmpty(data.getTitle())) {
                holder.tvProblemTitle.setText(data.getTitle());
            } else {
                // An empty title clears the text so a recycled holder does not keep the previous
                // problem's title.
                holder.tvProblemTitle.setText("");
            }
            // The answer count and concern count are formatted as text into their string
            // resources; for example, a concernCount of 40 becomes "40" inside the
            // tvTotalFollowNumber text.
            holder.tvAnswerCount.setText(mContext.getString(R.string.homepageQuestionAnswerNumber, String.valueOf(data.getAnswerCount())));
            holder.tvFollowCount.setText(mContext.getString(R.string.tvTotalFollowNumber, String.valueOf(data.getConcernCount())));
            // With 4 items, only position 3 hides the divider; the else branch makes it visible
            // again on recycled holders.
            if (position == getDataList().size() - 1) {
                holder.vLine.setVisibility(View.GONE);
            } else {
                holder.vLine.setVisibility(View.VISIBLE);
            }
        }

    }

    public class InfoViewHolder extends BaseRecyclerViewHolder {
        TextView tvProblemTitle;
        TextView tvAnswerCount;
        TextView tvFollowCount;
        View vLine;

        public InfoViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once when the row is created so binding only sets their
            // contents.
            tvProblemTitle = (TextView) itemView.findViewById(R.id.tvProblemTitle);
            tvAnswerCount = (TextView) itemView.findViewById(R.id.tvAnswerCount);
            tvFollowCount = (TextView) itemView.findViewById(R.id.tvFollowCount);
            vLine = itemView.findViewById(R.id.vLine);
        }
    }
}
