/*
 * Replacement for MobileIMSDK's LocalUDPDataSender (not served): sends login, logout and data
 * to the IM server over ClientCoreSDK's link. A return code of 0 means the datagram went out.
 */
package net.openmob.mobileimsdk.android.core;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

public class LocalUDPDataSender {
    private static final LocalUDPDataSender instance = new LocalUDPDataSender();

    public static LocalUDPDataSender getInstance(Context context) {
        return instance;
    }

    int sendLogin(String userId, String token) {
        ClientCoreSDK.getInstance().setCurrentUserId(userId);
        JSONObject message = new JSONObject();
        message.put("type", "login");
        message.put("from", userId);
        message.put("token", token);
        return ClientCoreSDK.getInstance().send(message);
    }

    public int sendLoginout() {
        JSONObject message = new JSONObject();
        message.put("type", "logout");
        message.put("from", ClientCoreSDK.getInstance().getCurrentUserId());
        int code = ClientCoreSDK.getInstance().send(message);
        ClientCoreSDK.getInstance().loggedOut();
        return code;
    }

    /**
     * qos is ignored, so nothing is queued for resending; in MobileIMSDK a QoS message is resent
     * until acknowledged.
     */
    public int sendCommonData(String dataContent, String toUserId, boolean qos, String fingerPrint, int typeu) {
        JSONObject message = new JSONObject();
        message.put("type", "data");
        message.put("from", ClientCoreSDK.getInstance().getCurrentUserId());
        message.put("to", toUserId);
        message.put("fp", fingerPrint);
        message.put("typeu", typeu);
        message.put("data", dataContent);
        return ClientCoreSDK.getInstance().send(message);
    }

    public abstract static class SendLoginDataAsync extends AsyncTask<Object, Integer, Integer> {
        private final String userId;
        private final String token;

        public SendLoginDataAsync(Context context, String userId, String token) {
            this.userId = userId;
            this.token = token;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return instance.sendLogin(userId, token);
        }

        @Override
        protected void onPostExecute(Integer code) {
            // Nothing else runs after login here, as the receiver already started in
            // ClientCoreSDK.init; MobileIMSDK starts its receiver here when the code is 0.
            fireAfterSendLogin(code);
        }

        protected abstract void fireAfterSendLogin(int code);
    }

    public static class SendCommonDataAsync extends AsyncTask<Object, Integer, Integer> {
        private final String dataContent;
        private final String toUserId;
        private final String fingerPrint;
        private final int typeu;

        public SendCommonDataAsync(Context context, String dataContent, String toUserId, String fingerPrint, int typeu) {
            this.dataContent = dataContent;
            this.toUserId = toUserId;
            this.fingerPrint = fingerPrint;
            this.typeu = typeu;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return instance.sendCommonData(dataContent, toUserId, true, fingerPrint, typeu);
        }
    }
}
