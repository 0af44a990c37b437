/*
 * Stand-in for NetEase's IM UI kit (com.netease.nim, not served by any registry): opens the chat
 * screen with one peer.
 */
package com.netease.nim.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class SessionHelper {

    private SessionHelper() {
    }

    public static void startP2PSession(Context context, String account, String name) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(P2PMessageActivity.EXTRA_ACCOUNT, account);
        intent.putExtra(P2PMessageActivity.EXTRA_NAME, name);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
