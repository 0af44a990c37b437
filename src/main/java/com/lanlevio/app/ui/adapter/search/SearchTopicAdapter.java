/*
 * Binds search-result topics into rows that show an icon, a name and digest with the search
 * keyword highlighted, follow and question counts, and a follow toggle. onCreateViewHolder
 * inflates the row and its ViewHolder caches the child views; onBindViewHolder fills them from a
 * Topic and wires the follow button to followOrCancelFollow. The follow state lives on each
 * Topic's ActionStateMsg: a non-null content state marks the topic as followed and holds the id
 * that cancelFollow later needs. Each network callback edits that Topic in place and then asks for
 * its row to be rebound, so the next bind reads the updated state.
 */
package com.lanlevio.app.ui.adapter.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.FollowResult;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.TextUtil;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.List;

/**
 * 搜索话题列表Adapter
 *
 */
public class SearchTopicAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Topic> {

    /**
     * Passed to every highlight call in onBindViewHolder; it stays null until setKeyWord is
     * called, and a new value only shows in rows bound after the change.
     */
    private String keyWord;
    private Context mContext;

    /**
     * The context is kept for formatting the count strings and for opening the login screen from
     * the click listener.
     */
    public SearchTopicAdapter(Context mContext, List<Topic> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    public BaseRecyclerAdapter.BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerAdapter.BaseRecyclerViewHolder mHolder, final int position, final Topic data) {
        // A null item returns before any view is touched, so the recycled row keeps whatever it
        // was last bound to.
        if (data == null) return;
        final ViewHolder holder = (ViewHolder) mHolder;
        // 设置头像
        if (!TextUtils.isEmpty(data.getImage())) {
            BitmapLoader.ins().loadImage(data.getImage(), holder.rivSubjectIcon);
        } else {
            // An empty URL is still passed to the loader, so the recycled image view gets a load
            // call for this row in both branches.
            BitmapLoader.ins().loadImage("", holder.rivSubjectIcon);
        }

        // 设置标题
        if (!TextUtils.isEmpty(data.getTopicName())) {
            TextUtil.setTextHighLight(holder.tvSubjectName, getKeyWord(), data.getTopicName());
        } else {
            // Cleared because the holder is recycled and would otherwise keep the previous topic's
            // name; the digest below is handled the same way.
            holder.tvSubjectName.setText("");
        }

        // 设置简介
        if (!TextUtils.isEmpty(data.getDigest())) {
            TextUtil.setTextHighLight(holder.tvSubjectDesc, getKeyWord(), data.getDigest());
        } else {
            holder.tvSubjectDesc.setText("");
        }

        // 设置关注状态
        if (data.getActionStateMsg() != null && data.getActionStateMsg().getContentState() != null) {
            // A non-null content state means followed, and setSelected mirrors that state on the
            // button view alongside the label.
            holder.tvFollow.setSelected(true);
            holder.tvFollow.setText(R.string.hasFollow);
        } else {
            holder.tvFollow.setSelected(false);
            holder.tvFollow.setText(R.string.unFollow);
        }

        // 设置关注个数
        holder.tvSearchFollowNumber.setText(mContext.getString(R.string.searchFollowNumber, String.valueOf(data.getConcernCount())));
        // 设置问答个数
        holder.tvSearchAnswerNumber.setText(mContext.getString(R.string.searchAnswerNumber, String.valueOf(data.getProblemCount())));
        // 设置关注监听
        holder.tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked when the button is tapped, not when the row is bound, so a user
                // who logs in later can follow without the list being rebound.
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(mContext);
                } else {
                    // The position and row were captured when this row was bound, and the
                    // callbacks below update that row and look up its current position.
                    followOrCancelFollow(holder.tvFollow, position, data);
                }
            }
        });
        // 分割线
        if (position != getDataList().size() - 1) {
            // The divider is hidden only on the last row: with three topics, positions 0 and 1
            // show it and position 2 hides it.
            holder.vLine.setVisibility(View.VISIBLE);
        } else {
            holder.vLine.setVisibility(View.GONE);
        }
    }

    /**
     * 关注/取消关注专题
     */
    private void followOrCancelFollow(final View view, final int position, final Topic data) {
        // The button stays disabled until the request's callback runs, so repeated taps cannot
        // start a second follow or cancel meanwhile; each callback re-enables it first, whatever
        // the outcome.
        view.setEnabled(false);
        if (data.getActionStateMsg() != null && data.getActionStateMsg().getContentState() != null) { // 已经关注
            // The stored content state is the follow record id that addFollow returned, and
            // cancelFollow is given it to remove that record.
            int id = data.getActionStateMsg().getContentState();
            API_User.ins().cancelFollow("SearchActivity", id, UserManager.ins().getUserId(), data.getId(), "topic", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    view.setEnabled(true);
                    // Only errCode 10000 with a non-null body changes local state; any other
                    // result leaves the topic untouched and shows the server's message.
                    if (errCode == 10000 && resultValue != null) {
                        // Clearing the content state is what makes the next bind show the
                        // unfollowed label.
                        data.getActionStateMsg().setContentState(null);
                        int index = getDataList().indexOf(data);
                        if (index >= 0) {
                            notifyItemChanged(index);
                        }
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        } else { // 未关注
            API_User.ins().addFollow("SearchActivity", UserManager.ins().getUserId(), data.getId(), "topic", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    view.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        // The new follow id is read from the response's res.concern and stored as
                        // the content state, creating the ActionStateMsg first for a topic that
                        // arrived without one.
                        FollowResult result = new Gson().fromJson(resultValue, FollowResult.class);
                        if (result != null && result.getRes() != null) {
                            if (data.getActionStateMsg() == null) {
                                data.setActionStateMsg(new ActionStateMsg());
                            }
                            data.getActionStateMsg().setContentState(result.getRes().getConcern().getId());
                            // indexOf gives the topic's row at callback time; -1, when the topic
                            // is no longer in the list, skips the rebind.
                            int index = getDataList().indexOf(data);
                            if (index >= 0) {
                                notifyItemChanged(index);
                            }
                        }
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Looks up each child view once when the row is inflated, so binding needs no findViewById
     * calls.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        RoundedImageView rivSubjectIcon; // 头像
        TextView tvSubjectName; // 名称
        TextView tvSubjectDesc; // 简介
        TextView tvFollow; // 关注
        View vLine; // 分割线
        TextView tvSearchFollowNumber; // 关注个数
        TextView tvSearchAnswerNumber; // 问答个数

        public ViewHolder(View itemView) {
            super(itemView);
            rivSubjectIcon = (RoundedImageView) itemView.findViewById(R.id.rivSubjectIcon);
            tvSubjectName = (TextView) itemView.findViewById(R.id.tvSubjectName);
            tvSubjectDesc = (TextView) itemView.findViewById(R.id.tvSubjectDesc);
            tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);
            tvSearchFollowNumber = (TextView) itemView.findViewById(R.id.tvSearchFollowNumber);
            tvSearchAnswerNumber = (TextView) itemView.findViewById(R.id.tvSearchAnswerNumber);
            vLine = itemView.findViewById(R.id.vLine);
        }
    }
}
