/*
 * Adds nothing to HolderGifParent; it passes the item view up unchanged.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

public class HolderGifLeft extends HolderGifParent {

    public HolderGifLeft(View itemView) {
        super(itemView);
    }
}
