/*
 * Fetches a URL into a file asynchronously through one shared OkHttp client. download parses the
 * URL, settles the file name and enqueues the call; the response callback runs on an OkHttp thread
 * and streams the body to disk in 8 KB chunks. Each listener call goes to the main looper through
 * progress, failed or a success post, so callbacks keep the order they were posted in.
 */
package com.dalvovio.i2wenwen.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into a folder, reporting progress in percent. The listener is called on the
 * main thread; a cancelled download reports nothing.
 */
public class DownloadUtil {
    /**
     * Both download and cancel use this one client, so cancel reaches every download started
     * through getInstance.
     */
    private static final DownloadUtil instance = new DownloadUtil();
    private final OkHttpClient client = new OkHttpClient();

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    public static DownloadUtil getInstance() {
        return instance;
    }

    /**
     * Saves url as dir/name, or under the URL's last path segment when name is null.
     */
    public void download(String url, final String dir, final String name, final OnDownloadListener listener) {
        // parse gives null for a string that is not an http or https URL, and the failure is then
        // reported without any request.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            failed(listener);
            return;
        }
        final String fileName = name != null ? name : httpUrl.pathSegments().get(httpUrl.pathSize() - 1);
        client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    failed(listener);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(dir, fileName);
                try {
                    // A non-2xx status is thrown so that it takes the same path as a broken
                    // stream: any partial file is deleted and the failure is reported.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length, so no progress is
                    // reported then.
                    long total = response.body().contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                // The product stays in long. For example, with total 20000 and
                                // done 8192, the percent is 40; the same percent can repeat for
                                // small chunks.
                                progress(listener, (int) (done * 100 / total));
                            }
                        }
                    }
                    final String path = file.getAbsolutePath();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(path);
                        }
                    });
                } catch (IOException e) {
                    // Removes the partly written file, including when cancel made the read throw.
                    file.delete();
                    if (!call.isCanceled()) {
                        failed(listener);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Stops every download in progress. */
    public void cancel() {
        // Queued and running calls both end up in onFailure or in the IOException catch with
        // isCanceled true, so the listener hears nothing further from them.
        client.dispatcher().cancelAll();
    }

    private void progress(final OnDownloadListener listener, final int percent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloading(percent);
            }
        });
    }

    private void failed(final OnDownloadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed();
            }
        });
    }
}
