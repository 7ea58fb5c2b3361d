/*
 * Adds the message text and nickname views to the shared row holder, each looked up once per
 * holder.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;
import android.widget.TextView;

import com.dalvovio.i2wenwen.R;

public class ItemTextParent extends ItemParent {


    TextView chatContent = this.getView(R.id.tv_chatcontent); // 聊天文本内容

    TextView userName = this.getView(R.id.tv_usname);  // 用户昵称

    public ItemTextParent(View itemView) {
        super(itemView);
    }

}
