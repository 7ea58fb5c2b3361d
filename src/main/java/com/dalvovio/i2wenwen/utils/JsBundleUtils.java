package com.dalvovio.i2wenwen.utils;

import com.dalvovio.i2wenwen.store.SP;

import java.io.File;

/**
 * Names the JavaScript bundle of the version the app server offers: the zip it serves under
 * /mobleupdate/jsbundle/ (or ships in assets) holds the bundle as version/index.android.bundle.
 */
public class JsBundleUtils {
    public static String getCurrentJsBundleZipName() {
        return "jsbundle_" + SP.getVersion().getString("serverVer") + ".zip";
    }

    /**
     * The bundle file, relative to PubData.DefDir_JS.
     */
    public static String getCurrentJsBundlePath() {
        return SP.getVersion().getString("serverVer") + File.separator + "index.android.bundle";
    }
}
