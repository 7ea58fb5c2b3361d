/*
 * Holds a comment string, a string-to-string access-point map and a list of cloud route strings.
 * Both collections start empty, so their getters return null only after a setter has been passed
 * null.
 */
package com.dalvovio.i2wenwen.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessList {
    private String comment;
    private Map<String, String> accessPoint = new HashMap<>();
    private List<String> cloudRouteList = new ArrayList<>();

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the live map, not a copy, so callers that change it change this object.
     */
    public Map<String, String> getAccessPoint() {
        return accessPoint;
    }

    /**
     * Stores the reference passed in, so later changes the caller makes to that map show up here.
     */
    public void setAccessPoint(Map<String, String> accessPoint) {
        this.accessPoint = accessPoint;
    }

    public List<String> getCloudRouteList() {
        return cloudRouteList;
    }

    public void setCloudRouteList(List<String> cloudRouteList) {
        this.cloudRouteList = cloudRouteList;
    }
}
