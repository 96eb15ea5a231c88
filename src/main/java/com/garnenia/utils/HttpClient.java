package com.garnenia.utils;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * A process-wide singleton that holds one OkHttpClient with 10 s connect, 10 s read and 30 s write
 * timeouts.
 */
public class HttpClient {


    //单例模式
    private static HttpClient instance;

    Handler mainHandler; // 主线程Handler
    // OkHttpClient
    private OkHttpClient client;

    // Media Type
    public static final MediaType JSON_TYPE = MediaType
            .parse("application/json; charset=utf-8");

    /**
     * Construct a new HttpClient.
     */
    private HttpClient() {
        // Initialize a new OkHttpClient.
        client = new OkHttpClient().newBuilder() // builder
                .connectTimeout(10, TimeUnit.SECONDS) // connect timeout
                .readTimeout(10, TimeUnit.SECONDS) // read timeout
                .writeTimeout(30, TimeUnit.SECONDS) // write timeout
                .build();

        // Obtain mainHandler
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Build a GET request in okHttp3.
     *
     * @param uri
     * @return
     */
    private Request buildGetRequest(String uri) {
        // Create Request Builder
        Request.Builder requestBuilder = new Request.Builder();
        // Request builder with a url
        requestBuilder.url(route(uri));
        // Update get
        requestBuilder.get();
        // Request build
        return requestBuilder.build();
    }

    /**
     * Build a POST request in okHttp3.
     *
     * @param uri
     * @param json
     * @return
     */
    private Request buildPostRequest(String uri, String json) {
        // Post with json parameter
        RequestBody body = RequestBody.create(JSON_TYPE, json);
        // Create Request Builder
        Request.Builder requestBuilder = new Request.Builder();
        // Request builder with a url
        requestBuilder.url(route(uri));
        // Update Post
        requestBuilder.post(body);
        // Request build
        return requestBuilder.build();
    }

    /**
     * The setting {@code garnenia.server} (a base URL such as http://127.0.0.1:8080): when set, an http(s) url
     * goes to it with its path and query kept; unset, the url is unchanged.
     */
    public static String route(String url) {
        String server = System.getProperty("garnenia.server");
        if (server == null || server.isEmpty() || url == null
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        int slash = url.indexOf('/', url.indexOf("//") + 2);
        int query = url.indexOf('?', url.indexOf("//") + 2);
        int start = slash < 0 ? query : (query < 0 ? slash : Math.min(slash, query));
        String rest = start < 0 ? "" : url.substring(start);
        if (rest.startsWith("?")) rest = "/" + rest;
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }

    /**
     * 获取 HttpClient 单例
     * 未使用 volatile 关键字
     * @return
     */
    public static HttpClient getInstance(){
        // Double-checked lock: the outer check skips locking once the instance exists, and the
        // inner check stops two threads that both saw null from each building a client.
        if (instance == null){
            synchronized (HttpClient.class){
                if (instance == null){
                    //第一次调用才初始化
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Enqueue a okHttpClient request.
     * @param request
     * @param callback
     */
    private void enqueueRequest(final Request request, final HttpCallback callback) {
        // onStart
        callback.onStart(request);
        // enqueue
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Check Successful
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure is for requests that got no HTTP response, such as a timeout or a lost
                // connection, not for error status codes.
                callback.onFailure(request, e);
            }
        });
    }

    /**
     * Enqueue a request whose callbacks are posted to the main thread.
     * @param request
     * @param callback
     */
    private void enqueuePostedRequest(final Request request, final HttpCallback callback) {
        callback.onStart(request);
        // enqueue
        client.newCall(request).enqueue(new CallbackAdapter(callback, request));
    }

    /**
     * Holds the caller's callback and request so the main-thread runnables can report them after
     * the network call ends.
     */
    class CallbackAdapter implements Callback{
        final HttpCallback callback;
        final Request request;
        CallbackAdapter(HttpCallback callback, Request request){
            this.callback = callback;
            this.request = request;
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                // The body is read here, off the main thread, where Android refuses network reads;
                // the callback gets it held in memory.
                ResponseBody body = response.body();
                response = response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
            if (response.isSuccessful()) {
                mainHandler.post(new SuccessRunnable(response));
            }else {
                mainHandler.post(new ErrorRunnable(response));
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // post
            mainHandler.post(new FailureRunnable(e));
        }

        class FailureRunnable implements Runnable{
            final IOException e;
            FailureRunnable(IOException e){
                this.e = e;
            }
            @Override
            public void run() {
                callback.onFailure(request, e);
            }
        }

        class SuccessRunnable implements Runnable {
            final Response response;
            SuccessRunnable(Response response){
                this.response = response;
            }

            @Override
            public void run() {
                callback.onSuccess(response);
            }
        }

        class ErrorRunnable implements Runnable{

            final Response response;
            ErrorRunnable(Response response){
                this.response = response;
            }
            @Override
            public void run() {
                callback.onError(response);
            }
        }
    }


    /**
     * doGet
     * @param uri  url
     * @param callback 回调
     */
    public void get(String uri, HttpCallback callback){
        // GET results arrive on a background thread.
        Request request = buildGetRequest(uri);
        enqueueRequest(request, callback);
    }

    /**
     *
     * @param uri  url
     * @param json 参数
     * @param callback 回调
     */
    public void post(String uri, String json, HttpCallback callback){
        // POST results arrive on the main thread, unlike GET.
        Request request = buildPostRequest(uri, json);
        enqueuePostedRequest(request, callback);
    }

    /**
     * Http Task Callback
     */
    public interface HttpCallback {
        /**
         * Http Start
         *
         * @param request
         */
        void onStart(Request request);

        /**
         * Http Successful
         *
         * @param response
         */
        void onSuccess(Response response);

        /**
         * Http Failure
         *
         * @param response
         */
        void onError(Response response);

        /**
         * Http Failure
         * @param request
         * @param e
         */
        void onFailure(Request request, Exception e);


    }



}
