/*
 * Lists Answer search results, highlighting the current search keyword in each answer's problem
 * title and content. The keyword lives in a field set through setKeyWord and read on every bind,
 * so it must be set before rows are bound for the highlight to match. onCreateViewHolder builds a
 * ViewHolder over cell_search_answer. onBindViewHolder fills the title, content, agree count and
 * comment count.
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
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.util.TextUtil;

import java.util.List;

/**
 * @description : 搜索 - 回答的Adapter
 */
public class SearchAnswerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Answer> {

    private Context mContext;
    /**
     * Starts empty so getKeyWord() returns a non-null value before any search has set it.
     */
    private String keyWord = "";

    public String getKeyWord() {
        return keyWord;
    }

    /**
     * Changing the keyword does not refresh rows already on screen; only rows bound afterwards use
     * the new value.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public SearchAnswerAdapter(Context context, List<Answer> dataList) {
        super(dataList);
        this.mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_search_answer, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, Answer data) {
        if (data != null) {
            ViewHolder holder = (ViewHolder) mHolder;
            if (!TextUtils.isEmpty(data.getProblemTitle())) {
                // Highlighting is delegated to TextUtil.setTextHighLight with the current keyword
                // and the problem title.
                TextUtil.setTextHighLight(holder.tvInfoTitle, getKeyWord(), data.getProblemTitle());
            } else {
                // Empty text is cleared rather than highlighted, so recycled rows drop earlier
                // content.
                holder.tvInfoTitle.setText("");
            }

            if (!TextUtils.isEmpty(data.getContent())) {
                TextUtil.setTextHighLight(holder.tvInfoDesc, getKeyWord(), data.getContent());
            } else {
                holder.tvInfoDesc.setText("");
            }
            // Agree and comment counts are passed as strings into their format resources.
            holder.tvSearchPriseNumber.setText(mContext.getString(R.string.searchAnswerPriseNumber, String.valueOf(data.getAgreeCount())));
            holder.tvSearchCommentNumber.setText(mContext.getString(R.string.searchAnswerCommentNumber, String.valueOf(data.getCommentCount())));
        }
    }

    public class ViewHolder extends BaseRecyclerViewHolder {

        TextView tvInfoTitle, tvInfoDesc, tvSearchPriseNumber, tvSearchCommentNumber;
        View vLine;

        public ViewHolder(View itemView) {
            super(itemView);
            tvInfoTitle = (TextView) itemView.findViewById(R.id.tvInfoTitle);
            tvInfoDesc = (TextView) itemView.findViewById(R.id.tvInfoDesc);
            tvSearchPriseNumber = (TextView) itemView.findViewById(R.id.tvSearchPriseNumber);
            tvSearchCommentNumber = (TextView) itemView.findViewById(R.id.tvSearchCommentNumber);
            vLine = itemView.findViewById(R.id.vLine);
        }
    }

}
