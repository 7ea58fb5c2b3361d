/*
 * Downloads a URL with OkHttp into saveDir/fileName and reports progress, success or failure to an
 * OnDownloadListener. The OkHttp callback runs off the caller's thread and does not call the
 * listener itself. Instead it posts Messages with the codes below to mHandler, which calls the
 * listener on the handler's thread. download stores the listener in a field that mHandler reads
 * when it handles each message.
 */
package com.dalvovio.i2wenwen.chatting.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadForFile{

        private final OkHttpClient okHttpClient;
        OnDownloadListener listener;
        /**
         * Progress messages carry an Integer percent and success messages the absolute file path.
         */
        public static final int DOWNLOAD_FAIL = 0;
        public static final int DOWNLOAD_PROGRESS = 1;
        public static final int DOWNLOAD_SUCCESS = 2;


        public DownloadForFile() {
            okHttpClient = new OkHttpClient();
        }

        /**
         * The no-argument Handler binds to the Looper of the thread that creates this object, so
         * that thread must have one; the listener calls then run on it.
         */
        private Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
               super.handleMessage(msg);
               switch (msg.what) {
                case DOWNLOAD_FAIL:
                    listener.onDownloadFailed();
		            break;
                case DOWNLOAD_PROGRESS:
                    listener.onDownloading((Integer)msg.obj);
                	break;
                case DOWNLOAD_SUCCESS:
	                listener.onDownloadSuccess((String) msg.obj);
		            break;
	            default:
		            break;
                 }
            }
        };

        public interface OnDownloadListener {

          void onDownloadSuccess(String filePath);

          void onDownloading(int progress);

          void onDownloadFailed();
        }
    
        public void  download( final String url, final String saveDir,final String fileName,
                    final ImageView iv, final OnDownloadListener listener) {

            this.listener = listener;
            Request request = new Request.Builder().url(url).build();
            // enqueue returns at once; onFailure or onResponse runs later on an OkHttp thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                     Message message = Message.obtain();
                     message.what = DOWNLOAD_FAIL;
                     mHandler.sendMessage(message);

                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;

                    try {
                        is = response.body().byteStream();
                        // An error status is a failed download, not a file.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final String savePath = isExistDir(saveDir);
                        long total = response.body().contentLength();
                        File file = new File(savePath, fileName);
                        // Removes any old file of the same name before writing the new bytes.
                        try {
                            file.delete();
                        } catch (Exception e) {
                        }
                        fos = new FileOutputStream(file);
                        long sum = 0;
                        // Each read of up to 2048 bytes posts one progress message, so a large
                        // file sends many.
                        while (((len = is.read(buf)) != -1)) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // For example, 1024 of 4096 bytes gives 25. When the length is
                            // unknown, contentLength is -1 and the progress stays 0.
                            int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                            Message message = Message.obtain();
                            message.what = DOWNLOAD_PROGRESS;
                            message.obj = progress;
                            mHandler.sendMessage(message);
                        }
                        fos.flush();
                        file.getAbsolutePath();
                        Message message = Message.obtain();
                        message.what = DOWNLOAD_SUCCESS;
                        message.obj =file.getAbsolutePath();
                        mHandler.sendMessage(message);

                    } catch (Exception e) {
                        // Any exception, including the HTTP status error or a write error, posts
                        // DOWNLOAD_FAIL; bytes already written stay in the file.
                        Message message = Message.obtain();
                        message.what = DOWNLOAD_FAIL;
                        mHandler.sendMessage(message);
                    } finally {
                        // Each stream is closed in its own try, so a close error on one cannot
                        // stop the other.
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            });
        }

        /**
         * Text after the last slash: "a/b/c.png" gives "c.png", and with no slash the whole string
         * comes back.
         */
        private String getNameFromUrl(String url) {
            return url.substring(url.lastIndexOf("/") + 1);
        }

        /**
         * mkdirs returns false when the directory already exists or cannot be made, and only then
         * is createNewFile tried; the absolute path is returned either way.
         */
        private String isExistDir(String saveDir) throws IOException {
            File downloadFile = new File(saveDir);
            if (!downloadFile.mkdirs()) {
                downloadFile.createNewFile();
            }
            String savePath = downloadFile.getAbsolutePath();
            return savePath;
        }

}
