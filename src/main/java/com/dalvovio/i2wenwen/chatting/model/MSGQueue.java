/*
 * Pairs a chat message with a HolderParent from the adapter package; both are fixed at
 * construction and read through getters.
 */
package com.dalvovio.i2wenwen.chatting.model;

import com.dalvovio.i2wenwen.chatting.adapter.HolderParent;

/**
 * 消息列表
 */
public class MSGQueue {
   private ChatMsg msg;
   private HolderParent holder;

    public MSGQueue(ChatMsg msg, HolderParent holder) {
        this.holder = holder;
        this.msg = msg;
    }

    public ChatMsg getMsg() {
        return msg;
    }

    public HolderParent getHolder() {
        return holder;
    }
}
