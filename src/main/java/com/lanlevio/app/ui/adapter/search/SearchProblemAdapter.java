/*
 * Lists Problem search results, highlighting the search keyword in each problem's title and
 * content and showing its answer and follow counts. The keyword is stored by setKeyWord and read
 * during every bind. Unlike the answer and article search lists, an empty title or empty content
 * hides its view instead of blanking it. A result without content therefore takes up no space for
 * that line.
 */
package com.lanlevio.app.ui.adapter.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.util.TextUtil;

import java.util.List;

/**
 * @description : 搜索 问题的
 */
public class SearchProblemAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Problem> {

    private Context mContext;
    /**
     * Empty by default so the highlighter receives a non-null keyword before the first search.
     */
    private String keyWord = "";

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public SearchProblemAdapter(Context context, List<Problem> dataList) {
        super(dataList);
        this.mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_search_problem, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, Problem data) {
        if (data != null) {
            ViewHolder holder = (ViewHolder) mHolder;
            // VISIBLE is set explicitly because a recycled holder may still carry GONE from an
            // earlier item without a title.
            if (!TextUtils.isEmpty(data.getTitle())) {
                holder.tvInfoTitle.setVisibility(View.VISIBLE);
                TextUtil.setTextHighLight(holder.tvInfoTitle, getKeyWord(), data.getTitle());
            } else {
                holder.tvInfoTitle.setVisibility(View.GONE);
            }

            // Content follows the same rule, so a problem with a title but empty content shows
            // only the title line and the counts.
            if (!TextUtils.isEmpty(data.getContent())) {
                holder.tvInfoDesc.setVisibility(View.VISIBLE);
                TextUtil.setTextHighLight(holder.tvInfoDesc, getKeyWord(), data.getContent());
            } else {
                holder.tvInfoDesc.setVisibility(View.GONE);
            }

            holder.tvSearchAnswerNumber.setText(mContext.getString(R.string.problemAnswerNumber, String.valueOf(data.getAnswerCount())));
            // The follow count comes from getConcernCount() and fills the problemFollowNumber
            // resource.
            holder.tvSearchFollowNumber.setText(mContext.getString(R.string.problemFollowNumber, String.valueOf(data.getConcernCount())));
        }
    }

    public class ViewHolder extends BaseRecyclerViewHolder {

        TextView tvInfoTitle, tvInfoDesc, tvSearchAnswerNumber, tvSearchFollowNumber;
        View vLine;

        /**
         * Looks up each child view once per holder, so binds only update text and visibility.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvInfoTitle = (TextView) itemView.findViewById(R.id.tvInfoTitle);
            tvInfoDesc = (TextView) itemView.findViewById(R.id.tvInfoDesc);
            tvSearchAnswerNumber = (TextView) itemView.findViewById(R.id.tvSearchAnswerNumber);
            tvSearchFollowNumber = (TextView) itemView.findViewById(R.id.tvSearchFollowNumber);
            vLine = itemView.findViewById(R.id.vLine);
        }
    }

}
