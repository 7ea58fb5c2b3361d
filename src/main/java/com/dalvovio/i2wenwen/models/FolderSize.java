package com.dalvovio.i2wenwen.models;

/**
 * The size of the app's cache, in bytes, as SettingModule.getFolderSize reports it.
 */
public class FolderSize {
    private Long size;

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }
}
