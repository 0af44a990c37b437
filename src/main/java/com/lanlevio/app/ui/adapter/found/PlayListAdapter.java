/*
 * Binds Story items to the now-playing list rows, showing cover, title, play count and total time,
 * and highlights the row at currentIndex. The owner moves the highlight with setCurrentIndex. The
 * index is compared only during binding, so rows that are already bound change only when they are
 * bound again.
 */
package com.lanlevio.app.ui.adapter.found;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

/**
 * 正在播放列表的适配器
 */
public class PlayListAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,Story> {

    static final String TAG = "PlayListAdapter";
    private Context mContext;
    private int currentIndex; //当前播放的角标

    public PlayListAdapter(Context mContext,List<Story> mDataList){
        super(mDataList);
        this.mContext = mContext;
        // Starting at 0 means the first row is highlighted before any index is set, unlike the
        // other adapters here, which start from -1.
        currentIndex = 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_play_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder _holder, int position, Story data) {
        if(data!=null){
            ViewHolder holder = (ViewHolder) _holder;
            if(!TextUtils.isEmpty(data.getTitle())){
                holder.tvTitle.setText(data.getTitle());
            }else {
                holder.tvTitle.setText("");
            }
            // Unlike the title, the image URL and the time are passed on as they are, without an
            // empty check.
            BitmapLoader.ins().loadImage(data.getImage(),holder.rivImage);
            // String.valueOf turns the count into text, since setText with an int would be read as
            // a resource id.
            holder.tvPlaycount.setText(String.valueOf(data.getPvCount()));
            holder.tvTotalTime.setText(data.getTime());
            // The title and the ivStated icon take the selected state together. The else branch
            // clears both, so a reused holder does not stay highlighted.
            if(position == getCurrentIndex()){
                holder.tvTitle.setSelected(true);
                holder.ivStated.setSelected(true);
            }else {
                holder.tvTitle.setSelected(false);
                holder.ivStated.setSelected(false);
            }
        }
    }

    /**
     * Holds the five views found once per inflated row. The cast types must match the views
     * declared in cell_play_list.
     */
    public class ViewHolder extends BaseRecyclerViewHolder {
        RoundedImageView rivImage ;
        TextView tvPlaycount,tvTitle,tvTotalTime;
        ImageView ivStated ;
        public ViewHolder(View itemView) {
            super(itemView);
            rivImage = (RoundedImageView) itemView.findViewById(R.id.rivImage);
            ivStated = (ImageView) itemView.findViewById(R.id.ivStated);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvPlaycount = (TextView) itemView.findViewById(R.id.tvPlaycount);
            tvTotalTime = (TextView) itemView.findViewById(R.id.tvTotalTime);
        }
    }
}
