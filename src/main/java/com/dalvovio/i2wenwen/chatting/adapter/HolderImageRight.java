/*
 * Passes the item view to HolderImageParent and adds no members.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;

public class HolderImageRight extends HolderImageParent {

    public HolderImageRight(View itemView) {
        super(itemView);
    }
}
