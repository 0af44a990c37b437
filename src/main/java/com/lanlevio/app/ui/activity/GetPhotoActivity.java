/*
 * Launches the system gallery or a camera app depending on the intent action. For the camera, the
 * output URI comes from the shared ImagePickerManager. That URI's file path is written to the
 * saved state under "image_path" and put back into ImagePickerManager when the activity is
 * recreated. onActivityResult turns the returned or captured URI into a file path through
 * PathUtil. If the NEED_CROP extra is set, the path goes to the crop screen, but only once
 * READ_EXTERNAL_STORAGE is granted through Dexter; otherwise the path is sent as the event.
 */
package com.lanlevio.app.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.application.library.log.DLOG;
import com.application.library.runtime.event.EventManager;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.manager.ImagePickerManager;
import com.lanlevio.app.util.PathUtil;
import com.lanlevio.app.util.ToastUtil;

import java.io.File;

/**
 * Screen with no UI of its own. It launches the gallery or the camera depending on the intent
 * action, then either hands the image to ImageCropActivity or reports its path as event 4104.
 * Arg 0 carries the path, or null when no path could be obtained; arg 1 means a non-OK result or
 * a missing capture, for which nothing further is shown.
 */
public class GetPhotoActivity extends BaseActivity {

    public String picturePath;

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    public final static int CODE_TAKE_PHOTO = 999;
    public final static int CODE_PICK_PHOTO = 998;
    public final static String ACTION_TAKE_PHOTO = "take_photo";
    public final static String ACTION_PICK_PHOTO = "pick_photo";
    public final static String NEED_CROP = "need_crop";

    private boolean needCrop = false;
    /**
     * Holds the camera output URI for a capture, or the content URI returned by the gallery for a
     * pick.
     */
    private Uri mImageCaptureUri;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Restores the saved path into the ImagePickerManager singleton, not into
        // mImageCaptureUri.
        if (savedInstanceState != null) {
            String image_path = savedInstanceState.getString("image_path");
            if (!TextUtils.isEmpty(image_path)) {
                ImagePickerManager.ins().setImageUri(Uri.fromFile(new File(image_path)));
            }
        }
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            needCrop = getIntent().getBooleanExtra(NEED_CROP, false);
            String action = this.getIntent().getAction();
            if (ACTION_PICK_PHOTO.equals(action)) {
                Intent intent = new Intent();

                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivityForResult(intent, CODE_PICK_PHOTO);
            } else if (GetPhotoActivity.ACTION_TAKE_PHOTO.equals(action)) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // EXTRA_OUTPUT is added only when some app can handle the capture intent. If
                    // none can, startActivityForResult throws ActivityNotFoundException, which the
                    // catch below turns into a message and finish.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // Taking the URI from the singleton lets the same target file be found
                        // again after a result or a recreation.
                        mImageCaptureUri = ImagePickerManager.ins().getImageUri();
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    }
                    startActivityForResult(intent, CODE_TAKE_PHOTO);

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getString(R.string.floatshortcutchatgroupview_text_insert_sdcard));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path part of the URI is saved; it is turned back into a file URI on restore.
        if (mImageCaptureUri != null) {
            outState.putString("image_path", mImageCaptureUri.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String image_path = savedInstanceState.getString("image_path");
        if (!TextUtils.isEmpty(image_path)) {
            ImagePickerManager.ins().setImageUri(Uri.fromFile(new File(image_path)));
        }
    }


    @Override
    public void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked before the request code, so a cancelled pick and a cancelled capture both report
        // arg 1 with no path and close.
        if (resultCode != RESULT_OK) {
            EventManager.ins().sendEvent(EventTag.NOTIFY_CHOOSE_PHOTO, 1, 0, null);
            finish();
            return;
        }

        switch (requestCode) {
            case CODE_PICK_PHOTO:
                if (data != null && data.getData() != null) {
                    String path = "";
                    mImageCaptureUri = data.getData();
                    // If resolving the path throws, path stays empty and is reported as null.
                    try {
                        path = PathUtil.getPath(this, mImageCaptureUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cropping needs both the flag and a resolved path; with an empty path the
                    // event carries null instead.
                    if (needCrop && !TextUtils.isEmpty(path)) {
                        DLOG.d("photo", "path:" + path);
                        File file = new File(path);
                        gotoCropView(file.getAbsolutePath());
                    } else {
                        EventManager.ins().sendEvent(EventTag.NOTIFY_CHOOSE_PHOTO, 0, 0, TextUtils.isEmpty(path) ? null : path);
                        finish();
                    }
                } else {
                    // A gallery result without data still reports arg 0, with a null path.
                    EventManager.ins().sendEvent(EventTag.NOTIFY_CHOOSE_PHOTO, 0, 0, null);
                    finish();
                }
                break;
            case CODE_TAKE_PHOTO: {
                String path = "";
                try {
                    // Resolves the file the camera was told to write to.
                    path = PathUtil.getPath(this, mImageCaptureUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null path gives no file and so takes the missing-capture branch.
                File imageFile = path == null ? null : new File(path);
                // If the capture file is missing, a message is shown, event 4104 is sent with
                // arg 1 and the activity closes.
                if (imageFile == null || !imageFile.exists()) {
                    ToastUtil.showToast(getString(R.string.getphotoactivity_text_no_photo));
                    EventManager.ins().sendEvent(EventTag.NOTIFY_CHOOSE_PHOTO, 1, 0, null);
                    finish();
                    return;
                }

                // Even with cropping requested, it is skipped when ImagePickerManager reports the
                // image as coming from the gallery.
                if (needCrop && path != null && !ImagePickerManager.ins().isFromGallery()) {
                    DLOG.d("photo", "path:" + path);
                    File file = new File(path);
                    gotoCropView(file.getAbsolutePath());
                } else {
                    setResult(RESULT_OK);
                    // finish only schedules destruction, so the event after it is still sent.
                    finish();
                    EventManager.ins().sendEvent(EventTag.NOTIFY_CHOOSE_PHOTO, 0, 0, path);
                }
            }
            break;

            default:
                break;
        }
    }

    String getRealPathFromURI(Uri contentUri) {
        String ret = null;
        if (contentUri != null && contentUri.toString().startsWith("file://")) {
            ret = contentUri.toString().substring("file://".length());
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                ret = cursor.getString(column_index);
            }
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * If permission is granted, ImageCropActivity opens with the path in the "image_pick_path"
     * extra. If it is denied, a message is shown and the activity closes. Neither branch sends the
     * photo event.
     */
    public void gotoCropView(final String imagePath) {
        Dexter.checkPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                Intent intent = new Intent(GetPhotoActivity.this, ImageCropActivity.class);
                intent.putExtra("image_pick_path", imagePath);
                startActivity(intent);
                finish();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                ToastUtil.showToast("权限被禁止，无法裁剪图片");
                finish();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // The request goes ahead without showing any explanation of why the permission is
                // needed.
                token.continuePermissionRequest();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
