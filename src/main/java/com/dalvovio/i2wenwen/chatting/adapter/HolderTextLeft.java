/*
 * Passes the item view to ItemTextParent and adds nothing else.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

public class HolderTextLeft extends ItemTextParent {

    public HolderTextLeft(View itemView) {
        super(itemView);
    }
}
