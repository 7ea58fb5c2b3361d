/*
 * Passes the item view to ItemTextParent and declares no members.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

public class HolderTextRight extends ItemTextParent {

    public HolderTextRight(View itemView) {
        super(itemView);
    }
}
