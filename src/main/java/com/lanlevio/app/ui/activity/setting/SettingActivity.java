/*
 * Settings screen. Its rows open the bind-mobile and password screens, clear the cache or log out,
 * and a blacklist is shown below them. The blacklist loads only for a logged-in user, as one page
 * of up to 50 entries. Tapping an entry asks for confirmation, and the entry leaves the list only
 * after the server confirms the removal. Requests carry TAG and are cancelled in onDestroy.
 */
package com.lanlevio.app.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.application.library.net.StringResponseCallback;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.UserFollowResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.personal.BlackAdapter;
import com.lanlevio.app.ui.dialog.TipDialog;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置：绑定手机、修改密码、清除缓存、黑名单（点一行移出）、退出登录
 */
public class SettingActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener {
    private static final String TAG = "SettingActivity";

    /**
     * Backs BlackAdapter directly, so every change to this list must be followed by
     * notifyDataSetChanged.
     */
    private List<UserFollowResult.Res.Data.FollowUser> blackList = new ArrayList<>();
    private BlackAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.rlBindMobile).setOnClickListener(this);
        findViewById(R.id.rlModifyPassword).setOnClickListener(this);
        findViewById(R.id.rlClearCache).setOnClickListener(this);
        findViewById(R.id.tvLogout).setOnClickListener(this);
        // The logout row is shown only to a logged-in user. For anyone else the blacklist also
        // stays empty, because initData returns early.
        findViewById(R.id.tvLogout).setVisibility(UserManager.ins().isLogin() ? View.VISIBLE : View.GONE);

        WrapRecyclerView wrvBlackList = (WrapRecyclerView) findViewById(R.id.wrvBlackList);
        wrvBlackList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BlackAdapter(this, blackList);
        adapter.setOnItemClickListener(this);
        wrvBlackList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        if (!UserManager.ins().isLogin()) {
            return;
        }
        // Only the first page is requested. A blacklist longer than 50 entries therefore shows
        // just its first 50.
        API_User.ins().getBlackList(TAG, 1, 50, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000 && resultValue != null) {
                    UserFollowResult result = new Gson().fromJson(resultValue, UserFollowResult.class);
                    // The list is cleared before the reply is checked. A successful reply without
                    // a list then shows an empty blacklist rather than stale rows.
                    blackList.clear();
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null
                            && result.getRes().getArraylist().getResult() != null) {
                        blackList.addAll(result.getRes().getArraylist().getResult());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Captured as final so the confirm button removes the entry that was tapped, not whatever
        // sits at that position later.
        final UserFollowResult.Res.Data.FollowUser user = blackList.get(position);
        TipDialog dialog = new TipDialog(this);
        dialog.setPromptTitle(getString(R.string.remove_black_prompt));
        dialog.setTextDes(user.getUserMsg().getName());
        // Button 1 confirms and button 2 cancels. TipDialog does not close itself on a tap, so
        // each listener dismisses it.
        dialog.setButton1(getString(R.string.action_ok), new TipDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View button, TipDialog dialog) {
                removeBlackList(user);
                dialog.dismiss();
            }
        });
        dialog.setButton2(getString(R.string.action_cancel), new TipDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View button, TipDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void removeBlackList(final UserFollowResult.Res.Data.FollowUser user) {
        API_User.ins().removeBackList(TAG, user.getUserMsg().getUserId(), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000) {
                    // The entry is removed only on a success reply. On an error the row stays and
                    // the server's message is shown.
                    blackList.remove(user);
                    adapter.notifyDataSetChanged();
                    ToastUtil.showToast(getString(R.string.remove_black_done));
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rlBindMobile: {
                String loginType = UserManager.ins().getLoginType();
                // Maps the stored login type to a platform constant: "qq" gives LOGIN_TYPE_QQ,
                // "wb" gives LOGIN_TYPE_SINA and "wx" gives LOGIN_TYPE_WX. Any other value, null
                // included, falls through to LOGIN_TYPE_MOBILE.
                int platformType = "qq".equals(loginType) ? AppKey.LOGIN_TYPE_QQ : "wb".equals(loginType)
                        ? AppKey.LOGIN_TYPE_SINA : "wx".equals(loginType) ? AppKey.LOGIN_TYPE_WX : AppKey.LOGIN_TYPE_MOBILE;
                BindMobileOrResetPasswordActivity.startBindMobileOrResetPasswordActivity(this, UserManager.ins().getLoginUser(),
                        platformType, AppKey.TYPE_BING_MOBILE, null, UserManager.ins().getAccessToken(), AppKey.CODE_LOGIN_BIND_MOBILE);
                break;
            }
            case R.id.rlModifyPassword:
                // Opens the same screen as binding, but with no user, no login platform and no
                // access token.
                BindMobileOrResetPasswordActivity.startBindMobileOrResetPasswordActivity(this, null, 0, 2, null, null, AppKey.CODE_LOGIN_FINDPWD);
                break;
            case R.id.rlClearCache:
                // The cache is cleared synchronously here, before the toast, and no request is
                // involved.
                UserManager.ins().cleanCache();
                ToastUtil.showToast(getString(R.string.clear_cache_done));
                break;
            case R.id.tvLogout:
                UserManager.ins().logout(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
