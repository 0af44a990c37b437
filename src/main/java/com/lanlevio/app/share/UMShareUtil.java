package com.lanlevio.app.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares web content for CustomShareBoard through UMShareAPI and reports to its listener.
 */
public class UMShareUtil {

    private Activity activity;
    private UMShareListener shareListener;

    public UMShareUtil(Activity activity, UMShareListener shareListener) {
        this.activity = activity;
        this.shareListener = shareListener;
    }

    public boolean checkWXInstalled() {
        return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
    }

    // The share carries the title, the description and the link; the image is not sent.
    public void shareWeb(SHARE_MEDIA platform, String title, String desc, String imageUrl, String targetUrl) {
        UMShareAPI.get(activity).share(platform, title, desc, targetUrl, shareListener);
    }

    public void shareWeb(SHARE_MEDIA platform, String title, String desc, Bitmap imageBitmap, String targetUrl) {
        UMShareAPI.get(activity).share(platform, title, desc, targetUrl, shareListener);
    }
}
