package com.dalvovio.i2wenwen.module.impl.ScreenShot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.dalvovio.i2wenwen.MainActivity;
import com.dalvovio.i2wenwen.utils.BitmapUtils;

/**
 * Captures the screen through MediaProjection once the user allowed it, in the order MainActivity
 * calls: setUpMediaProjection, getWH, createImageReader, beginScreenShot. The picture, without
 * the navigation bar, is written to the given path, which then goes to
 * MainActivity.mQueueScreenShot for PictureModule.getScreenShot.
 */
public class ScreenShot {
    private static MediaProjection mediaProjection;
    private static ImageReader imageReader;
    private static int width;
    private static int height;
    private static int densityDpi;

    public static void setUpMediaProjection(Activity activity, Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(Activity.RESULT_OK, data);
    }

    public static void getWH(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        densityDpi = metrics.densityDpi;
    }

    public static void createImageReader() {
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
    }

    public static void beginScreenShot(Activity activity, Intent data, final String path, final int navigationBarHeight) {
        final VirtualDisplay display = mediaProjection.createVirtualDisplay("screenshot", width, height, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                int rowWidth = plane.getRowStride() / plane.getPixelStride();
                Bitmap frame = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
                frame.copyPixelsFromBuffer(plane.getBuffer());
                image.close();
                reader.setOnImageAvailableListener(null, null);
                display.release();
                mediaProjection.stop();
                BitmapUtils.saveBitmap(Bitmap.createBitmap(frame, 0, 0, width, height - navigationBarHeight), path, 100);
                MainActivity.mQueueScreenShot.add(path);
            }
        }, new Handler());
    }
}
