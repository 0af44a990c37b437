/*
 * Shows the device's images newest first in a grid, optionally behind a camera cell at position 0,
 * and returns the pick to the caller. Settings and the selection live in ImagePickerManager:
 * initView clears the selection, clicks add or toggle items, and returnSelected copies the
 * selection into the result intent. Loading waits for the storage or media permission, granted
 * already or through onRequestPermissionsResult. A photo taken through the camera cell replaces
 * the selection and is returned at once.
 */
package com.lanlevio.app.ui.widget.imagepick.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.app.R;
import com.lanlevio.app.manager.ImagePickerManager;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.widget.imagepick.bean.ImageItem;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从本机图片中选图：按ImagePickerManager的单选/多选、张数上限、是否显示拍照来选，
 * 以结果码1004和extra_result_items返回；拍照（请求码1001）的照片同样返回
 */
public class ImageGridActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImagePickerManager imagePicker;
    /**
     * The images read by loadImages, in grid order after the camera cell; GridAdapter and
     * onItemClick both index into this list.
     */
    private final List<ImageItem> images = new ArrayList<>();
    private GridAdapter adapter;
    private TextView tvComplete;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_grid;
    }

    @Override
    public void initView() {
        imagePicker = ImagePickerManager.ins();
        // Each visit starts with an empty selection, so the counter and check boxes begin at 0.
        imagePicker.clearSelectedImages();
        findViewById(R.id.ibBack).setOnClickListener(this);
        tvComplete = (TextView) findViewById(R.id.tvComplete);
        tvComplete.setOnClickListener(this);
        tvComplete.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
        GridView gvImage = (GridView) findViewById(R.id.gvImage);
        adapter = new GridAdapter();
        gvImage.setAdapter(adapter);
        gvImage.setOnItemClickListener(this);
        updateComplete();
    }

    @Override
    public void initData() {
        // From Android 13 on, reading pictures needs READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since one permission was asked for. An empty array, as
        // when the request is interrupted, counts as denied and leaves the grid without pictures.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ToastUtil.showToast(getString(R.string.getphotoactivity_text_no_photo));
        }
    }

    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        // Runs on the calling thread; DATA is read at index 0 and DISPLAY_NAME at index 1,
        // following the columns array.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        images.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                item.name = cursor.getString(1);
                // Rows whose path is null or whose file is gone are skipped, so only files present
                // at load time reach the grid.
                if (item.path != null && new File(item.path).exists()) {
                    images.add(item);
                }
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns 1 when the camera cell takes position 0, else 0. Grid position p maps to images
     * index p minus this value, so with the camera shown, position 5 is images[4].
     */
    private int cameraOffset() {
        return imagePicker.isShowCamera() ? 1 : 0;
    }

    private void updateComplete() {
        // With 2 picked and a limit of 9, this shows the done text followed by (2/9).
        tvComplete.setText(getString(R.string.done) + "(" + imagePicker.getSelectedImages().size() + "/" + imagePicker.getSelectLimit() + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < cameraOffset()) {
            imagePicker.takePicture(this, 1001);
            return;
        }
        ImageItem item = images.get(position - cameraOffset());
        // In single mode the tap is the whole choice: the item goes in at index 0 and the result
        // is returned at once.
        if (!imagePicker.isMultiMode()) {
            imagePicker.addSelectedImageItem(0, item, true);
            returnSelected();
            return;
        }
        // ImageItem does not override equals, so contains only matches the same instance that
        // loadImages created.
        boolean checked = imagePicker.getSelectedImages().contains(item);
        // The limit only blocks adding: at 9 of 9, a tenth item shows the toast, while tapping a
        // checked item still unchecks it.
        if (!checked && imagePicker.getSelectedImages().size() >= imagePicker.getSelectLimit()) {
            ToastUtil.showToast(getString(R.string.select_limit, imagePicker.getSelectLimit()));
            return;
        }
        // !checked turns a selected item into a removal and an unselected one into an addition.
        imagePicker.addSelectedImageItem(position - cameraOffset(), item, !checked);
        adapter.notifyDataSetChanged();
        updateComplete();
    }

    private void returnSelected() {
        Intent data = new Intent();
        // The selection is copied into an ArrayList so the extra is serializable. The result code
        // is 1004, not RESULT_OK, so the caller has to match on 1004.
        data.putExtra("extra_result_items", new ArrayList<>(imagePicker.getSelectedImages()));
        setResult(1004, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The photo is added to the gallery and returned alone, replacing any selection even
            // in multi mode; its item has a path but no name.
            ImagePickerManager.galleryAddPic(this, imagePicker.getTakeImageFile());
            ImageItem item = new ImageItem();
            item.path = imagePicker.getTakeImageFile().getAbsolutePath();
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(0, item, true);
            returnSelected();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.tvComplete:
                // With nothing selected, the button does nothing.
                if (imagePicker.getSelectedImages().size() > 0) {
                    returnSelected();
                }
                break;
            default:
                break;
        }
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + cameraOffset();
        }

        @Override
        public Object getItem(int position) {
            // null marks the camera cell for getView.
            return position < cameraOffset() ? null : images.get(position - cameraOffset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.cell_image_grid, parent, false);
            }
            ImageView ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
            TextView tvCamera = (TextView) convertView.findViewById(R.id.tvCamera);
            CheckBox cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);
            ImageItem item = (ImageItem) getItem(position);
            // Cells are recycled, so the visibilities, the image and the check state are set again
            // for every position, not only when a cell is inflated.
            tvCamera.setVisibility(item == null ? View.VISIBLE : View.GONE);
            cbCheck.setVisibility(item != null && imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
            if (item == null) {
                // Clears any picture left over from a recycled photo cell.
                ivThumb.setImageDrawable(null);
            } else {
                cbCheck.setChecked(imagePicker.getSelectedImages().contains(item));
                BitmapLoader.ins().loadLocalImage(item.path, ivThumb);
            }
            return convertView;
        }
    }
}
