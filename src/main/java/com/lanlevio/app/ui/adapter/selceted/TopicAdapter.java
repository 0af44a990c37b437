/*
 * Shows a list of topics, each row with an image, a title, an optional digest and a follow toggle,
 * and lets a logged-in user follow or unfollow a topic in place. Follow state lives on each Topic:
 * a non-null content state in its ActionStateMsg means followed and holds the id that a later
 * cancel request sends. A tap on the toggle sends a logged-out user to login; otherwise it calls
 * followOrCancelFollow. That method disables the toggle, calls the follow or cancel API, updates
 * the Topic in the callback and asks the adapter to rebind that row.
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

public class TopicAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Topic> {
    /**
     * Kept so the click handler can open the login screen.
     */
    private Context mContext;

    public TopicAdapter(Context context, List<Topic> list) {
        super(list);
        mContext = context;
    }


    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_topic, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, final int position, final Topic data) {
        if (data == null) {
            return;
        }
        final ViewHolder holder = (ViewHolder) mHolder;

        if (!TextUtils.isEmpty(data.getImage())) {
            BitmapLoader.ins().loadImage(data.getImage(), holder.rivSubject);
        } else {
            BitmapLoader.ins().loadImage("", holder.rivSubject);
        }

        // The title is reset to empty rather than left alone, since a recycled holder would
        // otherwise keep the previous topic's title.
        if (!TextUtils.isEmpty(data.getTopicName())) {
            holder.tvSubjectTitle.setText(data.getTopicName());
        } else {
            holder.tvSubjectTitle.setText("");
        }

        // GONE rather than INVISIBLE, so a row without a digest takes up no space for it.
        if (!TextUtils.isEmpty(data.getDigest())) {
            holder.tvSubjectSubTitle.setVisibility(View.VISIBLE);
            holder.tvSubjectSubTitle.setText(data.getDigest());
        } else {
            holder.tvSubjectSubTitle.setVisibility(View.GONE);
        }

        // A non-null content state means followed; the selected flag lets the layout style the
        // toggle for that state.
        if (data.getActionStateMsg() != null && data.getActionStateMsg().getContentState() != null) {
            holder.tvFollow.setSelected(true);
            holder.tvFollow.setText(R.string.hasFollow);
        } else {
            holder.tvFollow.setSelected(false);
            holder.tvFollow.setText(R.string.unFollow);
        }

        // Only the last row hides its separator. With 5 topics, position 4 hides it and positions
        // 0 to 3 show it.
        if (position == getDataList().size() - 1) {
            holder.vLine.setVisibility(View.GONE);
        } else {
            holder.vLine.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind, so it always holds the Topic currently shown in this
        // row.
        holder.tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(mContext);
                } else {
                    followOrCancelFollow(holder.tvFollow, position, data);
                }
            }
        });
    }

    /**
     * Picks follow or cancel from the Topic's current content state. The toggle stays disabled
     * until the server answers, which blocks a second request for the same row.
     */
    private void followOrCancelFollow(final View view, final int position, final Topic topic) {
        view.setEnabled(false);
        if (topic.getActionStateMsg() == null || topic.getActionStateMsg().getContentState() == null) {
            API_User.ins().addFollow("SearchActivity",
                    UserManager.ins().getUserId(), topic.getId(),
                    "topic", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errorCode, String msg, int method, boolean isCache) {
                    // The toggle is re-enabled on both success and failure.
                    view.setEnabled(true);
                    // Only error code 10000 with a non-null body counts as success; anything else
                    // shows the server's message and leaves the Topic unchanged.
                    if (errorCode == 10000 && resultValue != null) {
                        FollowResult result = new Gson().fromJson(resultValue, FollowResult.class);
                        if (result != null && result.getRes() != null) {
                            // Created on demand so the returned id has somewhere to live.
                            if (topic.getActionStateMsg() == null) {
                                topic.setActionStateMsg(new ActionStateMsg());
                            }
                            // The concern id from the response becomes the content state, which
                            // marks the topic followed and is passed back to cancelFollow later.
                            topic.getActionStateMsg().setContentState(result.getRes().getConcern().getId());
                            // Finds the row by object rather than by the captured position,
                            // because the list may have changed while the request was running; a
                            // topic no longer in the list is not refreshed.
                            int index = getDataList().indexOf(topic);
                            if (index >= 0) {
                                notifyItemChanged(index);
                            }
                        }
                    } else {
                        ToastUtil.showToast(msg);
                    }
                    return false;
                }
            });
        } else {
            // The concern id stored by an earlier successful follow.
            int id = topic.getActionStateMsg().getContentState();
            API_User.ins().cancelFollow("SearchActivity",
                    id, UserManager.ins().getUserId(), topic.getId(),
                    "topic", new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errorCode, String msg, int method, boolean isCache) {
                            view.setEnabled(true);
                            if (errorCode == 10000 && resultValue != null) {
                                // Clearing the state marks the topic unfollowed, so the next bind
                                // shows the unfollow text and the next tap sends a follow request.
                                topic.getActionStateMsg().setContentState(null);
                                int index = getDataList().indexOf(topic);
                                if (index >= 0) {
                                    notifyItemChanged(index);
                                }
                            } else {
                                ToastUtil.showToast(msg);
                            }
                            return false;
                        }
                    });
        }
    }

    public class ViewHolder extends BaseRecyclerViewHolder {
        RoundedImageView rivSubject;
        TextView tvSubjectTitle;
        TextView tvSubjectSubTitle;
        TextView tvFollow;
        View vLine;

        public ViewHolder(View itemView) {
            super(itemView);
            rivSubject = itemView.findViewById(R.id.rivSubject);
            tvSubjectTitle = itemView.findViewById(R.id.tvSubjectTitle);
            tvSubjectSubTitle = itemView.findViewById(R.id.tvSubjectSubTitle);
            tvFollow = itemView.findViewById(R.id.tvFollow);
            vLine = itemView.findViewById(R.id.vLine);
        }
    }
}
