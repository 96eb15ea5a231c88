// Replacement for xUtils 2's HttpUtils (not served by Maven Central): the members the app calls, real HTTP through okhttp.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.garnenia.utils.HttpClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests on okhttp's threads and calls back on the main thread, as xUtils does. A GET's answer is kept
 * for the cache expiry (60 s unless configured) and a repeated GET of the same url within it is answered from
 * there. A status other than 2xx reaches onFailure with an HttpException carrying the status.
 */
public class HttpUtils {

    private static final OkHttpClient BASE = new OkHttpClient();
    private static final Map<String, Object[]> CACHE = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectTimeout = 15000;
    private int soTimeout = 15000;
    private long cacheExpiry = 60000;
    private int poolSize = 3;
    /**
     * Here retries default to none, unlike xUtils, which retries a failed request three times
     * unless it is configured otherwise.
     */
    private int retryCount = 0;

    public HttpUtils configTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        poolSize = size;
        return this;
    }

    public HttpUtils configRequestRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, final RequestCallBack<T> callBack) {
        final String target = HttpClient.route(url);
        synchronized (CACHE) {
            Object[] hit = CACHE.get(target);
            if (hit != null && (Long) hit[1] > System.currentTimeMillis()) {
                deliver(callBack, (String) hit[0]);
                return;
            }
        }
        // A new dispatcher is made for each send, so the pool size caps only that one call. In
        // xUtils, one shared executor runs every request and the pool size bounds them all.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(poolSize);
        OkHttpClient client = BASE.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(soTimeout, TimeUnit.MILLISECONDS)
                .dispatcher(dispatcher)
                .build();
        Request request = new Request.Builder().url(target).method(method.name(), null).build();
        client.newCall(request).enqueue(new Callback() {
            private int retries = retryCount;

            @Override
            public void onFailure(Call call, final IOException e) {
                if (retries-- > 0) {
                    call.clone().enqueue(this);
                    return;
                }
                mainHandler.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final int code = response.code();
                    final String body = response.body().string();
                    if (!response.isSuccessful()) {
                        mainHandler.post(() -> callBack.onFailure(new HttpException(code + " " + response.message()), response.message()));
                        return;
                    }
                    synchronized (CACHE) {
                        CACHE.put(target, new Object[]{body, System.currentTimeMillis() + cacheExpiry});
                    }
                    deliver(callBack, body);
                } catch (final IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(final RequestCallBack<T> callBack, final String body) {
        mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<>((T) body)));
    }
}
