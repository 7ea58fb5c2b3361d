/*
 * Holds the fields common to chat messages: content, an int content type, a creation time string,
 * a fingerprint, group id, sender id and nickname, an image aspect ratio and a user id. ChatMsg
 * extends it, and its getters return the stored values unchanged, including null.
 */
package com.dalvovio.i2wenwen.chatting.model;

/**
 * 消息实体父类
 */
public class  MSGParent {

    /**
     * 消息内容
     */
    private String content;
    /**
     * 消息类型
     */
    private int	contentType;
    /**
     * 消息创建时间
     */
    private String dateCreated;
    /**
     * 消息指纹
     */
    private String fingerPrint;
    /**
     * 群标识
     */
    private String groupId;
    /**
     * 用户标识
     */
    private String senderId;
    /**
     * 用户昵称
     */
    private String senderNickname;

    /**
     * 图片长宽比例
     */
    private float imageProportion;
    /**
     * No constructor here sets this field; it is reached only through setUserID.
     */
    private String userID;

    public MSGParent() {

    }

    /**
     * imageProportion and userID are not parameters here, so they stay 0f and null until their
     * setters run.
     */
    public MSGParent(String content, int contentType, String dateCreated, String fingerPrint, String groupId, String senderId, String senderNickname) {
        this.content = content;
        this.dateCreated = dateCreated;
        this.fingerPrint = fingerPrint;
        this.groupId = groupId;
        this.senderId = senderId;
        this.senderNickname = senderNickname;
        this.contentType = contentType;
    }

    /**
     * Copies the seven core fields and imageProportion from msg, but not userID and none of the
     * ChatMsg-only fields such as paths or times; a null msg throws NullPointerException.
     */
    public MSGParent(ChatMsg msg) {
        this.content = msg.getContent();
        this.dateCreated = msg.getDateCreated();
        this.fingerPrint = msg.getFingerPrint();
        this.groupId = msg.getGroupId();
        this.senderId = msg.getSenderId();
        this.senderNickname = msg.getSenderNickname();
        this.contentType = msg.getContentType();
        this.imageProportion = msg.getImageProportion();
    }

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public float getImageProportion() {
        return imageProportion;
    }

    public void setImageProportion(float imageProportion) {
        this.imageProportion = imageProportion;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
