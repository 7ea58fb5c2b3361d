/*
 * Adds the image container, image and status views to the text item holder. Field initializers run
 * only after the superclass constructors have set itemView and the lookup cache, so each lookup
 * works; an id missing from the layout leaves its field null.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.chatting.widget.ImageFrameLayout;

public class HolderImageParent extends ItemTextParent {

    ImageFrameLayout imageLayout = this.getView(R.id.tv_chatcontent_main_layout); //图片容器

    ImageView chatcontentImage = this.getView(R.id.tv_chatcontent_img); // 图片实体

    LinearLayout statusLayout = this.getView(R.id.tv_sendstatus_sencondary_ll);  // 图片上方状态


    public HolderImageParent(View itemView) {
        super(itemView);
    }

}
