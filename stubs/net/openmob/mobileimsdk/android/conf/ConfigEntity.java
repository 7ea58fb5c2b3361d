/* Replacement for MobileIMSDK's ConfigEntity (not served): where the IM server listens. */
package net.openmob.mobileimsdk.android.conf;

public class ConfigEntity {
    public static String appKey;
    public static String serverIP;
    public static int serverUDPPort;
}
