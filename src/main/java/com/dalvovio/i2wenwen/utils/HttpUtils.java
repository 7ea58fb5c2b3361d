/*
 * Sends HTTP requests through one shared OkHttp client without blocking the caller, and reports
 * each outcome to an OnHttpListener on the main thread. Each public request method builds a
 * Request: a GET, a GET with query parameters, a GET with headers, a JSON POST, or a form POST
 * with headers. The target always passes through url() first, which may prepend the stored host
 * and throws before anything is sent if the result cannot be parsed. send() then enqueues the
 * call, and post() turns a body into onSuccess or its absence into onFailed, so a network error
 * and a non-2xx answer look the same to the caller.
 */
package com.dalvovio.i2wenwen.utils;

import android.os.Handler;
import android.os.Looper;

import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.store.SP;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP requests to the app's servers. A relative path is joined to the host the app is set to
 * (SP host "currentHost"); the listener is called on the main thread, onSuccess with the body of
 * a 2xx answer and onFailed otherwise.
 */
public class HttpUtils {
    /**
     * One instance is made when the class loads, so every caller shares the single client below,
     * with its connection pool and timeouts.
     */
    private static final HttpUtils instance = new HttpUtils();
    /**
     * JSON bodies sent by httpPost carry this content type, with the charset set to utf-8.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=utf-8");
    /**
     * A connection that takes over 15 s to open, or a read that waits over 30 s, fails the call;
     * that failure reaches onFailure and so onFailed.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Both callbacks are delivered through the main looper, so a listener may touch views
     * directly.
     */
    public interface OnHttpListener {
        void onSuccess(String result);

        void onFailed();
    }

    public static HttpUtils getInstance() {
        return instance;
    }

    /**
     * Unlike the methods below, this takes an absolute URL and never joins it to the stored host;
     * it only opens the connection object, and gives null when the URL is malformed or opening
     * fails.
     */
    public static HttpURLConnection getHttpConnection(String url) {
        try {
            return (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * With relative true, url is a path appended to the stored host; otherwise it is used as the
     * full URL.
     */
    public void httpGet(boolean relative, String url, OnHttpListener listener) throws IOException {
        send(new Request.Builder().url(url(relative, url)).build(), listener);
    }

    /**
     * HttpUrl.Builder percent-encodes each parameter and appends them in the map's iteration
     * order; url() has already checked the base, so HttpUrl.get does not reject it here.
     */
    public void httpGet(boolean relative, String url, Map<String, String> params, OnHttpListener listener) throws IOException {
        HttpUrl.Builder builder = HttpUrl.get(url(relative, url)).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        send(new Request.Builder().url(builder.build()).build(), listener);
    }

    /**
     * header() replaces any earlier value of the same name, and map keys are unique, so each
     * header is sent once.
     */
    public void httpGetAddHeader(boolean relative, String path, Map<String, String> headers, OnHttpListener listener) throws IOException {
        Request.Builder builder = new Request.Builder().url(url(relative, path));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        send(builder.build(), listener);
    }

    /**
     * The json string is sent as the body as it stands, with no check that it is valid JSON.
     */
    public void httpPost(boolean relative, String url, String json, OnHttpListener listener) throws IOException {
        send(new Request.Builder().url(url(relative, url)).post(RequestBody.create(JSON_TYPE, json)).build(), listener);
    }

    /**
     * The form body is built from params and attached before the headers are set, so the order of
     * the two loops does not matter.
     */
    public void httpPost_form(boolean relative, String url, Map<String, String> headers, Map<String, String> params, OnHttpListener listener) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request.Builder builder = new Request.Builder().url(url(relative, url)).post(form.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        send(builder.build(), listener);
    }

    private static String url(boolean relative, String path) throws IOException {
        String url = relative ? SP.getHost().getString(PubData.CurrentHost, PubData.DEFHOST) + path : path;
        if (HttpUrl.parse(url) == null) {
            throw new IOException("Not an http(s) URL: " + url);
        }
        return url;
    }

    /**
     * enqueue returns at once; OkHttp runs the call and its callbacks on its own dispatcher
     * threads.
     */
    private void send(Request request, final OnHttpListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection error, timeout or cancellation all become a null body, so the
                // listener gets onFailed with no detail.
                post(listener, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory. A non-2xx answer discards its body
                // and posts null. The finally block closes the response on both paths, which
                // releases the connection.
                try {
                    post(listener, response.isSuccessful() ? response.body().string() : null);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * A new main-looper Handler is made for each delivery; only null counts as failure, so an
     * empty 2xx body still reaches onSuccess as "".
     */
    private void post(final OnHttpListener listener, final String body) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (body == null) {
                    listener.onFailed();
                } else {
                    listener.onSuccess(body);
                }
            }
        });
    }
}
