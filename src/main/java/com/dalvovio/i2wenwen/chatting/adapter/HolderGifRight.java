/*
 * Passes the item view straight to HolderGifParent and declares nothing else.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

public class HolderGifRight extends HolderGifParent {

    public HolderGifRight(View itemView) {
        super(itemView);
    }
}
