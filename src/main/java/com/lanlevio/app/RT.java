/*
 * Static holder for process-wide values: the Application, the server host chosen by build type,
 * cache folder paths, the build flavor, and screen metrics and strings read through the
 * Application.
 */
package com.lanlevio.app;

import android.app.Application;
import android.util.DisplayMetrics;

import com.lanlevio.app.server.net.NetworkHost;

/**
 * 运行时全局信息：Application、服务器环境、屏幕参数和缓存目录
 */
public class RT {

    /**
     * Set in LSApplication.onCreate and null before that, so every getter below throws if it is
     * called earlier.
     */
    public static Application application;

    /** BuildConfig is a release build, so requests go to the published host. */
    public static NetworkHost HOST = BuildConfig.DEBUG ? NetworkHost.DEBUG : NetworkHost.PUBLISH;

    /** 图片缓存目录，以 / 结尾 */
    public static String defaultImage;

    /** 文件缓存目录，以 / 结尾 */
    public static String defaultCache;

    public static class AppInfo {
        /**
         * Build flavor name, fixed at compile time.
         */
        public static String Channel = BuildConfig.FLAVOR;
    }

    /**
     * Read from the Application's current resources on each call rather than cached.
     */
    private static DisplayMetrics metrics() {
        return application.getResources().getDisplayMetrics();
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static String getString(int resId) {
        return application.getString(resId);
    }
}
