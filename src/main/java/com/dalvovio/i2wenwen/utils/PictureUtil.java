package com.dalvovio.i2wenwen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.dalvovio.i2wenwen.models.PubData;
import com.lzy.imagepicker.util.ProviderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import news.jaywei.com.compresslib.OnCompressListener;

public class PictureUtil {

    /**
     * A picture is compressed when its file is over PubData.CompressMaxSize bytes or it is wider
     * than PubData.CompressMaxWidth pixels.
     */
    public static boolean isCompressImg(File file) {
        return file.length() > PubData.CompressMaxSize || bounds(file.getAbsolutePath()).outWidth > PubData.CompressMaxWidth;
    }

    /**
     * Scales the picture down to PubData.CompressMaxWidth wide and recompresses it as a JPEG in
     * outDir, on a worker thread; onSuccess gets the new file on the main thread, or the original
     * when it could not be compressed.
     */
    public static void compressImg(Context context, final String outDir, final File file, final OnCompressListener listener) {
        listener.onMyStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File result = file;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    if (bitmap.getWidth() > PubData.CompressMaxWidth) {
                        bitmap = zoomImg(bitmap, PubData.CompressMaxWidth, bitmap.getHeight() * PubData.CompressMaxWidth / bitmap.getWidth());
                    }
                    File out = new File(outDir, FileUtils.getCompressImageName() + PubData.IMG_EXTENSION);
                    if (BitmapUtils.saveBitmap(bitmap, out.getAbsolutePath(), 80)) {
                        result = out;
                    }
                }
                final File compressed = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(compressed);
                    }
                });
            }
        }).start();
    }

    /**
     * The size rule the editors put on a picture's tag: a fixed width for a wide picture, a fixed
     * height for a tall one.
     */
    public static String getBitmapHorW(String path) {
        BitmapFactory.Options options = bounds(path);
        return options.outWidth >= options.outHeight ? PubData.CompressWidth + ":160px" : PubData.CompressHeight + ":140px";
    }

    /**
     * Width divided by height; 0 when the picture can't be read.
     */
    public static float getBitmapProportion(String path) {
        BitmapFactory.Options options = bounds(path);
        return options.outHeight <= 0 ? 0 : (float) options.outWidth / options.outHeight;
    }

    /**
     * The centre square of the bitmap, scaled to edgeLength; null for no bitmap.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (bitmap == null || edgeLength <= 0) {
            return null;
        }
        int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - edge) / 2, (bitmap.getHeight() - edge) / 2, edge, edge);
        return Bitmap.createScaledBitmap(square, edgeLength, edgeLength, true);
    }

    public static boolean savePNG_After(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Opens the picture at path in the device's picture viewer; a remote picture is looked for
     * in dir.
     */
    public static void showPicture(Context context, String dir, String path) {
        if (path.startsWith("http")) {
            path = getPathFromUrl(path, dir);
        }
        if (path == null || !new File(path).exists()) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, ProviderUtil.getFileProviderName(context), new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Where a remote picture is kept in dir: under the last segment of its URL; null when the URL
     * has none.
     */
    public static String getPathFromUrl(String url, String dir) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? null : new File(dir, name).getAbsolutePath();
    }

    /**
     * A picture of what the activity shows.
     */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
