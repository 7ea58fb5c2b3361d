/*
 * A FrameLayout that holds a ChatMsg, so code that has the layout can get back the image message
 * it shows.
 */
package com.dalvovio.i2wenwen.chatting.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvovio.i2wenwen.chatting.model.ChatMsg;

/**
 * @Description 自定义FrameLayout
 */
public class ImageFrameLayout extends FrameLayout{

    /**
     * Null until setImageData is called; the layout never reads it itself.
     */
    private ChatMsg imageData;
    public ImageFrameLayout(Context context) {
        super(context);
    }

    public ImageFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatMsg getImageData() {
        return imageData;
    }

    public void setImageData(ChatMsg imageData) {
        this.imageData = imageData;
    }
}
