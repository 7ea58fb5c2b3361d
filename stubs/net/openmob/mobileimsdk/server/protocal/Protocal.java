/* Replacement for MobileIMSDK's Protocal (not served): a message's fingerprint. */
package net.openmob.mobileimsdk.server.protocal;

import java.util.UUID;

public class Protocal {
    public static String genFingerPrint() {
        return UUID.randomUUID().toString();
    }
}
