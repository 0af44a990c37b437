/*
 * Shows a list of topics as cards, each with an image, a name, a follower count and a follow
 * toggle. On each bind the adapter fills the card from a Topic and wires two clicks: the card
 * opens the topic detail screen, and the toggle sends a follow or unfollow request through the
 * user API. The Topic's action state acts as the shared follow flag: a non-null content state
 * means followed and holds the id that cancelling needs. Request callbacks update the Topic first
 * and then touch the views only if the row still shows that same Topic.
 */
package com.lanlevio.app.ui.adapter.selceted;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.lanlevio.app.ui.activity.selected.TopicDetailActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.List;

/**
 * Binds Topic items into generic holders that are cast to the inner ViewHolder in
 * onBindViewHolder.
 */
public class SelectSubjcetAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Topic> {

    /**
     * Passed as the first argument of every follow and unfollow request made from this adapter.
     */
    static final String TAG = "SelectSubjcetAdapter";
    /**
     * Used to format the follower-count string, open the detail screen and open the login screen.
     */
    private Context mContext;


    public SelectSubjcetAdapter(Context mContext, List<Topic> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerAdapter.BaseRecyclerViewHolder holder = new ViewHolder(LayoutInflater.
                from(parent.getContext()).inflate(R.layout.cell_select_subject_detail, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, Topic data) {
        if (data != null) {
            final ViewHolder holder = (ViewHolder) mHolder;

            // An empty string is still passed instead of skipping the call, so the loader gets
            // this image view on every bind, including for topics without an image.
            if (!TextUtils.isEmpty(data.getImage())) {
                BitmapLoader.ins().loadImage(data.getImage(), holder.rivImage);
            } else {
                BitmapLoader.ins().loadImage("", holder.rivImage);
            }

            // The text is cleared explicitly so a reused row does not keep the previous topic's
            // name.
            if (!TextUtils.isEmpty(data.getTopicName())) {
                holder.tvSubjectName.setText(data.getTopicName());
            } else {
                holder.tvSubjectName.setText("");
            }
            // For a topic with 12 followers, the string resource is formatted with "12".
            holder.tvFollowNumber.setText(mContext.getString(R.string.tvTotalFollowNumber, String.valueOf(data.getConcernCount())));
            // The tag, keyed by the button's own id, records which Topic this row currently shows.
            // The async callbacks below compare it by identity to detect that the row was reused.
            holder.tvFollow.setTag(R.id.tvFollow, data);

            // A topic counts as followed only when both the action state and its content state are
            // non-null. Every other case shows the unfollowed look.
            if (data.getActionStateMsg() != null) {
                if (data.getActionStateMsg().getContentState() != null) {
                    holder.tvFollow.setSelected(true);
                    holder.tvFollow.setText(R.string.hasFollow);
                } else {
                    holder.tvFollow.setSelected(false);
                    holder.tvFollow.setText(R.string.unFollow);
                }
            } else {
                holder.tvFollow.setSelected(false);
                holder.tvFollow.setText(R.string.unFollow);
            }

            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicDetailActivity.start(mContext, data, false);
                }
            });


            holder.tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users who are not logged in are sent to login, and no request is made.
                    if (!UserManager.ins().isLogin()) {
                        ViewGT.gotoLoginActivity(mContext);
                    } else {
                        // The button stays disabled until the response arrives, so repeated taps
                        // cannot start overlapping requests. Both callbacks re-enable it first.
                        holder.tvFollow.setEnabled(false);
                        if (data.getActionStateMsg() != null && data.getActionStateMsg().getContentState() != null) {
                            // The content state holds the id of the existing follow record, and
                            // the cancel request needs that id.
                            int id = (int) data.getActionStateMsg().getContentState();
                            API_User.ins().cancelFollow(TAG, id, UserManager.ins().getUserId(), data.getId(), "topic", new StringResponseCallback() {
                                @Override
                                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                                    holder.tvFollow.setEnabled(true);
                                    // False when the row has since been rebound to another topic.
                                    // Then only the model is updated, and the views are left
                                    // alone.
                                    boolean bound = holder.tvFollow.getTag(R.id.tvFollow) == data;
                                    // Code 10000 with a non-null body is the only result treated
                                    // as success. Any other result shows the server message and
                                    // leaves the state unchanged.
                                    if (errCode == 10000 && resultValue != null) {
                                        if (bound) {
                                            holder.tvFollow.setSelected(false);
                                            holder.tvFollow.setText(R.string.unFollow);
                                        }
                                        // The model count changes even when the row is no longer
                                        // bound, so a later bind shows the right number.
                                        data.setConcernCount(data.getConcernCount() - 1);
                                        if (bound) {
                                            holder.tvFollowNumber.setText(mContext.getString(R.string.tvTotalFollowNumber, String.valueOf(data.getConcernCount())));
                                        }
                                        // Clearing the content state marks the topic as
                                        // unfollowed, so the next tap takes the add-follow path.
                                        data.getActionStateMsg().setContentState(null);
                                    } else {
                                        ToastUtil.showToast(errMsg);
                                    }
                                    return false;
                                }
                            });
                        } else {
                            API_User.ins().addFollow(TAG, UserManager.ins().getUserId(), data.getId(), "topic", new StringResponseCallback() {
                                @Override
                                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                                    holder.tvFollow.setEnabled(true);
                                    boolean bound = holder.tvFollow.getTag(R.id.tvFollow) == data;
                                    if (errCode == 10000 && resultValue != null) {
                                        // The response body is parsed to get the id of the newly
                                        // created follow record.
                                        FollowResult result = new Gson().fromJson(resultValue, FollowResult.class);
                                        if (result != null && result.getRes() != null) {

                                            // Topics that were never followed may have no action
                                            // state, so one is created to hold the new id.
                                            if (data.getActionStateMsg() == null) {
                                                data.setActionStateMsg(new ActionStateMsg());
                                            }
                                            // Storing the returned id is what lets a later tap
                                            // cancel this follow.
                                            data.getActionStateMsg().setContentState(result.getRes().getConcern().getId());

                                            // For example, a count of 12 becomes 13 and is shown
                                            // only if this row still displays the topic.
                                            data.setConcernCount(data.getConcernCount() + 1);
                                            if (bound) {
                                                holder.tvFollow.setSelected(true);
                                                holder.tvFollowNumber.setText(mContext.getString(R.string.tvTotalFollowNumber, String.valueOf(data.getConcernCount())));
                                                holder.tvFollow.setText(R.string.hasFollow);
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
                }
            });
        }
    }

    /**
     * Looks up the card's child views once at creation, so each bind only sets their contents.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        RoundedImageView rivImage;
        TextView tvSubjectName, tvFollowNumber, tvFollow;
        RelativeLayout rlContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            rivImage = (RoundedImageView) itemView.findViewById(R.id.rivImage);
            tvSubjectName = (TextView) itemView.findViewById(R.id.tvSubjectName);
            tvFollowNumber = (TextView) itemView.findViewById(R.id.tvFollowNumber);
            tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);
            rlContainer = (RelativeLayout) itemView.findViewById(R.id.rlContainer);
        }
    }
}
