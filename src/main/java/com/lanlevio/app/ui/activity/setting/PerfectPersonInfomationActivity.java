/*
 * Collects the nickname, avatar, sex and birth date a new account still needs and sends them to
 * the registration API, either for a phone sign-up or for a third-party sign-up carrying a
 * platform uid and access token. startByMobile or startByThird pack the inputs into the Intent,
 * initData unpacks them and prefills the form, and the confirm button runs uploadAvatar. That
 * method either uploads an image first, whose callback then calls regist with the returned URL, or
 * calls regist at once with a default image. A successful regist stores the session through
 * UserManager, opens MainActivity and finishes with RESULT_OK; the birth date fields are shared by
 * the picker, getAge and both regist calls.
 */
package com.lanlevio.app.ui.activity.setting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.SmoothSwitchScreenUtil;
import com.application.library.util.StringUtil;
import com.application.library.util.TimeUtil;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.manager.ImagePickerManager;
import com.lanlevio.app.server.api.API_App;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.SignRequestParams;
import com.lanlevio.app.server.result.LoginResult;
import com.lanlevio.app.server.result.UploadResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.widget.imagepick.bean.ImageItem;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class PerfectPersonInfomationActivity extends BaseActivity {

    /**
     * Request tag passed to every API call here; onDestroy cancels requests by this tag.
     */
    private static final String TAG = "PerfectPersonInfomationActivity";

    /**
     * Filled from Intent extras in initData; an extra that was not sent leaves its field null, or
     * type at 0.
     */
    private String phone;
    private String password;
    private String authNum;
    private String platformUid;
    private String accessToken;
    private User user;
    /**
     * Chooses the registration path: 0 sends the password from the Intent, and 0, 1, 3 and 4 map
     * to the login labels in regist's callback.
     */
    private int type;

    private EditText et_input_nickname;
    private RelativeLayout rlSelectAvatar;
    private RoundedImageView rivAvatar;
    private TextView tvSelectPic;
    private Button btConfrim;
    private RadioGroup rgSex;
    private TextView tvDateYear;
    private TextView tvDateMonth;
    private TextView tvDateDay;
    DatePickerDialog datePickerDialog;
    /**
     * Birth date picked by the user, with the month kept as 1-12 unlike the 0-11 month DatePicker
     * uses; read by getAge, the birthday string and the constellation lookup.
     */
    int currentYear;
    int currentMonth;
    int currentDay;
    DatePicker picker;

    /**
     * Two avatar sources: avatar holds a bitmap loaded from a third-party profile, avatarPath a
     * local file picked or shot; choosing a local file sets avatar to null so uploadAvatar uses
     * the path.
     */
    private Bitmap avatar;
    private String avatarPath;

    private String nickName;
    /**
     * Cursor position and last in-limit nickname, recorded by the text watcher before each edit so
     * afterTextChanged can restore them.
     */
    private int indexName;
    private String currentName = "";

    private final int MAX_NAME = 8;
    /**
     * Length limits measured with StringUtil.getTotalBytes: 8 * 2 = 16 at most and 2 * 2 = 4 at
     * least.
     */
    private final int MAX_NAME_BYTE = MAX_NAME * 2;
    private final int MIN_NAME = 2;
    private final int MIN_NAME_BYTE = MIN_NAME * 2;

    /**
     * Starts the screen for a phone sign-up; the caller's onActivityResult gets requestCode back,
     * with RESULT_OK after registration.
     */
    public static void startByMobile(Activity context, String phone, String password, String authNum, int type, int requestCode) {
        Intent intent = new Intent(context, PerfectPersonInfomationActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("password", password);
        intent.putExtra("authNum", authNum);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Third-party variant: carries platform uid, access token and a User whose name and image
     * prefill the form; no password is passed, so regist's type check decides what is sent.
     */
    public static void startByThird(Activity context, String phone, String platformUid, String accessToken, String authNum, User user, int type, int requestCode) {
        Intent intent = new Intent(context, PerfectPersonInfomationActivity.class);
        intent.putExtra("platformUid", platformUid);
        intent.putExtra("accessToken", accessToken);
        intent.putExtra("phone", phone);
        intent.putExtra("type", type);
        intent.putExtra("authNum", authNum);
        intent.putExtra("user", user);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        //初始化页面切换
        SmoothSwitchScreenUtil.smoothSwitchScreen(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_perfect_person_infomation;
    }

    @Override
    public void initView() {
        et_input_nickname = (EditText) findViewById(R.id.et_input_nickname);
        rlSelectAvatar = (RelativeLayout) findViewById(R.id.rlSelectAvatar);
        rivAvatar = (RoundedImageView) findViewById(R.id.rivAvatar);
        tvSelectPic = (TextView) findViewById(R.id.tvSelectPic);
        rlSelectAvatar.setOnClickListener(this);
        et_input_nickname.addTextChangedListener(new MyEditChangeListener());
        btConfrim = (Button) findViewById(R.id.btConfrim);
        findViewById(R.id.iv_back).setOnClickListener(this);
        btConfrim.setOnClickListener(this);

        rgSex = (RadioGroup) findViewById(R.id.rgSex);
        tvDateYear = (TextView) findViewById(R.id.tvDateYear);
        tvDateYear.setOnClickListener(this);
        tvDateMonth = (TextView) findViewById(R.id.tvDateMonth);
        tvDateMonth.setOnClickListener(this);
        tvDateDay = (TextView) findViewById(R.id.tvDateDay);
        tvDateDay.setOnClickListener(this);

        // Shared picker set to a single image without cropping; its result arrives in
        // onActivityResult.
        imagePicker = ImagePickerManager.ins();
        imagePicker.setMultiMode(false);         //单选
        imagePicker.setCrop(false);              //不允许裁剪

        // Camera entry is hidden on device models whose name contains this text.
        if (Build.MODEL.contains("HM NOTE")) {   //隐藏拍照按钮
            imagePicker.setShowCamera(false);
        }

        // Only shows a notice on each change; the chosen sex is read later by getSex.
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                ToastUtil.showToast("注册成功后，性别不可修改");
            }
        });
    }

    /**
     * Confirm is enabled only while the trimmed nickname is non-empty; called after each text
     * change, so an overlong name alone does not disable it.
     */
    private void updateBtn() {
        if (!TextUtils.isEmpty(et_input_nickname.getText().toString().trim())) {
            btConfrim.setEnabled(true);
        } else {
            btConfrim.setEnabled(false);
        }
    }

    @Override
    public void initData() {
        // Each extra is read only if present, so a phone start leaves platformUid and accessToken
        // null and a third-party start leaves password null.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        if (getIntent().hasExtra("phone")) {
            phone = getIntent().getStringExtra("phone");
        }
        if (getIntent().hasExtra("password")) {
            password = getIntent().getStringExtra("password");
        }
        if (getIntent().hasExtra("authNum")) {
            authNum = getIntent().getStringExtra("authNum");
        }
        if (getIntent().hasExtra("platformUid")) {
            platformUid = getIntent().getStringExtra("platformUid");
        }
        if (getIntent().hasExtra("accessToken")) {
            accessToken = getIntent().getStringExtra("accessToken");
        }
        if (getIntent().hasExtra("user")) {
            user = (User) getIntent().getSerializableExtra("user");
        }

        // Prefill from the third-party profile; the loaded bitmap goes into avatar, which
        // uploadAvatar uploads ahead of any path.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getName())) {
                et_input_nickname.setText(user.getName());
            }

            if (!TextUtils.isEmpty(user.getImage())) {
                BitmapLoader.ins().loadBitmap(user.getImage(), 0, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        avatar = loadedImage;
                        tvSelectPic.setVisibility(View.GONE);
                        rivAvatar.setVisibility(View.VISIBLE);
                        rivAvatar.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                    }
                });
            }
        }

        // Default birth date is today's month and day 27 years back; for example, Calendar month
        // index 4 is stored as 5.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR) - 27;
        //月份按 1-12 保存，与日期选择回调一致
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        tvDateYear.setText(String.valueOf(currentYear));
        tvDateMonth.setText(String.valueOf(currentMonth));
        tvDateDay.setText(String.valueOf(currentDay));

        // The allowed range ends 12 years before today and starts 80 years before that, so 92
        // years back; formatting and parsing again cuts the time of day to midnight. The default
        // of 27 years back lies inside it.
        try {
            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
            Date beginDate = new Date();
            Calendar date = Calendar.getInstance();
            date.setTime(beginDate);
            date.set(Calendar.YEAR, date.get(Calendar.YEAR) - 12);
            Date endDate = dft.parse(dft.format(date.getTime()));
            date.set(Calendar.YEAR, date.get(Calendar.YEAR) - 80);
            Date startDate = dft.parse(dft.format(date.getTime()));

            // The dialog takes a 0-based month, hence currentMonth - 1.
            datePickerDialog = new DatePickerDialog(PerfectPersonInfomationActivity.this, android.app.DatePickerDialog.THEME_HOLO_LIGHT,
                    Datelistener, currentYear, currentMonth - 1, currentDay);

            picker = datePickerDialog.getDatePicker();
            picker.setMaxDate(endDate.getTime());
            picker.setMinDate(startDate.getTime());

            datePickerDialog.updateDate(currentYear, currentMonth - 1, currentDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm checks the characters with StringUtil.checkUserName before the length checks in
        // uploadAvatar; a failed check returns without touching the button.
        if (v.getId() == R.id.btConfrim) {                    //确定
            //保存昵称
            nickName = et_input_nickname.getText().toString();
            //昵称合法性
            if (!StringUtil.checkUserName(nickName)) {
                ToastUtil.showToast("昵称不能包含特殊字符，只支持中英文、数字及下划线");
                return;
            }
            //上传头像  并注册
            uploadAvatar();
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.rlSelectAvatar) {
            //隐藏键盘
            SoftKeyboardUtil.hideSoftKeyboard(et_input_nickname);
            imagePicker.gallerySelectedPic(this);
        } else if (v.getId() == R.id.tvDateYear || v.getId() == R.id.tvDateMonth
                || v.getId() == R.id.tvDateDay) {
            // All three date fields open the same dialog.
            datePickerDialog.show();
        }
    }

    /**
     * Removes disallowed characters from the nickname and marks overlong input; beforeTextChanged
     * takes a snapshot that afterTextChanged restores.
     */
    private class MyEditChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Remembers the text only while it is within 16 units, so currentName holds the last
            // in-limit value.
            if (StringUtil.getTotalBytes(et_input_nickname.getText().toString().trim()) <= MAX_NAME_BYTE) {
                currentName = et_input_nickname.getText().toString().trim();
            }
            // The cursor is recorded only while the text passes the character check, so after a
            // bad insert it goes back to where it was before.
            if (!StringUtil.checkEmojText(et_input_nickname.getText().toString().trim())) {
                indexName = et_input_nickname.getSelectionStart();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String nameChange = et_input_nickname.getText().toString().trim();
            // Text containing three dots is left as is, with no checks and no button update.
            if (nameChange.contains("...")) {
                return;
            }
            if (StringUtil.checkEmojText(nameChange)) {                //特殊字符
                ToastUtil.showToast("昵称不能包含特殊字符，只支持中英文、数字及下划线");
                // setText here fires this watcher again with the cleaned text, and the return
                // skips updateBtn for this pass.
                et_input_nickname.setText(StringUtil.replaceEmojText(nameChange));
                et_input_nickname.setSelection(indexName);
                return;
            } else if (StringUtil.getTotalBytes(nameChange) > MAX_NAME_BYTE) {     //长度合法性
                if (StringUtil.getTotalBytes(nameChange) > MAX_NAME_BYTE) {
                    et_input_nickname.setError(getString(R.string.txt_info_name));
                }
            } else if (StringUtil.getTotalBytes(nameChange) > MAX_NAME_BYTE) {     //长度合法性
                et_input_nickname.setText(currentName);
                et_input_nickname.setSelection(currentName.length());
                ToastUtil.showToast(RT.getString(R.string.txt_info_name));
            }
            updateBtn();
        }
    }

    /**
     * Checks the length again on the untrimmed text: under 4 or over 16 units it only shows a
     * toast. Otherwise the button is disabled and the loading dialog shown until a callback resets
     * them.
     */
    private void uploadAvatar() {
        String name = et_input_nickname.getText().toString();
        if (StringUtil.getTotalBytes(name) < MIN_NAME_BYTE) {
            ToastUtil.showToast(RT.getString(R.string.txt_info_name));
        } else if (StringUtil.getTotalBytes(name) > MAX_NAME_BYTE) {
            ToastUtil.showToast(RT.getString(R.string.txt_info_name));
        } else {
            //先将确定按钮置灰
            btConfrim.setEnabled(false);
            //显示加载中对话框
            showLoadingDialog();
            //上传头像
            if (avatar != null) {
                API_App.ins().uploadData(TAG, avatar, detailCallBack);
            } else if (!TextUtils.isEmpty(avatarPath)) {
                API_App.ins().uploadAvatarData(TAG, avatarPath, detailCallBack);
            } else {
                // With no image, registration goes ahead at once with a default image chosen by
                // getSex: 1 and 2 each pick an image, and any other value leaves it empty.
                int sex = getSex();
                int age = getAge();
                // Parts are not zero-padded; for example, month 3 and day 5 give a string ending
                // in -3-5.
                String birthday = currentYear + "-" + currentMonth + "-" + currentDay;
                String constellation = TimeUtil.getConstellation(this, birthday, "yyyy-MM-dd");
                String imageUrl = "";
                if (sex == 1) {
                    imageUrl = "http://avatars.example/user/userboy.png";
                } else if (sex == 2) {
                    imageUrl = "http://avatars.example/user/usergirl.png";
                }
                regist(name, imageUrl, sex, age, birthday, constellation);
            }
        }
    }

    /**
     * Counts whole years since the picked date: a year difference of 27 with picked month 7 and
     * current month 3 gives 26; in the same month, a year is taken off only while today's day is
     * before the picked day.
     */
    private int getAge() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        // One year is taken off when the birthday has not yet come this year.
        int age = year - currentYear;
        if (month < currentMonth || (month == currentMonth && now.get(Calendar.DAY_OF_MONTH) < currentDay)) {
            age--;
        }
        return age;
    }

    /**
     * Any state other than rbMan being checked, including no button checked, yields SEX_WOMAN.
     */
    private int getSex() {
        int checkedRadioButtonId = rgSex.getCheckedRadioButtonId();
        int sex = AppKey.SEX_MAN;
        if (checkedRadioButtonId == R.id.rbMan) {
            sex = AppKey.SEX_MAN;
        } else {
            sex = AppKey.SEX_WOMAN;
        }
        return sex;
    }

    /**
     * Handles both upload calls: only errCode 10000 with a parsed image URL leads to regist, which
     * reads the form again at that moment; every other path re-enables confirm, hides the dialog
     * and shows errMsg.
     */
    StringResponseCallback detailCallBack = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000) {
                //解析获取头像链接
                UploadResult result = new Gson().fromJson(resultValue, UploadResult.class);
                // A response missing any of these parts is treated as a failure.
                if (result != null && result.getRes() != null && result.getRes().getHashmap() != null) {
                    String url = result.getRes().getHashmap().getImgurl();
                    //获取昵称
                    String name = et_input_nickname.getText().toString();
                    //获取性别
                    int sex = getSex();
                    int age = getAge();
                    String birthday = currentYear + "-" + currentMonth + "-" + currentDay;
                    String constellation = TimeUtil.getConstellation(PerfectPersonInfomationActivity.this, birthday, "yyyy-MM-dd");
                    //注册
                    regist(name, url, sex, age, birthday, constellation);
                } else {
                    btConfrim.setEnabled(true);
                    hideLoadingDialog();
                    ToastUtil.showToast(errMsg);
                }
            } else {
                //确定按钮可用
                btConfrim.setEnabled(true);
                hideLoadingDialog();
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Set anew on each regist call.
     */
    String pwd = "";

    /**
     * Type 0 sends the password from the Intent and other types send the fixed value; either is
     * passed through SignRequestParams.MDString before sending. Three parameters are sent as empty
     * strings.
     */
    private void regist(String name, String image, int sex, int age, String birthday, String constellation) {
        pwd = "";
        if (type == 0) {
            pwd = password;
        } else {
            pwd = "PLACEHOLDER_DEFAULT_PASSWORD";
        }
        //注册
        API_User.ins().regist(TAG, type, phone, SignRequestParams.MDString(pwd),
                authNum, platformUid, accessToken, name, image, sex,
                age, constellation, "", "", "", birthday, new StringResponseCallback() {
                    @Override
                    public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                        // Button and dialog are reset first, so every outcome, success or error,
                        // leaves the form usable again.
                        btConfrim.setEnabled(true);
                        hideLoadingDialog();

                        // Login label for storage and statistics; a type outside 0, 1, 3 and 4
                        // leaves it empty.
                        String vlaue = "";
                        if (type == 3) {
                            vlaue = "wb";
                        } else if (type == 1) {
                            vlaue = "qq";
                        } else if (type == 4) {
                            vlaue = "wx";
                        } else if (type == 0) {
                            vlaue = "phone";
                        }
                        if (errCode == 10000) {
                            // An empty body or missing parts with code 10000 show no toast and
                            // leave the screen open.
                            if (!TextUtils.isEmpty(resultValue)) {
                                LoginResult result = new Gson().fromJson(resultValue, LoginResult.class);
                                if (result != null && result.getRes() != null && result.getRes().getHashmap() != null) {
                                    //保存用户信息
                                    if (result.getRes().getHashmap().getUser() != null) {
                                        UserManager.ins().saveUserInfo(result.getRes().getHashmap().getUser());
                                    }
                                    //保存token
                                    if (!TextUtils.isEmpty(result.getRes().getHashmap().getAccessToken())) {
                                        UserManager.ins().saveToken(result.getRes().getHashmap().getAccessToken());
                                    }
                                    //保存登录方式
                                    UserManager.ins().saveLoginType(vlaue);
                                    //注册统计
                                    API_Statistics.ins().addRegistData(TAG, PerfectPersonInfomationActivity.this, vlaue);
                                    //登录聊天
                                    if (result.getRes().getHashmap().getUser() != null) {
                                        UserManager.ins().loginChat(result.getRes().getHashmap().getUser().getUserId());
                                    }
                                    //通知登录成功
                                    EventManager.ins().sendEvent(EventTag.ACCOUNT_LOGIN, 0, 0, null);
                                    //绑定JPush别名
                                    JPushInterface.setAlias(PerfectPersonInfomationActivity.this, UserManager.ins().getChatId(UserManager.ins().getUserId()), new TagAliasCallback() {
                                        @Override
                                        public void gotResult(int responseCode, String alias, Set<String> tags) {
                                        }
                                    });
                                    //登录成功
                                    Intent intent = new Intent(PerfectPersonInfomationActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        } else {
                            ToastUtil.showToast(errMsg);
                        }
                        return false;
                    }
                });
    }

    /**
     * Two sources set avatarPath: gallery selection (resultCode 1004 with requestCode 1006) and
     * camera (requestCode 1001 with RESULT_OK). Both set avatar to null so the local file wins in
     * uploadAvatar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1004) {
            if (data != null && requestCode == 1006) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                //取选中的图片
                for (int i = 0; i < images.size(); i++) {
                    ImageItem item = images.get(i);
                    avatarPath = item.path;
                    tvSelectPic.setVisibility(View.GONE);
                    rivAvatar.setVisibility(View.VISIBLE);
                    avatar = null;
                    BitmapLoader.ins().loadLocalImage(avatarPath, rivAvatar);
                }
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {          //拍照
            // The photo file is added to the gallery before its path is used.
            ImagePickerManager.galleryAddPic(this, imagePicker.getTakeImageFile());
            avatarPath = imagePicker.getTakeImageFile().getAbsolutePath();
            tvSelectPic.setVisibility(View.GONE);
            rivAvatar.setVisibility(View.VISIBLE);
            avatar = null;
            BitmapLoader.ins().loadLocalImage(avatarPath, rivAvatar);
        }
    }

    /**
     * Stores the pick, converting the 0-based month to 1-12, and shows it in the three text
     * fields.
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            updateDate(year, monthOfYear, dayOfMonth);
        }
        private void updateDate(int year, int monthOfYear, int dayOfMonth) {
            currentYear = year;
            currentMonth = monthOfYear + 1;
            currentDay = dayOfMonth;

            tvDateYear.setText(String.valueOf(currentYear));
            tvDateMonth.setText(String.valueOf(currentMonth));
            tvDateDay.setText(String.valueOf(currentDay));
        }
    };

    /**
     * Assigned in initView; used by onClick and onActivityResult.
     */
    ImagePickerManager imagePicker;


    @Override
    protected void onPause() {
        super.onPause();
        // Guards against onPause running before initView has assigned the field.
        if (null != et_input_nickname) {
            SoftKeyboardUtil.hideSoftKeyboard(et_input_nickname);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels uploads, registration and statistics requests still pending under TAG when the
        // screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
