/*
 * Composes and sends a text-and-picture post, with up to six pictures shown in a grid. The grid is
 * backed by selectItem, a list of picked images plus a trailing "add" tile (type 1) that stays
 * only while fewer than six entries exist. Picker results append images, and DELETE_DYNAMIC_IMAGE
 * events remove them. Sending uploads the images one at a time through a recursive callback chain,
 * joins their returned URLs with '#', then posts the text and URLs in one request. Event listeners
 * are registered in initView and must be removed in onDestroy.
 */
package com.lanlevio.app.ui.activity.selected;

import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.ClickUtil;
import com.application.library.util.KeyboardChangeListener;
import com.application.library.util.StringUtil;
import com.application.library.widget.ScrollGridView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.manager.ImagePickerManager;
import com.lanlevio.app.server.api.API_App;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.server.entry.DynamicItem;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.result.UploadResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.story.DynamicImageAdapter;
import com.lanlevio.app.ui.dialog.TipDialog;
import com.lanlevio.app.ui.widget.imagepick.bean.ImageItem;
import com.lanlevio.app.ui.widget.imagepick.ui.ImagePreviewTopicActivity;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发朋友圈
 */

public class PublishDynamicActivity extends BaseActivity implements KeyboardChangeListener.KeyBoardListener {

    /**
     * Tag for every network request made here, so that onDestroy can cancel all of them at once.
     */
    private static final String TAG = "PublishDynamicActivity";
    private TextView tvSend;
    private EditText etContent;
    private ScrollGridView gvPic;
    /**
     * Backs the grid adapter by reference, so every change here must be followed by
     * notifyDataSetChanged. When present, the add tile is always the last entry.
     */
    private List<DynamicItem> selectItem;
    private ImagePickerManager imagePicker;
    private DynamicImageAdapter dynamicImageAdapter;

    private TextView tvBack;
    private View svInputContent;

    /**
     * Once true, onBackPressed hands straight to the default back behaviour instead of checking
     * for unsaved text.
     */
    private boolean isCanFinish = false;

    /**
     * Limit on the trimmed text length, enforced in afterTextChanged by reverting to the last
     * snapshot.
     */
    private final int MAX_DES = 140;
    private final int MAX_DES_BYTE = MAX_DES;

    private KeyboardChangeListener mKeyboardChangeListener;

    /**
     * Used only as the picker's first limit; each tap on the add tile replaces it with the real
     * remaining count.
     */
    private static final int MAX_PICTURE = Integer.MAX_VALUE;
    /**
     * Total grid entries, counting the add tile; once six images are picked, the add tile is left
     * out.
     */
    private static final int MAX_IMAGE_NUMBER = 6;


    /**
     * Trimmed text as of the last afterTextChanged call, used to tell a fresh overflow from the
     * re-entrant call that setText triggers.
     */
    private String intro = "";
    /**
     * Snapshot of the trimmed text taken before each edit while it is within MAX_DES, restored
     * when an edit goes over the limit.
     */
    private String currentDes = "";
    private TextView tvCurrentInputCount;

    /**
     * One shared add-tile instance that is removed and re-appended so it stays at the end of
     * selectItem.
     */
    DynamicItem addItem;

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int event, int arg1, int arg2, Object dataobj) {
            switch (event) {
                // @ someone selected
                case EventTag.ON_AT:
                    User user = (User) dataobj;
                    if (user != null && !TextUtils.isEmpty(user.getName())) {
                        etContent.append("@" + user.getName() + " ");
                    }
                    break;
                // picture deleted
                case EventTag.DELETE_DYNAMIC_IMAGE:
                    int position = (Integer) dataobj;
                    // Size six means either six images with no add tile, or five images plus the
                    // tile. For example, deleting from six images leaves five, whose last entry is
                    // an image, so the tile is appended again. If the tile was already last,
                    // nothing is added.
                    if (selectItem.size() == MAX_IMAGE_NUMBER) {
                        //正好是六张的时候，删除一张后，要添加最后一个加号的item
                        selectItem.remove(position);
                        if (selectItem.get(selectItem.size() - 1).getType() != 1) {
                            selectItem.add(addItem);
                        }
                    } else {
                        selectItem.remove(position);
                    }
                    dynamicImageAdapter.notifyDataSetChanged();
                    showOrHideSendView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_dynamic;
    }

    /**
     * Binds the views, configures the picker, wires the grid, text watcher and event listeners,
     * and builds addItem, which initData then places in the list.
     */
    @Override
    public void initView() {
        tvSend = (TextView) findViewById(R.id.tvSend);
        etContent = (EditText) findViewById(R.id.etContent);
        gvPic = (ScrollGridView) findViewById(R.id.gvPic);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvCurrentInputCount = (TextView) findViewById(R.id.tvCurrentInputCount);

        svInputContent = findViewById(R.id.svInputContent);

        tvBack.setOnClickListener(this);

        tvSend.setOnClickListener(this);
        imagePicker = ImagePickerManager.ins();
        imagePicker.setMultiMode(true);
        // Multi-select starts unlimited here; the grid click handler narrows the limit before each
        // gallery launch.
        imagePicker.setSelectLimit(MAX_PICTURE);
        selectItem = new ArrayList<>();
        imagePicker.setCrop(true);
        // Hides the picker's camera entry on devices whose model string contains this text.
        if (Build.MODEL.contains("HM NOTE")) {
            imagePicker.setShowCamera(false);
        }
        dynamicImageAdapter = new DynamicImageAdapter(this);
        dynamicImageAdapter.setData(selectItem);
        gvPic.setAdapter(dynamicImageAdapter);
        gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // type 1 is the "add picture" item
                if (selectItem.get(position).getType() == 1) {
                    if (selectItem.size() < MAX_IMAGE_NUMBER) {
                        // The +1 offsets the add tile counted in the size. For example, three
                        // images plus the tile give a size of 4, so 6 - 4 + 1 = 3 more may be
                        // picked. Both branches use the same formula.
                        imagePicker.setSelectLimit(MAX_IMAGE_NUMBER - selectItem.size() + 1);
                    } else {
                        imagePicker.setSelectLimit(MAX_IMAGE_NUMBER - selectItem.size() + 1);
                    }
                    imagePicker.gallerySelectedPic(PublishDynamicActivity.this);
                } else {
                    // Builds the preview list from the image entries only. The tapped position
                    // still matches the image index, because the add tile is last.
                    ArrayList<ImageItem> images = new ArrayList<>();
                    for (int i = 0; i < selectItem.size(); i++) {
                        DynamicItem data = selectItem.get(i);
                        if (1 != data.getType()) {
                            ImageItem imageItem = new ImageItem();
                            imageItem.path = data.getPath();
                            imageItem.isFromNet = false;
                            images.add(imageItem);
                        }
                    }
                    Intent intent = new Intent(PublishDynamicActivity.this, ImagePreviewTopicActivity.class);
                    intent.putExtra("extra_image_items", images);
                    intent.putExtra("isOrigin", false);
                    intent.putExtra("selected_image_position", position);
                    PublishDynamicActivity.this.startActivity(intent);
                }
            }
        });

        // Type 1 marks the add tile throughout: the click handler, the delete handler and the
        // image count in onClick all test for it.
        addItem = new DynamicItem();
        addItem.setType(1);

        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);

        // Both registrations must be matched by the removals in onDestroy, or the listener would
        // keep referring to this finished screen.
        EventManager.ins().registListener(EventTag.ON_AT, eventListener);
        EventManager.ins().registListener(EventTag.DELETE_DYNAMIC_IMAGE, eventListener);

        tvCurrentInputCount.setText(getString(R.string.inputCount, "0"));

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the edit, so currentDes keeps the last text that was within
                // the limit, ready to be restored.
                if (s.length() <= MAX_DES) {
                    currentDes = etContent.getText().toString().trim();
                }
                // The cursor position is recorded only for emoji-free text, so an emoji strip can
                // put the cursor back near where it was.
                if (!StringUtil.checkEmojText(etContent.getText().toString().trim())) {
                    indexDes = etContent.getSelectionStart();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showOrHideSendView();
                String dexChange = etContent.getText().toString().trim();

                // Text containing "..." is left unchecked here: no emoji strip, counter update or
                // length check.
                if (dexChange.contains("...")) {
                    return;
                }
                if (StringUtil.checkEmojText(dexChange)) {
                    ToastUtil.showToast(RT.getString(R.string.disable_emoji));
                    // setText fires this watcher again with the stripped text, which then takes
                    // the normal counting branch. The cursor is then clamped, because indexDes may
                    // point past the shorter text.
                    etContent.setText(StringUtil.replaceEmojText(dexChange));
                    etContent.setSelection(Math.min(indexDes, etContent.getText().length()));
                } else {
                    // The counter shows the untrimmed length, while the limit below is tested on
                    // trimmed text.
                    tvCurrentInputCount.setText(getString(R.string.inputCount, String.valueOf(etContent.getText().toString().length())));
                    // This branch catches the re-entrant call. For example, typing a 141st
                    // character sets intro to 141 and calls setText(currentDes). The nested call
                    // sees intro > 140, only resets intro to the restored 140-character text, and
                    // stays silent.
                    if (intro.length() > MAX_DES) {
                        intro = etContent.getText().toString().trim();
                        if (intro.length() > MAX_DES) {
                            ToastUtil.showToast("内容不能超过" + MAX_DES + "个字");
                        }
                    } else {
                        // On a fresh overflow, the text reverts to the pre-edit snapshot and the
                        // cursor moves to its end, so the extra input is discarded.
                        intro = etContent.getText().toString().trim();
                        if (intro.length() > MAX_DES) {
                            etContent.setText(currentDes);
                            etContent.setSelection(currentDes.length());
                            ToastUtil.showToast("内容不能超过" + MAX_DES + "个字");
                        }
                    }
                }

            }
        });

        /**
         * 点击屏幕 输入按钮消失
         */
        svInputContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch carry on to the view's own handling after the
                // keyboard is hidden.
                SoftKeyboardUtil.hideSoftKeyboard(etContent);
                return false;
            }
        });
    }

    /**
     * Send is disabled only when the list holds a single entry, the lone add tile, and the text is
     * empty, so either text or one picture is enough.
     */
    private void showOrHideSendView() {
        if (selectItem.size() == 1 && TextUtils.isEmpty(etContent.getText().toString())) {
            tvSend.setEnabled(false);
        } else {
            tvSend.setEnabled(true);
        }
    }

    /**
     * addItem must already exist here; it is built in initView.
     */
    @Override
    public void initData() {
        selectItem.add(addItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending uploads or posts tagged TAG, so their callbacks do not run against a
        // destroyed screen.
        OkHttpUtils.getInstance().cancelTag(TAG);
        SoftKeyboardUtil.hideSoftKeyboard(etContent);
        EventManager.ins().removeListener(EventTag.ON_AT, eventListener);
        EventManager.ins().removeListener(EventTag.DELETE_DYNAMIC_IMAGE, eventListener);
    }

    @Override
    public void onBackPressed() {
        SoftKeyboardUtil.hideSoftKeyboard(etContent);
        // Only the text is checked: with empty text the screen closes at once, even if pictures
        // were picked; otherwise a confirm dialog is shown.
        if (isCanFinish) {
            super.onBackPressed();
        } else {
            String content = etContent.getText().toString();
            if (TextUtils.isEmpty(content)) {
                isCanFinish = true;
                finish();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Updated by the keyboard listener so the ibKeyboard button can toggle the keyboard the right
     * way.
     */
    boolean isKeyboardShow = false;

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        isKeyboardShow = isShow;
    }


    private int indexDes;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.tvSend:
                // Fast repeat taps are ignored, so a double tap does not start two upload chains.
                if (!ClickUtil.isFastDoubleClick()) {
                    SoftKeyboardUtil.hideSoftKeyboard(etContent);
                    String content = etContent.getText().toString();
                    int imageSize;
                    // The image count leaves out a trailing add tile. For example, three images
                    // plus the tile give 3, while six images give 6.
                    if (selectItem.get(selectItem.size() - 1).getType() == 1) {
                        imageSize = selectItem.size() - 1;
                    } else {
                        imageSize = selectItem.size();
                    }
                    // Starts the upload chain at index 0, which also clears any URLs left from an
                    // earlier attempt.
                    post(content, imageSize, 0);
                }

                break;
            case R.id.ibKeyboard:
                if (isKeyboardShow) {
                    SoftKeyboardUtil.hideSoftKeyboard(etContent);
                } else {
                    SoftKeyboardUtil.showSoftKeyboard(etContent);
                }
                break;
            case R.id.ibAt:
                Intent intent = new Intent(this, AtSomeOneActivity.class);
                startActivity(intent);

                break;
            case R.id.ib_picture:
                SoftKeyboardUtil.hideSoftKeyboard(etContent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1004 with request code 1006 carries the gallery selection as a list of
        // ImageItem.
        if (resultCode == 1004) {
            if (data != null && requestCode == 1006) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // The tile is taken off first, so the new images follow the old ones and the tile
                // can be re-appended last.
                selectItem.remove(addItem);
                for (int i = 0; i < images.size(); i++) {
                    ImageItem item = images.get(i);
                    DynamicItem dynamicItem = new DynamicItem();
                    dynamicItem.setPath(item.path);
                    selectItem.add(dynamicItem);
                }
                // The tile returns only below six entries. For example, five images leave room for
                // it, while six do not.
                if (selectItem.size() < MAX_IMAGE_NUMBER) {
                    selectItem.add(addItem);
                }

                dynamicImageAdapter.notifyDataSetChanged();
                showOrHideSendView();
            }
        } else if (resultCode == RESULT_OK && requestCode == 1001) {
            // A camera capture: the file is added to the device gallery, and the picker's
            // selection is reset to just this image.
            ImagePickerManager.galleryAddPic(this, imagePicker.getTakeImageFile());

            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(0, imageItem, true);
            selectItem.remove(addItem);

            DynamicItem dynamicItem = new DynamicItem();
            dynamicItem.setPath(imagePicker.getTakeImageFile().getAbsolutePath());
            selectItem.add(dynamicItem);

            if (selectItem.size() < MAX_IMAGE_NUMBER) {
                selectItem.add(addItem);
            }
            dynamicImageAdapter.notifyDataSetChanged();
            showOrHideSendView();
        } else if (resultCode == RESULT_OK && requestCode == 17) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Position of the image currently uploading. It is shared between post and its callback, which
     * advances it.
     */
    private int index;
    String images = "";

    /**
     * Uploads selectItem[i] and, from its callback, recurses with the next index. For example, two
     * images returning "a" and "b" build "a#b#", which is trimmed to "a#b" before postDynamic. A
     * failed upload adds no URL, but the chain still moves on.
     */
    private void post(final String content, final int imageSize, final int i) {
        // The send button stays disabled until postDynamic enables it again.
        tvSend.setEnabled(false);

        // With no images, the text is posted directly, without any upload.
        if (imageSize == 0) {
            postDynamic(content, "");
        } else {
            if (i == 0) {
                this.images = "";
            }
            index = i;
            if (index < imageSize) {
                // If the entry at this index is the add tile, nothing is uploaded and the chain
                // stops there.
                if (selectItem.get(index).getType() != 1) {
                    showLoadingDialog();

                    API_App.ins().uploadData(TAG, selectItem.get(index).getPath(), new StringResponseCallback() {

                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, final boolean formCache) {
                            hideLoadingDialog();
                            // The index is advanced before the error check, so a failed upload
                            // still counts toward imageSize and the chain can finish.
                            index = index + 1;
                            if (errCode == 10000) {
                                UploadResult result = new Gson().fromJson(resultValue, UploadResult.class);
                                if (result != null && result.getRes() != null && result.getRes().getHashmap() != null) {
                                    String url = result.getRes().getHashmap().getImgurl();
                                    PublishDynamicActivity.this.images = PublishDynamicActivity.this.images + url + "#";
                                }
                            }
                            // Only the last callback removes the final '#' and posts; every
                            // earlier one starts the next upload.
                            if (index == imageSize) {
                                // drop the trailing separator
                                if (!TextUtils.isEmpty(PublishDynamicActivity.this.images)) {
                                    PublishDynamicActivity.this.images = PublishDynamicActivity.this.images.substring(0, PublishDynamicActivity.this.images.length() - 1);
                                }
                                // isCanSend lets the dynamic be posted only once per
                                // upload chain. It is reset in postDynamic.
                                if (isCanSend) {
                                    isCanSend = false;
                                    postDynamic(content, PublishDynamicActivity.this.images);
                                }
                            } else {
                                post(content, imageSize, index);
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts true; set false just before postDynamic, and set true again by postDynamic's
     * empty-input path or its response.
     */
    boolean isCanSend = true;

    private void postDynamic(String content, String images) {
        // Both text and URLs are empty when nothing was typed and every upload failed. The send
        // button state is then restored, and no request is made.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(images)) {
            isCanSend = true;
            showOrHideSendView();
            ToastUtil.showToast("回答不能为空！");
        } else {
            showLoadingDialog();
            // The content string is passed in two argument slots, and "dynamic" is passed as a
            // literal type value.
            API_Found.ins().postDynamic(TAG, content, content, images, "dynamic", "", "", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    isCanSend = true;
                    hideLoadingDialog();
                    // Success needs code 10000 and a body. It broadcasts ON_DYNAMIC_ADD, records a
                    // "say" action and closes the screen. On failure, the server message is shown
                    // and Send is enabled again.
                    if (errCode == 10000 && resultValue != null) {
                        tvSend.setEnabled(true);
                        EventManager.ins().sendEvent(EventTag.ON_DYNAMIC_ADD, 0, 0, null);
                        API_Statistics.ins().addActionData(TAG, PublishDynamicActivity.this, "say");
                        ToastUtil.showToast("发送成功！");
                        finish();
                    } else {
                        tvSend.setEnabled(true);
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Confirming sets isCanFinish before finish, matching the direct-exit path in onBackPressed.
     * Cancel only dismisses the dialog and keeps the draft.
     */
    private void showExitDialog() {
        TipDialog dialog = new TipDialog(this);
        dialog.setTextDes(getString(R.string.cancel_exit_dialog_content));
        dialog.setButton1(getString(R.string.action_ok), new TipDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View button, TipDialog dialog) {
                dialog.dismiss();
                isCanFinish = true;
                finish();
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


}
