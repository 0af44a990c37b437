/*
 * Binds rows of a RecyclerView list of FollowUser items, each showing avatar, name, signature,
 * level, a sex-and-age badge and a follow button. onCreateViewHolder inflates cell_user into a
 * ViewHolder that caches the row's views, and onBindViewHolder fills them from the item's user
 * message and wires the clicks. The follow button calls API_User to follow or unfollow, writes the
 * server's friendType back onto the item, rebinds that row and posts an event carrying the
 * adapter's type. Name and avatar clicks share one listener that reads the item back from the view
 * tag and opens that user's homepage.
 */
package com.lanlevio.app.ui.adapter.friend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.UserFollowResult;
import com.lanlevio.app.server.result.UserRelationStatedResult;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.List;

public class UserAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, UserFollowResult.Res.Data.FollowUser> {
    private static final String TAG = "UserAdapter";
    /**
     * Used for string and drawable resources and to start the login and homepage screens.
     */
    private Context mContext;
    /**
     * Passed as the second argument of each event this adapter sends after a follow change.
     */
    private int type;
    private boolean isShow;

    public UserAdapter(Context mContext, List<UserFollowResult.Res.Data.FollowUser> mDataList, int type, boolean isShow) {
        super(mDataList);
        this.mContext = mContext;
        this.type = type;
        this.isShow = isShow;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cell_user, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerViewHolder mHolder, final int position, final UserFollowResult.Res.Data.FollowUser data) {
        // Rows whose item or user message is null are not bound at all, so their views keep
        // whatever an earlier bind set.
        if (data != null && data.getUserMsg() != null) {
            final ViewHolder holder = (ViewHolder) mHolder;
            BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            // Holders are recycled, so the else branch clears the name rather than leaving another
            // user's name in place.
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }

            if (!TextUtils.isEmpty(data.getUserMsg().getIntroduce())) {
                holder.tvDesc.setText(data.getUserMsg().getIntroduce());
            } else {
                // An empty introduction shows a fixed placeholder signature text instead of a
                // blank line.
                holder.tvDesc.setText("个人签名");
            }

            // The level id is turned into a string and formatted into the userLevel resource.
            holder.tvLevel.setText(mContext.getString(R.string.userLevel, String.valueOf(data.getUserMsg().getLevelId())));

            // Sex 1 shows the male icon with the view unselected, and 2 shows the female icon with
            // it selected. Any other value clears the icon and leaves the view unselected.
            if (data.getUserMsg().getSex() == AppKey.SEX_MAN) {
                Drawable manDrawable = mContext.getResources().getDrawable(R.drawable.ic_male);
                // setCompoundDrawables draws with the drawable's own bounds, so without setBounds
                // the icon would have empty bounds and not show.
                manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
                holder.tvInfo.setCompoundDrawables(manDrawable, null, null, null);
                // One unit of padding is scaled by screen density and truncated to int, e.g.
                // density 3.0 gives 3 px and 1.5 gives 1 px.
                holder.tvInfo.setCompoundDrawablePadding(1 * (int) RT.getDensity());
                holder.tvInfo.setSelected(false);
            } else if (data.getUserMsg().getSex() == AppKey.SEX_WOMAN) {
                Drawable manDrawable = mContext.getResources().getDrawable(R.drawable.ic_female);
                manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
                holder.tvInfo.setCompoundDrawables(manDrawable, null, null, null);
                holder.tvInfo.setCompoundDrawablePadding(1 * (int) RT.getDensity());
                holder.tvInfo.setSelected(true);
            } else {
                holder.tvInfo.setCompoundDrawables(null, null, null, null);
                holder.tvInfo.setSelected(false);
            }
            // Age is shown in every sex case, including the one with no icon.
            holder.tvInfo.setText(String.valueOf(data.getUserMsg().getAge()));

            // The divider is hidden only on the last row, e.g. with 5 items only position 4 hides
            // it.
            if (position == getDataList().size() - 1) {
                holder.vLine.setVisibility(View.GONE);
            } else {
                holder.vLine.setVisibility(View.VISIBLE);
            }

            // friendType 1 and 0 both select the button but with different labels; any other
            // value, such as 2, leaves it unselected with the unFollow label.
            if (data.getFriendType() == 1) {
                holder.tvFollow.setSelected(true);
                holder.tvFollow.setText(R.string.followed);
            } else if (data.getFriendType() == 0) {
                holder.tvFollow.setSelected(true);
                holder.tvFollow.setText(R.string.hasFollow);
            } else {
                holder.tvFollow.setSelected(false);
                holder.tvFollow.setText(R.string.unFollow);
            }
            // The button is hidden only when logged in and the row's user id equals the current
            // user's id, so logged-out users see it on every row.
            if (!UserManager.ins().isLogin() || !UserManager.ins().getUserId().equals(data.getUserMsg().getUserId())) {
                holder.tvFollow.setVisibility(View.VISIBLE);
            } else {
                holder.tvFollow.setVisibility(View.GONE);
            }

            // A new listener is set on each bind so it captures this row's item and holder.
            holder.tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-out users are sent to the login screen and no request is made.
                    if (!UserManager.ins().isLogin()) {
                        ViewGT.gotoLoginActivity(mContext);
                    } else {
                        // The button stays disabled until the callback runs, so a second tap
                        // cannot send another request while one is in flight.
                        holder.tvFollow.setEnabled(false);
                        // Any friendType other than 2 takes the cancel path, e.g. a row with
                        // friendType 0 or 1 unfollows and a row with 2 follows.
                        if (2 != data.getFriendType()) {
                            API_User.ins().cancelFollowUser(TAG, UserManager.ins().getUserId(), data.getUserMsg().getUserId(), new StringResponseCallback() {
                                @Override
                                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                                    // Re-enabled before the result is checked, so a failed request
                                    // also frees the button.
                                    holder.tvFollow.setEnabled(true);
                                    // Only error code 10000 with a body is parsed; every other
                                    // code shows the server's errMsg.
                                    if (errCode == 10000 && resultValue != null) {
                                        UserRelationStatedResult result = new Gson().fromJson(resultValue, UserRelationStatedResult.class);
                                        if (result != null && result.getRes() != null) {
                                            // The server's friendType replaces the local one and
                                            // the row is rebound from it, so the label follows the
                                            // server instead of assuming the opposite state. The
                                            // row is looked up by its item at response time.
                                            int friendType = result.getRes().getFriend().getFriendType();
                                            data.setFriendType(friendType);
                                            int index = getDataList().indexOf(data);
                                            if (index >= 0) notifyItemChanged(index);
                                            EventManager.ins().sendEvent(android.R.raw.nodomain, type, 0, data);
                                        }
                                    } else {
                                        ToastUtil.showToast(errMsg);
                                    }
                                    return false;
                                }
                            });
                        } else {
                            API_User.ins().followUser(TAG, UserManager.ins().getUserId(), data.getUserMsg().getUserId(), new StringResponseCallback() {
                                @Override
                                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                                    holder.tvFollow.setEnabled(true);
                                    if (errCode == 10000 && resultValue != null) {
                                        UserRelationStatedResult result = new Gson().fromJson(resultValue, UserRelationStatedResult.class);
                                        if (result != null && result.getRes() != null) {
                                            int friendType = result.getRes().getFriend().getFriendType();
                                            data.setFriendType(friendType);
                                            int index = getDataList().indexOf(data);
                                            if (index >= 0) notifyItemChanged(index);
                                            // A successful follow posts ON_USER_FOLLOW with the
                                            // adapter's type and the updated item.
                                            EventManager.ins().sendEvent(EventTag.ON_USER_FOLLOW, type, 0, data);
                                        }
                                    } else if (140100 == errCode) {
                                        if (data.getUserMsg().getSex() == AppKey.SEX_MAN) {
                                            ToastUtil.showToast("由于对方的设置，你不能关注他");
                                        } else {
                                            ToastUtil.showToast("由于对方的设置，你不能关注她");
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

            // The item is stored as the tag so the shared listener can recover which row was
            // tapped.
            holder.tvUserName.setTag(data);
            holder.rivAvatar.setTag(data);
            holder.tvUserName.setOnClickListener(onClickListener);
            holder.rivAvatar.setOnClickListener(onClickListener);

        }
    }

    /**
     * One listener instance serves the name and avatar of every row; it depends on the tags set
     * during binding.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserFollowResult.Res.Data.FollowUser user = (UserFollowResult.Res.Data.FollowUser) view.getTag();
            SomeoneHomepageActivity.start(mContext, user.getUserMsg(), false);
        }
    };


    /**
     * Holds the row's views, looked up once when the cell is inflated so binds do not search the
     * layout again.
     */
    public class ViewHolder extends BaseRecyclerViewHolder {
        RoundedImageView rivAvatar;
        TextView tvUserName;
        TextView tvLevel;
        ImageView ivVip;
        TextView tvInfo;
        TextView tvDesc;
        TextView tvFollow;
        View vLine;

        public ViewHolder(View itemView) {
            super(itemView);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvLevel = (TextView) itemView.findViewById(R.id.tvLevel);
            ivVip = (ImageView) itemView.findViewById(R.id.ivVip);
            tvInfo = (TextView) itemView.findViewById(R.id.tvInfo);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);
            vLine = itemView.findViewById(R.id.vLine);
        }

    }

}
