/*
 * Binds Topic items into rows of R.layout.cell_good_at_topic and lets a logged-in user add or
 * remove each topic as an "adept_topic" follow through API_User. The button's state is read from
 * the adeptTopic id in the Topic's ActionStateMsg. A click sends a logged-out user to the login
 * screen. Otherwise addOrCancelGoodAt disables the button, calls cancelFollow or addFollow, and on
 * success writes the new id back onto the Topic and redraws its row. The constructor flag decides
 * whether the button is shown at all.
 */
package com.lanlevio.app.ui.adapter.selceted;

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
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.List;

public class GoodAtTopicAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Topic> {

    private Context mContext;
    private boolean isShowStateButton;
    /**
     * Passed as the first argument of both API_User calls.
     */
    public static final String TAG = "GoodAtTopicAdapter";


    public GoodAtTopicAdapter(Context mContext, List<Topic> mDataList, boolean isShowStateButton) {
        super(mDataList);
        this.mContext = mContext;
        this.isShowStateButton = isShowStateButton;

    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder holder = new ViewHolder(LayoutInflater.from(parent
                .getContext()).inflate(R.layout.cell_good_at_topic, null));
        return holder;
    }


    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, final int position, final Topic data) {

        if (data != null) {

            final ViewHolder holder = (ViewHolder) mHolder;

            if (!TextUtils.isEmpty(data.getImage())) {
                BitmapLoader.ins().loadImage(data.getImage(), holder.rivSubject);
            } else {
                BitmapLoader.ins().loadImage("", holder.rivSubject);
            }

            if (!TextUtils.isEmpty(data.getTopicName())) {
                holder.tvSubjectTitle.setText(data.getTopicName());
            } else {
                holder.tvSubjectTitle.setText("");
            }

            // The digest view is hidden when the digest is empty, so the row collapses to the
            // title alone.
            if (!TextUtils.isEmpty(data.getDigest())) {
                holder.tvSubjectSubTitle.setVisibility(View.VISIBLE);
                holder.tvSubjectSubTitle.setText(data.getDigest());
            } else {
                holder.tvSubjectSubTitle.setVisibility(View.GONE);
            }

            // The flag only sets visibility. The click listener below is installed either way.
            if (isShowStateButton) {
                holder.tvFollowSubject.setVisibility(View.VISIBLE);
            } else {
                holder.tvFollowSubject.setVisibility(View.GONE);
            }

            // The divider is hidden only on the last row. Example: with three topics, position 2
            // hides it.
            if (position == getDataList().size() - 1) {
                holder.vLine.setVisibility(View.GONE);
            } else {
                holder.vLine.setVisibility(View.VISIBLE);
            }

            // A non-null adeptTopic id marks the topic as added and is the id cancelFollow needs
            // later. A null ActionStateMsg shows the topic as not added.
            if (data.getActionStateMsg() != null) {
                if (data.getActionStateMsg().getAdeptTopic() != null) {
                    holder.tvFollowSubject.setSelected(true);
                    holder.tvFollowSubject.setText(mContext.getString(R.string.hasAdd));
                } else {
                    holder.tvFollowSubject.setSelected(false);
                    holder.tvFollowSubject.setText(mContext.getString(R.string.unAdd));
                }

            } else {
                holder.tvFollowSubject.setSelected(false);
                holder.tvFollowSubject.setText(mContext.getString(R.string.unAdd));
            }


            holder.tvFollowSubject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The login check runs before any request, so a logged-out tap sends nothing
                    // and leaves the button enabled.
                    if (!UserManager.ins().isLogin()) {
                        ViewGT.gotoLoginActivity(mContext);
                        return;
                    }

                    // The button passed here is the one bound to this row. The position is passed
                    // along, but the callbacks below look up the row index again instead of using
                    // it.
                    addOrCancelGoodAt(data, holder.tvFollowSubject, position);


                }
            });
        }
    }


    /**
     * Disables the button until a response arrives, so repeated taps cannot start a second
     * request. An existing adeptTopic id selects cancelFollow with that id; otherwise addFollow is
     * called.
     */
    private void addOrCancelGoodAt(final Topic data, final TextView tvFollowSubject, final int position) {

        tvFollowSubject.setEnabled(false);

        if (data.getActionStateMsg() != null && data.getActionStateMsg().getAdeptTopic() != null) {

            int id = data.getActionStateMsg().getAdeptTopic();

            // The arguments are the follow record id, the current user id, the topic id and the
            // "adept_topic" type string.
            API_User.ins().cancelFollow(TAG, id, UserManager.ins().getUserId(), data.getId(), "adept_topic", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {


                    // The button is re-enabled before the result is checked, so it is usable again
                    // after both success and failure.
                    tvFollowSubject.setEnabled(true);
                    // Success needs errCode 10000 and a non-null body. Anything else shows errMsg
                    // in a toast and leaves the Topic unchanged.
                    if (errCode == 10000 && resultValue != null) {
                        // Clearing the id makes the next bind show the row as not added and makes
                        // the next click choose addFollow.
                        data.getActionStateMsg().setAdeptTopic(null);
                        // The row is redrawn where the topic is now, if it is still listed.
                        int index = getDataList().indexOf(data);
                        if (index >= 0) {
                            GoodAtTopicAdapter.this.notifyItemChanged(index);
                        }
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });


        } else {

            API_User.ins().addFollow(TAG, UserManager.ins().getUserId(), data.getId(), "adept_topic", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {


                    tvFollowSubject.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        // The body is parsed with Gson, and the new id is read from res.concern.
                        // If parsing gives no result or no res, the id is left as it was.
                        FollowResult result = new Gson().fromJson(resultValue, FollowResult.class);

                        if (result != null && result.getRes() != null) {
                            // ActionStateMsg is created on data when missing, before the id is
                            // written.
                            if (data.getActionStateMsg() == null) {
                                data.setActionStateMsg(new ActionStateMsg());
                            }
                            data.getActionStateMsg().setAdeptTopic(result.getRes().getConcern().getId());
                        }
                        // The row is redrawn even when no id was stored. Example: if the topic has
                        // moved from index 3 to index 1 in the meantime, indexOf returns 1 and
                        // that row is redrawn.
                        int index = getDataList().indexOf(data);
                        if (index >= 0) {
                            GoodAtTopicAdapter.this.notifyItemChanged(index);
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
     * Looks up the row's views once, when the row is inflated; tvFollowSubject is the button that
     * binding and the requests update.
     */
    public class ViewHolder extends BaseRecyclerViewHolder {

        RoundedImageView rivSubject;
        TextView tvSubjectTitle;
        TextView tvSubjectSubTitle;
        TextView tvFollowSubject;
        View vLine;


        public ViewHolder(View itemView) {
            super(itemView);
            rivSubject = (RoundedImageView) itemView.findViewById(R.id.rivSubject);
            tvSubjectTitle = (TextView) itemView.findViewById(R.id.tvSubjectTitle);
            tvSubjectSubTitle = (TextView) itemView.findViewById(R.id.tvSubjectSubTitle);
            tvFollowSubject = (TextView) itemView.findViewById(R.id.tvFollowSubject);
            vLine = itemView.findViewById(R.id.vLine);
        }
    }
}
