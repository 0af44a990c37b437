/*
 * Process-wide singleton for image picking. It keeps picker settings and the shared list of
 * selected ImageItems for the picker screens. It also drives two photo flows. takePicture launches
 * the camera directly into a new app-owned file. takePhoto and pickPhoto start GetPhotoActivity by
 * class name and record the source in fromGallery and the target uri in imageUri, both readable
 * through getters. Files live in the app's external Pictures folder or, failing that, its cache
 * folder, and are exposed through a FileProvider uri.
 */
package com.lanlevio.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lanlevio.app.RT;
import com.lanlevio.app.ui.widget.imagepick.bean.ImageItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Settings and selection of the image picker (ImageGridActivity), the camera file, and the
 * take/pick photo flow through GetPhotoActivity.
 */
public class ImagePickerManager {

    /**
     * Activities are addressed by class name strings, so moving or renaming them means updating
     * these strings, with no compile-time check.
     */
    private static final String IMAGE_GRID_ACTIVITY = "com.lanlevio.app.ui.widget.imagepick.ui.ImageGridActivity";
    private static final String GET_PHOTO_ACTIVITY = "com.lanlevio.app.ui.activity.GetPhotoActivity";

    /**
     * Created on the first ins() call. Its state then lasts for the whole process, so settings and
     * selections carry over between picker sessions until they are changed or cleared.
     */
    private static ImagePickerManager instance;

    /**
     * Defaults are multiple selection of up to 9 images, no cropping and the camera entry shown.
     */
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = false;
    private boolean showCamera = true;
    /**
     * getSelectedImages returns this same list, so every caller sees and can change the live
     * selection.
     */
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private File takeImageFile;
    private Uri imageUri;
    private boolean fromGallery;

    public static synchronized ImagePickerManager ins() {
        if (instance == null) {
            instance = new ImagePickerManager();
        }
        return instance;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * With isAdd true the item is appended, duplicates included, and selectLimit is not checked
     * here. With false the first element equal to item is removed, and nothing happens if it is
     * absent.
     */
    public void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
        if (isAdd) {
            selectedImages.add(item);
        } else {
            selectedImages.remove(item);
        }
    }

    public void clearSelectedImages() {
        selectedImages.clear();
    }

    /**
     * Opens the picker; it answers request 1006 with result 1004 and extra "extra_result_items".
     */
    public void gallerySelectedPic(Activity activity) {
        activity.startActivityForResult(new Intent().setClassName(activity, IMAGE_GRID_ACTIVITY), 1006);
    }

    /**
     * Starts the camera writing into a new getTakeImageFile().
     */
    public void takePicture(Activity activity, int requestCode) {
        // The file is stored before the launch so getTakeImageFile can locate the photo when the
        // camera returns; a later call replaces it.
        takeImageFile = newImageFile(activity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, takeImageFile));
        // Lets the camera app write into the FileProvider content uri it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public File getTakeImageFile() {
        return takeImageFile;
    }

    /**
     * Asks the media scanner to index the file so it appears in gallery apps; a null file is
     * ignored.
     */
    public static void galleryAddPic(Activity activity, File file) {
        if (file != null) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    /**
     * GetPhotoActivity takes a photo; its path comes back as event 4104 (or through the crop screen).
     */
    public void takePhoto(Activity activity, boolean needCrop) {
        // A fresh target uri is recorded before the screen starts. pickPhoto leaves imageUri at
        // whatever value it had before.
        fromGallery = false;
        imageUri = uriFor(activity, newImageFile(activity));
        startGetPhoto(activity, "take_photo", needCrop);
    }

    /**
     * GetPhotoActivity picks a picture from the gallery.
     */
    public void pickPhoto(Activity activity, boolean needCrop) {
        fromGallery = true;
        startGetPhoto(activity, "pick_photo", needCrop);
    }

    private void startGetPhoto(Activity activity, String action, boolean needCrop) {
        // The action string tells the target activity whether to take or pick. setClassName
        // resolves the class inside the caller's own package.
        Intent intent = new Intent(action).setClassName(activity, GET_PHOTO_ACTIVITY);
        intent.putExtra("need_crop", needCrop);
        activity.startActivity(intent);
    }

    /**
     * Where the camera of GetPhotoActivity writes.
     */
    public Uri getImageUri() {
        // Creates a target lazily through RT.application when none is set, so LSApplication must
        // have run first.
        if (imageUri == null) {
            imageUri = uriFor(RT.application, newImageFile(RT.application));
        }
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public boolean isFromGallery() {
        return fromGallery;
    }

    /**
     * Names follow IMG_yyyyMMdd_HHmmss.jpg, so two calls within the same second return the same
     * file.
     */
    private static File newImageFile(Context context) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Because && binds tighter than ||, the cache folder is used when there is no external
        // folder, or when it is not a directory and mkdirs fails.
        if (folder == null || !folder.isDirectory() && !folder.mkdirs()) {
            folder = context.getCacheDir();
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        return new File(folder, name);
    }

    /**
     * A content uri of the app's FileProvider (authority: package name + ".fileprovider") that the
     * camera may write to; a file uri when there is no such provider.
     */
    private static Uri uriFor(Context context, File file) {
        // Failures of getUriForFile, such as a file outside the provider's configured paths,
        // surface as runtime exceptions and fall back to a file uri.
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }
}
