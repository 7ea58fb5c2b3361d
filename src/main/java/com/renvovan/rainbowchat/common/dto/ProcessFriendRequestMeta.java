package com.renvovan.rainbowchat.common.dto;

/**
 * An answer to a friend request sent to the IM server (MessageHelper serialises it with Gson).
 */
public class ProcessFriendRequestMeta {
}
