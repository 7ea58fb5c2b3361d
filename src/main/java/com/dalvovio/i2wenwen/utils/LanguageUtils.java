package com.dalvovio.i2wenwen.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.store.SP;

import java.util.Locale;

public class LanguageUtils {
    /**
     * The language the user chose (SettingModule.setLanguage stores it under "lang"), else the
     * one the resources are set to.
     */
    public static Locale GetLocale(Resources resources) {
        String lang = SP.getSystemInfo().getString(PubData.Language);
        if (!TextUtils.isEmpty(lang)) {
            return new Locale(lang);
        }
        return resources.getConfiguration().getLocales().get(0);
    }
}
