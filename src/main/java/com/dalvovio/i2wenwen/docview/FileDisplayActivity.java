package com.dalvovio.i2wenwen.docview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.utils.DownloadUtil;
import com.dalvovio.i2wenwen.utils.FileUtils;

import java.io.File;

/**
 * Shows a chat file or video: its name and size, downloads it to its local path when it is not
 * there yet, then opens the file with another app or plays the video. The JSON carries url, type
 * (PubData.PLAY_TYPE_DOWN or PLAY_TYPE_PALY), localPath, fileDesc, fileLength and
 * thumbnailImagePath.
 */
public class FileDisplayActivity extends AppCompatActivity implements DownloadUtil.OnDownloadListener {
    private static final String KEY_JSON = "json";
    private JSONObject file;
    private ProgressBar progress;

    public static void show(Context context, String json) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        intent.putExtra(KEY_JSON, json);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        file = JSON.parseObject(getIntent().getStringExtra(KEY_JSON));
        progress = (ProgressBar) findViewById(R.id.file_progress);
        ((TextView) findViewById(R.id.file_name)).setText(file.getString("fileDesc"));
        ((TextView) findViewById(R.id.file_size)).setText(FileUtils.getFormatSize(file.getLongValue("fileLength")));
        File local = new File(file.getString("localPath"));
        if (local.exists() && local.length() > 0) {
            onDownloadSuccess(local.getAbsolutePath());
        } else {
            progress.setVisibility(View.VISIBLE);
            DownloadUtil.getInstance().download(file.getString("url"), local.getParent(), local.getName(), this);
        }
    }

    @Override
    public void onDownloadSuccess(String path) {
        progress.setVisibility(View.GONE);
        if (PubData.PLAY_TYPE_PALY.equals(file.getString("type"))) {
            VideoView video = (VideoView) findViewById(R.id.file_video);
            video.setVisibility(View.VISIBLE);
            video.setVideoPath(path);
            video.start();
        } else {
            FileUtils.openFile(this, new File(path));
        }
    }

    @Override
    public void onDownloading(int percent) {
        progress.setProgress(percent);
    }

    @Override
    public void onDownloadFailed() {
        progress.setVisibility(View.GONE);
        Toast.makeText(this, R.string.request_fail, Toast.LENGTH_SHORT).show();
    }
}
