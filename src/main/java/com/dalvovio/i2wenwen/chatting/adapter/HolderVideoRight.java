package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

/**
 * Passes the item view to HolderVideoParent and adds nothing.
 */
public class HolderVideoRight extends HolderVideoParent {

    public HolderVideoRight(View itemView) {
        super(itemView);
    }
}
