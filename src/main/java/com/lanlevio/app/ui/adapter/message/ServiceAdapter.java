/*
 * Recycler adapter for service contacts. Each row shows a name, a description and an unread badge,
 * and the data list is handed to the base adapter.
 */
package com.lanlevio.app.ui.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Service;

import java.util.List;

/**
 * 官方联系人：名称、描述和未读数
 */
public class ServiceAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Service> {

    public ServiceAdapter(Context mContext, List<Service> mDataList) {
        super(mDataList);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_service, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, Service data) {
        if (data != null) {
            // The cast holds because onCreateViewHolder creates only this ViewHolder type.
            ViewHolder holder = (ViewHolder) mHolder;
            holder.tvServiceName.setText(data.getName());
            holder.tvServiceDesc.setText(data.getDesc());
            // The badge text is capped: a count of 7 shows "7", a count of 120 shows "99+", and
            // zero or below hides the badge.
            if (data.getUnReadCount() > 0) {
                holder.tvUnreadCount.setVisibility(View.VISIBLE);
                holder.tvUnreadCount.setText(data.getUnReadCount() > 99 ? "99+" : String.valueOf(data.getUnReadCount()));
            } else {
                holder.tvUnreadCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the three text views once, when the row is created, so binding only sets text and
     * visibility.
     */
    class ViewHolder extends BaseRecyclerViewHolder {
        TextView tvServiceName;
        TextView tvServiceDesc;
        TextView tvUnreadCount;

        public ViewHolder(View itemView) {
            super(itemView);
            tvServiceName = (TextView) itemView.findViewById(R.id.tvServiceName);
            tvServiceDesc = (TextView) itemView.findViewById(R.id.tvServiceDesc);
            tvUnreadCount = (TextView) itemView.findViewById(R.id.tvUnreadCount);
        }
    }
}
