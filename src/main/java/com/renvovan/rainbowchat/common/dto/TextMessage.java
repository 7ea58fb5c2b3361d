package com.renvovan.rainbowchat.common.dto;

/**
 * A chat text message sent to the IM server (MessageHelper serialises it with Gson).
 */
public class TextMessage {
}
