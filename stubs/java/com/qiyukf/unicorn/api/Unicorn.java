/*
 * Stand-in for the Qiyu customer service SDK (com.qiyukf, not served by any registry): the public entry
 * points; the service screen is ServiceMessageActivity.
 */
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;

public final class Unicorn {

    private Unicorn() {
    }

    public static void updateOptions(YSFOptions options) {
        com.qiyukf.unicorn.Unicorn.getInstance().uiCustomization = options.uiCustomization;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Intent intent = new Intent(context, ServiceMessageActivity.class);
        intent.putExtra(ServiceMessageActivity.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void setUserInfo(YSFUserInfo userInfo) {
        com.qiyukf.unicorn.Unicorn.getInstance().userInfo = userInfo;
    }

    public static void logout() {
        com.qiyukf.unicorn.Unicorn.getInstance().userInfo = null;
    }

    public static void clearCache() {
        // The stand-in keeps no messages or files between sessions.
    }
}
