package com.dalvovio.i2wenwen.chatting.model;

/**
 * A message row of the IM REST server's history or offline answer: a message and its row id.
 */
public class OffMsg extends MSGParent {
    private int xid;

    public int getXid() {
        return xid;
    }

    public void setXid(int xid) {
        this.xid = xid;
    }
}
