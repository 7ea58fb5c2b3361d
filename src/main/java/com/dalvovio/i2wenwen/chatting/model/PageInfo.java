/*
 * Carries paging parameters for loading messages: a creation-time string, a group id, a page size
 * and a sort direction.
 */
package com.dalvovio.i2wenwen.chatting.model;

/**
 * 分页参数实体
 */
public class PageInfo {
    public enum SortType {
        ASC,
        DESC
    }
    private String dateCreated;
    private String groupId;
    private int pageSize;
    private String sortFlag;

    public PageInfo( String dateCreated,  String groupId, int pageSize, SortType sortFlag) {
        this.dateCreated = dateCreated;
        this.groupId = groupId;
        this.pageSize = pageSize;
        // Keeps the enum's name, "ASC" or "DESC", as a string; a null sortFlag throws
        // NullPointerException here, and setSortFlag later accepts any string.
        this.sortFlag = sortFlag.toString();
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getSortFlag() {
        return sortFlag;
    }

    public void setSortFlag(String sortFlag) {
        this.sortFlag = sortFlag;
    }
}
