package com.dalvovio.i2wenwen.models;

/**
 * The content an editor hands to JavaScript: its type, its content and its parameters.
 */
public class data {
    private String contentType;
    private String content;
    private Parms parms;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Parms getParms() {
        return parms;
    }

    public void setParms(Parms parms) {
        this.parms = parms;
    }
}
