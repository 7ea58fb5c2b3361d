package com.dalvovio.i2wenwen;

/**
 * Holds the app's custom JPush message permission name as a constant.
 */
public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dalvovio.i2wenwen.permission.JPUSH_MESSAGE";
    }
}
