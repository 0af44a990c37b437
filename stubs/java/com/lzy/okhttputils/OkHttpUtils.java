/*
 * Stand-in for the okhttputils library (com.lzy.okhttputils, not served by any registry):
 * requests through okhttp3 with GET parameters as a query, other methods as a urlencoded form
 * (multipart when there are files), an in-memory cache of successful bodies per CacheMode,
 * answers on the main thread, and cancelling by tag (a cancelled request never answers).
 */
package com.lzy.okhttputils;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {

    public interface Callback {
        void onSuccess(String body, boolean fromCache);

        void onError(Exception e);
    }

    private static OkHttpUtils instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cached bodies live only in this map, so they are lost when the process ends, unlike
     * okhttputils, which keeps its cache in a database.
     */
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private final List<Call> calls = new ArrayList<>();

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public void execute(String method, String url, Map<String, String> headers, HttpParams params, Object tag,
                        CacheMode cacheMode, final Callback callback) {
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(urlBuilder.build()).get();
        } else {
            builder.url(url).method(method, body(params));
        }
        final String key = method + " " + url + " " + new TreeMap<>(params.urlParamsMap);
        final CacheMode mode = cacheMode == null ? CacheMode.DEFAULT : cacheMode;
        final String cached = mode == CacheMode.DEFAULT ? null : cache.get(key);
        final Call call = client.newCall(builder.build());
        synchronized (calls) {
            calls.add(call);
        }
        if (mode == CacheMode.FIRST_CACHE_THEN_REQUEST && cached != null) {
            deliver(call, false, true, callback, cached, null);
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                failed(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        failed(new IOException("HTTP " + response.code()));
                        return;
                    }
                    if (mode != CacheMode.DEFAULT) {
                        cache.put(key, body);
                    }
                    deliver(call, true, false, callback, body, null);
                } catch (IOException e) {
                    failed(e);
                } finally {
                    response.close();
                }
            }

            private void failed(IOException e) {
                if (mode == CacheMode.REQUEST_FAILED_READ_CACHE && cached != null) {
                    deliver(call, true, true, callback, cached, null);
                } else {
                    deliver(call, true, false, callback, null, e);
                }
            }
        });
    }

    public void cancelTag(Object tag) {
        synchronized (calls) {
            for (Call call : calls) {
                if (tag != null && tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    private static RequestBody body(HttpParams params) {
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            multipart.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, File> file : params.fileParamsMap.entrySet()) {
            multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.get("application/octet-stream"), file.getValue()));
        }
        return multipart.build();
    }

    /**
     * Answers on the main thread unless the call was cancelled in the meantime; last ends the call.
     */
    private void deliver(final Call call, final boolean last, final boolean fromCache, final Callback callback,
                         final String body, final Exception error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (calls) {
                    if (last) {
                        calls.remove(call);
                    }
                    if (call.isCanceled()) {
                        return;
                    }
                }
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(body, fromCache);
                }
            }
        });
    }
}
