package com.lanlevio.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.lanlevio.app.server.entry.OfficialNotice;
import com.lanlevio.app.util.ViewGT;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送：用户点开通知后按附加字段(type、typeId、openType、url)打开对应界面
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            OfficialNotice notice = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), OfficialNotice.class);
            if (notice != null) {
                ViewGT.processNotice(context, notice.getType(), notice.getTypeId(), notice.getOpenType(), notice.getUrl(), true);
            }
        }
    }
}
