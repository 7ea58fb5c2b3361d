/*
 * Passes the item view to HolderImageParent and adds no views of its own.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

public class HolderGifParent extends HolderImageParent {

    public HolderGifParent(View itemView) {
        super(itemView);

    }
}
