/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served by any registry): while an
 * account is logged in, it fetches the custom notifications the replacement server queued for it
 * about once a second and broadcasts each as the SDK does.
 */
package com.netease.nimlib.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class NIMClient {

    private static final Object LOCK = new Object();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Context context;
    private static Callable<String> serverOrigin;
    private static OkHttpClient client;
    private static String account;
    private static Thread poller;

    private NIMClient() {
    }

    /** serverOrigin is asked before every fetch, e.g. "http://127.0.0.1:8080". */
    public static void init(Context context, Callable<String> serverOrigin) {
        NIMClient.context = context.getApplicationContext();
        NIMClient.serverOrigin = serverOrigin;
        client = new OkHttpClient();
    }

    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) {
            return clazz.cast(AUTH);
        }
        if (clazz == MsgService.class) {
            return clazz.cast(MSG);
        }
        // Only AuthService and MsgService are served; any other class throws here, unlike the
        // NetEase SDK, which also serves others such as TeamService.
        throw new IllegalArgumentException(clazz.getName());
    }

    private static final AuthService AUTH = new AuthService() {

        @Override
        public InvocationFuture<LoginInfo> login(final LoginInfo info) {
            synchronized (LOCK) {
                account = info.getAccount();
                if (poller == null) {
                    poller = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            poll();
                        }
                    }, "nim-notifications");
                    poller.setDaemon(true);
                    poller.start();
                }
            }
            return new InvocationFuture<LoginInfo>() {
                @Override
                public void setCallback(final RequestCallback<LoginInfo> callback) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Login always succeeds here without any server check, unlike the
                            // NetEase SDK, which can report onFailed.
                            callback.onSuccess(info);
                        }
                    });
                }
            };
        }

        @Override
        public void logout() {
            synchronized (LOCK) {
                account = null;
            }
        }
    };

    private static final MsgService MSG = new MsgService() {

        @Override
        public int getTotalUnreadCount() {
            // The stand-in's chat screen keeps no messages, so nothing is unread.
            return 0;
        }

        // Empty in this stub, so nothing is cleared, unlike the NetEase SDK, which clears its
        // local message history.
        @Override
        public void clearMsgDatabase(boolean clearRecent) {
        }
    };

    private static void poll() {
        while (true) {
            String current;
            synchronized (LOCK) {
                if (account == null) {
                    poller = null;
                    return;
                }
                current = account;
            }
            try {
                String url = serverOrigin.call() + "/nim/v1/notifications?accid=" + URLEncoder.encode(current, "UTF-8");
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    Reply reply = new Gson().fromJson(response.body().string(), Reply.class);
                    if (reply != null && reply.code == 10000 && reply.res != null && reply.res.arraylist != null) {
                        for (CustomNotification notification : reply.res.arraylist) {
                            broadcast(notification);
                        }
                    }
                }
            } catch (Exception e) {
                // The server may not be up yet; the next round tries again.
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                synchronized (LOCK) {
                    poller = null;
                }
                return;
            }
        }
    }

    private static void broadcast(CustomNotification notification) {
        final Intent intent = new Intent(context.getPackageName() + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.netease.nim.EXTRA.BROADCAST_MSG", notification);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    private static class Reply {
        int code;
        Res res;
    }

    private static class Res {
        List<CustomNotification> arraylist;
    }
}
