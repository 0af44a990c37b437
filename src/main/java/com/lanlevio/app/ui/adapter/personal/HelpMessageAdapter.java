/*
 * Lists help messages as single-line cell_help_message rows showing each item's problem text.
 * ViewHolder caches the title view when a row is inflated, and onBindViewHolder writes the problem
 * into it.
 */
package com.lanlevio.app.ui.adapter.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.lanlevio.app.R;
import com.lanlevio.app.server.result.HelpMessageListResult;

import java.util.List;

public class HelpMessageAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, HelpMessageListResult.Res.Data> {
    private static final String TAG = "HelpMessageAdapter";

    private Context mContext;

    public HelpMessageAdapter(Context mContext, List<HelpMessageListResult.Res.Data> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with attachToRoot false so the RecyclerView adds the row itself.
        BaseRecyclerViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_help_message, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, final int position, final HelpMessageListResult.Res.Data data) {
        // Unlike the other adapters, data is read without a null check, so binding expects a
        // non-null item.
        final ViewHolder holder = (ViewHolder) mHolder;
        if (!TextUtils.isEmpty(data.getProblem())) {
            holder.tvTitle.setText(data.getProblem());
        } else {
            // An empty problem clears the text, so a recycled row does not keep the previous
            // message.
            holder.tvTitle.setText("");
        }

    }

    public class ViewHolder extends BaseRecyclerViewHolder {
        TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            // The title view is looked up once per row and reused by every bind.
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

}
