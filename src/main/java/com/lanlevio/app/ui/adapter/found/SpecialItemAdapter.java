/*
 * Binds Special items to topic cards showing a cover, the name wrapped in # marks, and an onlooker
 * count. The holder constructor fixes each card's height once from RT metrics, and binding then
 * fills in one Special per card, skipping null items.
 */
package com.lanlevio.app.ui.adapter.found;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.server.entry.Special;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

/**
 * 推荐专题的适配器
 */
public class SpecialItemAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,Special> {

    static final String TAG = "SpecialItemAdapter";
    private Context mContext;
    public SpecialItemAdapter(Context mContext,List<Special> mDataList){
        super(mDataList);
        this.mContext = mContext;
    }
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_special, parent, false));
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
            if(!TextUtils.isEmpty(data.getName())){
                // A name such as Sleep is shown as #Sleep#. An empty name leaves the text blank
                // rather than showing ##.
                holder.tvSpecialName.setText("#"+data.getName()+"#");
            }else {
                holder.tvSpecialName.setText("");
            }
            // The two onlooker figures are combined with + and passed as the format argument of
            // the lookAtNumber string. This uses mContext, so the adapter depends on the context
            // given to its constructor.
            holder.tvLookAtNumber.setText(mContext.getString(R.string.lookAtNumber,String.valueOf(data.getOnlookersSum()
            +data.getSysOnlookersSum())));
        }
    }

    public class ViewHolder extends BaseRecyclerViewHolder {

        RoundedImageView rivImage ;
        TextView tvSpecialName,tvLookAtNumber;
        public ViewHolder(View itemView) {
            super(itemView);
            rivImage = (RoundedImageView) itemView.findViewById(R.id.rivImage);
            tvSpecialName = (TextView)itemView.findViewById(R.id.tvSpecialName);
            tvLookAtNumber = (TextView) itemView.findViewById(R.id.tvLookAtNumber);
            // Card width is RT.getScreenWidth() minus 28 times RT.getDensity(), and height is that
            // width times 0.501, truncated to int. With values 1080 and 3.0 this gives 1080 - 84 =
            // 996 and a height of 498.
            int with = RT.getScreenWidth() - (int)(RT.getDensity() * 28f);
            int height = (int)(with *0.501);
            // Width stays MATCH_PARENT and only the height is fixed. These params replace the ones
            // the inflater took from parent.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height);
            itemView.setLayoutParams(params);
        }
    }

}
