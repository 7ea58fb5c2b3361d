/*
 * Replacement for MobileIMSDK's ClientCoreSDK (not served): the IM client's UDP link. Its wire
 * format is its own, one JSON object a datagram, met by the stub IM server in stubs/stubserver:
 * {type:"login", from, token} is answered {type:"login", code}; {type:"logout", from};
 * {type:"data", from, to, fp, typeu, data} is acknowledged {type:"ack", fp} and reaches other
 * clients as {type:"data", from, fp, typeu, data}. Events are called on the main thread.
 */
package net.openmob.mobileimsdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.openmob.mobileimsdk.android.conf.ConfigEntity;
import net.openmob.mobileimsdk.android.event.ChatBaseEvent;
import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;
import net.openmob.mobileimsdk.android.event.MessageQoSEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ClientCoreSDK {
    private static final ClientCoreSDK instance = new ClientCoreSDK();
    private DatagramSocket socket;
    private volatile boolean connectedToServer;
    private String currentUserId;
    private ChatBaseEvent chatBaseEvent;
    private ChatTransDataEvent chatTransDataEvent;
    private MessageQoSEvent messageQoSEvent;

    public static ClientCoreSDK getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (socket != null) {
            return;
        }
        try {
            final DatagramSocket receiving = new DatagramSocket();
            socket = receiving;
            // Only this receiving thread runs; MobileIMSDK also runs keep-alive, resend and
            // relogin daemons, none of which exist here.
            Thread receiver = new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(receiving);
                }
            }, "im-receiver");
            receiver.setDaemon(true);
            receiver.start();
        } catch (IOException e) {
            socket = null;
        }
    }

    public synchronized void release() {
        connectedToServer = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public boolean isConnectedToServer() {
        return connectedToServer;
    }

    public void setChatBaseEvent(ChatBaseEvent chatBaseEvent) {
        this.chatBaseEvent = chatBaseEvent;
    }

    public void setChatTransDataEvent(ChatTransDataEvent chatTransDataEvent) {
        this.chatTransDataEvent = chatTransDataEvent;
    }

    public void setMessageQoSEvent(MessageQoSEvent messageQoSEvent) {
        this.messageQoSEvent = messageQoSEvent;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void loggedOut() {
        connectedToServer = false;
    }

    /** Sends one message to the IM server; 0 when it went out. */
    public synchronized int send(JSONObject message) {
        if (socket == null) {
            return -1;
        }
        try {
            byte[] bytes = message.toJSONString().getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(bytes, bytes.length,
                    new InetSocketAddress(ConfigEntity.serverIP, ConfigEntity.serverUDPPort)));
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
    }

    private void receive(DatagramSocket receiving) {
        byte[] buffer = new byte[65507];
        while (!receiving.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                receiving.receive(packet);
                final JSONObject message = JSON.parseObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(message);
                    }
                });
            } catch (IOException e) {
                // A failed receive is the only sign of a lost link here, reported with -1 and no
                // relogin; MobileIMSDK also detects loss by missed keep-alive replies.
                if (!receiving.isClosed()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            connectedToServer = false;
                            if (chatBaseEvent != null) {
                                chatBaseEvent.onLinkCloseMessage(-1);
                            }
                        }
                    });
                }
                return;
            }
        }
    }

    private void dispatch(JSONObject message) {
        switch (message.getString("type")) {
            case "login":
                int code = message.getIntValue("code");
                connectedToServer = code == 0;
                if (chatBaseEvent != null) {
                    chatBaseEvent.onLoginMessage(code);
                }
                break;
            case "ack":
                // No message is ever resent or reported lost here; MobileIMSDK resends
                // unacknowledged QoS messages and reports those that never arrive.
                if (messageQoSEvent != null) {
                    messageQoSEvent.messagesBeReceived(message.getString("fp"));
                }
                break;
            case "data":
                if (chatTransDataEvent != null) {
                    // Delivered as is, with no ack sent back and no repeat dropped, whereas
                    // MobileIMSDK acknowledges QoS messages and drops duplicate fingerprints.
                    chatTransDataEvent.onTransBuffer(message.getString("fp"), message.getString("from"),
                            message.getString("data"), message.getIntValue("typeu"));
                }
                break;
        }
    }
}
