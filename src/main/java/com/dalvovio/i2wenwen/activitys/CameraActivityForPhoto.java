package com.dalvovio.i2wenwen.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.dalvovio.i2wenwen.models.PubData;

public class CameraActivityForPhoto extends CameraActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature flag and the empty tip replace the values set by CameraActivity.onCreate.
        jCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_CAPTURE);
        jCameraView.setTip("");
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                // The captured bitmap is saved under the temp directory. Its name is returned to
                // the caller in the "path" extra with result code TAKE_PHOTO_CODE, which the caller
                // must match on.
                String name = FileUtil.saveBitmap(PubData.DefDir_TEMP, bitmap);
                Intent inte = new Intent();
                inte.putExtra("path", name);
                setResult(PubData.TAKE_PHOTO_CODE, inte);
                finish();
            }

            @Override
            public void recordSuccess(long time,String url,Bitmap bitmap) {
            }
        });

    }
}
