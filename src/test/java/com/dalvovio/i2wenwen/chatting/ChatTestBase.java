package com.dalvovio.i2wenwen.chatting;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.AppTestBase;
import com.dalvovio.i2wenwen.MainActivity;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.chatting.model.ChatMsg;
import com.dalvovio.i2wenwen.chatting.utils.DateUtils;
import com.dalvovio.i2wenwen.module.impl.I2IMModule;
import com.dalvovio.i2wenwen.store.SP;
import com.facebook.react.ReactRootView;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The group chat as JavaScript opens it: signed in to IM (loginIM), the group set up
 * (chatIM) and <ChatView> mounted in the root view. Bob, another member of the group, is played
 * through the stub IM server.
 */
public abstract class ChatTestBase extends AppTestBase {
    static final String GROUP = "{\"xsid\":\"g1\",\"name\":\"Issue 1\",\"data\":{\"owner\":{\"id\":\"u1\"},"
            + "\"participantList\":[{\"user\":{\"id\":\"u2\"}}],\"statusVO\":{\"name\":\"XST_Open\"},\"isParticipants\":true}}";

    protected MainActivity main;
    protected View chat;
    protected ChatViewManager manager;
    protected Member bob;

    @Before
    public void openChat() throws Exception {
        main = startMain();
        I2IMModule im = MainApplication.getReactPackage().i2IMModule;
        im.loginIM(ACCOUNT, null);
        await(() -> ClientCoreSDK.getInstance().isConnectedToServer());
        im.chatIM(GROUP, null);
        await(() -> ShadowLog.getLogsForTag("创建群").size() > 0);
        mountChat();
        manager = (ChatViewManager) MainApplication.getmChatViewPackage().viewManagers.get(0);
        await(() -> app.initChat);
        bob = new Member("u2", app);
    }

    @After
    public void closeChat() {
        bob.socket.close();
    }

    /** JavaScript mounts <ChatView> in the root view. */
    protected void mountChat() {
        chat = ((ReactRootView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).mountView("ChatView");
    }

    /** A file from the stub file server, as the chat downloads it; null when it has none. */
    protected static byte[] download(String fileId) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(SP.getSystemInfo().getString("accessUrl")
                + "/getFile.do?fileID=" + fileId + "&volumnID=" + SP.getSystemInfo().getString("volumnID")
                + "&token=" + SP.getSystemInfo().getString("UPORDOWN_TOKEN")).openConnection();
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (java.io.InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    protected View bubble(int position, int id) throws Exception {
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.msg_recycler_view);
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    protected List<ChatMsg> shown() {
        return app.mChatmsgList;
    }

    /** How many runnables made in a method of a class wait on the main thread. */
    protected static int waiting(Class<?> type, String method) throws Exception {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Field messages = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        messages.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        synchronized (queue) {
            for (Message message = (Message) messages.get(queue); message != null; message = (Message) next.get(message)) {
                Class<?> made = message.getCallback() == null ? null : message.getCallback().getClass();
                if (made != null && made.getEnclosingClass() == type && made.getEnclosingMethod() != null && made.getEnclosingMethod().getName().equals(method)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** A member of the group talking to the stub IM server. */
    public static class Member {
        final String id;
        final MainApplication app;
        public final DatagramSocket socket;
        final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

        public Member(String id, MainApplication app) throws Exception {
            this.id = id;
            this.app = app;
            socket = new DatagramSocket();
            Thread receiver = new Thread(() -> {
                byte[] buffer = new byte[65507];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        received.add(JSON.parseObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)));
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            receiver.setDaemon(true);
            receiver.start();
            JSONObject login = new JSONObject();
            login.put("type", "login");
            login.put("from", id);
            send(login);
            await(() -> !received.isEmpty());
        }

        void send(JSONObject message) throws Exception {
            byte[] bytes = message.toJSONString().getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(bytes, bytes.length, new InetSocketAddress("127.0.0.1", Integer.parseInt(app.mIMInfo.getPort()))));
        }

        /** Sends a chat message of a wire content type to the group, as the app sends one. */
        public String say(int contentType, String content) throws Exception {
            String fingerPrint = UUID.randomUUID().toString();
            JSONObject chat = new JSONObject();
            chat.put("content", content);
            chat.put("contentType", contentType);
            chat.put("dateCreated", DateUtils.getDateNow(new Date()));
            chat.put("fingerPrint", fingerPrint);
            chat.put("groupId", "g1");
            chat.put("senderId", id);
            chat.put("senderNickname", "Bob");
            JSONObject message = new JSONObject();
            message.put("type", "data");
            message.put("from", id);
            message.put("to", "0");
            message.put("fp", fingerPrint);
            message.put("typeu", 44);
            message.put("data", chat.toJSONString());
            send(message);
            return fingerPrint;
        }

        /** The chat messages the group sent this member, as the app's JSON. */
        public List<JSONObject> messages() {
            List<JSONObject> messages = new ArrayList<>();
            synchronized (received) {
                for (JSONObject message : received) {
                    if ("data".equals(message.getString("type"))) {
                        messages.add(JSON.parseObject(message.getString("data")));
                    }
                }
            }
            return messages;
        }
    }
}
