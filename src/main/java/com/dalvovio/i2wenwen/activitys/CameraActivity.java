/*
 * Opens a JCameraView for photos and videos and returns the capture through custom result codes
 * rather than RESULT_OK. Without camera permission it finishes at once with CAMERA_ERROR.
 * Otherwise the listener saves the captured images under PubData.DefDir_TEMP, finishes with
 * TAKE_PHOTO or TAKE_VIDEO, and puts the file paths in the result Intent.
 */
package com.dalvovio.i2wenwen.activitys;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.helper.PermissionHelper;
import com.dalvovio.i2wenwen.models.PubData;

/**
 * Takes a photo or records a video. It answers PubData.TAKE_PHOTO with "path", PubData.TAKE_VIDEO
 * with "path", "firstFrame" (a picture of the first frame) and "recordedTime" (ms), and 103 when
 * the camera can't be used.
 */
public class CameraActivity extends AppCompatActivity {
    public static final int CAMERA_ERROR = 103;
    protected JCameraView jCameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        jCameraView = (JCameraView) findViewById(R.id.jcameraview);
        // The check runs before any camera setup, and the permission is not requested here, so the
        // caller must obtain it first.
        if (!PermissionHelper.isPermissionGranted(this, Manifest.permission.CAMERA)) {
            setResult(CAMERA_ERROR);
            finish();
            return;
        }
        // Videos go to the same temporary directory as the saved photos and first frames.
        jCameraView.setSaveVideoPath(PubData.DefDir_TEMP);
        jCameraView.setFeatures(JCameraView.BUTTON_STATE_BOTH);
        jCameraView.setTip(getString(R.string.camera_tip));
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                // The "path" extra holds the file path that saveBitmap returns for the captured
                // photo.
                setResult(PubData.TAKE_PHOTO, new Intent().putExtra("path", FileUtil.saveBitmap(PubData.DefDir_TEMP, bitmap)));
                finish();
            }

            @Override
            public void recordSuccess(long time, String url, Bitmap firstFrame) {
                Intent intent = new Intent();
                intent.putExtra("path", url);
                // The first frame is saved as a separate picture, so the caller gets two paths for
                // a video.
                intent.putExtra("firstFrame", FileUtil.saveBitmap(PubData.DefDir_TEMP, firstFrame));
                intent.putExtra("recordedTime", time);
                setResult(PubData.TAKE_VIDEO, intent);
                finish();
            }
        });
    }
}
