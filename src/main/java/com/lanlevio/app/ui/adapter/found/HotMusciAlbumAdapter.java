/*
 * Fills the rows of a list-style adapter with a MusicAlbum's cover image and name, reusing each
 * inflated row through the ViewHolder stored in its tag. Each item that getItem returns for a
 * shown position must be a non-null MusicAlbum, since it is cast and read without a check.
 */
package com.lanlevio.app.ui.adapter.found;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.base.LSAdapter;
import com.application.library.widget.RatioImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.MusicAlbum;
import com.lanlevio.app.util.BitmapLoader;

/**
 * 推荐音乐专辑的适配器
 */

public class HotMusciAlbumAdapter extends LSAdapter {

    static final String TAG = "HotMusciAlbumAdapter";
    private Context mContext;
    public HotMusciAlbumAdapter(Context context){
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder cached with setTag only once. Later calls reuse
        // convertView and take the holder back from the tag, skipping the findViewById lookups.
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_hot_music_album, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        MusicAlbum data = (MusicAlbum) getItem(position);
        // Both branches call the loader, so a reused row always gets a load request for this item.
        if(!TextUtils.isEmpty(data.getImage()))
            BitmapLoader.ins().loadImage(data.getImage(),holder.rivImage);
        else
            BitmapLoader.ins().loadImage("",holder.rivImage);
        // An empty name writes an empty string, so a reused row drops the previous album's name.
        if(!TextUtils.isEmpty(data.getName())){
            holder.tvName.setText(data.getName());
        }else {
            holder.tvName.setText("");
        }
        return convertView;
    }

    static class ViewHolder{
        RatioImageView rivImage;
        TextView tvName;
        public ViewHolder(View itemView){
            rivImage = (RatioImageView) itemView.findViewById(R.id.rivImage);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
