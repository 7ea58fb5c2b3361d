/*
 * Passes the item view to HolderImageParent unchanged and adds nothing else.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

public class HolderImageLeft extends HolderImageParent {

    public HolderImageLeft(View itemView) {
        super(itemView);
    }
}
