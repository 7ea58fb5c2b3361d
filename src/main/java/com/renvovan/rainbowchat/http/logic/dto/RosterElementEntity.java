package com.renvovan.rainbowchat.http.logic.dto;

/**
 * A roster entry the IM server sends about a friend (MessageHelper reads it with Gson).
 */
public class RosterElementEntity {
}
