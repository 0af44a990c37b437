/*
 * Binds Special items to compact topic rows that show only a cover and the name wrapped in #
 * marks. ViewHolder finds both views once per inflated cell_hot_special row. onBindViewHolder
 * writes one Special into them and skips null items.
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
import com.lanlevio.app.server.entry.Special;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

/**
 * 推荐专题的适配器
 */
public class SpecialSubjcetAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,Special> {

    static final String TAG = "SpecialSubjcetAdapter";
    private Context mContext;
    public SpecialSubjcetAdapter(Context mContext,List<Special> mDataList){
        super(mDataList);
        this.mContext = mContext;
    }
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params without
        // attaching the row, which the RecyclerView does itself.
        BaseRecyclerViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_hot_special, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder _holder, int position, Special data) {
        if(data!=null){
            ViewHolder holder = (ViewHolder) _holder;
            // An empty image still issues a load with an empty string, so every bind sends a
            // request for the holder's image view.
            if(!TextUtils.isEmpty(data.getImage()))
                BitmapLoader.ins().loadImage(data.getImage(),holder.rivImage);
            else BitmapLoader.ins().loadImage("",holder.rivImage);
            // A name such as Music becomes #Music#. An empty name clears the text, so a reused row
            // drops the previous topic.
            if(!TextUtils.isEmpty(data.getName())){
                holder.tvSpecialName.setText("#"+data.getName()+"#");
            }else {
                holder.tvSpecialName.setText("");
            }
        }
    }

    public class ViewHolder extends BaseRecyclerViewHolder {

        RoundedImageView rivImage ;
        TextView tvSpecialName;
        public ViewHolder(View itemView) {
            super(itemView);
            rivImage = (RoundedImageView) itemView.findViewById(R.id.rivImage);
            tvSpecialName = (TextView)itemView.findViewById(R.id.tvSpecialName);
        }
    }

}
