/*
 * Builds a multipart form from a parameter map and wraps it in a RequestBody that counts bytes as
 * OkHttp writes them. The request is sent asynchronously through one shared OkHttpClient.
 * Progress, the response and network failures reach the listener through a Handler on the main
 * looper. A malformed URL is the exception: it is reported directly on the calling thread.
 * Instances hold no state, so each call stands alone.
 */
package com.dalvovio.i2wenwen.chatting.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Uploads files to the file server as one multipart POST: a File value is sent as a file part,
 * anything else as a form field. The listener is called on the main thread.
 */
public class UpLoadForFile {
    /**
     * A single static client is shared by every instance, so connections and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface OnUploadListener {
        void onUploading(int progress);

        void onResponse(String json);

        void onFailure(Exception e);
    }

    public void upLoadFile(String url, Map<String, Object> params, final OnUploadListener listener) {
        // The Handler is bound to the main looper whatever thread calls this method.
        final Handler main = new Handler(Looper.getMainLooper());
        final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() instanceof File) {
                File file = (File) param.getValue();
                // The file part carries the file's name and is streamed from disk as
                // application/octet-stream.
                builder.addFormDataPart(param.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                // Any other value is sent as its string form, so null becomes "null".
                builder.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        final RequestBody body = builder.build();
        // Delegates type and length to the real body and overrides writeTo only to count bytes.
        RequestBody counted = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Percent is written * 100 / total, computed in long before the cast: 250,000 of
                // 1,000,000 bytes gives 25.
                final long total = contentLength();
                BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        // Counting after the delegate write means only bytes actually passed on
                        // are reported.
                        super.write(source, byteCount);
                        written += byteCount;
                        final int progress = (int) (written * 100 / total);
                        // One post is made per chunk written, so the listener can receive the same
                        // percent more than once.
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUploading(progress);
                            }
                        });
                    }
                });
                body.writeTo(countingSink);
                // Flushing moves the last buffered bytes into the real sink; without it the
                // request would end short.
                countingSink.flush();
            }
        };
        Request request;
        try {
            // OkHttp rejects an unparsable URL with IllegalArgumentException, which is reported
            // synchronously, before any request is sent.
            request = new Request.Builder().url(url).post(counted).build();
        } catch (IllegalArgumentException e) {
            listener.onFailure(e);
            return;
        }
        // enqueue runs the call on OkHttp's threads, so each callback posts back to the main
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully on the background thread, and any HTTP status, including
                // errors, is passed to onResponse.
                final String json = response.body().string();
                // Closing after reading releases the connection for reuse.
                response.close();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(json);
                    }
                });
            }
        });
    }
}
