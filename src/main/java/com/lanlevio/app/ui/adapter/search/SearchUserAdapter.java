/*
 * Binds search-result users into rows with avatar, highlighted name and signature, level, a sex
 * icon with age, follow and like counts, and a follow toggle. onCreateViewHolder inflates the row,
 * ViewHolder caches its views, and onBindViewHolder fills them from a User and wires the follow
 * button to followOrCancelFollow. A non-null user state on the User's ActionStateMsg marks a
 * followed user and holds the id cancelFollow needs. Each network callback edits the User in
 * place, then notifyUserChanged rebinds the row where that user currently sits.
 */
package com.lanlevio.app.ui.adapter.search;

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
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.FollowResult;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.TextUtil;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.List;

/**
 * 搜索用户列表Adapter
 *
 */
public class SearchUserAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, User> {

    /**
     * Starts empty rather than null, so the highlight calls get an empty keyword until setKeyWord
     * is first called.
     */
    private String keyWord = "";
    private Context mContext;

    public SearchUserAdapter(Context mContext, List<User> mDataList) {
        super(mDataList);
        // The context is kept for string formatting, drawable lookup and opening the login screen
        // from the click listener.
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
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerAdapter.BaseRecyclerViewHolder mHolder, final int position, final User data) {
        // A null item returns before any view is touched, so the recycled row keeps whatever it
        // was last bound to.
        if (data == null) return;
        final ViewHolder holder = (ViewHolder) mHolder;
        // 设置头像
        if (!TextUtils.isEmpty(data.getImage())) {
            BitmapLoader.ins().loadImage(data.getImage(), holder.rivAvatar);
        } else {
            // An empty URL is still passed to the loader, so the recycled avatar view gets a load
            // call for this row in both branches.
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
        }

        // 设置昵称
        if (!TextUtils.isEmpty(data.getName())) {
            TextUtil.setTextHighLight(holder.tvUserName, getKeyWord(), data.getName());
        } else {
            holder.tvUserName.setText("");
        }

        // 设置签名
        if (!TextUtils.isEmpty(data.getIntroduce())) {
            TextUtil.setTextHighLight(holder.tvUserDesc, getKeyWord(), data.getIntroduce());
        } else {
            // An empty signature shows fixed placeholder text rather than a blank line.
            holder.tvUserDesc.setText("个人签名");
        }

        // 设置等级
        holder.tvLevel.setText(mContext.getString(R.string.userLevel, String.valueOf(data.getLevelId())));

        // 设置性别跟年龄
        if (data.getSex() == AppKey.SEX_MAN) { // 男
            // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to
            // its minimum size first; without them the icon would have empty bounds and not
            // appear.
            Drawable manDrawable = mContext.getResources().getDrawable(R.drawable.ic_male);
            manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
            holder.tvInfo.setCompoundDrawables(manDrawable, null, null, null);
            // The cast happens before the multiply, so the padding is the screen density truncated
            // to whole pixels: a density of 2.75 gives 2, and a density below 1 gives 0.
            holder.tvInfo.setCompoundDrawablePadding((int) RT.getDensity() * 1);
            // Selected is false for male and true for female, so the row's styling can tell the
            // two apart; any other sex value removes the icon and clears the selection.
            holder.tvInfo.setSelected(false);
        } else if (data.getSex() == AppKey.SEX_WOMAN) { // 女
            Drawable manDrawable = mContext.getResources().getDrawable(R.drawable.ic_female);
            manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
            holder.tvInfo.setCompoundDrawables(manDrawable, null, null, null);
            holder.tvInfo.setCompoundDrawablePadding((int) RT.getDensity() * 1);
            holder.tvInfo.setSelected(true);
        } else {
            holder.tvInfo.setCompoundDrawables(null, null, null, null);
            holder.tvInfo.setSelected(false);
        }
        // The age text is set in every case, with or without a sex icon.
        holder.tvInfo.setText(String.valueOf(data.getAge()));

        // 设置关注个数
        holder.tvSearchFollowNumber.setText(mContext.getString(R.string.searchFollowNumber, String.valueOf(data.getConcernUserCount())));
        // 设置获赞个数
        holder.tvSearchPriseNumber.setText(mContext.getString(R.string.searchPriseNumber, String.valueOf(data.getAgreeCount())));

        // 设置自己不能关注自己
        if (UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(data.getId())) {
            // The signed-in user's own row hides the button so nobody can follow themselves; while
            // logged out, every row shows it.
            holder.tvFollow.setVisibility(View.GONE);
        } else {
            holder.tvFollow.setVisibility(View.VISIBLE);
        }

        // A non-null user state means followed; the label and selected flag are set from it on
        // every bind so a recycled row never keeps the old state.
        if (data.getActionStateMsg() != null && data.getActionStateMsg().getUserState() != null) {
            holder.tvFollow.setSelected(true);
            holder.tvFollow.setText(R.string.hasFollow);
        } else {
            holder.tvFollow.setSelected(false);
            holder.tvFollow.setText(R.string.unFollow);
        }

        // 设置关注监听
        holder.tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked when the button is tapped, not at bind time, so logging in
                // later works without a rebind.
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(mContext);
                } else {
                    followOrCancelFollow(holder.tvFollow, position, data);
                }
            }
        });

        // 分割线
        if (position != getDataList().size() - 1) {
            // The divider is hidden only on the last row: with three users, positions 0 and 1 show
            // it and position 2 hides it.
            holder.vLine.setVisibility(View.VISIBLE);
        } else {
            holder.vLine.setVisibility(View.GONE);
        }
    }

    /**
     * 关注/取消关注用户
     */
    private void followOrCancelFollow(final View view, final int position, final User data) {
        // The button stays disabled until the callback runs, so repeated taps cannot start a
        // second request; each callback re-enables it first, whatever the outcome.
        view.setEnabled(false);
        if (data.getActionStateMsg() != null && data.getActionStateMsg().getUserState() != null) { // 已经关注
            // The stored user state is the follow record id returned by addFollow, and
            // cancelFollow is given it to remove that record.
            int id = data.getActionStateMsg().getUserState();
            API_User.ins().cancelFollow("SearchActivity", id, UserManager.ins().getUserId(), data.getId(), "user", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    view.setEnabled(true);
                    // Only errCode 10000 with a non-null body changes local state; any other
                    // result leaves the user untouched and shows the server's message.
                    if (errCode == 10000 && resultValue != null) {
                        data.getActionStateMsg().setUserState(null);
                        notifyUserChanged(data);
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        } else { // 未关注
            API_User.ins().addFollow("SearchActivity", UserManager.ins().getUserId(), data.getId(), "user", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    view.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        // The new follow id is read from the response's res.concern and stored as
                        // the user state, creating the ActionStateMsg first for a user that
                        // arrived without one.
                        FollowResult result = new Gson().fromJson(resultValue, FollowResult.class);
                        if (result != null && result.getRes() != null) {
                            if (data.getActionStateMsg() == null) {
                                data.setActionStateMsg(new ActionStateMsg());
                            }
                            data.getActionStateMsg().setUserState(result.getRes().getConcern().getId());
                            notifyUserChanged(data);
                        }
                    } else if (140100 == errCode) { // 对方设置了不允许关注
                        // For this code the toast is picked by sex instead of using the server
                        // message: a male user gets the 他 wording, and every other sex value gets
                        // the 她 wording.
                        if (data.getSex() == AppKey.SEX_MAN) {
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

    /**
     * Looks the user up with indexOf at callback time instead of reusing the bound position, since
     * the list can change while a request runs; -1 skips the rebind.
     */
    private void notifyUserChanged(User user) {
        int index = getDataList().indexOf(user);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Looks up each child view once when the row is inflated, so binding needs no findViewById
     * calls.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        RoundedImageView rivAvatar; // 头像
        TextView tvUserName; // 昵称
        TextView tvLevel; // 等级
        ImageView ivVip; // 认证
        TextView tvInfo; // 性别跟年龄
        TextView tvUserDesc; // 签名
        TextView tvFollow; // 关注
        View vLine; // 分割线
        TextView tvSearchFollowNumber; // 关注个数
        TextView tvSearchPriseNumber; // 获赞个数

        public ViewHolder(View itemView) {
            super(itemView);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvLevel = (TextView) itemView.findViewById(R.id.tvLevel);
            ivVip = (ImageView) itemView.findViewById(R.id.ivVip);
            tvInfo = (TextView) itemView.findViewById(R.id.tvInfo);
            tvUserDesc = (TextView) itemView.findViewById(R.id.tvUserDesc);
            tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);
            vLine = itemView.findViewById(R.id.vLine);
            tvSearchFollowNumber = (TextView) itemView.findViewById(R.id.tvSearchFollowNumber);
            tvSearchPriseNumber = (TextView) itemView.findViewById(R.id.tvSearchPriseNumber);
        }
    }
}
