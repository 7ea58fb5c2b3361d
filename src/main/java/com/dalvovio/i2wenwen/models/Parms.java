package com.dalvovio.i2wenwen.models;

import java.util.List;

/**
 * The parameters of an issue, solution or part comment that the editors keep and send.
 */
public class Parms {
    private String ID;
    private String ownerID;
    private String ownCorpID;
    private String parentObjectID;
    private String title;
    private String type;
    private String drive;
    private String dateCreated;
    private String cutoffTime;
    private String importance;
    private String summary;
    private int summaryMark;
    private List<User> participants;
    private List<User> solver;
    private List<Part> partList;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getOwnCorpID() {
        return ownCorpID;
    }

    public void setOwnCorpID(String ownCorpID) {
        this.ownCorpID = ownCorpID;
    }

    public String getParentObjectID() {
        return parentObjectID;
    }

    public void setParentObjectID(String parentObjectID) {
        this.parentObjectID = parentObjectID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDrive() {
        return drive;
    }

    public void setDrive(String drive) {
        this.drive = drive;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getCutoffTime() {
        return cutoffTime;
    }

    public void setCutoffTime(String cutoffTime) {
        this.cutoffTime = cutoffTime;
    }

    public String getImportance() {
        return importance;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getSummaryMark() {
        return summaryMark;
    }

    public void setSummaryMark(int summaryMark) {
        this.summaryMark = summaryMark;
    }

    public List<User> getParticipants() {
        return participants;
    }

    public void setParticipants(List<User> participants) {
        this.participants = participants;
    }

    public List<User> getSolver() {
        return solver;
    }

    public void setSolver(List<User> solver) {
        this.solver = solver;
    }

    public List<Part> getPartList() {
        return partList;
    }

    public void setPartList(List<Part> partList) {
        this.partList = partList;
    }
}
