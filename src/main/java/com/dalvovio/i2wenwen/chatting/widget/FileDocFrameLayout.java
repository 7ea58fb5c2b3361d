/*
 * A FrameLayout that holds a ChatMsg, so code that has the layout can get back the file or
 * document message it displays.
 */
package com.dalvovio.i2wenwen.chatting.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvovio.i2wenwen.chatting.model.ChatMsg;

/**
 * @Description 自定义FrameLayout
 */
public class FileDocFrameLayout extends FrameLayout{

    /**
     * Only written and read through the accessors below, and null until setFileDocData has been
     * called.
     */
    private ChatMsg fileDocData;

    public FileDocFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FileDocFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FileDocFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatMsg getFileDocData() {
        return fileDocData;
    }

    public void setFileDocData(ChatMsg fileDocData) {
        this.fileDocData = fileDocData;
    }
}
