/*
 * Drives one screen in two modes chosen by the "type" extra: binding a phone number after a
 * third-party sign-in (1) or resetting a forgotten password (2, also the default). The phone field
 * feeds getVerifyApi, which asks the server for a code and starts a 60-second resend countdown.
 * The confirm button then runs either bindMobile, which checks the code and, depending on the
 * returned phoneState, registers via regist or opens PerfectPersonInfomationActivity, or
 * resetPassword, which on success logs in through phoneLogin. Successful registration or login
 * saves the user and token through UserManager, opens MainActivity, returns RESULT_OK and
 * finishes. All requests carry TAG, so onDestroy can cancel them together.
 */
package com.lanlevio.app.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.SmoothSwitchScreenUtil;
import com.application.library.util.StringUtil;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.SignRequestParams;
import com.lanlevio.app.server.result.GetValidationCodeResult;
import com.lanlevio.app.server.result.LoginResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;

import java.util.Set;

/**
 * Description：绑定手机号码或者重置密码(忘记密码的时候使用)
 */
public class BindMobileOrResetPasswordActivity extends BaseActivity {
    /**
     * Used as the request tag for every API call here and as the key given to
     * OkHttpUtils.cancelTag in onDestroy, so the two must stay the same value.
     */
    private static final String TAG = "BindMobileOrResetPasswordActivity";

    private EditText input_phone_num; // 电话
    private EditText input_sms_mark;  // 验证码

    private EditText et_input_password; // 输入密码

    /**
     * Clickable label that requests a code; it is disabled while the countdown runs, and its text
     * is replaced by the remaining seconds.
     */
    private TextView show_time; //获取验证码

    /**
     * Created once in initView but started only after the server accepts a code request; isTiming
     * mirrors whether it is running.
     */
    private CountDownTimer timer;
    //标志倒数是否运行
    private boolean isTiming = false;
    private TextView tvTitle;
    private Button btConfrim;
    private ImageView ivPassword;
    /**
     * 传递过来的参数类型
     * 1:绑定手机   2:重置密码
     */
    private int type;
    /**
     * Third-party sign-in data from the starter, read only in bind mode to register or to hand
     * over to PerfectPersonInfomationActivity.
     */
    private int platformType;
    private String platformUid;
    private String accessToken;
    private User thirdAuthUser;
    /**
     * 用户手机号码
     */
    private String phone;

    /**
     * Refreshed from the code field on each confirm tap.
     */
    private String smscode;

    /**
     * Launch helper that expects a result: the caller gets RESULT_OK after a successful
     * registration or login. The user extra is added only when non-null, which is why initData
     * checks hasExtra before reading it; platformUid and accessToken may be null.
     */
    public static void startBindMobileOrResetPasswordActivity(Activity context, User user, int platformType, int type, String platformUid, String accessToken, int requestCode) {
        Intent intent = new Intent(context, BindMobileOrResetPasswordActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("platformType", platformType);
        intent.putExtra("platformUid", platformUid);
        intent.putExtra("accessToken", accessToken);
        if (user != null) {
            intent.putExtra("thirdAuthUser", user);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        SmoothSwitchScreenUtil.smoothSwitchScreen(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void initView() {
        input_phone_num = (EditText) findViewById(R.id.et_input_phone_num);
        input_sms_mark = (EditText) findViewById(R.id.register_input_sms_mark);
        et_input_password = (EditText) findViewById(R.id.et_input_password);
        show_time = (TextView) findViewById(R.id.register_get_sms_mark_tx);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The same watcher type is attached to all three fields, so any edit re-evaluates whether
        // confirm can be enabled; the password field counts only in reset mode.
        input_phone_num.addTextChangedListener(new MyEditChangeListener());
        input_sms_mark.addTextChangedListener(new MyEditChangeListener());
        et_input_password.addTextChangedListener(new MyEditChangeListener());
        btConfrim = (Button) findViewById(R.id.btConfrim);
        ivPassword = (ImageView) findViewById(R.id.ivPassword);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.register_get_sms_mark_tx).setOnClickListener(this);
        btConfrim.setOnClickListener(this);
        ivPassword.setOnClickListener(this);
        // 60 000 ms in total with a tick every 1000 ms; integer division drops the fraction, so 59
        // 999 ms left shows as 59 before the resend text, then 58 and so on. onFinish restores the
        // label and re-enables it.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show_time.setText((millisUntilFinished / 1000) + getString(R.string.txt_bind_resend));
            }

            @Override
            public void onFinish() {
                // Clearing the flag lets the next tap on the label request a new code.
                isTiming = false;
                show_time.setText(getString(R.string.get_sms_mark));
                show_time.setEnabled(true);
            }
        };
    }


    @Override
    public void initData() {
        // A missing type falls back to 2, i.e. reset mode; a value other than 1 or 2 leaves the
        // title, button text and password row as the layout defines them.
        type = getIntent().getIntExtra("type", 2);
        platformType = getIntent().getIntExtra("platformType", 0);
        platformUid = getIntent().getStringExtra("platformUid");
        accessToken = getIntent().getStringExtra("accessToken");
        if (getIntent().hasExtra("thirdAuthUser")) {
            thirdAuthUser = (User) getIntent().getSerializableExtra("thirdAuthUser");
        }
        if (2 == type) {
            tvTitle.setText(getString(R.string.resetPassword));
            btConfrim.setText(getString(R.string.modtifyPasswordToLogin));
            // Reset mode needs a new password, so the password row and its divider are shown; bind
            // mode hides them because its server check takes only the phone and the code.
            findViewById(R.id.rlPasswordContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.vLine).setVisibility(View.VISIBLE);
        } else if (1 == type) {
            tvTitle.setText(getString(R.string.bindMobile));
            btConfrim.setText(getString(R.string.bindMobileToLogin));
            findViewById(R.id.rlPasswordContainer).setVisibility(View.GONE);
            findViewById(R.id.vLine).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btConfrim) { // 点击提交
            //判断绑定手机还是重置密码
            phone = input_phone_num.getText().toString();
            // phone is stored in a field because bindMobile, regist and the
            // PerfectPersonInfomationActivity hand-off read it from there.
            smscode = input_sms_mark.getText().toString();
            String password = et_input_password.getText().toString();
            if (1 == type) {
                // Bind mode sends only the code; the number used is the one just read into phone.
                bindMobile(smscode);    //绑定手机号码
            } else if (2 == type) {
                // Reset mode validates the phone format and the password pattern first; on failure
                // checkLogin shows a toast and nothing is sent.
                if (checkLogin(phone, password)) {
                    resetPassword(phone, smscode, password); //重置密码请求,成功后手机登录
                }
            }

        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.register_get_sms_mark_tx) {
            //获取验证码
            if (!isTiming) {
                // Taps are ignored while isTiming is true, so repeated taps during the countdown
                // send no extra requests; the number must be non-empty and match
                // StringUtil.ZHENGZE_PHONE before a request goes out.
                phone = input_phone_num.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(RT.getString(R.string.input_phone_num));
                } else if (!phone.matches(StringUtil.ZHENGZE_PHONE)) {
                    ToastUtil.showToast(RT.getString(R.string.error_mobile_error));
                } else {
                    getVerifyApi();  //获取验证码请求成功倒数计时
                }
            }
        } else if (v.getId() == R.id.ivPassword) {
            if (ivPassword.isSelected()) { //密码可见时切换为暗文
                ivPassword.setSelected(false);
                et_input_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {    //切换为明文
                ivPassword.setSelected(true);
                et_input_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // The caret is then moved to the end of the text, so it stays after the last character
            // when visibility is toggled.
            et_input_password.postInvalidate();
            CharSequence charSequence = et_input_password.getText();
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
        }
    }

    /**
     * 检验输入的登录条件
     *
     * @return 返回是否符合输入条件
     */
    public boolean checkLogin(String phone, String password) {
        // Checks run in order and stop at the first failure, so only one toast appears: empty
        // phone, phone not matching ZHENGZE_PHONE, then an empty or non-matching password.
        // Example: a valid phone with an empty password shows R.string.error_password and returns
        // false.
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

    @Override
    protected void onPause() {
        super.onPause();
        // The null checks keep this from failing if the views were never looked up.
        if (input_phone_num != null) {
            SoftKeyboardUtil.hideSoftKeyboard(input_phone_num);
        }
        if (input_sms_mark != null) {
            SoftKeyboardUtil.hideSoftKeyboard(input_sms_mark);
        }
    }

    /**
     * EditText 改变状态监听的事件 是否输入框未输入完成
     */
    private class MyEditChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables confirm only when every field the mode requires has non-blank text after
            // trim: phone and code in bind mode, plus the password in reset mode. Example: in
            // reset mode, with phone and code filled but the password only spaces, confirm stays
            // disabled. Format checks happen later, on click.
            if (1 == type) {   //绑定手机
                if (!TextUtils.isEmpty(input_phone_num.getText().toString().trim())
                        && !TextUtils.isEmpty(input_sms_mark.getText().toString().trim())) {
                    btConfrim.setEnabled(true);
                } else {
                    btConfrim.setEnabled(false);
                }
            } else if (2 == type) {   //重置密码
                if (!TextUtils.isEmpty(et_input_password.getText().toString().trim())
                        && !TextUtils.isEmpty(input_phone_num.getText().toString().trim())
                        && !TextUtils.isEmpty(input_sms_mark.getText().toString().trim())) {
                    btConfrim.setEnabled(true);
                } else {
                    btConfrim.setEnabled(false);
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled only while counting; cancelTag(TAG) aborts every request this
        // screen started with that tag.
        if (timer != null && isTiming) {
            timer.cancel();
        }
        OkHttpUtils.getInstance().cancelTag(TAG);

    }

    /**
     * 获取验证码
     */
    private void getVerifyApi() {
        showLoadingDialog();
        int verifyType = 2;  //1为重置密码,2为绑定手机
        // The verify type sent is the reverse of the screen's type: screen type 1 (bind) sends 2,
        // type 2 (reset) sends 1, and any other value keeps the default 2.
        if (1 == type) {
            verifyType = 2;
        } else if (2 == type) {
            verifyType = 1;
        }
        API_User.ins().getPhoneVerificationCode(TAG, verifyType, phone, new StringResponseCallback() {

            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
                // The dialog is hidden first, whatever the outcome.
                hideLoadingDialog();
                // 10000 is the only code treated as success, and the countdown starts only then,
                // so a failed request leaves the label enabled for a retry.
                if (errCode == 10000) {
                    show_time.setEnabled(false);
                    isTiming = true;
                    timer.start();
                    // If the response carries phoneauth in its hashmap, the code field is filled
                    // in directly; this also fires the watcher and may enable confirm.
                    if (!TextUtils.isEmpty(resultValue)) {
                        GetValidationCodeResult result = new Gson().fromJson(resultValue, GetValidationCodeResult.class);
                        if (result != null && result.getRes() != null && result.getRes().getHashmap() != null
                                && !TextUtils.isEmpty(result.getRes().getHashmap().getPhoneauth())) {
                            input_sms_mark.setText(result.getRes().getHashmap().getPhoneauth());
                        }
                    }

                } else if (errCode == 123500) {
                    // 123500 gets a fixed message; any other failure shows the server's errMsg.
                    ToastUtil.showToast("该手机已经被绑定");
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    /**
     * 绑定手机号码验证
     */
    private void bindMobile(final String validationCode) {
        showLoadingDialog();
        // Uses the same reversed verifyType mapping as getVerifyApi, so the check targets the kind
        // of code that was requested.
        int verifyType = 2;
        if (1 == type) {
            verifyType = 2;
        } else if (2 == type) {
            verifyType = 1;
        }
        API_User.ins().checkPhoneAuthCommon(TAG, verifyType, phone, validationCode, new StringResponseCallback() {

            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
                hideLoadingDialog();
                if (errCode == 10000) {
                    if (!TextUtils.isEmpty(resultValue)) {
                        LoginResult result = new Gson().fromJson(resultValue, LoginResult.class);
                        if (result != null && result.getRes() != null && result.getRes().getHashmap() != null) {
                            // phoneState picks the path: 1 saves the returned user, registers via
                            // regist with that user's profile and saves the token; 0 hands the
                            // phone, code and third-party data to PerfectPersonInfomationActivity
                            // with request code 1; 2 reports the account as already bound; other
                            // values do nothing.
                            if (result.getRes().getHashmap().getPhoneState() == 1) {
                                if (result.getRes().getHashmap().getUser() != null) {
                                    UserManager.ins().saveUserInfo(result.getRes().getHashmap().getUser());
                                    // regist is asynchronous, so the token below is saved before
                                    // its response arrives.
                                    regist(validationCode, result.getRes().getHashmap().getUser());
                                }

                                if (!TextUtils.isEmpty(result.getRes().getHashmap().getAccessToken())) {
                                    UserManager.ins().saveToken(result.getRes().getHashmap().getAccessToken());
                                }
                            } else if (result.getRes().getHashmap().getPhoneState() == 0) {
                                // Request code 1 matches onActivityResult, which closes this
                                // screen with RESULT_OK once that activity succeeds.
                                PerfectPersonInfomationActivity.startByThird(BindMobileOrResetPasswordActivity.this, phone, platformUid, accessToken, validationCode, thirdAuthUser, platformType, 1);
                            } else if (result.getRes().getHashmap().getPhoneState() == 2) {
                                ToastUtil.showToast("该帐号已绑定手机号");
                            }
                        }
                    } else {
                        // An empty body on a success code is treated like a failure and shows
                        // errMsg.
                        ToastUtil.showToast(errMsg);
                    }
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    /*****************************************注册*******************************************/

    private void regist(String validationCode, User user) {
        // Registers with the phone, the code, the third-party ids and the given user's profile
        // fields; the password sent is a fixed literal passed through SignRequestParams.MDString,
        // the same hashing resetPassword and phoneLogin apply to user passwords.
        API_User.ins().regist(TAG,
                platformType,
                phone,
                SignRequestParams.MDString("PLACEHOLDER_DEFAULT_PASSWORD"),
                validationCode, platformUid, accessToken,
                user.getName(),
                user.getImage(),
                user.getSex(),
                user.getAge(),
                user.getConstellation(),
                user.getIntroduce(),
                user.getJob(),
                user.getAddress(),
                user.getBirthdayName(),
                new StringResponseCallback() {


                    @Override
                    public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                        // Maps platformType to the login-type label that is stored and reported:
                        // 3, 1, 4 and 0 each get a label, and any other value leaves it empty.
                        // Example: platformType 4 saves "wx". This local name shadows the
                        // activity's type field.
                        String type = "";
                        if (platformType == 3) {
                            type = "wb";
                        } else if (platformType == 1) {
                            type = "qq";
                        } else if (platformType == 4) {
                            type = "wx";
                        } else if (platformType == 0) {
                            type = "phone";
                        }
                        if (errCode == 10000) {
                            if (!TextUtils.isEmpty(resultValue)) {
                                LoginResult result = new Gson().fromJson(resultValue, LoginResult.class);
                                if (result != null && result.getRes() != null && result.getRes().getHashmap() != null) {
                                    if (result.getRes().getHashmap().getUser() != null) {
                                        UserManager.ins().saveUserInfo(result.getRes().getHashmap().getUser());
                                    }
                                    if (!TextUtils.isEmpty(result.getRes().getHashmap().getAccessToken())) {
                                        UserManager.ins().saveToken(result.getRes().getHashmap().getAccessToken());
                                    }
                                    // On success the order is: persist the user and token, record
                                    // the login type, broadcast ACCOUNT_LOGIN, report registration
                                    // statistics, log into chat with the user id, then open
                                    // MainActivity and finish with RESULT_OK for the caller.
                                    UserManager.ins().saveLoginType(type);
                                    EventManager.ins().sendEvent(EventTag.ACCOUNT_LOGIN, 0, 0, null);
                                    API_Statistics.ins().addRegistData(TAG, BindMobileOrResetPasswordActivity.this, type);
                                    if (result.getRes().getHashmap().getUser() != null) {
                                        UserManager.ins().loginChat(result.getRes().getHashmap().getUser().getUserId());
                                    }
                                    Intent intent = new Intent(BindMobileOrResetPasswordActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    setResult(RESULT_OK);
                                    finish();
                                }

                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                        } else {
                            ToastUtil.showToast(errMsg);
                        }
                        return false;

                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes success from PerfectPersonInfomationActivity (request code 1) on to this screen's
        // own caller and closes; other results leave the screen open.
        if (RESULT_OK == resultCode && 1 == requestCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /*****************************************密码相关*******************************************/

    private void resetPassword(final String phone, final String validationCode, final String password) {
        showLoadingDialog();
        // The password is sent through SignRequestParams.MDString, while the plain password is
        // kept for phoneLogin, which hashes it again the same way.
        API_User.ins().resetPassword(TAG, phone, validationCode, SignRequestParams.MDString(password), new StringResponseCallback() {

            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
                hideLoadingDialog();
                if (errCode == 10000) {
                    // A successful reset logs straight in with the new password instead of going
                    // back to a login screen.
                    phoneLogin(phone, password); //手机登录
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }
    /*****************************************登录*******************************************/
    /**
     * 手机登录
     *
     * @param phone    用户Phone
     * @param password 密码
     */
    private void phoneLogin(final String phone, final String password) {
        showLoadingDialog();
        API_User.ins().loginByMobile(TAG, phone, SignRequestParams.MDString(password),
                new StringResponseCallback() {

                    @Override
                    public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                        hideLoadingDialog();
                        // Success needs both code 10000 and a non-empty body; 144444 shows
                        // R.string.suspenedPrompt, and anything else shows errMsg.
                        if (errCode == 10000 && !TextUtils.isEmpty(resultValue)) {
                            LoginResult result = new Gson().fromJson(resultValue, LoginResult.class);
                            if (result != null && result.getRes() != null && result.getRes().getHashmap() != null) {
                                if (result.getRes().getHashmap().getUser() != null) {
                                    UserManager.ins().saveUserInfo(result.getRes().getHashmap().getUser());
                                }
                                if (!TextUtils.isEmpty(result.getRes().getHashmap().getAccessToken())) {
                                    UserManager.ins().saveToken(result.getRes().getHashmap().getAccessToken());
                                }
                                UserManager.ins().saveLoginType("phone");
                                API_Statistics.ins().addLoginData(TAG, BindMobileOrResetPasswordActivity.this, "phone", phone);
                                if (result.getRes().getHashmap().getUser() != null) {
                                    UserManager.ins().loginChat(result.getRes().getHashmap().getUser().getUserId());
                                }
                                // The JPush alias is derived from the stored user's chat id read
                                // back from UserManager, so it relies on saveUserInfo having run
                                // just above; the result callback does nothing.
                                JPushInterface.setAlias(BindMobileOrResetPasswordActivity.this, UserManager.ins().getChatId(UserManager.ins().getUserId()), new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int responseCode, String alias, Set<String> tags) {

                                    }
                                });
                                EventManager.ins().sendEvent(EventTag.ACCOUNT_LOGIN, 0, 0, null);
                            }
                            // Navigation sits outside the hashmap check, so it follows any
                            // successful response that has a body.
                            Intent intent = new Intent(BindMobileOrResetPasswordActivity.this, MainActivity.class);
                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                        } else if (errCode == 144444) {
                            ToastUtil.showToast(getString(R.string.suspenedPrompt));
                        } else {
                            ToastUtil.showToast(errMsg);
                        }
                        return false;
                    }
                });
    }
}
