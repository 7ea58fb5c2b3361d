/*
 * Passes the item view to HolderVideoParent with no members of its own.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

public class HolderVideoLeft extends HolderVideoParent {

    public HolderVideoLeft(View itemView) {
        super(itemView);
    }
}
