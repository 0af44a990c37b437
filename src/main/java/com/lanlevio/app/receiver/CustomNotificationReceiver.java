/*
 * Handles custom notification broadcasts from the NetEase IM SDK by parsing the payload's JSON
 * content with Gson into a Notice. If the notice's kick field names the current user, that user is
 * logged out. Otherwise, notices from one fixed session are cached. Payloads that fail to parse
 * are ignored, and every parsed one is logged.
 */
package com.lanlevio.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.application.library.log.DLOG;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.lanlevio.app.R;
import com.lanlevio.app.netease.cache.CustomNotificationCache;
import com.lanlevio.app.server.entry.Notice;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.util.ToastUtil;

public class CustomNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The expected action is scoped to this app's package name, so only broadcasts for this
        // package are handled.
        String action = context.getPackageName() + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION";
        if (action.equals(intent.getAction())) {
            CustomNotification notification = (CustomNotification) intent.getSerializableExtra("com.netease.nim.EXTRA.BROADCAST_MSG");
            Notice n;
            try {
                n = new Gson().fromJson(notification.getContent(), Notice.class);
            } catch (JsonParseException e) {
                n = null;
            }
            if (n == null) {
                return;
            }
            // A kick applies only when the field is non-empty, a user is logged in and the ids
            // match exactly; any other notice falls through to the session check.
            if(!TextUtils.isEmpty(n.getKick()) && UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(n.getKick())){
                ToastUtil.showToast(context.getString(R.string.suspenedPrompt));
                UserManager.ins().logout(context);
            }else if(notification.getSessionId().equals("servermoli")){
                // The raw JSON is kept on the notice next to its parsed fields before it is cached
                // and announced.
                n.setNoticitifyContent(notification.getContent());
                CustomNotificationCache.getInstance().addCustomNotification(n);
            }

            DLOG.i("CustomNotificationReceiver","receive custom notification: " + notification.getContent() + " from :"
                    + notification.getSessionId() + "/" + notification.getSessionType());
        }
    }

}
