/*
 * Builds on the text item holder with a voice container, a play icon and a duration text. Each is
 * resolved through the cached lookup once the superclass constructors have run, and a layout
 * lacking one of these ids leaves that field null.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.chatting.widget.VoiceLinearLayout;

public class HolderVoiceParent extends ItemTextParent {

    VoiceLinearLayout voiceLayout = this.getView(R.id.ll_voice_main); //语音容器main
    ImageView voiceImage = this.getView(R.id.tv_chatcontent_playStatus_for_voice); // 播放ico
    TextView voiceLenght = this.getView(R.id.tv_time); // 语音时长

    public HolderVoiceParent(View itemView) {
        super(itemView);
    }
}
