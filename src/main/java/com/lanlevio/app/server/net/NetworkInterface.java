/*
 * Sends the app's API requests through OkHttpUtils and hands each reply to a ResponseCallback.
 * connected turns a map of arguments into string HttpParams, while upload posts HttpParams as
 * given. Both go through send, which adds the saved token, resolves the address with fullUrl and
 * runs the request; answer then reads code and message from the reply body. The server domain and
 * the token are read from UserManager on every request, so a changed setting or a new login
 * applies from the next call.
 */
package com.lanlevio.app.server.net;

import android.text.TextUtils;

import com.application.library.net.ResponseCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.server.logic.UserManager;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.model.HttpParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the API requests. A path without a host is resolved against the server domain setting; the
 * saved token goes as header "token". The body {"code":..,"message":..,"total":..,"res":..} reaches the
 * callback as (whole body, code, message); a network failure as (null, -1, message).
 */
public class NetworkInterface {

    /**
     * Message given with a null body and code -1 when the request fails or execute rejects it.
     */
    private static final String NETWORK_ERROR = "网络连接失败，请稍后重试";
    /**
     * Message given with code -1 when the reply body cannot be read as a JSON object.
     */
    private static final String DATA_ERROR = "服务器数据异常";

    private static NetworkInterface instance;

    private NetworkInterface() {
    }

    /**
     * Lazy singleton; synchronized so two first callers cannot each build an instance.
     */
    public static synchronized NetworkInterface ins() {
        if (instance == null) {
            instance = new NetworkInterface();
        }
        return instance;
    }

    /**
     * The server origin: the http_domain setting, or the default from R.string.server_domain.
     */
    public String getServerDomain() {
        String domain = UserManager.ins().getHttpServerDomain();
        if (TextUtils.isEmpty(domain)) {
            domain = RT.getString(R.string.server_domain);
        }
        while (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        return domain;
    }

    /**
     * @param unused false at every call site
     */
    public void connected(HttpMethod method, String url, String tag, HashMap<String, ?> params, CacheMode cacheMode,
                          boolean unused, ResponseCallback callback) {
        HttpParams httpParams = new HttpParams();
        if (params != null) {
            for (Map.Entry<String, ?> param : params.entrySet()) {
                // Null values are dropped, so the key is left out instead of being sent as "null";
                // other values become strings, so page 2 is sent as "2".
                if (param.getValue() != null) {
                    httpParams.put(param.getKey(), String.valueOf(param.getValue()));
                }
            }
        }
        send(method.name(), url, tag, httpParams, cacheMode, callback);
    }

    public void upload(String url, String tag, HttpParams params, ResponseCallback callback) {
        send("POST", url, tag, params, CacheMode.DEFAULT, callback);
    }

    private void send(String method, String url, String tag, HttpParams params, CacheMode cacheMode,
                      final ResponseCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        // Read per request; with no saved token the header is left out.
        String token = UserManager.ins().getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put("token", token);
        }
        try {
            OkHttpUtils.getInstance().execute(method, fullUrl(url), headers, params, tag, cacheMode,
                    new OkHttpUtils.Callback() {
                        @Override
                        public void onSuccess(String body, boolean fromCache) {
                            answer(body, fromCache, callback);
                        }

                        @Override
                        public void onError(Exception e) {
                            callback.onResponse(null, -1, NETWORK_ERROR, 0, false);
                        }
                    });
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from execute is reported like a network failure instead
            // of reaching the caller.
            callback.onResponse(null, -1, NETWORK_ERROR, 0, false);
        }
    }

    private static void answer(String body, boolean fromCache, ResponseCallback callback) {
        JsonObject envelope;
        try {
            // Any RuntimeException here ends in DATA_ERROR with code -1, for example malformed
            // JSON or a body such as [1] that is not an object.
            envelope = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            callback.onResponse(null, -1, DATA_ERROR, 0, fromCache);
            return;
        }
        JsonElement code = envelope.get("code");
        JsonElement message = envelope.get("message");
        // The whole body goes to the callback, not just res, so the caller can map it to a result
        // class. A missing or null code gives -1 and a missing message gives "", so {"code":0}
        // gives (body, 0, "").
        callback.onResponse(body, code == null || code.isJsonNull() ? -1 : code.getAsInt(),
                message == null || message.isJsonNull() ? "" : message.getAsString(), 0, fromCache);
    }

    /**
     * Puts the server origin before a bare path and collapses double slashes in the path.
     */
    private String fullUrl(String url) {
        String origin;
        String path;
        int scheme = url.indexOf("://");
        // No scheme means a path on the configured server, so "/api//list" becomes the domain +
        // "/api/list".
        if (scheme < 0) {
            origin = getServerDomain();
            path = url;
        } else {
            int slash = url.indexOf('/', scheme + 3);
            if (slash < 0) {
                return url;
            }
            origin = url.substring(0, slash);
            path = url.substring(slash);
        }
        return origin + path.replaceAll("/{2,}", "/");
    }
}
