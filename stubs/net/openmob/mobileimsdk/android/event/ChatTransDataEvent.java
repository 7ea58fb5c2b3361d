/* Replacement for MobileIMSDK's ChatTransDataEvent (not served): data from the IM server. */
package net.openmob.mobileimsdk.android.event;

public interface ChatTransDataEvent {
    void onTransBuffer(String fingerPrint, String userId, String dataContent, int typeu);

    void onErrorResponse(int errorCode, String errorMsg);
}
