/* Stand-in for the camera library's JCameraListener (the device is not rebuilt). */
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(long time, String url, Bitmap firstFrame);
}
