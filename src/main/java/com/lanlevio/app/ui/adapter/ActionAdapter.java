/*
 * List adapter that shows one string per row and reports the tapped row's position to an
 * OnActionListener.
 */
package com.lanlevio.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlevio.app.R;

/**
 * 操作列表：点一行把它的位置交给 OnActionListener
 */
public class ActionAdapter extends BaseAdapter {

    private String[] actionArray;
    private OnActionListener listener;

    public ActionAdapter(String[] actionArray) {
        this.actionArray = actionArray;
    }

    public void setOnReportListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null array is treated as an empty list, so getView is never reached with it.
        return actionArray == null ? 0 : actionArray.length;
    }

    @Override
    public Object getItem(int position) {
        return actionArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reused rows skip inflation. The layout's root must be a TextView, because the next
            // line casts the row to TextView directly.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_order_list_item, parent, false);
        }
        ((TextView) convertView).setText(actionArray[position]);
        // The click listener is replaced on every bind, so a recycled row reports its current
        // position rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set.
                if (listener != null) {
                    listener.onAction(position);
                }
            }
        });
        return convertView;
    }

    public interface OnActionListener {
        void onAction(int position);
    }
}
