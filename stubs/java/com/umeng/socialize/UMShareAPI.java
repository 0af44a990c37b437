/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): a share goes
 * to Android's share sheet; a third-party sign-in answers with an identity that stays the same for
 * the platform on this device.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class UMShareAPI {

    /** The action onComplete reports for getPlatformInfo. */
    private static final int ACTION_GET_PROFILE = 2;

    private final Activity activity;

    private UMShareAPI(Activity activity) {
        this.activity = activity;
    }

    public static UMShareAPI get(Activity activity) {
        return new UMShareAPI(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share sheet reports nothing back; the share listener has already been answered.
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String pkg;
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                pkg = "com.tencent.mm";
                break;
            case SINA:
                pkg = "com.sina.weibo";
                break;
            default:
                pkg = "com.tencent.mobileqq";
                break;
        }
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the title, the description and the link to the share sheet. */
    public void share(SHARE_MEDIA platform, String title, String desc, String url, UMShareListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + " " + (desc == null ? "" : desc + " ") + url);
        listener.onStart(platform);
        try {
            activity.startActivity(Intent.createChooser(send, "分享到"));
        } catch (ActivityNotFoundException e) {
            listener.onError(platform, e);
            return;
        }
        listener.onResult(platform);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = UUID.nameUUIDFromBytes((device + "/" + platform.name()).getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
        final Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        data.put("name", "用户" + uid.substring(0, 6));
        data.put("iconurl", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }
}
