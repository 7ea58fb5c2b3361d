/*
 * Stand-in for the camera library's JCameraView: there is no camera here. Its capture button
 * hands the listener a plain grey frame; its record button (when video is allowed) writes an
 * empty clip into the save folder and hands it on with a plain first frame.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.IOException;

public class JCameraView extends LinearLayout {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_BOTH = 0x103;
    private final TextView tip;
    private final Button record;
    private JCameraListener listener;
    private String saveVideoPath;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tip = new TextView(context);
        Button capture = new Button(context);
        capture.setText("Photo");
        capture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.captureSuccess(frame());
            }
        });
        record = new Button(context);
        record.setText("Video");
        record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                File clip = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4");
                try {
                    clip.getParentFile().mkdirs();
                    clip.createNewFile();
                } catch (IOException e) {
                    return;
                }
                listener.recordSuccess(3000, clip.getAbsolutePath(), frame());
            }
        });
        addView(tip);
        addView(capture);
        addView(record);
    }

    private static Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    public void setFeatures(int state) {
        record.setVisibility(state == BUTTON_STATE_ONLY_CAPTURE ? GONE : VISIBLE);
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        this.listener = listener;
    }
}
