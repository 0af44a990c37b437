/*
 * Binds Story items to rows with a cover, title, play count and total time, and highlights the
 * title of the row whose position equals index. Callers configure it through setters: setShowSelf
 * chooses between each story's own image and the shared image set with setImage, and setIndex
 * picks the highlighted row. These fields are read only during binding, so rows on screen reflect
 * a change after they are bound again.
 */
package com.lanlevio.app.ui.adapter.found;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

public class StoryAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,Story> {

    static final String TAG = "StoryAdapter";
    private Context mContext;
    /**
     * True by default, so each row loads its own story image until setShowSelf(false) is called.
     */
    private boolean isShowSelf = true;

    // 不显示条目自身图片时使用的图片
    private String image;
    /**
     * The -1 set in the constructor matches no position, so no title starts highlighted.
     */
    private int index ;
    public StoryAdapter(Context mContext,List<Story> mDataList){
        super(mDataList);
        this.mContext = mContext;
        index = -1;
    }

    public boolean isShowSelf() {
        return isShowSelf;
    }

    public void setShowSelf(boolean showSelf) {
        isShowSelf = showSelf;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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
                inflate(R.layout.cell_story, parent, false));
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
            // When isShowSelf is false, every row loads the same image. That image stays null
            // until setImage is called, so it needs to be set before rows are bound.
            if(isShowSelf){
                BitmapLoader.ins().loadImage(data.getImage(),holder.rivImage);
            }else {
                BitmapLoader.ins().loadImage(getImage(),holder.rivImage);
            }
            // String.valueOf turns the count into text, since setText with an int would be read as
            // a resource id.
            holder.tvPlaycount.setText(String.valueOf(data.getPvCount()));
            holder.tvTotalTime.setText(data.getTime());
            // The else branch clears the selected state, so a recycled holder does not keep a
            // highlight from its earlier position.
            if(position == getIndex()){
                holder.tvTitle.setSelected(true);
            }else {
                holder.tvTitle.setSelected(false);
            }
        }
    }

    public class ViewHolder extends BaseRecyclerViewHolder {
        RoundedImageView rivImage ;
        TextView tvPlaycount,tvTitle,tvTotalTime;
        public ViewHolder(View itemView) {
            super(itemView);
            rivImage = (RoundedImageView) itemView.findViewById(R.id.rivImage);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvPlaycount = (TextView) itemView.findViewById(R.id.tvPlaycount);
            tvTotalTime = (TextView) itemView.findViewById(R.id.tvTotalTime);
        }
    }
}
