/*
 * Holds the views that chat rows share: send time, short name, failure icon and progress bar. Each
 * is fetched by id through HolderParent's cache when construction reaches these initializers, and
 * an id absent from the layout gives a null field.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.chatting.widget.ErrImageView;

/**
 * item父类
 */
public class ItemParent extends HolderParent {

    TextView chatTime = this.getView(R.id.tv_sendtime); // 发送时间

    TextView firstName = this.getView(R.id.firstName); //用户简称

    ErrImageView errIco = this.getView(R.id.tv_chat_faild); // 失败ico

    ProgressBar contentProgress = this.getView(R.id.tv_chatcontent_Progress);  // 进度

    public ItemParent(View convertView) {
        super(convertView);

    }


}
