package com.renvovan.rainbowchat.common.dto;

/**
 * A friend request sent to the IM server (MessageHelper serialises it with Gson).
 */
public class AddFriendRequestMeta {
}
