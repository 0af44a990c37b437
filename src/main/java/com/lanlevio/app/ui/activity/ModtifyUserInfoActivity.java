/*
 * Lets the logged-in user edit their nickname, signature and birthday, then saves them to the
 * server and to the local UserManager copy of the user. initView wires the views and two text
 * watchers. initData fills the fields from UserManager.ins().getLoginUser() and builds a date
 * picker limited to birthdays between 92 and 12 years ago. The watchers keep the nickname within
 * 16 bytes and the signature within 60 bytes, as counted by StringUtil.getTotalBytes, and strip
 * characters that StringUtil.checkEmojText flags. A picked date sets
 * currentYear/currentMonth/currentDay and datePicked, which decide the age sent by updateUserInfo;
 * a reply with errCode 10000 updates and persists the user, broadcasts ACCOUNT_UPDATE_INFO and
 * closes the screen.
 */
package com.lanlevio.app.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.StringUtil;
import com.application.library.util.TimeUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.MyTextWatch.MyTextWatcher;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.manager.ImagePickerManager;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ModtifyUserInfoActivity extends BaseActivity {
    /**
     * Used as the request tag for modtifyUserInfo, so onDestroy can cancel that request by the
     * same value.
     */
    final private String TAG = "ModtifyUserInfoActivity";
    private final int MAX_NAME = 8;
    /**
     * Byte limits, not character limits: the watchers and updateUserInfo measure text with
     * StringUtil.getTotalBytes, so a 16-byte cap may allow fewer characters than bytes.
     */
    private final int MAX_NAME_BYTE = 16;
    private ImageButton ibBack;
    private final int MAX_DES = 30;
    private final int MAX_DES_BYTE = 60;
    private final int MIN_NAME = 2;
    private final int MIN_NAME_BYTE = 4;

    /**
     * Last nickname and signature seen within their byte limits; the watchers restore these when
     * an edit pushes the text over the limit.
     */
    private String currentName = "";
    private String currentDes = "";
    /**
     * Name loaded at start; updateUserInfo sends an empty name when the nickname still equals it.
     */
    private String initUserName = "";

    private EditText etNickname;
    private TextView tvAge;
    private EditText etSignature;
    private String nickname;
    private String intro;
    private String birthday = "";
    private String constellation = "";
    /**
     * False until a date is picked; while false, updateUserInfo sends the stored age instead of
     * computing one from currentYear/currentMonth/currentDay.
     */
    private boolean datePicked = false;


    /**
     * Cursor positions recorded before an edit, so the caret can be put back after flagged
     * characters are removed.
     */
    private int indexName;
    private int indexDes;

    ImagePickerManager imagePicker;

    /**
     * Before a pick, currentMonth holds the 0-based Calendar.MONTH value given to the dialog;
     * after updateDate it holds a 1-based month, which getAge and the saved birthday expect.
     */
    int currentYear;
    int currentMonth;
    int currentDay;

    DatePicker picker;
    DatePickerDialog datePickerDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, ModtifyUserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modtify_info_detail;
    }

    @Override
    public void initView() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        etNickname = (EditText) findViewById(R.id.etNickname);
        tvAge = (TextView) findViewById(R.id.tvAge);
        etSignature = (EditText) findViewById(R.id.etSignature);
        findViewById(R.id.tvSave).setOnClickListener(this);
        ibBack.setOnClickListener(this);
        tvAge.setOnClickListener(this);
        initTextWatchListener();
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(UserManager.ins().getLoginUser().getName())) {
            initUserName = UserManager.ins().getLoginUser().getName();
            // A stored name over 16 bytes is shown cut down by
            // StringUtil.getSubStringByCNlength(…, 8); shorter names are shown whole, and in both
            // cases the cursor goes to the end.
            String nameSub = StringUtil.getSubStringByCNlength(UserManager.ins().getLoginUser().getName(), 8);
            if (StringUtil.getTotalBytes(UserManager.ins().getLoginUser().getName()) > 16) {
                etNickname.setText(nameSub);
                etNickname.setSelection(nameSub.length());
            } else {
                etNickname.setText(UserManager.ins().getLoginUser().getName());
                etNickname.setSelection(UserManager.ins().getLoginUser().getName().length());//默认光标置最后
            }
        }
        if (!TextUtils.isEmpty(UserManager.ins().getLoginUser().getIntroduce())) {
            etSignature.setText(UserManager.ins().getLoginUser().getIntroduce());
        } else {
            etSignature.setHint(getString(R.string.signatureHint));
        }
        if (!TextUtils.isEmpty(UserManager.ins().getLoginUser().getBirthday())) {
            // The stored birthday is read as a millisecond timestamp and turned into the birthday
            // string that later feeds the constellation lookup.
            long time = Long.valueOf(UserManager.ins().getLoginUser().getBirthday());
            birthday = TimeUtil.formatDate(this, time);
        }
        tvAge.setText(UserManager.ins().getLoginUser().getAge() + "岁  " + UserManager.ins().getLoginUser().getConstellation());
        // 设置选择图片管理器
        imagePicker = ImagePickerManager.ins();
        imagePicker.setMultiMode(false); // 设置单张选择模式
        imagePicker.setCrop(false); // 不开启裁剪模式
        // On devices whose model string contains "HM NOTE", the image picker hides its camera
        // entry.
        if (Build.MODEL.contains("HM NOTE")) {
            imagePicker.setShowCamera(false);
        }
        Calendar calendar = Calendar.getInstance();// 获取当前日期
        // The picker opens 27 years back from today. Until a date is chosen, saving sends the
        // stored age rather than getAge().
        currentYear = calendar.get(Calendar.YEAR) - 27;
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
            Date beginDate = new Date();
            Calendar date = Calendar.getInstance();
            date.setTime(beginDate);
            // endDate becomes today minus 12 years. The format/parse round trip drops the time of
            // day, so the bound falls at midnight.
            date.set(Calendar.YEAR, date.get(Calendar.YEAR) - 12);
            Date endDate = dft.parse(dft.format(date.getTime()));
            // startDate goes a further 80 years back, so with the current year Y the picker allows
            // Y−92 up to Y−12, and the opening year Y−27 lies inside that range.
            date.set(Calendar.YEAR, date.get(Calendar.YEAR) - 80);
            Date startDate = dft.parse(dft.format(date.getTime()));
            datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, Datelistener, currentYear, currentMonth, currentDay);
            picker = datePickerDialog.getDatePicker();
            picker.setMaxDate(endDate.getTime());
            picker.setMinDate(startDate.getTime());
            // 刷新控件上的显示
            datePickerDialog.updateDate(currentYear, currentMonth, currentDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // 在销毁之前隐藏键盘
        SoftKeyboardUtil.hideSoftKeyboard(etNickname);
        super.onDestroy();
        // Runs after super.onDestroy and drops any pending request sent with TAG, so a late server
        // reply is not handled by this screen.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.tvSave:
                updateUserInfo();
                break;
            case R.id.tvAge:
                // Opens the dialog built in initData; its listener Datelistener records the chosen
                // date.
                datePickerDialog.show();
                break;

        }
    }

    private void initTextWatchListener() {
        etNickname.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before each change, the current text is kept as the rollback value only if it is
                // within 16 bytes, and the cursor is saved only if the text has no flagged
                // characters.
                if (StringUtil.getTotalBytes(etNickname.getText().toString().trim()) <= MAX_NAME_BYTE) {
                    currentName = etNickname.getText().toString().trim();
                }
                if (!StringUtil.checkEmojText(etNickname.getText().toString().trim())) {
                    indexName = etNickname.getSelectionStart();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                String nameChange = etNickname.getText().toString().trim();
                // Text containing "..." is left as it is, with no checks.
                if (nameChange.contains("...")) {
                } else {
                    if (StringUtil.checkEmojText(nameChange)) {
                        ToastUtil.showToast("昵称不能包含特殊字符，只支持中英文、数字及下划线");
                        // setText fires this watcher again with the cleaned text, and the cursor
                        // returns to where it was before the offending input.
                        etNickname.setText(StringUtil.replaceEmojText(nameChange));
                        etNickname.setSelection(indexName);
                    } else {
                        // nickname still holds the previous accepted text here. If that text was
                        // already over 16 bytes, the field only shows an error. Otherwise an edit
                        // that crosses the limit is undone, so going from 15 bytes to 17 by adding
                        // a 2-byte character restores currentName.
                        if (StringUtil.getTotalBytes(nickname) > 16) {
                            nickname = etNickname.getText().toString().trim();
                            if (StringUtil.getTotalBytes(nickname) > 16) {
                                etNickname.setError(getString(R.string.txt_info_name));
                            }
                        } else {
                            nickname = etNickname.getText().toString().trim();
                            if (StringUtil.getTotalBytes(nickname) > 16) {
                                etNickname.setText(currentName);
                                etNickname.setSelection(currentName.length());
                                ToastUtil.showToast(RT.getString(R.string.txt_info_name));
                            }
                        }
                    }
                }
            }
        });

        etSignature.addTextChangedListener(new MyTextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (StringUtil.getTotalBytes(etSignature.getText().toString().trim()) <= MAX_DES_BYTE) {
                    currentDes = etSignature.getText().toString().trim();
                }
                if (!StringUtil.checkEmojText(etSignature.getText().toString().trim())) {
                    indexDes = etSignature.getSelectionStart();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same flow as the nickname watcher, with a 60-byte limit, the intro field and the
                // rollback value currentDes.
                String dexChange = etSignature.getText().toString().trim();
                if (dexChange.contains("...")) {
                } else {
                    if (StringUtil.checkEmojText(dexChange)) {
                        ToastUtil.showToast(RT.getString(R.string.disable_emoji));
                        etSignature.setText(StringUtil.replaceEmojText(dexChange));
                        etSignature.setSelection(indexDes);
                    } else {
                        if (StringUtil.getTotalBytes(intro) > 60) {
                            intro = etSignature.getText().toString().trim();
                            if (StringUtil.getTotalBytes(intro) > 60) {
                                etSignature.setError(getString(R.string.txt_info_self));
                            }
                        } else {
                            intro = etSignature.getText().toString().trim();
                            if (StringUtil.getTotalBytes(intro) > 60) {
                                etSignature.setText(currentDes);
                                etSignature.setSelection(currentDes.length());
                                ToastUtil.showToast(RT.getString(R.string.txt_info_self));
                            }
                        }
                    }
                }
            }
        });

    }

    private void updateUserInfo() {
        nickname = etNickname.getText().toString().trim();
        intro = etSignature.getText().toString().trim();
        // The StringUtil.checkUserName test comes first. After it come the empty check and then
        // the byte range checks, which accept 4 to 16 bytes.
        if (!StringUtil.checkUserName(nickname)) {
            ToastUtil.showToast("昵称不能包含特殊字符，只支持中英文、数字及下划线");
        } else {
            String name = "";
            // An unchanged nickname is sent as an empty string.
            if (!initUserName.equals(nickname)) {
                name = nickname;
            }
            if (TextUtils.isEmpty(nickname)) {
                ToastUtil.showToast(RT.getString(R.string.txt_name_nonull));
            } else if (StringUtil.getTotalBytes(nickname) < MIN_NAME_BYTE) {
                ToastUtil.showToast(RT.getString(R.string.txt_info_name));
            } else if (StringUtil.getTotalBytes(nickname) > 16) {
                ToastUtil.showToast(RT.getString(R.string.txt_info_name));
            } else {
                showLoadingDialog();
                // The age is captured as final so the async callback stores the same value that
                // was sent.
                final int age = datePicked ? getAge() : UserManager.ins().getLoginUser().getAge();
                if (!TextUtils.isEmpty(birthday)) {
                    // The constellation is derived from whichever birthday string is present: the
                    // one formatted from the stored timestamp, or the one built by updateDate. If
                    // neither exists, the field keeps its last value, which starts empty.
                    constellation = TimeUtil.getConstellation(this, birthday, "yyyy-MM-dd");
                }
                API_User.ins().modtifyUserInfo(TAG, name, age, constellation, intro, birthday, "", "", "", "", new StringResponseCallback() {
                    @Override
                    public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
                        hideLoadingDialog();
                        // The code 10000 is treated as success; any other code only shows errMsg,
                        // and the screen stays open for another try.
                        if (errCode == 10000) {
                            UserManager.ins().getLoginUser().setAge(age);
                            if (!TextUtils.isEmpty(nickname)) {
                                UserManager.ins().getLoginUser().setName(nickname);
                            }
                            // An empty signature is stored as "", so clearing the field also
                            // clears the local copy.
                            if (!TextUtils.isEmpty(intro)) {
                                UserManager.ins().getLoginUser().setIntroduce(intro);
                            } else {
                                UserManager.ins().getLoginUser().setIntroduce("");
                            }
                            if (!TextUtils.isEmpty(constellation)) {
                                UserManager.ins().getLoginUser().setConstellation(constellation);
                            }
                            if (age > 0) {
                                UserManager.ins().getLoginUser().setAge(age);
                            }
                            if (datePicked) {
                                // currentMonth is 1-based after a pick, so it is shifted back for
                                // GregorianCalendar. The birthday is stored as local-midnight
                                // milliseconds, the same form initData parses.
                                UserManager.ins().getLoginUser().setBirthday(String.valueOf(new GregorianCalendar(currentYear, currentMonth - 1, currentDay).getTimeInMillis()));
                            }
                            // The local user is saved before the event goes out, so listeners
                            // reading UserManager see the new values.
                            UserManager.ins().saveUserInfo(UserManager.ins().getLoginUser());
                            EventManager.ins().sendEvent(EventTag.ACCOUNT_UPDATE_INFO, 0, 0, null);
                            ToastUtil.showToast(RT.getString(R.string.txt_save_success));
                            finish();
                        } else {
                            ToastUtil.showToast(errMsg);
                        }
                        return false;
                    }
                });
            }
        }
    }

    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        /**params：view：该事件关联的组件
         * params：myyear：当前选择的年
         * params：monthOfYear：当前选择的月
         * params：dayOfMonth：当前选择的日
         */
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            updateDate(myyear, monthOfYear, dayOfMonth);
        }

        //当DatePickerDialog关闭时，更新年龄和星座的文本
        private void updateDate(int myyear, int monthOfYear, int dayOfMonth) {
            currentYear = myyear;
            // The month is made 1-based. For example, year Y, monthOfYear 2 and day 5 give
            // currentMonth 3 and birthday "Y-3-5", with no zero padding.
            currentMonth = monthOfYear + 1;
            currentDay = dayOfMonth;
            datePicked = true;

            birthday = currentYear + "-" + currentMonth + "-" + currentDay;
            // The label gets an age from getAge, which needs the 1-based fields set just above.
            tvAge.setText(getAge() + "岁" + "  " + TimeUtil.getConstellation(ModtifyUserInfoActivity.this, birthday, "yyyy-MM-dd"));
        }


    };

    private int getAge() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // The comparison uses 1-based months on both sides, so it holds only after updateDate has
        // set currentMonth.
        int month = now.get(Calendar.MONTH) + 1;
        // One year is taken off when the birthday has not yet come this year.
        int age = year - currentYear;
        // Example: today is month 6, day 10, and the birthday is month 6, day 11 of year Y−30. The
        // difference is 30, and since the day has not come yet the result is 29.
        if (month < currentMonth || (month == currentMonth && now.get(Calendar.DAY_OF_MONTH) < currentDay)) {
            age--;
        }
        return age;
    }
}
