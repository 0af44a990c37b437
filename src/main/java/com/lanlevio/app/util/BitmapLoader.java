/*
 * Wraps the process-wide universal-image-loader ImageLoader behind a lazily created singleton,
 * which sets the loader up once with the default configuration for RT.application. Every display
 * and load call uses the same options, caching in memory and on disk. The one exception is the
 * sized local overload, which decodes the file itself through BitmapDecoder.
 */
package com.lanlevio.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.lanlevio.app.RT;
import com.lanlevio.app.server.util.BitmapDecoder;
import com.lanlevio.app.server.util.BitmapSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading through universal-image-loader, cached in memory and on disk.
 */
public class BitmapLoader {

    private static BitmapLoader instance;

    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    private BitmapLoader() {
        // ImageLoader is shared across the process, so init is skipped when another caller has
        // already set it up.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RT.application));
        }
    }

    public static synchronized BitmapLoader ins() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    public void loadImage(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    public void loadLocalImage(String path, ImageView view) {
        ImageLoader.getInstance().displayImage("file://" + path, view, options);
    }

    /**
     * Shows a local picture decoded at about the given size.
     */
    public void loadLocalImage(String path, ImageView view, int width, int height) {
        // Decodes on the calling thread and sets the bitmap directly, without the loader or its
        // options.
        view.setImageBitmap(BitmapDecoder.decodeSampledBitmapFromFile(path, new BitmapSize(width, height), null));
    }

    /**
     * Loads the bitmap for the listener; when the url fails, the drawable defaultImage (if not 0) is
     * handed to onLoadingComplete instead.
     */
    public void loadBitmap(String url, final int defaultImage, final SimpleImageLoadingListener listener) {
        // Every callback is forwarded to listener, which must not be null.
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the listener gets the original imageUri with the default bitmap as if
                // the load had completed. A defaultImage of 0 means no fallback, so the failure
                // and its reason pass through unchanged.
                if (defaultImage != 0) {
                    listener.onLoadingComplete(imageUri, view,
                            BitmapFactory.decodeResource(RT.application.getResources(), defaultImage));
                } else {
                    listener.onLoadingFailed(imageUri, view, failReason);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }
}
