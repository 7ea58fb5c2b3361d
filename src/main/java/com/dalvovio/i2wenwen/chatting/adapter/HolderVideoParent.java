/*
 * Adds a duration text view to the image holder, looked up once from the item view when the holder
 * is built.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;
import android.widget.TextView;

import com.dalvovio.i2wenwen.R;

public class HolderVideoParent extends HolderImageParent {

    TextView videoLenght = this.getView(R.id.tv_vodieo_time); // 视频时长

    public HolderVideoParent(View itemView) {
        super(itemView);
    }
}
