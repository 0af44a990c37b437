/*
 * Binds a list of Story items to single-line rows that show each trimmed title and mark the row at
 * position index as selected. The owner moves that mark with setIndex. The value is read only when
 * a row is bound, so rows already on screen keep their old state until they are bound again.
 */
package com.lanlevio.app.ui.adapter.found;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Story;

import java.util.List;

/**
 * 推荐每天听
 */

public class HotEverydayHearAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,Story> {

    static final String TAG = "StoryAdapter";
    private Context mContext;
    /**
     * Position of the highlighted row. The -1 set in the constructor matches no position, so no
     * row starts selected.
     */
    private int index ;

    public HotEverydayHearAdapter(Context mContext,List<Story> mDataList){
        super(mDataList);
        this.mContext = mContext;
        index = -1;
    }
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_hot_every_day_hear, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder _holder, int position, Story data) {
        if(data!=null){
            ViewHolder holder = (ViewHolder) _holder;
            // An empty title still writes an empty string, so a reused holder does not keep the
            // previous item's text.
            if(!TextUtils.isEmpty(data.getTitle())){
                holder.tvName.setText(data.getTitle().trim());
            }else {
                holder.tvName.setText("");
            }
            // The else branch clears the selected state, so a recycled holder that was highlighted
            // at its old position is not shown as selected here.
            if(position == getIndex()){
                holder.tvName.setSelected(true);
            }else {
                holder.tvName.setSelected(false);
            }
        }
    }

    public class ViewHolder extends BaseRecyclerViewHolder {
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }

}
