/*
 * Extends a chat message with document details: an extension, a description, a kind code, an info
 * string and a remote document path. One constructor builds a new document message from a local
 * path and a size. The other merges a stored ChatMsg with the document fields of an existing
 * ChatMsgDoc into one object.
 */
package com.dalvovio.i2wenwen.chatting.model;

/**
 * 文档数据内容格式
 */
public class ChatMsgDoc extends ChatMsg {

    /**
     *  文件扩展名
     */
    private String fileType;
    /**
     * 文件的描述
     */
    private String fileDesc;
    /**
     * 文件种类
     */
    private int fileKinds;
    /**
     * 文档/图片信息
     */
    private String dataInfo;
    /**
     * 远程文件路径
     */
    private String remoteDocPath;
    public ChatMsgDoc(int  type,Long size,String path,String fileType,String fileDesc,int fileKinds,String dataInfo) {
        // Goes through ChatMsg(content, contentType, fileLenght) with empty content; the Long size
        // is unboxed here, so a null size throws NullPointerException. remoteDocPath stays null.
        super("",type,size);
        this.fileType = fileType;
        this.fileDesc = fileDesc;
        this.fileKinds = fileKinds;
        this.dataInfo = dataInfo;
        this.setLocalPath(path);
    }

    public ChatMsgDoc(ChatMsg msg,ChatMsgDoc msgdoc) {
        // Copies msg through the full ChatMsg constructor, which reads msg's null-safe getters, so
        // null paths in msg become "" and a null or empty user name becomes "-" in the copy.
        super(msg.getContent(), msg.getContentType(), msg.getDateCreated(),msg.getFingerPrint(),msg.getGroupId(),msg.getSenderId(),msg.getSenderNickname(),
                msg.getUserName(),msg.getSendTime(),msg.getReceiveTime(),msg.getVoicePath(),msg.getVoiceLength(),msg.getImagePath(),msg.getThumbnailimagePath()
                ,msg.getRemoteVoicePath(),msg.getRemoteImagePath(),msg.getRemoteThumbnailImagePath(),msg.getIndex(),msg.getFileLenght(),msg.getImageProportion(),msg.getSendmsgJSON(),msg.getGifKey());
        this.fileType = msgdoc.getFileType();
        this.fileDesc = msgdoc.getFileDesc();
        this.fileKinds = msgdoc.getFileKinds();
        this.dataInfo = msgdoc.getDataInfo();
        this.remoteDocPath = msgdoc.getRemoteDocPath();
        // The byte size and local path come from msgdoc, overriding msg's size. localPath is not
        // among the full constructor's parameters, so without this line it would stay null.
        this.setFileLenght(msgdoc.getFileLenght());
        this.setLocalPath(msgdoc.getLocalPath());
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileDesc() {
        return fileDesc;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public int getFileKinds() {
        return fileKinds;
    }

    public void setFileKinds(int fileKinds) {
        this.fileKinds = fileKinds;
    }

    public String getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(String dataInfo) {
        this.dataInfo = dataInfo;
    }

    public String getRemoteDocPath() {
        return remoteDocPath;
    }

    public void setRemoteDocPath(String remoteDocPath) {
        this.remoteDocPath = remoteDocPath;
    }

}
