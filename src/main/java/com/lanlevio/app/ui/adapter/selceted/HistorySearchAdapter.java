/*
 * Shows search-history strings in rows of R.layout.cell_search_history_item, each with a delete
 * button. Tapping delete sends DO_DELETE_SEARCH_HISTORY through EventManager with the row's bound
 * position as the event object; removing the entry is up to the listener. getItemCount reads the
 * same list that was handed to the superclass.
 */
package com.lanlevio.app.ui.adapter.selceted;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.application.library.runtime.event.EventManager;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;

import java.util.List;

public class HistorySearchAdapter extends BaseRecyclerAdapter<HistorySearchAdapter.HistorySearchViewHolder, String> {

    private Context mContext;
    /**
     * Holds the same list reference given to super, so getItemCount counts the list the superclass
     * binds from.
     */
    private List<String> datas;

    public HistorySearchAdapter(Context mContext, List<String> data) {
        super(data);
        this.mContext = mContext;
        datas = data;

    }

    @Override
    public HistorySearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_history_item,
                parent, false);

        return new HistorySearchViewHolder(view);

    }

    @Override
    public void onBindViewHolder(HistorySearchViewHolder holder, final int position, String data) {
        // A null or empty string skips binding, so the row keeps the text and listener from its
        // last bind.
        if (!TextUtils.isEmpty(data)) {
            holder.tvHistoryData.setText(data);
            // The position is fixed when the row binds, so the event carries the index the row had
            // at its last bind.
            holder.ibDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // request deletion of the history entry at this position
                    EventManager.ins().sendEvent(EventTag.DO_DELETE_SEARCH_HISTORY, 0, 0, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        // A null list gives zero rows instead of throwing.
        return datas != null ? datas.size() : 0;

    }

    /**
     * Declared static, so the holder keeps no reference to the adapter. It holds only the text
     * view and the delete button.
     */
    static class HistorySearchViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {

        private TextView tvHistoryData;
        private ImageButton ibDelete;


        public HistorySearchViewHolder(View itemView) {
            super(itemView);
            tvHistoryData = (TextView) itemView.findViewById(R.id.tvHistoryData);
            ibDelete = (ImageButton) itemView.findViewById(R.id.ibDelete);

        }
    }
}
