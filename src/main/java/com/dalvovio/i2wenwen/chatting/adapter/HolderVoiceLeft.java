/*
 * Passes the item view to HolderVoiceParent and declares nothing else.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

public class HolderVoiceLeft extends HolderVoiceParent {
    public HolderVoiceLeft(View itemView) {
        super(itemView);
    }
}
