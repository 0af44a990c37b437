/*
 * Shows problem search results as rows with a title, a follow count and an answer count, and a
 * divider under every row except the last. The list passed in goes to the base class and is also
 * kept here. The row count comes from the kept list, while the divider check reads the base
 * class's getDataList().
 */
package com.lanlevio.app.ui.adapter.selceted;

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

/**
 * 搜索问题列表
 */

public class SearchProblemAdapter extends BaseRecyclerAdapter<SearchProblemAdapter.ViewHolder, Problem> {

    private Context mContext;
    /**
     * The same list passed to the base constructor; getItemCount reads its size.
     */
    private List<Problem> datas;

    static class ViewHolder extends BaseRecyclerViewHolder {
        private TextView tvQuestionTitle;   // 问题标题
        private TextView tvFollowNumber;    // 关注人数
        private TextView tvAnswerNumber;    // 回答人数
        private View vLine;
        public ViewHolder(View itemView) {
            super(itemView);
            tvQuestionTitle = (TextView) itemView.findViewById(R.id.tvQuestionTitle);
            tvFollowNumber = (TextView) itemView.findViewById(R.id.tvFollowNumber);
            tvAnswerNumber = (TextView) itemView.findViewById(R.id.tvAnswerNumber);
            vLine = itemView.findViewById(R.id.vLine);
        }
    }

    public SearchProblemAdapter(Context mContext, List<Problem> data){
        super(data);
        this.mContext = mContext;
        this.datas = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_problem_item,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, Problem data) {
        if (data != null) {
            if (!TextUtils.isEmpty(data.getTitle())) {
                holder.tvQuestionTitle.setText(data.getTitle());
            } else {
                // Cleared explicitly because the holder may be reused from a row that had a title.
                holder.tvQuestionTitle.setText("");
            }
            holder.tvFollowNumber.setText(mContext.getString(R.string.tvTotalFollowNumber, String.valueOf(data.getConcernCount())));
            holder.tvAnswerNumber.setText(mContext.getString(R.string.tvTotalAnswerNumber, String.valueOf(data.getAnswerCount())));
            // For 3 results, positions 0 and 1 show the divider and position 2 hides it.
            if (position != getDataList().size() -1) {
                holder.vLine.setVisibility(View.VISIBLE);
            } else {
                holder.vLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a failure.
        return datas != null ? datas.size() : 0;
    }

}
