/*
 * Stand-in for the JPush SDK (cn.jpush.android.api, not served by any registry): keeps the alias,
 * and broadcasts a received or an opened notification as the SDK does for the app's push receiver.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

    private static volatile String alias;

    private JPushInterface() {
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, null);
                }
            });
        }
    }

    /** What the SDK does when a notification with this title and extras arrives. */
    public static void receiveNotification(Context context, String title, String extrasJson) {
        broadcast(context, ACTION_NOTIFICATION_RECEIVED, title, extrasJson);
    }

    /** What the SDK does when the user taps a notification with this title and extras. */
    public static void openNotification(Context context, String title, String extrasJson) {
        broadcast(context, ACTION_NOTIFICATION_OPENED, title, extrasJson);
    }

    private static void broadcast(Context context, String action, String title, String extrasJson) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(EXTRA_ALERT, title);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        context.sendBroadcast(intent);
    }
}
