/*
 * Collects phone and password and either logs in directly or, in register mode, verifies an SMS
 * code and hands phone, password and code to PerfectPersonInfomationActivity. Third-party login
 * first fetches the platform profile through UMShareAPI and then calls loginByThird. Both login
 * calls end in LoginResponse, which stores the user, token and login type, records statistics,
 * logs into chat, sets the push alias, sends ACCOUNT_LOGIN and finishes with RESULT_OK. Child
 * screens opened with request codes also close this screen when they return RESULT_OK.
 */
package com.lanlevio.app.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.StringUtil;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.callback.LoginCallBack;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.SignRequestParams;
import com.lanlevio.app.server.result.GetValidationCodeResult;
import com.lanlevio.app.server.result.LoginResult;
import com.lanlevio.app.ui.activity.setting.BindMobileOrResetPasswordActivity;
import com.lanlevio.app.ui.activity.setting.PerfectPersonInfomationActivity;
import com.lanlevio.app.util.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

/**
 * 登录：手机号密码登录、注册、忘记密码、第三方登录
 */
public class LoginActivity extends BaseActivity {
    /**
     * Passed as the tag of every API_User and API_Statistics call in this screen; onDestroy
     * cancels requests by this tag.
     */
    private static final String TAG = "LoginActivity";

    private EditText input_phone_num;
    private EditText input_sms_mark;
    private EditText et_input_password;
    private TextView tvTitle;
    private TextView tvRegister;
    private Button btConfrim;
    /**
     * 注册模式：手机号、验证码、密码，下一步完善资料
     */
    private boolean isRegister;
    /**
     * Name and avatar from the last third-party profile fetch; only onNoPhone reads it, to pass it
     * to the bind-mobile screen.
     */
    private User thirdUser;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        input_phone_num = (EditText) findViewById(R.id.et_input_phone_num);
        input_sms_mark = (EditText) findViewById(R.id.register_input_sms_mark);
        et_input_password = (EditText) findViewById(R.id.et_input_password);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        btConfrim = (Button) findViewById(R.id.btConfrim);
        for (int id : new int[]{R.id.iv_back, R.id.register_get_sms_mark_tx, R.id.btConfrim, R.id.tvRegister,
                R.id.tvForgetPassword, R.id.tvQQ, R.id.tvSina, R.id.tvWeixin}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        String phone = input_phone_num.getText().toString();
        String password = et_input_password.getText().toString();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btConfrim:
                // Register mode must also pass the phone and password rules before the SMS code is
                // checked.
                if (!checkLogin(phone, password)) {
                    break;
                }
                if (!isRegister) {
                    phoneLogin(phone, password);
                } else if (TextUtils.isEmpty(input_sms_mark.getText().toString())) {
                    ToastUtil.showToast(RT.getString(R.string.hint_sms_code));
                } else {
                    checkAuth(phone, input_sms_mark.getText().toString(), password);
                }
                break;
            case R.id.tvRegister:
                // Toggling only swaps the title, the button texts, the password hint and the
                // visibility of the SMS row; the typed phone and password are kept, and isRegister
                // decides what the confirm button does next.
                isRegister = !isRegister;
                tvTitle.setText(isRegister ? R.string.register : R.string.login);
                tvRegister.setText(isRegister ? R.string.gotoLogin : R.string.register);
                btConfrim.setText(isRegister ? R.string.nextToDo : R.string.login);
                et_input_password.setHint(isRegister ? R.string.hint_password : R.string.hint_login_password);
                findViewById(R.id.llSmsContainer).setVisibility(isRegister ? View.VISIBLE : View.GONE);
                break;
            case R.id.register_get_sms_mark_tx:
                // Unlike checkLogin, asking for a code needs only a valid phone, not a password.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(RT.getString(R.string.input_phone_num));
                } else if (!phone.matches(StringUtil.ZHENGZE_PHONE)) {
                    ToastUtil.showToast(RT.getString(R.string.error_mobile_error));
                } else {
                    getVerifyApi(phone);
                }
                break;
            case R.id.tvForgetPassword:
                // Opens the reset-password screen with request code CODE_LOGIN_FINDPWD; a
                // RESULT_OK from it closes this screen in onActivityResult.
                BindMobileOrResetPasswordActivity.startBindMobileOrResetPasswordActivity(this, null, 0, 2, null, null, AppKey.CODE_LOGIN_FINDPWD);
                break;
            case R.id.tvQQ:
                // Each platform button passes its AppKey login type, which loginCallBack later
                // turns into the type string that LoginResponse saves.
                thirdLogin(SHARE_MEDIA.QQ, AppKey.LOGIN_TYPE_QQ);
                break;
            case R.id.tvSina:
                thirdLogin(SHARE_MEDIA.SINA, AppKey.LOGIN_TYPE_SINA);
                break;
            case R.id.tvWeixin:
                thirdLogin(SHARE_MEDIA.WEIXIN, AppKey.LOGIN_TYPE_WX);
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order: empty phone, phone pattern, then an empty password or one that fails the
     * pattern. Only the first failure gets a toast, and the method returns true only when all
     * checks pass. The password pattern also applies in login mode.
     */
    public boolean checkLogin(String phone, String password) {
        boolean res = false;
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(RT.getString(R.string.error_mobile_empty));
        } else if (!phone.matches(StringUtil.ZHENGZE_PHONE)) {
            ToastUtil.showToast(RT.getString(R.string.error_mobile_error));
        } else if (TextUtils.isEmpty(password) || !password.matches(StringUtil.ZHENGZE_PASSWORD)) {
            ToastUtil.showToast(RT.getString(R.string.error_password));
        } else {
            res = true;
        }
        return res;
    }

    /*****************************************注册*******************************************/

    private void getVerifyApi(String phone) {
        showLoadingDialog();
        API_User.ins().getPhoneVerificationCode(TAG, AppKey.VERTIFY_REGISTER, phone, new StringResponseCallback() {

            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
                hideLoadingDialog();
                // Only errCode 10000 with a body is parsed; any other response shows the server
                // message.
                if (errCode == 10000 && !TextUtils.isEmpty(resultValue)) {
                    GetValidationCodeResult result = new Gson().fromJson(resultValue, GetValidationCodeResult.class);
                    if (result != null && result.getRes() != null && result.getRes().getHashmap() != null
                            && !TextUtils.isEmpty(result.getRes().getHashmap().getPhoneauth())) {
                        // When the response carries the code itself, it is written into the code
                        // field, so the user can confirm without typing it.
                        input_sms_mark.setText(result.getRes().getHashmap().getPhoneauth());
                    }
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    private void checkAuth(final String phone, final String authNum, final String password) {
        showLoadingDialog();
        API_User.ins().checkPhoneAuthCommon(TAG, AppKey.VERTIFY_REGISTER, phone, authNum, new StringResponseCallback() {

            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
                hideLoadingDialog();
                if (errCode == 10000) {
                    // Passing the check only opens the profile screen, with the verified phone,
                    // the password as typed and the code, under request code CODE_LOGIN_REGISTER;
                    // a RESULT_OK from that screen closes this one.
                    PerfectPersonInfomationActivity.startByMobile(LoginActivity.this, phone, password, authNum,
                            AppKey.TYPE_MOBILE_REGIST, AppKey.CODE_LOGIN_REGISTER);
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    /*****************************************登录*******************************************/

    private void phoneLogin(final String phone, String password) {
        showLoadingDialog();
        // The password goes through SignRequestParams.MDString before sending, unlike the plain
        // password given to the profile screen; "phone" and the number become the login type and
        // the statistics info.
        API_User.ins().loginByMobile(TAG, phone, SignRequestParams.MDString(password), new LoginResponse("phone", phone));
    }

    private void thirdLogin(final SHARE_MEDIA platform, final int platformType) {
        // Fetches the platform profile; cancel does nothing and leaves the screen as it was, and
        // an error toasts the throwable's message.
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                thirdUser = new User();
                thirdUser.setName(data.get("name"));
                thirdUser.setImage(data.get("iconurl"));
                // platformType travels as a string and is parsed back to an int in onSuccess; uid
                // is used as the openId.
                loginCallBack.onSuccess(String.valueOf(platformType), data.get("accessToken"), data.get("uid"), data.get("unionid"));
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable throwable) {
                loginCallBack.onFailed(throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
            }
        });
    }

    private final LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void onSuccess(String thirdPlatform, final String token, final String openId, String unionId) {
            final int platformType = Integer.parseInt(thirdPlatform);
            // Maps the AppKey type to the stored login type: LOGIN_TYPE_QQ gives "qq",
            // LOGIN_TYPE_SINA gives "wb", and any other value, LOGIN_TYPE_WX included, gives "wx".
            String type = platformType == AppKey.LOGIN_TYPE_QQ ? "qq" : platformType == AppKey.LOGIN_TYPE_SINA ? "wb" : "wx";
            showLoadingDialog();
            API_User.ins().loginByThird(TAG, platformType, openId, token, new LoginResponse(type, openId) {
                // A third-party response whose hashmap has no user leads here: the bind-mobile
                // screen opens with the fetched profile, the platform, the openId and the token
                // under request code CODE_LOGIN_BIND_MOBILE.
                @Override
                void onNoPhone() {
                    BindMobileOrResetPasswordActivity.startBindMobileOrResetPasswordActivity(LoginActivity.this, thirdUser,
                            platformType, AppKey.TYPE_BING_MOBILE, openId, token, AppKey.CODE_LOGIN_BIND_MOBILE);
                }
            });
        }

        @Override
        public void onFailed(String msg) {
            ToastUtil.showToast(msg);
        }
    };

    /**
     * Shared handler for both login calls. type is saved as the login type and is sent to
     * statistics together with info, which is the phone number or the openId. onNoPhone is empty
     * here, so a phone login whose hashmap has no user only hides the dialog.
     */
    private class LoginResponse extends StringResponseCallback {
        private final String type;
        private final String info;

        LoginResponse(String type, String info) {
            this.type = type;
            this.info = info;
        }

        void onNoPhone() {
        }

        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            hideLoadingDialog();
            // Parsed only for errCode 10000 with a body; otherwise result stays null and the
            // branches below choose the message.
            LoginResult result = errCode == 10000 && !TextUtils.isEmpty(resultValue) ? new Gson().fromJson(resultValue, LoginResult.class) : null;
            if (result != null && result.getRes() != null && result.getRes().getHashmap() != null) {
                LoginResult.Res.Data data = result.getRes().getHashmap();
                // Without a user nothing is saved, and onNoPhone decides what happens.
                if (data.getUser() == null) {
                    onNoPhone();
                    return false;
                }
                UserManager.ins().saveUserInfo(data.getUser());
                // An empty token is not saved, so this response does not change any token stored
                // earlier.
                if (!TextUtils.isEmpty(data.getAccessToken())) {
                    UserManager.ins().saveToken(data.getAccessToken());
                }
                UserManager.ins().saveLoginType(type);
                API_Statistics.ins().addLoginData(TAG, LoginActivity.this, type, info);
                UserManager.ins().loginChat(data.getUser().getUserId());
                // The alias is built from UserManager's user id, read after saveUserInfo above;
                // the callback ignores the result.
                JPushInterface.setAlias(LoginActivity.this, UserManager.ins().getChatId(UserManager.ins().getUserId()), new TagAliasCallback() {
                    @Override
                    public void gotResult(int responseCode, String alias, Set<String> tags) {
                    }
                });
                EventManager.ins().sendEvent(EventTag.ACCOUNT_LOGIN, 0, 0, null);
                // RESULT_OK tells the screen that started login that it succeeded.
                setResult(RESULT_OK);
                finish();
            } else if (errCode == 144444) {
                ToastUtil.showToast(getString(R.string.suspenedPrompt));
            } else {
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to UMShareAPI first, whatever its request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the register, reset-password or bind-mobile screen closes this screen
        // too; other codes or results keep it open.
        if (RESULT_OK == resultCode && (requestCode == AppKey.CODE_LOGIN_REGISTER
                || requestCode == AppKey.CODE_LOGIN_FINDPWD || requestCode == AppKey.CODE_LOGIN_BIND_MOBILE)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under TAG, including the statistics call.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
