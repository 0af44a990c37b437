/*
 * Binds a list of Answer items into rows of cell_answer_browser_history, each showing a fixed
 * answer icon, the answer's problem title and its content. onCreateViewHolder inflates the row,
 * and InfoViewHolder looks up its views once. onBindViewHolder then fills those cached views for
 * each position and hides the divider under the last row.
 */
package com.lanlevio.app.ui.adapter.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Answer;

import java.util.List;

public class AnswerBrowseHistoryAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Answer> {
    private Context mContext;

    public AnswerBrowseHistoryAdapter(Context mContext, List<Answer> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself while the row
        // still gets the parent's layout parameters.
        BaseRecyclerViewHolder holder = new InfoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_answer_browser_history, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, final int position, Answer data) {
        // A null item is skipped, so nothing in the row is changed for it.
        if (data != null) {
            InfoViewHolder holder = (InfoViewHolder) mHolder;
            holder.ivBrowserHistoryIcon.setBackgroundResource(R.drawable.ic_answer_history);
            if (!TextUtils.isEmpty(data.getProblemTitle())) {
                holder.tvHisoryTitle.setText(data.getProblemTitle());
            } else {
                holder.tvHisoryTitle.setText("");
            }
            if (!TextUtils.isEmpty(data.getContent())) {
                holder.tvHisoryContent.setText(data.getContent());
            } else {
                holder.tvHisoryContent.setText("");
            }
            // The divider is hidden only on the last row: with 5 items, position 4 hides it and
            // positions 0 to 3 show it. The else branch restores it on holders recycled from a
            // former last row.
            if (position == getDataList().size() - 1) {
                holder.vLine.setVisibility(View.GONE);
            } else {
                holder.vLine.setVisibility(View.VISIBLE);
            }
        }

    }

    public class InfoViewHolder extends BaseRecyclerViewHolder {
        ImageView ivBrowserHistoryIcon;
        TextView tvHisoryTitle;
        TextView tvHisoryContent;
        View vLine;

        /**
         * Each view is looked up once per inflated row, so binding does no findViewById calls.
         */
        public InfoViewHolder(View itemView) {
            super(itemView);
            ivBrowserHistoryIcon = (ImageView) itemView.findViewById(R.id.ivBrowserHistoryIcon);
            tvHisoryTitle = (TextView) itemView.findViewById(R.id.tvHisoryTitle);
            tvHisoryContent = (TextView) itemView.findViewById(R.id.tvHisoryContent);
            vLine = itemView.findViewById(R.id.vLine);
        }
    }
}
