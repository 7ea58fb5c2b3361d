/*
 * Holds a user's first name, id, token, phone number, sid and corpID, all set in the constructor.
 * Only sid and corpID have setters, so the other four stay fixed for the object's life.
 */
package com.dalvovio.i2wenwen.chatting.model;

/**
 * 用户信息
 */
public class UserInfo {
    private String firstName;
    private String id;
    private String token;
    private String phoneNumber;
    private String sid;
    private String corpID;

    /**
     * Stores each argument as given, without checks, so any of them can be null.
     */
    public UserInfo(String firstName, String id, String token, String phoneNumber, String sid, String corpID) {
        this.firstName = firstName;
        this.id = id;
        this.token = token;
        this.phoneNumber = phoneNumber;
        this.sid = sid;
        this.corpID = corpID;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCorpID() {
        return corpID;
    }

    public void setCorpID(String corpID) {
        this.corpID = corpID;
    }

}
