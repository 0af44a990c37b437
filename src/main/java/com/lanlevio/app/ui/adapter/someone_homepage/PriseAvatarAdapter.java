/*
 * Shows a row of like avatars from a list of image URL strings. Each cell is a fixed 28 dp square
 * whose RoundedImageView is filled through BitmapLoader.
 */
package com.lanlevio.app.ui.adapter.someone_homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.library.util.PhoneUtil;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

public class PriseAvatarAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, String> {

    private Context mContext;

    public PriseAvatarAdapter(Context mContext, List<String> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout's own width and height, which is why
        // onBindViewHolder sets explicit LayoutParams on each cell.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_prise_avatar, null));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder viewHolder, int position, final String data) {
        // A null URL returns early, so a recycled cell keeps its last size and avatar; an empty
        // string still goes through the branches below.
        if (data == null) {
            return;
        }
        else {
            ViewHolder holder = (ViewHolder)viewHolder;
            // New 28 by 28 dp params, converted to pixels, are built on every bind, giving each
            // cell the same fixed size whatever the inflated layout declared.
            RecyclerView.LayoutParams params=new RecyclerView.LayoutParams(PhoneUtil.dipToPixel(28, mContext), PhoneUtil.dipToPixel(28, mContext));
            holder.itemView.setLayoutParams(params);
            if (!TextUtils.isEmpty(data)) {
                BitmapLoader.ins().loadImage(data, holder.rivPriseAvatar);
            } else {
                // An empty URL is still handed to BitmapLoader, as "", so the recycled avatar view
                // gets a new load call instead of keeping the previous person's image.
                BitmapLoader.ins().loadImage("", holder.rivPriseAvatar);
            }
        }
    }

    /**
     * Holds the single avatar view looked up from cell_prise_avatar.
     */
    public class ViewHolder extends BaseRecyclerViewHolder {
        RoundedImageView rivPriseAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            rivPriseAvatar = (RoundedImageView) itemView.findViewById(R.id.rivPriseAvatar);
        }
    }
}
