package com.dalvovio.i2wenwen.models;

/**
 * A person: a participant or solver of an issue, or a contact of the device.
 */
public class User {
    private String userID;
    private String userName;
    private String userNumber;
    private String firstC;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getFirstC() {
        return firstC;
    }

    public void setFirstC(String firstC) {
        this.firstC = firstC;
    }
}
