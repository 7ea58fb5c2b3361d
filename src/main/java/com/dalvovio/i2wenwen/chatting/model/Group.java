/*
 * Describes a chat group: its id, name, member list, type and status strings, and a talk flag.
 * Everything is set once in the constructor except the talk flag, which setTalk can change later.
 */
package com.dalvovio.i2wenwen.chatting.model;

import java.util.List;

/**
 * 会话群
 */
public class Group {

    private String name;

    private String groupId;
    private List<IMUser> groupUserList;
    private String type;
    private String status;
    private String description;

    private boolean isTalk;

    public Group( String groupId,String name,  List<IMUser> groupUserList,String type,String status,boolean isTalk) {
        this.groupId = groupId;
        this.name = name;
        // Keeps the caller's list reference, so later changes to that list show through
        // getGroupUserList.
        this.groupUserList = groupUserList;
        this.type = type;
        this.status = status;
        this.isTalk = isTalk;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public List<IMUser> getGroupUserList() {
        return groupUserList;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public boolean isTalk() {
        return isTalk;
    }

    public void setTalk(boolean talk) {
        isTalk = talk;
    }
}
