/*
 * An ImageView that holds a ChatMsg, so code that has the view can read back the message it was
 * bound to.
 */
package com.dalvovio.i2wenwen.chatting.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvovio.i2wenwen.chatting.model.ChatMsg;

/**
 * @Description 自定义ImageVIew
 */
public class ErrImageView extends ImageView {

    /**
     * Stays null until setImageData is called; the view itself never reads it.
     */
    private ChatMsg imageData;

    public ErrImageView(Context context) {
        super(context);
    }

    public ErrImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatMsg getImageData() {
        return imageData;
    }

    public void setImageData(ChatMsg imageData) {
        this.imageData = imageData;
    }
}
