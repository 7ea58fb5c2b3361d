package com.dalvovio.i2wenwen.chatting.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ToolKits {
    /**
     * The time now, as a chat entity's date.
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
