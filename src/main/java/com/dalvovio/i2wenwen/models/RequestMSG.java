package com.dalvovio.i2wenwen.models;

/**
 * The answer handed to JavaScript: a code (0 for success), a message and its data.
 */
public class RequestMSG {
    private String requestID;
    private int code;
    private String message;
    private Object data;

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
