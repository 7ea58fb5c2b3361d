/*
 * Holder base for doc and file rows, binding by resource id a file-size label, a type icon and the
 * clickable layout. That layout carries the row's message for the shared click listener.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.chatting.widget.FileDocFrameLayout;

public class HolderDocAndFileParent extends ItemTextParent {
    TextView fileSize;
    ImageView docType;
    FileDocFrameLayout mainLayout;
    public HolderDocAndFileParent(View itemView) {
        super(itemView);
        fileSize = getView(R.id.tv_filelength);
        docType = getView(R.id.image_doctype);
        mainLayout = getView(R.id.tv_chatcontent_main_layout);
    }
}
