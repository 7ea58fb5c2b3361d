/*
 * Groups a list of chat messages under one group id, in public fields.
 */
package com.dalvovio.i2wenwen.chatting.model;

import java.util.List;

/**
 * 按群存储的消息
 */
public class StoryMSG {

    public String groupId;
    public List<ChatMsg> msgList;
}
