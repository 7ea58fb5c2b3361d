/*
 * Holds one shared string, SAVE_ISSUE, whose value "save_issue" must be matched exactly wherever
 * it is compared.
 */
package com.dalvovio.i2wenwen.models;

public class TypeItems {

    public static final String SAVE_ISSUE = "save_issue";


}
