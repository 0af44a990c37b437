/*
 * List adapter for report reasons. Each row shows one string in its tvReport view, and a tap
 * reports the row's position to the onReportListener set through setOnReportListener.
 */
package com.lanlevio.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlevio.app.R;

/**
 * 举报原因列表：点一行把它的位置交给 onReportListener
 */
public class ReportAdapter extends BaseAdapter {

    private String[] reportArray;
    private onReportListener listener;

    public ReportAdapter(String[] reportArray) {
        this.reportArray = reportArray;
    }

    public void setOnReportListener(onReportListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so the array is never indexed in that case.
        return reportArray == null ? 0 : reportArray.length;
    }

    @Override
    public Object getItem(int position) {
        return reportArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when there is no recycled row to reuse.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_report, parent, false);
        }
        TextView tvReport = (TextView) convertView.findViewById(R.id.tvReport);
        tvReport.setText(reportArray[position]);
        // The listener is set again on every bind so a recycled row reports its current position.
        // Taps are dropped while no listener is set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReport(position);
                }
            }
        });
        return convertView;
    }

    public interface onReportListener {
        void onReport(int position);
    }
}
