package com.dalvovio.i2wenwen.models;

/**
 * This app's version, as SettingModule.getAppVersionName reports it.
 */
public class AppVer {
    private int versionCode;
    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
