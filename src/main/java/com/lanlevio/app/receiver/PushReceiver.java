/*
 * Handles JPush notification broadcasts. For an opened notification, the extra JSON is parsed into
 * an OfficialNotice and routed through ViewGT.processNotice. For a received notification, the
 * stored official unread count goes up by one and the change is announced through EventManager.
 * Other actions are ignored.
 */
package com.lanlevio.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.application.library.runtime.event.EventManager;
import com.google.gson.Gson;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.entry.OfficialNotice;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.util.ViewGT;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送：收到通知时茉莉官方的未读数加一；用户点开通知后按附加字段(type、typeId、openType、url)打开对应界面
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // Gson returns null for a null or empty extra, hence the check below; malformed JSON
            // throws instead.
            OfficialNotice notice = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), OfficialNotice.class);
            if (notice != null) {
                ViewGT.processNotice(context, notice.getType(), notice.getTypeId(), notice.getOpenType(), notice.getUrl(), true);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // 官方推送：茉莉官方的未读数加一
            UserManager.ins().updateUnreadOfficialMessageCount(UserManager.ins().getUnreadOfficialMessageCount() + 1);
            // Listeners receive only the tag and must read the new count from UserManager.
            EventManager.ins().sendEvent(EventTag.ON_OFFICIAL_UNREAD_MESSAGE_CHANGED, 0, 0, null);
        }
    }
}
