/*
 * Reads the image path from the AppKey.IMAGE_PICK_PATH extra, decodes the image scaled down by a
 * power of two and keeps its centred square, which the ImageView previews. Confirm writes that
 * bitmap under RT.defaultImage and hands the file path on by event. Back, or a failed decode after
 * its toast, just finishes.
 */
package com.lanlevio.app.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪图片：取所选图片中间的正方形，确认后存为JPEG并以事件4104（arg1为0，obj为路径）送出
 */
public class ImageCropActivity extends BaseActivity {

    private static final int MAX_SIZE = 1080;

    private ImageView ivCropImage;
    /**
     * Set once in initData and reused by the confirm click; initData finishes the screen when it
     * is null.
     */
    private Bitmap cropBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_crop;
    }

    @Override
    public void initView() {
        ivCropImage = (ImageView) findViewById(R.id.ivCropImage);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvConfirm).setOnClickListener(this);
    }

    @Override
    public void initData() {
        cropBitmap = cropSquare(getIntent().getStringExtra(AppKey.IMAGE_PICK_PATH));
        if (cropBitmap == null) {
            ToastUtil.showToast(getString(R.string.error_pic_get));
            finish();
            return;
        }
        ivCropImage.setImageBitmap(cropBitmap);
    }

    private Bitmap cropSquare(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int side = Math.min(opts.outWidth, opts.outHeight);
        opts.inSampleSize = 1;
        // Example: a 4000x3000 photo has side 3000; 3000/1 and 3000/2=1500 exceed 1080, but
        // 3000/4=750 does not, so inSampleSize is 4 and the decode gives about 1000x750. A shorter
        // side of 1080 or less keeps inSampleSize 1.
        while (side / opts.inSampleSize > MAX_SIZE) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        // side is taken again from the decoded bitmap because sampling changed the size; in the
        // example it is 750, so the crop is 750x750 starting at x 125, y 0.
        side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvConfirm:
                // The timestamp in the name gives each confirm its own file.
                File file = new File(RT.defaultImage, "crop_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    cropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (Exception e) {
                    // On a write failure the screen stays open and no event is sent.
                    e.printStackTrace();
                    ToastUtil.showToast(getString(R.string.error_pic_get));
                    return;
                }
                EventManager.ins().sendEvent(EventTag.NOTIFY_CHOOSE_PHOTO, 0, 0, file.getAbsolutePath());
                finish();
                break;
            default:
                break;
        }
    }
}
