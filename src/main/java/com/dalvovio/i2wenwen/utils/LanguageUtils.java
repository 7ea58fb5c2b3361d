package com.dalvovio.i2wenwen.utils;

import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtils {
    /**
     * The language the resources are set to (the device's, until the app changes it).
     */
    public static Locale GetLocale(Resources resources) {
        return resources.getConfiguration().getLocales().get(0);
    }
}
