/*
 * Binds MusicAlbum items to rows with a cover image, name, introduction, play count and music
 * count. onCreateViewHolder inflates cell_music_album and wraps it in ViewHolder, which looks up
 * the five views once. onBindViewHolder then writes one album into those views and does nothing
 * when the bound item is null.
 */
package com.lanlevio.app.ui.adapter.found;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.widget.RatioImageView;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.MusicAlbum;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

/**
 * 音乐专辑列表的适配器
 */

public class MusciAlbumItemAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, MusicAlbum> {

    static final String TAG = "MusciAlbumItemAdapter";
    private Context mContext;

    public MusciAlbumItemAdapter(Context context, List<MusicAlbum> datas) {
        super(datas);
        mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching the row to the RecyclerView.
        BaseRecyclerViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_music_album, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder _holder, int position, MusicAlbum data) {
        if (data != null) {
            ViewHolder holder = (ViewHolder) _holder;
            // Each field is written on every bind, with empty strings for empty values, so a
            // recycled holder does not carry the previous album's text. An empty image still
            // issues a load with an empty string.
            if (!TextUtils.isEmpty(data.getImage()))
                BitmapLoader.ins().loadImage(data.getImage(), holder.rivImage);
            else BitmapLoader.ins().loadImage("", holder.rivImage);
            if (!TextUtils.isEmpty(data.getName())) {
                holder.tvTitle.setText(data.getName());
            } else {
                holder.tvTitle.setText("");
            }
            if (!TextUtils.isEmpty(data.getIntroduce())) {
                holder.tvDesc.setText(data.getIntroduce());
            } else {
                holder.tvDesc.setText("");
            }
            // The counts go through String.valueOf because TextView.setText with an int would
            // treat the number as a string resource id. A play count of 1024 shows as the text
            // 1024.
            holder.tvPlayCount.setText(String.valueOf(data.getPlayCount()));
            holder.tvStage.setText(String.valueOf(data.getMusicCount()));
        }
    }

    /**
     * Caches the cover and four text views of one cell_music_album row. The cast types must match
     * the views declared in that layout.
     */
    public class ViewHolder extends BaseRecyclerViewHolder {
        RatioImageView rivImage;
        TextView tvPlayCount, tvTitle, tvDesc, tvStage;

        public ViewHolder(View itemView) {
            super(itemView);
            rivImage = (RatioImageView) itemView.findViewById(R.id.rivImage);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvPlayCount = (TextView) itemView.findViewById(R.id.tvPlayCount);
            tvStage = (TextView) itemView.findViewById(R.id.tvStage);
        }
    }
}
