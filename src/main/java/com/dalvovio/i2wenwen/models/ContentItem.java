/*
 * Pairs a display key with its value. Width, height and play time are set separately by callers.
 */
package com.dalvovio.i2wenwen.models;

/**
 * 问答内容的封装
 */

public class ContentItem {

    public String key;              //显示关键字
    public String value;            //显示信息
    public String width;            //显示照片的宽度
    public String height;           //显示照片的高度
    public   int time ;             //播放时长


    /**
     * Sets only key and value. width and height stay null and time stays 0 until assigned.
     */
    public ContentItem(String Key, String value) {
        this.key = Key;
        this.value = value;
    }

}
