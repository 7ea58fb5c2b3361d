/*
 * Holds one chat message on top of the fields of MSGParent, adding local and remote paths for
 * voice, image and thumbnail data, voice length, byte size, sender display data, send and receive
 * times, a status code and an index. Constructors range from bare content plus type, through
 * content with a byte size, to a full set used to copy every field of another message. Most string
 * getters turn null into an empty string so callers can use the result without a null check, and
 * compareTo lets messages be sorted by creation time through DateUtils.
 */
package com.dalvovio.i2wenwen.chatting.model;

import android.support.annotation.NonNull;

import com.dalvovio.i2wenwen.chatting.utils.DateUtils;

/**
 * 消息实体
 */
public class ChatMsg extends MSGParent implements Comparable<ChatMsg> {

    private String voicePath;
    public int voiceLength;

    private long fileLenght;//文件数据量大小 单位：字节
    private String imagePath;//图片存储本地全路径
    private int avatar;
    private String userName;
    private String receiveTime;   //用户接收数据的时间
    /**
     * Starts at -1 and changes only through the full constructor or setIndex, so -1 shows that
     * neither has set it.
     */
    private int index = -1;
    private String sendTime;
    private int status;
    /**
     * Unlike most other string fields, its getter returns the stored value unchanged, so it can be
     * null.
     */
    private String sendmsgJSON;
    private String gifKey;     //emoji的标识key
    private String thumbnailimagePath;    //缩略图片路径
    private String remoteImagePath;   //远程图片路径
    private String remoteThumbnailImagePath;          //远程缩略图路径
    private String remoteVoicePath;                   //远程声音路径
    private String remotePath;
    private String localPath;

    public ChatMsg() {

    }

    /**
     * 发送信息存储
     */

    public ChatMsg(String content, int contentType) {
        // Passes empty strings rather than null for creation time, fingerprint, group id, sender
        // id and nickname, so those getters return "" on a freshly built message.
        super(content, contentType, "", "", "", "", "");
    }

    /**
     * 发送声音或者图片的消息存储
     */
    public ChatMsg(String content, int contentType, long fileLenght) {
        super(content, contentType, "", "", "", "", "");
        this.fileLenght = fileLenght;
    }

    /**
     * 同步消息存储存储
     */
    public ChatMsg(String content, int contentType, String dateCreated, String fingerPrint, String groupId, String senderId, String senderNickname, String userName, String sendTime, String receiveTime) {
        super(content, contentType, dateCreated, fingerPrint, groupId, senderId, senderNickname);
        this.userName = userName;
        this.sendTime = sendTime;
        this.receiveTime = receiveTime;
    }

    /**
     * 全部全况的构造存储
     */
    public ChatMsg(String content, int contentType, String dateCreated, String fingerPrint, String groupId, String senderId, String senderNickname, String userName, String sendTime, String receiveTime, String voicePath, int voiceLength, String imagePath, String thumbnailimagePath, String remoteVoicePath, String remoteImagePath, String remoteThumbnailImagePath, int index, long fileLenght, float imageProportion, String sendmsgJSON, String gifKey) {
        // The seven MSGParent fields go through the parent constructor; imageProportion has no
        // parameter there, so it is set through setImageProportion at the end. localPath,
        // remotePath, avatar, status and userID are not parameters, so they keep their defaults of
        // null or 0.
        super(content, contentType, dateCreated, fingerPrint, groupId, senderId, senderNickname);
        this.userName = userName;
        this.sendTime = sendTime;
        this.receiveTime = receiveTime;
        this.voicePath = voicePath;
        this.voiceLength = voiceLength;
        this.imagePath = imagePath;
        this.thumbnailimagePath = thumbnailimagePath;
        this.remoteVoicePath = remoteVoicePath;
        this.remoteImagePath = remoteImagePath;
        this.remoteThumbnailImagePath = remoteThumbnailImagePath;
        this.index = index;
        this.fileLenght = fileLenght;
        this.sendmsgJSON = sendmsgJSON;
        this.gifKey = gifKey;
        setImageProportion(imageProportion);

    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAvatar() {
        return avatar;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getUserName() {
        // Writes the placeholder "-" back into the field when the name is null or empty, so this
        // getter changes state: after one call the stored value is "-", and any copy built from it
        // carries "-" too.
        if (userName == null || userName.equals("")) {
            userName = "-";
        }
        return userName;
    }

    public String getSendTime() {
        return sendTime == null ? "" : sendTime;
    }

    public String getReceiveTime() {
        return receiveTime == null ? "" : receiveTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;

    }

    /**
     * Returns "" for null; the same null-to-empty rule holds for the other path getters and
     * gifKey, while getSendmsgJSON returns the raw value.
     */
    public String getVoicePath() {
        return voicePath == null ? "" : voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    /**
     * Sets the same field as the public voiceLength, which callers can also write directly.
     */
    public void setVoicelength(int voicelength) {
        this.voiceLength = voicelength;
    }

    public String getImagePath() {
        return imagePath == null ? "" : imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailimagePath() {
        return thumbnailimagePath == null ? "" : thumbnailimagePath;
    }

    public void setThumbnailimagePath(String thumbnailimagePath) {
        this.thumbnailimagePath = thumbnailimagePath;
    }

    public String getRemoteVoicePath() {
        return remoteVoicePath == null ? "" : remoteVoicePath;
    }

    public void setRemoteVoicePath(String remoteVoicePath) {
        this.remoteVoicePath = remoteVoicePath;
    }

    public String getRemoteImagePath() {
        return remoteImagePath == null ? "" : remoteImagePath;
    }

    public void setRemoteImagePath(String remoteImagePath) {
        this.remoteImagePath = remoteImagePath;
    }

    public String getRemoteThumbnailImagePath() {
        return remoteThumbnailImagePath == null ? "" : remoteThumbnailImagePath;
    }

    public void setRemoteThumbnailImagePath(String remoteThumbnailImagePath) {
        this.remoteThumbnailImagePath = remoteThumbnailImagePath;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getFileLenght() {
        return fileLenght;
    }

    public void setFileLenght(long fileLenght) {
        this.fileLenght = fileLenght;
    }

    public String getSendmsgJSON() {
        return sendmsgJSON;
    }

    public void setSendmsgJSON(String sendmsgJSON) {
        this.sendmsgJSON = sendmsgJSON;
    }

    public String getGifKey() {
        return gifKey == null ? "" : gifKey;
    }

    public void setGifKey(String gifKey) {
        this.gifKey = gifKey;
    }

    /**
     * Orders messages by comparing what DateUtils.format_S_D returns for each message's
     * dateCreated, so Collections.sort on a list of ChatMsg uses this order; the result depends on
     * how that method handles the string, including the "" set by the shorter constructors.
     */
    @Override
    public int compareTo(@NonNull ChatMsg another) {
        return DateUtils.format_S_D(this.getDateCreated()).compareTo(DateUtils.format_S_D(another.getDateCreated()));
    }

    public String getLocalPath() {
        return localPath == null ? "" : localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return remotePath == null ? "" : remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
}
