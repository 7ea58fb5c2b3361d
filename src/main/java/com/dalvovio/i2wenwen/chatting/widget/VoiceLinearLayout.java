/*
 * A LinearLayout that holds a ChatMsg, so code that has the layout can get back the voice message
 * it displays.
 */
package com.dalvovio.i2wenwen.chatting.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalvovio.i2wenwen.chatting.model.ChatMsg;

/**
 * @Description 自定义LinearLayout
 */
public class VoiceLinearLayout  extends LinearLayout{

    /**
     * Null until setVoiceData is called; the layout never reads it itself.
     */
    private ChatMsg voiceData;

    public VoiceLinearLayout(Context context) {
        super(context);
    }

    public VoiceLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatMsg getVoiceData() {
        return voiceData;
    }

    public void setVoiceData(ChatMsg voiceData) {
        this.voiceData = voiceData;
    }
}
