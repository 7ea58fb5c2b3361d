/*
 * Passes the item view to HolderVoiceParent and adds no members.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

public class HolderVoiceRight extends HolderVoiceParent {

    public HolderVoiceRight(View itemView) {
        super(itemView);

    }
}
