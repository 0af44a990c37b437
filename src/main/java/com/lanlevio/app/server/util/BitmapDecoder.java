package com.lanlevio.app.server.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    public static Bitmap decodeFile(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Decodes the file scaled down by a power of two, keeping it at least as large as the size.
     *
     * @param config the Bitmap.Config wanted, or null for the default
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, BitmapSize size, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (size.getWidth() > 0 && size.getHeight() > 0
                && options.outWidth / (sampleSize * 2) >= size.getWidth()
                && options.outHeight / (sampleSize * 2) >= size.getHeight()) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        if (config != null) {
            options.inPreferredConfig = config;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
