/*
 * Shows a grid of picked images with an add cell and per-image delete buttons. Each item is a
 * DynamicItem: type 1 shows only the add container, and any other type shows its local image and a
 * delete icon. Tapping delete does not change the data here; it sends a DELETE_DYNAMIC_IMAGE event
 * carrying the item's position for a listener to act on.
 */
package com.lanlevio.app.ui.adapter.story;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.application.library.base.LSAdapter;
import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.entry.DynamicItem;
import com.lanlevio.app.util.BitmapLoader;

public class DynamicImageAdapter extends LSAdapter {

    Context context;
    public DynamicImageAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A view is inflated only when there is none to recycle, and its holder goes into the tag
        // so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_dynamic_image, null);
            convertView.setTag(new GoodViewHolder(convertView));
        }

        GoodViewHolder holder = (GoodViewHolder) convertView.getTag();
        // Every item in the adapter must be a DynamicItem, or this cast throws.
        DynamicItem item = (DynamicItem) getItem(position);
        // type 1 is the "add image" placeholder cell
        if (1 == item.getType()){
            holder.ivDelete.setVisibility(View.GONE);
            holder.rlAddContainer.setVisibility(View.VISIBLE);
            holder.ivDynamicImage.setVisibility(View.GONE);
        }else {
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.rlAddContainer.setVisibility(View.GONE);
            holder.ivDynamicImage.setVisibility(View.VISIBLE);

            BitmapLoader.ins().loadLocalImage(item.getPath(), holder.ivDynamicImage);
        }

        // The listener is set again on each bind, so a recycled view reports its current position
        // rather than the one it was first bound to.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.ins().sendEvent(EventTag.DELETE_DYNAMIC_IMAGE, 0, 0, position);
            }
        });

        return convertView;
    }

    static class GoodViewHolder {

        ImageView ivDynamicImage;
        ImageView ivDelete;
        RelativeLayout rlAddContainer;

        public GoodViewHolder(View itemView) {
            ivDynamicImage = (ImageView) itemView.findViewById(R.id.ivDynamicImage);
            ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
            rlAddContainer = (RelativeLayout) itemView.findViewById(R.id.rlAddContainer);
        }
    }
}
