/*
 * Binds Friend records into rows for inviting people to answer one question, given as problemId
 * when the adapter is built. The type also fixed at construction decides where profile fields are
 * read from: 1 reads them straight off the Friend, 2 reads them from its nested user message. Taps
 * on the name or avatar open that person's homepage. A tap on the invite button sends an invite
 * request; on the parsed result it stores the returned action id on the Friend and rebinds that
 * row so the button switches to its invited state.
 */
package com.lanlevio.app.ui.adapter.selceted;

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
import com.lanlevio.app.server.entry.Friend;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.result.ActionResult;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;

import java.util.List;

/**
 * 邀请回答
 */
public class InviteToAnswerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Friend> {

    /**
     * Passed as the first argument of every invite request made from this adapter.
     */
    static final String TAG = "InviteToAnswerAdapter";
    private Context mContext;
    /**
     * Sent unchanged with every invite, so every row in one adapter invites people to the same
     * question.
     */
    private String problemId;
    /**
     * 1 means profile data sits on the Friend itself, 2 means it sits in getUserMsg(); any other
     * value leaves the profile views unbound and makes the name and avatar taps do nothing.
     */
    private int type;

    public InviteToAnswerAdapter(Context mContext, List<Friend> mDataList, String problemId, int type) {
        super(mDataList);
        this.mContext = mContext;
        this.problemId = problemId;//问题id
        this.type = type;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_invite_to_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, final Friend data) {
        // A null item is skipped entirely, so its holder keeps whatever a previous bind put there.
        if (data != null) {
            final ViewHolder holder = (ViewHolder) mHolder;
            // Type 2 reads every field through getUserMsg(), so each Friend here must carry a user
            // message.
            if (2 == type) {
                if (!TextUtils.isEmpty(data.getUserMsg().getImage())) {
                    BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
                } else {
                    // An empty path is still loaded, so the avatar view gets a load request even
                    // when the user has no picture.
                    BitmapLoader.ins().loadImage("", holder.rivAvatar);
                }
                if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                    holder.tvUserName.setText(data.getUserMsg().getName());
                } else {
                    // Text is set on every bind, even to empty, because holders are reused and
                    // would otherwise show the previous row's name.
                    holder.tvUserName.setText("");
                }
                if (!TextUtils.isEmpty(data.getUserMsg().getIntroduce())) {
                    holder.tvDesc.setText(data.getUserMsg().getIntroduce());
                } else {
                    // Placeholder shown when the user has no introduction of their own.
                    holder.tvDesc.setText("个人签名");
                }
                // The level number is turned into a string and placed into the userLevel format
                // resource.
                holder.tvLevel.setText(mContext.getString(R.string.userLevel, String.valueOf(data.getUserMsg().getLevelId())));
                if (data.getUserMsg().getSex() == AppKey.SEX_MAN) {
                    Drawable manDrawable = mContext.getResources().getDrawable(R.drawable.ic_male);
                    // setCompoundDrawables draws nothing without bounds, so the icon is sized to
                    // its minimum width and height first.
                    manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
                    holder.tvInfo.setCompoundDrawables(manDrawable, null, null, null);
                    // One density-scaled pixel of padding; for example a density of 3.0 gives 3 px
                    // between icon and age.
                    holder.tvInfo.setCompoundDrawablePadding((int) (1 * RT.getDensity()));
                    // The selected flag is false for male and true for female, so the view's
                    // selected state tells the two apart alongside the icon.
                    holder.tvInfo.setSelected(false);
                } else if (data.getUserMsg().getSex() == AppKey.SEX_WOMAN) {
                    Drawable manDrawable = mContext.getResources().getDrawable(R.drawable.ic_female);
                    manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
                    holder.tvInfo.setCompoundDrawables(manDrawable, null, null, null);
                    holder.tvInfo.setCompoundDrawablePadding((int) (1 * RT.getDensity()));
                    holder.tvInfo.setSelected(true);
                } else {
                    // Any sex value other than the two known ones removes the icon and clears the
                    // selected flag.
                    holder.tvInfo.setCompoundDrawables(null, null, null, null);
                    holder.tvInfo.setSelected(false);
                }
                holder.tvInfo.setText(String.valueOf(data.getUserMsg().getAge()));
            } else if (1 == type) {
                if (!TextUtils.isEmpty(data.getImage())) {
                    BitmapLoader.ins().loadImage(data.getImage(), holder.rivAvatar);
                } else {
                    BitmapLoader.ins().loadImage("", holder.rivAvatar);
                }
                if (!TextUtils.isEmpty(data.getName())) {
                    holder.tvUserName.setText(data.getName());
                } else {
                    holder.tvUserName.setText("");
                }
                if (!TextUtils.isEmpty(data.getIntroduce())) {
                    holder.tvDesc.setText(data.getIntroduce());
                } else {
                    holder.tvDesc.setText("个人签名");
                }
                holder.tvLevel.setText(mContext.getString(R.string.userLevel, String.valueOf(data.getLevelId())));
                if (data.getSex() == AppKey.SEX_MAN) {
                    Drawable manDrawable = mContext.getResources().getDrawable(R.drawable.ic_male);
                    manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
                    holder.tvInfo.setCompoundDrawables(manDrawable, null, null, null);
                    holder.tvInfo.setCompoundDrawablePadding((int) (1 * RT.getDensity()));
                    holder.tvInfo.setSelected(false);
                } else if (data.getSex() == AppKey.SEX_WOMAN) {
                    Drawable manDrawable = mContext.getResources().getDrawable(R.drawable.ic_female);
                    manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
                    holder.tvInfo.setCompoundDrawables(manDrawable, null, null, null);
                    holder.tvInfo.setCompoundDrawablePadding((int) (1 * RT.getDensity()));
                    holder.tvInfo.setSelected(true);
                } else {
                    holder.tvInfo.setCompoundDrawables(null, null, null, null);
                    holder.tvInfo.setSelected(false);
                }
                holder.tvInfo.setText(String.valueOf(data.getAge()));
            }
            // Tapping the name and tapping the avatar lead to the same homepage.
            holder.tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (2 == type) {
                        SomeoneHomepageActivity.start(mContext, data.getUserMsg(), false);
                    } else if (1 == type) {
                        // Type 1 has no full User object, so a minimal one is built with both id
                        // fields set to the Friend's id plus its image and name.
                        User user = new User();
                        user.setId(data.getId());
                        user.setUserId(data.getId());
                        user.setImage(data.getImage());
                        user.setName(data.getName());
                        SomeoneHomepageActivity.start(mContext, user, false);
                    }

                }
            });
            holder.rivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (2 == type) {
                        SomeoneHomepageActivity.start(mContext, data.getUserMsg(), false);
                    } else if (1 == type) {
                        User user = new User();
                        user.setId(data.getId());
                        user.setUserId(data.getId());
                        user.setImage(data.getImage());
                        user.setName(data.getName());
                        SomeoneHomepageActivity.start(mContext, user, false);
                    }

                }
            });
            // A row counts as invited whenever invitationStart is set; the invite callback below
            // fills it in.
            if (data.getInvitationStart() != null) {
                holder.tvInviteToAnswer.setSelected(true);
                holder.tvInviteToAnswer.setText(mContext.getString(R.string.hasInvited));
            } else {
                holder.tvInviteToAnswer.setSelected(false);
                holder.tvInviteToAnswer.setText(mContext.getString(R.string.unInvited));
            }
            // The divider is hidden only under the last row; with 5 items, position 4 hides it and
            // positions 0 to 3 show it.
            if (position == getDataList().size() - 1) {
                holder.vLine.setVisibility(View.GONE);
            } else {
                holder.vLine.setVisibility(View.VISIBLE);
            }
            holder.tvInviteToAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled while the request is pending so repeated taps can't
                    // send duplicate invites; the callback turns it back on whatever the result.
                    holder.tvInviteToAnswer.setEnabled(false);
                    // Stays empty if type is neither 1 nor 2.
                    String userId = "";
                    if (1 == type) {
                        userId = data.getId();
                    } else if (2 == type) {
                        userId = data.getUserMsg().getUserId();
                    }
                    API_User.ins().inviteToAnswer(TAG, userId, problemId, new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            holder.tvInviteToAnswer.setEnabled(true);
                            // Only when errCode is 10000 is the body parsed and the row updated;
                            // other codes apart from 140100 only re-enable the button.
                            if (errCode == 10000) {
                                ActionResult result = new Gson().fromJson(resultValue, ActionResult.class);
                                if (result != null && result.getRes() != null) {
                                    // Storing the action id flips this Friend to invited for every
                                    // later bind.
                                    data.setInvitationStart(result.getRes().getAction().getId());
                                    // The row is found again by identity rather than by the
                                    // captured position, because the list may have changed while
                                    // the request was in flight; if the item is gone, nothing is
                                    // refreshed.
                                    int index = getDataList().indexOf(data);
                                    if (index >= 0) {
                                        notifyItemChanged(index);
                                    }
                                }
                            } else if (140100 == errCode) {
                                //由于对方的设置，你不能邀请他回答问题
                                int sex = 1 == type ? data.getSex() : data.getUserMsg().getSex();
                                // The sex is read from the same source the row was bound from; any
                                // value other than SEX_MAN gets the female wording.
                                if (AppKey.SEX_MAN == sex) {
                                    ToastUtil.showToast("由于对方的设置，你不能邀请他回答问题");
                                } else {
                                    ToastUtil.showToast("由于对方的设置，你不能邀请她回答问题");
                                }
                            }
                            return false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Looks up the row's views once when the row is inflated; the holder is then reused for other
     * items.
     */
    public class ViewHolder extends BaseRecyclerViewHolder {
        RoundedImageView rivAvatar;
        TextView tvUserName;
        TextView tvLevel;
        ImageView ivVip;
        TextView tvInfo;
        TextView tvDesc;
        TextView tvInviteToAnswer;
        View vLine;

        public ViewHolder(View itemView) {
            super(itemView);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvLevel = (TextView) itemView.findViewById(R.id.tvLevel);
            ivVip = (ImageView) itemView.findViewById(R.id.ivVip);
            tvInfo = (TextView) itemView.findViewById(R.id.tvInfo);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvInviteToAnswer = (TextView) itemView.findViewById(R.id.tvInviteToAnswer);
            vLine = itemView.findViewById(R.id.vLine);
        }
    }

}
