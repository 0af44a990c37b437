/*
 * Turns system broadcasts for connectivity changes, screen on, screen off and unlock into app-wide
 * events sent through EventManager, with zero arguments and no payload, so other components can
 * react without registering their own receivers.
 */
package com.lanlevio.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.application.library.runtime.event.EventManager;
import com.application.library.util.NetUtils;
import com.lanlevio.app.constant.EventTag;

/**
 * 此类用来监听 网络状态改变、屏幕开关、用户解锁等事件的通知
 */
public class LSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored, and an action other than these four produces no event.
        if (intent == null) {
            return;
        }

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//网络变化的通知
            // The network event carries no state, so listeners have to query connectivity
            // themselves.
            EventManager.ins().sendEvent(EventTag.NET_STATE_CHANGE, 0, 0, null);

            if (NetUtils.getNetWorkType(context) == 0) {

            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {//屏幕点亮
            EventManager.ins().sendEvent(EventTag.SCREEN_ON, 0, 0, null);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {//屏幕黑屏
            EventManager.ins().sendEvent(EventTag.SCREEN_OFF, 0, 0, null);
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {//解锁
            EventManager.ins().sendEvent(EventTag.SCREEN_USER_PRESENT, 0, 0, null);
        }
    }
}
