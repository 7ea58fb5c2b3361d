package com.dalvovio.i2wenwen.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.models.PubData;

/**
 * The app's named settings stores (SharedPreferences). An unset string reads as "".
 */
public class SP {
    private final SharedPreferences preferences;

    private SP(String name) {
        preferences = MainApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SP getHost() {
        return new SP(PubData.HOST);
    }

    public static SP getVersion() {
        return new SP(PubData.VERSION);
    }

    public static SP getSystemInfo() {
        return new SP(PubData.SYSTEMINFO);
    }

    public static SP getUserInfo() {
        return new SP(PubData.USERINFO);
    }

    public static SP getUploadInfo() {
        return new SP(PubData.UPLOAD_INFO);
    }

    public static SP getMsgList() {
        return new SP(PubData.MSG_LIST);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
