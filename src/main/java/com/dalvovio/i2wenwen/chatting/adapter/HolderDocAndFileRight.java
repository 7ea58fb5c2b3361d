package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

/**
 * Holder for the right-side link and file layout, types 14 and 16.
 */
public class HolderDocAndFileRight extends HolderDocAndFileParent {
    public HolderDocAndFileRight(View itemView) {
        super(itemView);


    }
}
