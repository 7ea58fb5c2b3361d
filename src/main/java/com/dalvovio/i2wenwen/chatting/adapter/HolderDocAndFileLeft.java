/*
 * Holder the adapter creates for comeDoc and comeFile rows, unchanged from its parent.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

public class HolderDocAndFileLeft extends HolderDocAndFileParent {

    public HolderDocAndFileLeft(View itemView) {
        super(itemView);
    }
}
