/*
 * Binds a list of album picture strings to grid or list cells. onCreateViewHolder inflates
 * cell_album_item into an InfoViewHolder. onBindViewHolder then picks, per string, either the
 * add-picture cell or an image loaded through BitmapLoader. The list is handed to
 * BaseRecyclerAdapter, and the cast in onBindViewHolder depends on every holder having been
 * created here.
 */
package com.lanlevio.app.ui.adapter.someone_homepage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.application.library.widget.RatioImageView;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.BaseRecyclerAdapter.BaseRecyclerViewHolder;
import com.lanlevio.app.R;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

/**
 * 个人主页 界面 相册 适配器
 */

public class AlbumAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder, String> {
    private Context mContext;

    /**
     * Each list entry is either a picture location handed to BitmapLoader or the add marker string
     * checked in onBindViewHolder.
     */
    public AlbumAdapter(Context mContext, List<String> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the cell itself. The holder type
        // must stay InfoViewHolder, since onBindViewHolder casts to it.
        BaseRecyclerViewHolder holder = new
                InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_album_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, String data) {
        if (null == data) return;
        final InfoViewHolder holder = (InfoViewHolder) mHolder;
        if (!TextUtils.isEmpty(data)) {
            // "moliAdd" marks the placeholder cell for adding a picture
            if (data.equals("moliAdd")) {
                // Both visibilities are set on every bind because holders are recycled: a cell
                // that last showed the add button may now show a picture, and the reverse.
                holder.rlAddPic.setVisibility(View.VISIBLE);
                holder.rivAlbumPic.setVisibility(View.GONE);
            } else {
                holder.rlAddPic.setVisibility(View.GONE);
                holder.rivAlbumPic.setVisibility(View.VISIBLE);
                BitmapLoader.ins().loadImage(data, holder.rivAlbumPic);
            }
        } else {
            // An empty entry is still passed to BitmapLoader as an empty path, and neither view's
            // visibility is set in this branch.
            BitmapLoader.ins().loadImage("", holder.rivAlbumPic);
        }
    }

    public class InfoViewHolder extends BaseRecyclerViewHolder {

        RatioImageView rivAlbumPic;
        RelativeLayout rlAddPic;

        public InfoViewHolder(View itemView) {
            super(itemView);
            // The ids must exist in cell_album_item, or findViewById returns null and binding
            // fails.
            rivAlbumPic = (RatioImageView) itemView.findViewById(R.id.rivAlbumPic);
            rlAddPic = (RelativeLayout) itemView.findViewById(R.id.rlAddPic);
        }
    }
}
