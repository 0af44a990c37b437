/*
 * Runs a rich-text editor for writing or editing an answer or a question description, hosted as a
 * web page inside an LSWebView that Java drives through javascript: URLs. Send asks the page for
 * its contents, and the contents come back through the event manager as an ON_GET_CONTENT event.
 * Answers are then posted directly. Question descriptions are handed on to SelectTopicActivity,
 * whose OK result closes this screen too. Images chosen from the gallery or taken by the camera
 * are uploaded first, and the returned URL is inserted into the editor. The keyboard listener
 * keeps the editor height and the bottom settings panel in step with the soft keyboard.
 */
package com.lanlevio.app.ui.activity.selected;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.library.log.DLOG;
import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.ClickUtil;
import com.application.library.util.KeyboardChangeListener;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.manager.ImagePickerManager;
import com.lanlevio.app.server.api.API_App;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.InputContent;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.result.UploadResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.view.LSWebView;
import com.lanlevio.app.ui.widget.imagepick.bean.ImageItem;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;

/**
 * Implements the keyboard listener so that onKeyboardChange can resize the web editor and record
 * the keyboard height. Click handling comes through the onClick override, which is registered for
 * every toolbar button.
 */
public class AnswerActivity extends BaseActivity implements KeyboardChangeListener.KeyBoardListener {
    private static final String TAG = "AnswerActivity";
    /**
     * Last keyboard height seen above 140 px. It starts at 0, so the settings panel has zero
     * height until the keyboard has been shown at least once.
     */
    private int keyboardHeight;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_answer;
    }

    /**
     * Sets the isEditAnswer extra, which initView checks first, and passes the answer whose
     * content and anonymity seed the editor. The activity is started without a result request.
     */
    public static void startWithEditAnswer(Context context, Answer data) {
        Intent intent = new Intent(context, AnswerActivity.class);
        intent.putExtra("answer", data);
        intent.putExtra("isEditAnswer", true);
        context.startActivity(intent);
    }

    /**
     * Starts the activity for a result with request code 16. The caller learns of success because
     * a finished topic selection (request 17) makes this activity set RESULT_OK before it closes.
     */
    public static void startWithEditProblem(Activity activity, Problem data) {
        Intent intent = new Intent(activity, AnswerActivity.class);
        intent.putExtra("problem", data);
        intent.putExtra("isEditProblem", true);
        activity.startActivityForResult(intent, 16);
    }

    private LSWebView lsContent;
    private TextView tvSend;
    private ImageButton ib_picture, ibKeyboard, ibAt, ibSetting, ibAnonymous;
    private TextView tvBack;
    private ImageButton ibBack;
    private LinearLayout llActionBottom;
    private ImagePickerManager imagePicker;
    /**
     * Chooses between the answer flow (publish directly) and the question flow (go on to topic
     * selection). It also picks the back control and the send label.
     */
    private boolean isAnswer;
    private boolean isEditAnswer;
    private boolean isEditProblem;
    private TextView tvAnonymousState;
    private Answer answer;
    private Problem problem;
    private String questionId;
    private String questionTitle;
    /**
     * Current anonymity choice, toggled by ibAnonymous and sent with the answer or copied into the
     * problem. In the edit paths it is seeded from the value 1 in the edited item.
     */
    private boolean isAnonymous = false;

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        // A null input returns null, which string concatenation at the call sites writes into the
        // script as the text null.
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not escaped a second time. For example, the text it's becomes it\'s, and a newline
        // becomes the two characters \n.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void initView() {
        lsContent = (LSWebView) findViewById(R.id.lsContent);

        tvSend = (TextView) findViewById(R.id.tvSend);
        ib_picture = (ImageButton) findViewById(R.id.ib_picture);
        ibKeyboard = (ImageButton) findViewById(R.id.ibKeyboard);
        ibAt = (ImageButton) findViewById(R.id.ibAt);
        tvBack = (TextView) findViewById(R.id.tvBack);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibSetting = (ImageButton) findViewById(R.id.ibSetting);
        llActionBottom = (LinearLayout) findViewById(R.id.llActionBottom);
        tvAnonymousState = (TextView) findViewById(R.id.tvAnonymousState);
        ibAnonymous = (ImageButton) findViewById(R.id.ibAnonymous);
        ibSetting.setOnClickListener(this);
        ibAnonymous.setOnClickListener(this);
        ibKeyboard.setOnClickListener(this);
        ibBack.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        ibAt.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        ib_picture.setOnClickListener(this);
        // The picker is a shared instance, so these settings (single selection, no crop) apply to
        // whatever else uses it afterwards.
        imagePicker = ImagePickerManager.ins();
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(false);
        // On devices whose model string contains this marker, the camera entry is hidden in the
        // picker.
        if (Build.MODEL.contains("HM NOTE")) {
            imagePicker.setShowCamera(false);
        }
        // The listener reports keyboard show and hide events to onKeyboardChange.
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);
        // All three registrations must stay paired with the removals in onDestroy, because the
        // listener holds a reference to this activity.
        EventManager.ins().registListener(EventTag.ON_AT, eventListener);
        EventManager.ins().registListener(EventTag.ON_GET_CONTENT, eventListener);
        EventManager.ins().registListener(EventTag.ON_PROBLEM_ADD, eventListener);
        // Loads the editor page. Content pushed right after this is sent again in
        // hideLoadingLayout, once the page reports that it has finished loading.
        lsContent.loadUrl("https://www.app-web.example/webHtml/ml_editor/editor.html");
        lsContent.setFocusableInTouchMode(true);
        lsContent.requestFocus();
        lsContent.setFocusable(true);
        SoftKeyboardUtil.showSoftKeyboard(lsContent);

        // The edit-answer extra is checked before the edit-problem extra, so an intent carrying
        // both is treated as an answer edit. Without either extra, the flow is configured only
        // from the optional is_answer, question_id and question_title extras.
        if (getIntent().hasExtra("isEditAnswer")) {
            isAnswer = true;
            isEditAnswer = getIntent().getBooleanExtra("isEditAnswer", false);
            answer = (Answer) getIntent().getSerializableExtra("answer");
            // Assumes the answer extra is present whenever isEditAnswer is. A missing answer would
            // fail here with a NullPointerException.
            String content = answer.getContent();
            lsContent.loadUrl("javascript:htmls('" + escapeJs(content) + "')");
            isAnonymous = (answer.getIsAnonymous() == 1);
            updateAnonymousUI();
        } else if (getIntent().hasExtra("isEditProblem")) {
            isAnswer = false;
            isEditProblem = getIntent().getBooleanExtra("isEditProblem", false);
            problem = (Problem) getIntent().getSerializableExtra("problem");
            String content = problem.getContent();
            lsContent.loadUrl("javascript:htmls('" + escapeJs(content) + "')");
            isAnonymous = (problem.getIsAnonymous() == 1);
            updateAnonymousUI();
        } else {
            if (getIntent().hasExtra("is_answer")) {
                isAnswer = getIntent().getBooleanExtra("is_answer", false);
            }
            if (getIntent().hasExtra("question_id")) {
                questionId = getIntent().getStringExtra("question_id");
            }
            if (getIntent().hasExtra("question_title")) {
                questionTitle = getIntent().getStringExtra("question_title");
            }
        }

        lsContent.setOnOpenUrlListener(new LSWebView.OnOpenUrlListener() {
            @Override
            public void onOpenUrl(String url) {

            }

            @Override
            public void showLoadingLayout() {
            }

            @Override
            public void hideLoadingLayout() {
                // Sizes the editor area in density-independent units. For example, a 1920 px
                // screen at density 3 gives 640 - 300 = 340.
                int height = (int) (RT.getScreenHeight() / RT.getDensity()) - 300;
                lsContent.loadUrl("javascript:setDivHeight('" + height + "')");
                lsContent.loadUrl("javascript:getDivFocus()");
                // When not editing an answer, the placeholder cue is set, and this includes the
                // problem-edit path. The problem's content is then loaded by the check below.
                if (isEditAnswer) {
                    String content = answer.getContent();
                    lsContent.loadUrl("javascript:htmls('" + escapeJs(content) + "')");
                } else {
                    String hint = "写下你的回答";
                    lsContent.loadUrl("javascript:cue('" + hint + "')");
                }
                if (isEditProblem) {
                    String content = problem.getContent();
                    lsContent.loadUrl("javascript:htmls('" + escapeJs(content) + "')");
                }
            }

            @Override
            public void onReceivedError() {

            }
        });

        // Answers get a text back button and the publish label. Questions get an icon back button
        // and the next-step label, because the topic selection screen follows.
        if (isAnswer) {
            tvBack.setVisibility(View.VISIBLE);
            ibBack.setVisibility(View.GONE);
            tvSend.setText(R.string.publish);
        } else {
            tvBack.setVisibility(View.GONE);
            ibBack.setVisibility(View.VISIBLE);
            tvSend.setText(R.string.nextToDo);
        }
    }

    @Override
    public void initData() {
    }

    /**
     * Updates both the icon and the label so that they show the action a tap will take, which is
     * the opposite of the current state.
     */
    public void updateAnonymousUI() {
        if (isAnonymous) {
            ibAnonymous.setImageResource(R.drawable.ic_close_anonymous);
            tvAnonymousState.setText("关闭匿名");
        } else {
            ibAnonymous.setImageResource(R.drawable.ic_open_anonymous);
            tvAnonymousState.setText("启用匿名");
        }
    }

    /**
     * Handles events raised elsewhere in the app. It is registered for the three tags in initView
     * and removed in onDestroy.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int eventType, int arg1, int arg2, Object dataobj) {
            switch (eventType) {
                case EventTag.ON_AT:
                    User user = (User) dataobj;
                    if (user != null && !TextUtils.isEmpty(user.getName())) {
                        // The user name is HTML-encoded before it is inserted as markup, then
                        // escaped for the JS string literal. A trailing space ends the mention.
                        lsContent.loadUrl("javascript:ZSSEditor.insertHTML('" + escapeJs("@" + TextUtils.htmlEncode(user.getName()) + " ") + "')");
                    }
                    break;
                case EventTag.ON_GET_CONTENT:
                    InputContent values = (InputContent) dataobj;
                    String content = values.getContent();
                    String headImage = values.getHeadImage();
                    String inputText = values.getText();
                    // Emptiness is checked on the plain text, while the content sent to the server
                    // is the HTML. So a body holding only an image still counts as empty.
                    if (TextUtils.isEmpty(inputText)) {
                        if (isAnswer) {
                            ToastUtil.showToast("回答不能为空！");
                        } else {
                            ToastUtil.showToast("问题描述不能为空！");
                        }
                    } else {
                        if (isAnswer) {
                            // Both limits compare String.length(), which counts UTF-16 units:
                            // 30000 for an answer and 500 for a question description.
                            if (inputText.length() > 30000) {
                                ToastUtil.showToast("回答不能超过30000字 ");
                            } else {
                                // isCanSend blocks a second post while one is in flight. Both
                                // postAnswer callbacks set it back to true, whatever the outcome.
                                if (isCanSend) {
                                    isCanSend = false;
                                    SoftKeyboardUtil.hideSoftKeyboard(lsContent);
                                    postAnswer(content, headImage, isAnonymous);
                                }
                            }
                        } else {
                            if (inputText.length() > 500) {
                                ToastUtil.showToast("问题描述不能超过500字 ");
                            } else {
                                // An edited problem is updated in place and passed on to topic
                                // selection. A new question carries its title, content, head image
                                // and anonymity to topic selection as extras, with request code
                                // 17.
                                if (isEditProblem) {
                                    problem.setContent(content);
                                    problem.setImage(headImage);
                                    if (isAnonymous) {
                                        problem.setIsAnonymous(1);
                                    } else {
                                        problem.setIsAnonymous(0);
                                    }
                                    SelectTopicActivity.startWithEditProblem(AnswerActivity.this, problem);
                                } else {
                                    Intent intentSelectSubject = new Intent(AnswerActivity.this, SelectTopicActivity.class);
                                    intentSelectSubject.putExtra("question_title", questionTitle);
                                    intentSelectSubject.putExtra("question_content", content);
                                    intentSelectSubject.putExtra("question_head_image", headImage);
                                    intentSelectSubject.putExtra("isAnonymous", isAnonymous);
                                    // Request 17 is matched in onActivityResult, which closes this
                                    // screen with RESULT_OK once the topic step succeeds.
                                    startActivityForResult(intentSelectSubject, 17);
                                }
                            }
                        }
                    }
                    break;
                // Closes the editor when a problem-added event arrives, so the question flow does
                // not leave it on the stack.
                case EventTag.ON_PROBLEM_ADD:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending post and upload requests, all of which are tagged with TAG, so their
        // callbacks do not run against a destroyed activity.
        OkHttpUtils.getInstance().cancelTag(TAG);
        EventManager.ins().removeListener(EventTag.ON_AT, eventListener);
        EventManager.ins().removeListener(EventTag.ON_GET_CONTENT, eventListener);
        EventManager.ins().removeListener(EventTag.ON_PROBLEM_ADD, eventListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.tvSend:
                // Fast repeated taps are dropped before the page is asked for its contents, so
                // only one ON_GET_CONTENT round trip starts.
                if (ClickUtil.isFastDoubleClick()) {
                    break;
                }
                // The result does not come back here. The contents arrive later as an
                // ON_GET_CONTENT event, handled in eventListener.
                lsContent.loadUrl("javascript:getInputContents()");
                break;
            case R.id.ibKeyboard:
                if (isKeyboardShow) {
                    SoftKeyboardUtil.hideSoftKeyboard(lsContent);
                } else {
                    SoftKeyboardUtil.showSoftKeyboard(lsContent);
                }
                break;
            case R.id.ibAt:
                Intent intent = new Intent(this, AtSomeOneActivity.class);
                startActivity(intent);
                break;
            case R.id.ib_picture:
                // Calls the editor's restoreRange before the keyboard is hidden and the gallery
                // opens. The image is later inserted by insertImage after its upload.
                lsContent.loadUrl("javascript:ZSSEditor.restoreRange()");
                SoftKeyboardUtil.hideSoftKeyboard(lsContent);
                imagePicker.gallerySelectedPic(this);

                break;
            case R.id.ibSetting:
                // The panel takes the keyboard's place at the recorded keyboard height, and the
                // keyboard is hidden. Tapping again brings the keyboard back and hides the panel.
                // onKeyboardChange also hides the panel whenever the keyboard appears.
                if (View.GONE == llActionBottom.getVisibility()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
                    llActionBottom.setLayoutParams(params);
                    llActionBottom.setVisibility(View.VISIBLE);
                    SoftKeyboardUtil.hideSoftKeyboard(lsContent);
                } else {
                    SoftKeyboardUtil.showSoftKeyboard(lsContent);
                    llActionBottom.setVisibility(View.GONE);
                }
                break;
            case R.id.ibAnonymous:
                // Flips the anonymity flag, refreshes the icon and label, and confirms the new
                // state with a toast.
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
            default:
                break;
        }
    }

    private KeyboardChangeListener mKeyboardChangeListener;

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // Fits the editor above the keyboard and a 100 px margin. For example, a 1920 px screen,
        // an 800 px keyboard and density 3 give (1920 - 100 - 800) / 3 = 340.
        int height = (int) ((RT.getScreenHeight() - 100 - keyboardHeight) / RT.getDensity());
        lsContent.loadUrl("javascript:setDivHeight('" + height + "')");
        isKeyboardShow = isShow;
        if (!isShow) {
            //键盘隐藏
            ibKeyboard.setImageResource(R.drawable.ic_keybord_show);
        } else {
            //键盘显示
            llActionBottom.setVisibility(View.GONE);
            // Heights of 140 px or less are not stored, so the settings panel keeps the last full
            // keyboard height.
            if (keyboardHeight > 140) {
                this.keyboardHeight = keyboardHeight;
            }
            ibKeyboard.setImageResource(R.drawable.ic_keybord_hide);
        }
    }

    /**
     * Tracks the keyboard state reported by onKeyboardChange. ibKeyboard uses it to decide between
     * hiding and showing.
     */
    boolean isKeyboardShow = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1004 is checked before the request code. The items from request 1006 are
        // uploaded one by one, each with its own loading dialog and its own insertImage on
        // success.
        if (resultCode == 1004) {
            if (data != null && requestCode == 1006) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (int i = 0; i < images.size(); i++) {
                    ImageItem item = images.get(i);
                    insertBitmap(item.path);
                }
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) { //发送照相得到的图片
            ImagePickerManager.galleryAddPic(this, imagePicker.getTakeImageFile());
            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(0, imageItem, true);
            insertBitmap(imagePicker.getTakeImageFile().getAbsolutePath());
        } else if (resultCode == Activity.RESULT_OK && requestCode == 17) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Cleared in eventListener before postAnswer and set back to true in both network callbacks.
     */
    boolean isCanSend = true;

    /**
     * Edits send the existing answer id and problem id. New answers use questionId from the
     * intent. Both branches show the same loading dialog, reset isCanSend, and on success send
     * their own event and close with RESULT_OK.
     */
    private void postAnswer(String answerContent, String headImage, boolean isAnonymous) {
        showLoadingDialog();

        if (isEditAnswer) {
            API_Found.ins().modtifyAnswer(TAG, answer.getId(), answer.getProblemId(), answerContent, headImage, isAnonymous, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean cache) {
                    isCanSend = true;
                    hideLoadingDialog();
                    // Success requires code 10000 and a non-null body. It records a statistics
                    // action, notifies listeners that the answer was edited, and closes with
                    // RESULT_OK.
                    if (errCode == 10000 && resultValue != null) {
                        API_Statistics.ins().addActionData(TAG, AnswerActivity.this, "answer");
                        EventManager.ins().sendEvent(EventTag.ON_ANSWER_EDIT, 0, 0, null);
                        ToastUtil.showToast("修改成功！");
                        setResult(RESULT_OK);
                        finish();
                    } else if (140100 == errCode) {
                        ToastUtil.showToast("由于对方的设置，你不能回答此问题");
                    } else {
                        ToastUtil.showToast(errMsg);
                    }

                    return false;
                }
            });
        } else {
            // Same result handling as the edit branch, but it raises ON_ANSWER_ADD instead of
            // ON_ANSWER_EDIT.
            API_Found.ins().publishAnswer(TAG, questionId, answerContent, headImage, isAnonymous, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean cache) {
                    isCanSend = true;
                    hideLoadingDialog();
                    if (errCode == 10000 && resultValue != null) {
                        API_Statistics.ins().addActionData(TAG, AnswerActivity.this, "answer");
                        EventManager.ins().sendEvent(EventTag.ON_ANSWER_ADD, 0, 0, null);
                        ToastUtil.showToast("发送成功！");
                        setResult(RESULT_OK);
                        finish();
                    } else if (140100 == errCode) {
                        ToastUtil.showToast("由于对方的设置，你不能回答此问题");
                    } else {
                        ToastUtil.showToast(errMsg);
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Uploads one local image and, on success, inserts its returned URL into the editor. Each call
     * shows its own loading dialog, which its callback hides.
     */
    private void insertBitmap(String imagePath) {
        showLoadingDialog();
        API_App.ins().uploadData(TAG, imagePath, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean cache) {
                hideLoadingDialog();
                if (errCode == 10000) {
                    UploadResult result = new Gson().fromJson(resultValue, UploadResult.class);
                    // Each level of the parsed result is checked for null. If any level is
                    // missing, the upload quietly inserts nothing.
                    if (result != null && result.getRes() != null) {
                        if (result.getRes().getHashmap() != null) {
                            String url = result.getRes().getHashmap().getImgurl();
                            lsContent.loadUrl("javascript:ZSSEditor.insertImage('" + escapeJs(url) + "')");
                        }
                    }
                } else {
                    // A failed upload is only logged, and no message is shown to the user.
                    DLOG.e(TAG, errMsg);
                }
                return false;
            }
        });
    }
}
