/*
 * Hands the file named PubData.APP_NAME in PubData.DefDir_TEMP to FileUtils.openFile; the shared
 * instance holds no state of its own.
 */
package com.dalvovio.i2wenwen.utils;

import android.content.Context;

import com.dalvovio.i2wenwen.models.PubData;

import java.io.File;

/**
 * Installs the app's update, downloaded to PubData.DefDir_TEMP as PubData.APP_NAME.
 */
public class InstallAPKUtils {
    private static final InstallAPKUtils instance = new InstallAPKUtils();

    public static InstallAPKUtils getinstance() {
        return instance;
    }

    public void installNormal(Context context) {
        FileUtils.openFile(context, new File(PubData.DefDir_TEMP, PubData.APP_NAME));
    }
}
