/*
 * Lets the user replace their avatar by taking or picking a photo. The click handler starts
 * ImagePickerManager, and the listener registered in initView handles NOTIFY_CHOOSE_PHOTO events
 * carrying the chosen path: it previews the local file and calls updateUserAvatar. That method
 * uploads the file, then sends the returned image URL to the user API, and on success broadcasts
 * ACCOUNT_UPDATE_INFO. The current user arrives as the "user" extra and only supplies the initial
 * image.
 */
package com.lanlevio.app.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.RatioImageView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.manager.ImagePickerManager;
import com.lanlevio.app.server.api.API_App;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.result.UploadResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;

/**
 * 描述: 修改用户头像界面
 */
public class EditAvatarActivity extends BaseActivity {
    private static final String TAG = "EditAvatarActivity";
    private User currentUser;
    private ImageButton ibBack;
    private TextView tvCamera;
    private TextView tvSelectPic;
    private RatioImageView rivAvatar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_avatar;
    }

    @Override
    public void initView() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        tvCamera = (TextView) findViewById(R.id.tvCamera);
        tvSelectPic = (TextView) findViewById(R.id.tvSelectPic);
        rivAvatar = (RatioImageView) findViewById(R.id.rivAvatar);
        ibBack.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvSelectPic.setOnClickListener(this);
        rivAvatar.setOnClickListener(this);
        // The extra may be absent, so initData checks for null before loading the image.
        currentUser = (User) getIntent().getSerializableExtra("user");
        // Registered here and removed in onDestroy, so the shared EventManager stops calling into
        // this screen once it is gone.
        EventManager.ins().registListener(EventTag.NOTIFY_CHOOSE_PHOTO, eventListener);
    }

    /**
     * Starts without expecting a result; a successful change is announced through
     * ACCOUNT_UPDATE_INFO instead.
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, EditAvatarActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        // Loading is skipped when there is no user or its image is empty, which leaves the
        // layout's default picture.
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getImage())) {
            BitmapLoader.ins().loadImage(currentUser.getImage(), rivAvatar);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.ins().removeListener(EventTag.NOTIFY_CHOOSE_PHOTO, eventListener);
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /***********************************选择图片相关*************************************/

    private EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            // A non-null dataobj is taken as the picked file path; a null with arg1 equal to 1
            // shows nothing, and any other null shows R.string.error_pic_get.
            if (what == EventTag.NOTIFY_CHOOSE_PHOTO) {   //选择图片回调监听
                if (dataobj != null) {
                    String path = dataobj.toString();
                    // The preview is decoded at 700×700 before the upload starts, so the new
                    // picture shows immediately.
                    BitmapLoader.ins().loadLocalImage(path, rivAvatar, 700, 700);
                    updateUserAvatar(path);
                } else {
                    if (arg1 != 1) {
                        ToastUtil.showToast(getString(R.string.error_pic_get));
                    }
                }
            }
        }
    };

    /**
     * 修改用户头像
     *
     * @param path 本地图片路径
     */
    private void updateUserAvatar(String path) {
        // Two chained requests share one loading dialog: it stays up through the upload and is
        // hidden in the second callback, or in the first when the upload fails.
        showLoadingDialog();
        API_App.ins().uploadAvatarData(TAG, path, new StringResponseCallback() {

            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000) {

                    // A parsed result without a hashmap shows a fixed failure message instead of
                    // continuing.
                    UploadResult result = new Gson().fromJson(resultValue, UploadResult.class);
                    if (result != null && result.getRes() != null && result.getRes().getHashmap() != null) {
                        String url = result.getRes().getHashmap().getImgurl();
                        // The URL returned by the upload is what is saved to the profile; this
                        // second call runs only after the upload succeeded.
                        API_User.ins().modtifyUserAvatar(TAG, url, new StringResponseCallback() {
                            @Override
                            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                                hideLoadingDialog();
                                if (errCode == 10000) {
                                    EventManager.ins().sendEvent(EventTag.ACCOUNT_UPDATE_INFO, 0, 0, 0);
                                    ToastUtil.showToast("修改成功");
                                } else {
                                    ToastUtil.showToast(errMsg);
                                }
                                return false;
                            }
                        });
                    } else {
                        hideLoadingDialog();
                        ToastUtil.showToast("修改失败");
                    }

                } else {
                    hideLoadingDialog();
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                // Back goes through onBackPressed, which only defers to the default behaviour.
                onBackPressed();
                break;
            case R.id.tvCamera:
                // Camera and gallery both pass true as the second argument; the listener above
                // receives the chosen path as a NOTIFY_CHOOSE_PHOTO event.
                ImagePickerManager.ins().takePhoto(this, true);
                break;
            case R.id.tvSelectPic:
                ImagePickerManager.ins().pickPhoto(this, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
