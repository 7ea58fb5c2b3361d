package com.dalvovio.i2wenwen.models;

/**
 * The app server's answer to getLatestAppVersion.do.
 */
public class ServerVer {
    private int code;
    private DataVer data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataVer getData() {
        return data;
    }

    public void setData(DataVer data) {
        this.data = data;
    }
}
