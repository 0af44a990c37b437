/*
 * Screen for writing or editing a question: a plain title field plus a rich-text body held in a
 * web page editor, which is driven entirely by "javascript:" URLs loaded into lsContent. initView
 * wires the views, the title watcher, the keyboard listener and the event listeners. When started
 * through startWithEditProblem, it also fills in the title, body and anonymous flag from the
 * passed Problem. Tapping next asks the page for its contents; the ON_GET_CONTENT event then
 * checks title and description and hands everything to SelectTopicActivity, either as an edited
 * Problem or as separate extras with request code 17. Picked or captured images come back in
 * onActivityResult, are uploaded, and the returned URL is inserted into the editor.
 */
package com.lanlevio.app.ui.activity.selected;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.library.log.DLOG;
import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.ClickUtil;
import com.application.library.util.KeyboardChangeListener;
import com.application.library.util.StringUtil;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.MyTextWatch.MyTextWatcher;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.manager.ImagePickerManager;
import com.lanlevio.app.server.api.API_App;
import com.lanlevio.app.server.entry.InputContent;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.result.UploadResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.view.LSWebView;
import com.lanlevio.app.ui.widget.imagepick.bean.ImageItem;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;

/**
 * 提问页面
 *
 */
public class AskQuestionActivity extends BaseActivity implements KeyboardChangeListener.KeyBoardListener {

    /**
     * Also used as the network request tag, so onDestroy can cancel every upload started by
     * insertBitmap.
     */
    private static final String TAG = "AskQuestionActivity";

    private LinearLayout ll_content;//内容容器
    private EditText et_title;//输入标题

    private LinearLayout llBottomContainer;
    private ImageButton ib_picture;
    private ImageButton ibKeyboard;
    private ImageButton ibAt;
    private ImageButton ibSetting;
    private LinearLayout llActionBottom;
    private TextView tvAnonymousState;
    private ImageButton ibAnonymous;
    private TextView tvCancel;
    private TextView tvNext;

    /**
     * 标题最小字数
     */
    private final int MIN_TITLE = 4;
    /**
     * Four characters counted at two bytes each gives 8, the floor that the ON_GET_CONTENT handler
     * compares against StringUtil.getTotalBytes of the title.
     */
    private final int MIN_TITLE_BYTE = MIN_TITLE * 2;



    /**
     * Only set when the intent carries isEditProblem; the edit branches of the page-load callback
     * and of the content handler read and change it.
     */
    private Problem problem;


    private LSWebView lsContent;

    private ImagePickerManager imagePicker;

    /**
     * Picks the edit path (change problem, restore its body) or the add path (placeholder prompt,
     * separate extras) in the page callback and the content handler.
     */
    private boolean isEditProblem;


    /**
     * 是否匿名
     **/
    private boolean isAnonymous = false;

    /**
     * Marks the launch as an edit; initView checks for the isEditProblem extra and reads the
     * Problem back with getSerializableExtra, so Problem must travel as a Serializable.
     */
    public static void startWithEditProblem(Activity context, Problem data) {
        Intent intent = new Intent(context, AskQuestionActivity.class);
        intent.putExtra("problem", data);
        intent.putExtra("isEditProblem", true);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ask_question;
    }

    @Override
    public void initView() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        et_title = (EditText) findViewById(R.id.et_title);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        llBottomContainer = (LinearLayout) findViewById(R.id.llBottomContainer);
        ib_picture = (ImageButton) findViewById(R.id.ib_picture);
        ibKeyboard = (ImageButton) findViewById(R.id.ibKeyboard);
        ibAt = (ImageButton) findViewById(R.id.ibAt);
        ibSetting = (ImageButton) findViewById(R.id.ibSetting);
        llActionBottom = (LinearLayout) findViewById(R.id.llActionBottom);
        tvAnonymousState = (TextView) findViewById(R.id.tvAnonymousState);
        ibAnonymous = (ImageButton) findViewById(R.id.ibAnonymous);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvNext = (TextView) findViewById(R.id.tvNext);

        tvCancel.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        ibSetting.setOnClickListener(this);
        ibAnonymous.setOnClickListener(this);
        ibKeyboard.setOnClickListener(this);
        ibAt.setOnClickListener(this);
        ib_picture.setOnClickListener(this);

        // Single-image, uncropped picking on the shared picker instance; the camera entry is
        // turned off when the device model string contains the checked value.
        imagePicker = ImagePickerManager.ins();
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(false);
        if (Build.MODEL.contains("HM NOTE")) {
            imagePicker.setShowCamera(false);
        }

        lsContent = (LSWebView) findViewById(R.id.lsContent);
        lsContent.loadUrl("https://www.app-host.example/webHtml/editor/editor.html");
        lsContent.setFocusableInTouchMode(true);
        lsContent.setFocusable(true);

        et_title.performClick();
        // The bottom toolbar only serves the body editor, so it is hidden while the title has
        // focus and shown when focus leaves it; the editor's listener below does the opposite.
        et_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    llBottomContainer.setVisibility(View.GONE);
                } else {
                    llBottomContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        lsContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    llBottomContainer.setVisibility(View.VISIBLE);
                } else {
                    llBottomContainer.setVisibility(View.GONE);
                }
            }
        });

        ib_picture = (ImageButton) findViewById(R.id.ib_picture);
        ibKeyboard = (ImageButton) findViewById(R.id.ibKeyboard);

        /** 监听标题内容改变 **/
        initTitleChange();

        // Keyboard show and hide reports arrive in onKeyboardChange, which resizes the editor area
        // and records the keyboard height used by the settings panel.
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);


        lsContent.setOnOpenUrlListener(new LSWebView.OnOpenUrlListener() {
            @Override
            public void onOpenUrl(String url) {

            }

            @Override
            public void showLoadingLayout() {

            }

            // Runs after the editor page has loaded, so the JavaScript functions it calls exist by
            // then. Height is screen height in density-independent units minus a fixed 300; for a
            // 1920 px screen at density 3 that is 640 - 300 = 340.
            @Override
            public void hideLoadingLayout() {
                //动态设置div的高度
                int divHieht = (int) (RT.getScreenHeight()/RT.getDensity()) - 300;
                lsContent.loadUrl("javascript:setDivHeight('"+ divHieht +"')");


                // Editing restores the stored body through htmls, with the text escaped by
                // toJsString; a new question only gets the placeholder prompt through cue.
                if (isEditProblem) {//编辑进来获取内容
                    String content = problem.getContent();
                    lsContent.loadUrl("javascript:htmls(" + toJsString(content) + ")");
                } else {//获取提问进来提示语
                    String cue = "添加问题描述，更快获得回答";
                    lsContent.loadUrl("javascript:cue('" + cue + "')");
                }
            }

            @Override
            public void onReceivedError() {

            }
        });


        /** 编辑进入获取数据 **/
        if (getIntent().hasExtra("isEditProblem")) {
            // An intent built by startWithEditProblem always carries this extra, so this branch
            // sets the title with the caret at its end, loads the stored body and maps
            // getIsAnonymous() == 1 to the anonymous toggle.
            isEditProblem = getIntent().getBooleanExtra("isEditProblem", false);
            problem = (Problem) getIntent().getSerializableExtra("problem");
            et_title.setText(problem.getTitle());
            et_title.setSelection(et_title.getText().toString().length());
            problem = (Problem) getIntent().getSerializableExtra("problem");
            String content = problem.getContent();
            lsContent.loadUrl("javascript:htmls(" + toJsString(content) + ")");
            isAnonymous = problem.getIsAnonymous() == 1;
            updateAnonymousUI();
        }

        // Both events are removed again in onDestroy; ON_GET_CONTENT drives submission and
        // ON_PROBLEM_ADD closes this screen.
        EventManager.ins().registListener(EventTag.ON_PROBLEM_ADD, eventListener);
        EventManager.ins().registListener(EventTag.ON_GET_CONTENT, eventListener);



    }


    /**
     * 标题
     */
    private TextView tvTitle;


    private KeyboardChangeListener mKeyboardChangeListener;

    /**
     * 更新 是否选择匿名
     */
    public void updateAnonymousUI() {
        // Icon and label show the action the button will perform, so the anonymous state shows the
        // close variant.
        if (isAnonymous) {
            ibAnonymous.setImageResource(R.drawable.ic_close_anonymous);
            tvAnonymousState.setText("关闭匿名");
        } else {
            ibAnonymous.setImageResource(R.drawable.ic_open_anonymous);
            tvAnonymousState.setText("启用匿名");
        }
    }


    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.ins().removeListener(EventTag.ON_PROBLEM_ADD, eventListener);
        EventManager.ins().removeListener(EventTag.ON_GET_CONTENT, eventListener);
        // Cancels requests tagged with TAG, which covers the uploads started in insertBitmap.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    /**
     * 是否键盘已弹出
     */
    boolean isKeyboardShow = false;

    /**
     * Last keyboard height above 140 px, reused as the height of the settings panel so the panel
     * takes the keyboard's place. It stays 0 until such a report arrives.
     */
    private int keyboardHeight;

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        //动态设置div的高度
        int divHieht = (int) ((RT.getScreenHeight()-100- keyboardHeight)/RT.getDensity());
        lsContent.loadUrl("javascript:setDivHeight('"+ divHieht +"')");

        isKeyboardShow = isShow;
        if (!isShow) {
            ibKeyboard.setImageResource(R.drawable.ic_keybord_show);
        } else {
            // Opening the keyboard always closes the settings panel, so the two never share the
            // bottom space.
            llActionBottom.setVisibility(View.GONE);

            if (keyboardHeight > 140) {//隐藏编辑器的时候同样会弹出键盘回调，高度就是0，这里过滤掉，别影响底部功能的高度
                this.keyboardHeight = keyboardHeight;
            }

            ibKeyboard.setImageResource(R.drawable.ic_keybord_hide);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ibKeyboard:

                // Toggles based on the last keyboard report, with the title field as the target
                // view.
                if (isKeyboardShow) {
                    SoftKeyboardUtil.hideSoftKeyboard(et_title);
                } else {//未显示时，弹出键盘
                    SoftKeyboardUtil.showSoftKeyboard(et_title);
                }
                break;

            case R.id.ib_picture:
                // The editor's saved range is restored before leaving for the gallery; the picked
                // image comes back through onActivityResult and is inserted by insertBitmap.
                lsContent.loadUrl("javascript:ZSSEditor.restoreRange()");
                SoftKeyboardUtil.hideSoftKeyboard(lsContent);
                imagePicker.gallerySelectedPic(this);
                break;

            case R.id.ibSetting://选择更多（隐私设置）
                // The panel replaces the keyboard: it is sized to keyboardHeight and the keyboard
                // is hidden, and tapping again reverses both. If no keyboard height has been
                // recorded yet, the panel gets height 0.
                if (View.GONE == llActionBottom.getVisibility()) {
                    /**
                     * 动态的替换软键盘的位置
                     */
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
                    llActionBottom.setLayoutParams(params);
                    llActionBottom.setVisibility(View.VISIBLE);
                    SoftKeyboardUtil.hideSoftKeyboard(lsContent);
                } else {
                    SoftKeyboardUtil.showSoftKeyboard(lsContent);
                    llActionBottom.setVisibility(View.GONE);
                }
                break;
            case R.id.ibAnonymous:
                if (isAnonymous) {
                    isAnonymous = false;
                    updateAnonymousUI();
                    ToastUtil.showToast("已关闭匿名");
                } else {
                    isAnonymous = true;
                    updateAnonymousUI();
                    ToastUtil.showToast("已启用匿名");
                }
                break;
            case R.id.tvCancel:
                SoftKeyboardUtil.hideSoftKeyboard(et_title);
                AskQuestionActivity.this.onBackPressed();
                break;

            case R.id.tvNext:

                // Fast repeat taps are dropped so the editor is not asked twice; submission goes
                // on in the ON_GET_CONTENT handler, not here.
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                lsContent.loadUrl("javascript:getInputContents()");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code used for SelectTopicActivity on the add path; a success there
        // passes the result on and closes this screen.
        if (resultCode == RESULT_OK && requestCode == 17) {
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == 1004) {
            // Picker results arrive as a list of ImageItem under extra_result_items, and each path
            // gets its own upload and insert.
            if (data != null && requestCode == 1006) {

                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (int i = 0; i < images.size(); i++) {
                    ImageItem item = images.get(i);
                    insertBitmap(item.path);
                }
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // This branch works on the picker's take-image file: it is added to the gallery, made
            // the only selected item, then uploaded like a picked image.
            ImagePickerManager.galleryAddPic(this, imagePicker.getTakeImageFile());
            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();

            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(0, imageItem, true);
            insertBitmap(imagePicker.getTakeImageFile().getAbsolutePath());
        }
    }

    private void insertBitmap(String imagePath) {
        // The loading dialog is hidden in the callback on both success and error. Only errCode
        // 10000 with a full res and hashmap chain inserts the returned image URL; an error code is
        // logged, and a missing part is ignored.
        showLoadingDialog();
        API_App.ins().uploadData(TAG, imagePath, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                hideLoadingDialog();
                if (errCode == 10000) {
                    UploadResult result = new Gson().fromJson(resultValue,  UploadResult.class);
                    if (result != null && result.getRes() != null && result.getRes().getHashmap() != null){
                        String url = result.getRes().getHashmap().getImgurl();
                        lsContent.loadUrl("javascript:ZSSEditor.insertImage(" + toJsString(url) + ")");
                    }
                } else {
                    DLOG.e(TAG, errMsg);
                }
                return false;
            }
        });
    }

    private static String toJsString(String value) {
        return new Gson().toJson(String.valueOf(value)).replace("%", "\\u0025");
    }



    //最大限制100字节
    private final int MAX_TITLE_BYTE = 100;

    /**
     * 当前标题
     */
    public String currentDes ;

    /**
     * Caret position saved before an edit, but only while the text holds no emoji, so the caret
     * can be put back after emoji are stripped.
     */
    private int indexDes;

    private String title;
    public String titleStr;

    /**
     * 监听标题内容发生改变
     */
    private void initTitleChange() {

        et_title.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshots are taken only while they are still valid: currentDes while under the
                // byte limit, indexDes while free of emoji.
                if (StringUtil.getTotalBytes(et_title.getText().toString().trim()) <= MAX_TITLE_BYTE) {
                    currentDes = et_title.getText().toString().trim();
                }
                if (!StringUtil.checkEmojText(et_title.getText().toString().trim())) {
                    indexDes = et_title.getSelectionStart();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String dexChange = et_title.getText().toString().trim();
                // The next button is enabled only when the trimmed title is non-empty, so spaces
                // alone keep it disabled.
                if (TextUtils.isEmpty(dexChange)){
                    tvNext.setEnabled(false);
                }else{
                    tvNext.setEnabled(true);
                }
                // Emoji are removed by rewriting the text, which runs this watcher again on the
                // cleaned text, and the caret goes back to its position before the edit.
                if (StringUtil.checkEmojText(dexChange)) {
                    ToastUtil.showToast(RT.getString(R.string.disable_emoji));
                    et_title.setText(StringUtil.replaceEmojText(dexChange));
                    et_title.setSelection(indexDes);
                } else {
                    titleStr = et_title.getText().toString().trim();
                    int currentLength = StringUtil.getTotalBytes(titleStr);
                    tvTitle.setVisibility(View.VISIBLE);
                    // Over 100 bytes, the trimmed title is cut to its first 50 characters.
                    // Otherwise the remaining count shown is half the spare bytes, e.g. 40 bytes
                    // used gives (100 - 40) / 2 = 30.
                    if (currentLength > MAX_TITLE_BYTE) {
                        et_title.setText(dexChange.substring(0, 50));
                        et_title.setSelection(et_title.getText().length());
                        ToastUtil.showToast(RT.getString(R.string.txt_info_title));
                    } else {
                        tvTitle.setText(getString(R.string.leftCount, String.valueOf((MAX_TITLE_BYTE - currentLength) / 2)));
                    }
                }
            }
        });
    }


    /**
     * Shared by both registered events; dataobj is cast to InputContent only for ON_GET_CONTENT.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case EventTag.ON_GET_CONTENT:// 返回问题内容
                    InputContent values = (InputContent) dataobj;
                    String content  = values.getContent();
                    String headImage  = values.getHeadImage();
                    String inputText  =values.getText();


                    String title = et_title.getText().toString();
                    // An empty title makes submission do nothing, with no toast. A trailing "?" is
                    // added before the length check, so it counts toward the 8-byte minimum.
                    if (!TextUtils.isEmpty(title)) {
                        if (!title.trim().endsWith("?")) {
                            title += "?";
                        }

                        /**标题长度限制*/
                        if (StringUtil.getTotalBytes(title) < MIN_TITLE_BYTE) {
                            ToastUtil.showToast("标题不能低于四个字");
                            return;
                        }



                        // The limit checks the plain text from the editor, at 500 characters,
                        // while the HTML content is what gets passed on.
                        if (TextUtils.isEmpty(inputText)) {
                            ToastUtil.showToast("问题描述不能为空！");
                            return;
                        }else if (inputText.length() > 500) {//超过500
                            ToastUtil.showToast("问题描述不能超过500字");
                            return;
                        }

                        // Editing changes the passed Problem and hands it on; adding sends
                        // separate extras and waits for request code 17 in onActivityResult.
                        if (isEditProblem) {// 编辑
                            problem.setContent(content);
                            problem.setTitle(title);
                            problem.setImage(headImage);
                            if (isAnonymous) {
                                problem.setIsAnonymous(1);
                            } else {
                                problem.setIsAnonymous(0);
                            }
                            SelectTopicActivity.startWithEditProblem(AskQuestionActivity.this, problem);
                        } else {// 添加
                            Intent intentSelectSubject = new Intent(AskQuestionActivity.this, SelectTopicActivity.class);
                            intentSelectSubject.putExtra("question_title", title);
                            intentSelectSubject.putExtra("question_content", content);
                            intentSelectSubject.putExtra("question_head_image", headImage);
                            intentSelectSubject.putExtra("isAnonymous", isAnonymous);
                            startActivityForResult(intentSelectSubject, 17);
                        }
                    }

                    break;
                // Closes this screen whenever the event arrives, separately from the
                // activity-result path.
                case EventTag.ON_PROBLEM_ADD:// 关闭
                    finish();
                    break;
            }
        }
    };

}
