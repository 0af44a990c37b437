/*
 * Shows a list of users as cell_user rows with avatar, name, introduction, level, a sex icon with
 * age, and a follow button, and opens a user's homepage when the avatar or name is tapped.
 * onBindViewHolder fills a cached ViewHolder and wires the follow button to API_User. A logged-out
 * user is sent to login; otherwise the button is disabled while a follow or cancel-follow request
 * runs. On success the response JSON is parsed with Gson, and the new friend type is written back
 * into the adapter's list before notifyItemChanged rebinds that row.
 */
package com.lanlevio.app.ui.adapter.personal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.UserFollowResult;
import com.lanlevio.app.server.result.UserRelationStatedResult;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.List;

public class BlackAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, UserFollowResult.Res.Data.FollowUser> {
    /**
     * TAG is passed as the first argument of each API_User request made from this adapter.
     */
    private static final String TAG = "BlackAdapter";

    private Context mContext;

    public BlackAdapter(Context mContext, List<UserFollowResult.Res.Data.FollowUser> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row while it still uses the parent's
        // layout parameters.
        BaseRecyclerViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_user, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, final int position, final UserFollowResult.Res.Data.FollowUser data) {
        // A row is only bound when both the item and its user message exist, since every field
        // below reads from getUserMsg().
        if (data != null && data.getUserMsg() != null) {
            final ViewHolder holder = (ViewHolder) mHolder;
            // BitmapLoader loads the user's image into the round avatar view.
            BitmapLoader.ins().loadImage(data.getUserMsg().getImage(),holder.rivAvatar);
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }
            if (!TextUtils.isEmpty(data.getUserMsg().getIntroduce())) {
                holder.tvDesc.setText(data.getUserMsg().getIntroduce());
            } else {
                // An empty introduction shows fixed placeholder text instead of leaving the line
                // blank.
                holder.tvDesc.setText("个人签名");
            }
            // The numeric level id is converted to text and formatted into the userLevel string
            // resource.
            holder.tvLevel.setText(mContext.getString(R.string.userLevel,
                    String.valueOf(data.getUserMsg().getLevelId())));
            //男
            if (data.getUserMsg().getSex() == AppKey.SEX_MAN) {
                Drawable manDrawable = mContext.getResources().getDrawable(R.drawable.ic_male);
                manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
                holder.tvInfo.setCompoundDrawables(manDrawable, null, null, null);
                // The padding is the density truncated to an int, so a density of 2.75 gives 2
                // pixels and 1.5 gives 1.
                holder.tvInfo.setCompoundDrawablePadding((int) RT.getDensity() * 1);
                // tvInfo is left unselected for male and set selected for female below, so its
                // selected state follows the sex.
                holder.tvInfo.setSelected(false);
            }
            //女
            else if (data.getUserMsg().getSex() == AppKey.SEX_WOMAN) {
                Drawable manDrawable = mContext.getResources().getDrawable(R.drawable.ic_female);
                manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
                holder.tvInfo.setCompoundDrawables(manDrawable, null, null, null);
                holder.tvInfo.setCompoundDrawablePadding((int) RT.getDensity() * 1);
                holder.tvInfo.setSelected(true);
            } else {
                // Any other sex value clears the icon, so a recycled row does not keep the
                // previous user's icon.
                holder.tvInfo.setCompoundDrawables(null, null, null, null);
                holder.tvInfo.setSelected(false);
            }
            // The age is shown as plain text for every sex value, including the no-icon case.
            holder.tvInfo.setText(String.valueOf(data.getUserMsg().getAge()));

            // The divider is hidden only under the last item; the else branch restores it on
            // holders recycled from a former last row.
            if (position == getDataList().size() - 1) {
                holder.vLine.setVisibility(View.GONE);
            } else {
                holder.vLine.setVisibility(View.VISIBLE);
            }

            // friendType 1 and 0 both show the button selected, with followed and hasFollow text
            // respectively; any other value shows it unselected with unFollow text.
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

            // The button is set to GONE on every bind, whatever friendType was shown above.
            holder.tvFollow.setVisibility(View.GONE);
            holder.tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a login no request is made, and the user is sent to the login screen
                    // instead.
                    if (!UserManager.ins().isLogin()) {
                        ViewGT.gotoLoginActivity(mContext);
                    } else {
                        // Disabling the button blocks repeat taps until the callback enables it
                        // again, whether the request succeeds or fails.
                        holder.tvFollow.setEnabled(false);
                        // Any friendType other than 2 is treated as an existing relation and
                        // cancelled; only 2 starts a new follow request.
                        if (2 != data.getFriendType()) {
                            API_User.ins().cancelFollowUser(TAG, UserManager.ins().getUserId(), data.getUserMsg().getUserId(), new StringResponseCallback() {
                                @Override
                                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                                    holder.tvFollow.setEnabled(true);
                                    // Only errCode 10000 with a non-null body counts as success;
                                    // any other result shows the server's errMsg as a toast.
                                    if (errCode == 10000 && resultValue != null) {
                                        UserRelationStatedResult result = new Gson().fromJson(resultValue, UserRelationStatedResult.class);
                                        if (result != null && result.getRes() != null){
                                            // The new friend type comes from the server response
                                            // rather than being toggled locally. It is stored in
                                            // the list item at the position captured at bind time,
                                            // so notifyItemChanged rebinds the row with the
                                            // matching button state.
                                            int friendType = result.getRes().getFriend().getFriendType();
                                            getDataList().get(position).setFriendType(friendType);
                                            notifyItemChanged(position);
                                        }
                                    } else {
                                        ToastUtil.showToast(errMsg);
                                    }
                                    return false;
                                }
                            });
                        } else
                        {
                            API_User.ins().followUser(TAG, UserManager.ins().getUserId(), data.getUserMsg().getUserId(), new StringResponseCallback() {
                                @Override
                                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                                    holder.tvFollow.setEnabled(true);
                                    // The success check matches the cancel branch: errCode 10000
                                    // and a non-null body.
                                    if (errCode == 10000 && resultValue != null) {
                                        UserRelationStatedResult result = new Gson().fromJson(resultValue, UserRelationStatedResult.class);
                                        if (result != null && result.getRes() != null){
                                            int friendType = result.getRes().getFriend().getFriendType();
                                            getDataList().get(position).setFriendType(friendType);
                                            notifyItemChanged(position);
                                        }
                                    }else if (140100 == errCode)
                                    {
                                        // For errCode 140100 the toast is a refusal message chosen
                                        // by the other user's sex instead of errMsg; any sex other
                                        // than male gets the female wording.
                                        if (data.getUserMsg().getSex() == AppKey.SEX_MAN) {
                                            ToastUtil.showToast("由于对方的设置，你不能关注他");
                                        }else {
                                            ToastUtil.showToast("由于对方的设置，你不能关注她");
                                        }
                                    }
                                    else {
                                        ToastUtil.showToast(errMsg);
                                    }
                                    return false;
                                }
                            });
                        }
                    }
                }
            });
            // The item is stored as the tag so that the shared onClickListener can tell which user
            // was tapped.
            holder.tvUserName.setTag(data);
            holder.rivAvatar.setTag(data);
            holder.tvUserName.setOnClickListener(onClickListener);
            holder.rivAvatar.setOnClickListener(onClickListener);
        }
    }
    /**
     * One listener instance serves every avatar and name view. It reads the user from the tag set
     * during binding and opens SomeoneHomepageActivity with that user's message, passing false as
     * the last argument.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserFollowResult.Res.Data.FollowUser user = (UserFollowResult.Res.Data.FollowUser) v.getTag();
            SomeoneHomepageActivity.start(mContext, user.getUserMsg(), false);
        }
    };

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
            // All views, including ivVip, are looked up once when the row is inflated, and binding
            // reuses them.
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
