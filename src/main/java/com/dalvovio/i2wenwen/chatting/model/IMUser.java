/*
 * Wraps a single user id, set once in the constructor, for group member lists.
 */
package com.dalvovio.i2wenwen.chatting.model;

/**
 * 群相关实体
 */
public class IMUser {
    private String userId;

    public String getUserId() {
        return this.userId;
    }

    public IMUser(String userId) {
        this.userId = userId;
    }
}
