/*
 * Renders browsing-history rows for visited User profiles with the shared history row layout. Each
 * row is built once in onCreateViewHolder as an InfoViewHolder that caches its views.
 * onBindViewHolder then fills it with the user's name, answer count and concern-user count, and
 * hides the divider on the final row.
 */
package com.lanlevio.app.ui.adapter.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.User;

import java.util.List;

/**
 * @description : 用户浏览 历史
 */
public class UserBrowseHistoryAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, User> {

    private Context mContext;

    public UserBrowseHistoryAdapter(Context context, List<User> dataList) {
        super(dataList);
        this.mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder viewHolder = new InfoViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cell_other_browser_history, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, User data) {
        if (data != null) {
            InfoViewHolder holder = (InfoViewHolder) mHolder;
            holder.ivBrowserHistoryIcon.setBackgroundResource(R.drawable.ic_user_history);
            // A non-empty name gets the suffix "  的主页" ("'s homepage") with two leading spaces, so
            // name "A" shows "A  的主页". An empty or null name leaves the title blank rather than
            // showing the suffix alone.
            if (!TextUtils.isEmpty(data.getName()))
                holder.tvHisoryTitle.setText(data.getName() + "  的主页");
            else
                holder.tvHisoryTitle.setText("");
            holder.tvAnswerCount.setText(mContext.getString(R.string.answerNumber, String.valueOf(data.getAnswerCount())));
            // The follow-count slot shows getConcernUserCount() formatted through the fansNumber
            // resource.
            holder.tvFollowCount.setText(mContext.getString(R.string.fansNumber, String.valueOf(data.getConcernUserCount())));
            // Hides the divider under the final row only. Both branches are needed because
            // recycled holders carry over their last visibility.
            if (position == getDataList().size() - 1) {
                holder.vLine.setVisibility(View.GONE);
            } else {
                holder.vLine.setVisibility(View.VISIBLE);
            }
        }
    }

    public class InfoViewHolder extends BaseRecyclerViewHolder {

        ImageView ivBrowserHistoryIcon;
        TextView tvHisoryTitle, tvAnswerCount, tvFollowCount;
        View vLine;

        /**
         * Each view reference is resolved once here, when the holder is created, and is reused on
         * every later bind.
         */
        public InfoViewHolder(View itemView) {
            super(itemView);
            ivBrowserHistoryIcon = (ImageView) itemView.findViewById(R.id.ivBrowserHistoryIcon);
            tvHisoryTitle = (TextView) itemView.findViewById(R.id.tvHisoryTitle);
            tvAnswerCount = (TextView) itemView.findViewById(R.id.tvAnswerCount);
            tvFollowCount = (TextView) itemView.findViewById(R.id.tvFollowCount);
            vLine = itemView.findViewById(R.id.vLine);
        }
    }

}
