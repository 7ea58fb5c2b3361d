/* Replacement for MobileIMSDK's ChatBaseEvent (not served): login answers and a closed link. */
package net.openmob.mobileimsdk.android.event;

public interface ChatBaseEvent {
    void onLoginMessage(int dwErrorCode);

    void onLinkCloseMessage(int dwErrorCode);
}
