/*
 * Checks the chat screen receiving messages from another member, bob, who sends each through say
 * with a kind number and a payload: every message kind, the download of their files from the stub
 * file server, a renewed token, history paging from the database and then the server, resending a
 * failed text and a forced logout. Files bob sends are first put on the file server by upload,
 * through the app's own UpLoadForFile with the accessUrl, volumnID and token kept in SP. Tests
 * read results through shown and bubble and count running loops with waiting.
 */
package com.dalvovio.i2wenwen.chatting;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.ChatMesage;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.chatting.adapter.ViewControl;
import com.dalvovio.i2wenwen.chatting.db.MsgDAO;
import com.dalvovio.i2wenwen.chatting.model.ChatMsg;
import com.dalvovio.i2wenwen.chatting.utils.DateUtils;
import com.dalvovio.i2wenwen.chatting.utils.UpLoadForFile;
import com.dalvovio.i2wenwen.docview.FileDisplayActivity;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.store.SP;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatReceiveTest extends ChatTestBase {

    /** Puts a file on the file server as Bob's app does before it sends the message. */
    private void upload(String fileId, byte[] bytes) throws Exception {
        File file = new File(app.getCacheDir(), fileId);
        Files.write(file.toPath(), bytes);
        HashMap<String, Object> params = new HashMap<>();
        params.put("file", file);
        // The anonymous listener writes the server's JSON, or "failed", into this one-element
        // array; await polls until it is set, and the answer must report success.
        final String[] answer = new String[1];
        new UpLoadForFile().upLoadFile(SP.getSystemInfo().getString("accessUrl") + "/upload.do?fileID=" + fileId
                + "&volumnID=" + SP.getSystemInfo().getString("volumnID") + "&token=" + SP.getSystemInfo().getString("UPORDOWN_TOKEN"),
                params, new UpLoadForFile.OnUploadListener() {
                    @Override
                    public void onUploading(int progress) {
                    }

                    @Override
                    public void onResponse(String json) {
                        answer[0] = json;
                    }

                    @Override
                    public void onFailure(Exception e) {
                        answer[0] = "failed";
                    }
                });
        await(() -> answer[0] != null);
        assertTrue(JSON.parseObject(answer[0]).getBoolean("success"));
    }

    /**
     * Takes keys and values in turn, so json("a", 1) gives {"a":1}; an odd number of arguments
     * ends in an ArrayIndexOutOfBoundsException.
     */
    private static String json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object.toJSONString();
    }

    private List<Integer> shownTypes() {
        List<Integer> types = new ArrayList<>();
        for (ChatMsg msg : shown()) {
            types.add(msg.getContentType());
        }
        return types;
    }

    /** Bob's messages of every kind; returns them as the app shows them. */
    private void receiveEveryKind() throws Exception {
        upload("img1", new byte[]{1, 2, 3});
        upload("voice1", new byte[]{4, 5});
        upload("smallfile1", new byte[]{6});
        upload("thumb1", new byte[]{7});
        bob.say(0, "hi");
        bob.say(1, json("remoteImagePath", "img1", "remoteThumbnailImagePath", "", "fileLength", 3, "imageProportion", 1.5));
        bob.say(2, json("remoteVoicePath", "voice1", "voiceLength", 4, "fileLength", 2));
        bob.say(3, json("gifKey", "[ok]"));
        ChatMesage.sendMessageModel design = ChatMesage.sendMessageModel.newBuilder()
                .setFileDesc("A1/B").setFileKinds("2").setFileType("").setDataInfo("{\"code\":\"A1\"}").build();
        bob.say(4, Base64.encodeToString(design.toByteArray(), Base64.DEFAULT));
        bob.say(5, json("fileDesc", "plan.pdf", "fileType", "pdf", "fileLength", 1, "remoteDocPath", "file1",
                "localPath", PubData.DefDir_TEMP + "plan.pdf", "remoteThumbnailImagePath", "smallfile1"));
        bob.say(6, json("remoteImagePath", "video1", "remoteThumbnailImagePath", "thumb1", "imageProportion", 1.0, "voiceLength", 9, "fileLength", 3));
        await(() -> shown().size() == 7);
    }

    @Test
    public void everyKindFromAnotherMemberIsShownAndItsFilesFetched() throws Exception {
        receiveEveryKind();
        // The shown content types differ from the kinds sent: kinds 0 to 6 appear as 2, 5, 7, 13,
        // 15, 17 and 19.
        assertEquals(Arrays.asList(2, 5, 7, 13, 15, 17, 19), shownTypes());
        assertEquals("Bob", shown().get(0).getUserName());
        assertEquals(1.5f, shown().get(1).getImageProportion(), 0.01f);
        assertEquals(3, shown().get(6).getFileLenght());
        assertEquals(9, shown().get(6).getVoiceLength());
        // The voice and the picture are saved under the temp folder as .mp3 and .png with the
        // lengths they were uploaded with, 2 and 3 bytes, and all seven rows are stored for the
        // group.
        await(() -> new File(PubData.DefDir_TEMP, "voice1.mp3").length() == 2 && new File(PubData.DefDir_TEMP, "img1.png").length() == 3);
        assertEquals(7, new MsgDAO(app).queryMsg("g1", "u1", "", 10, 0).size());
    }

    @Test
    public void aPictureArrivingAfterTheTokenAgedIsShownOnceTheTokenIsRenewed() throws Exception {
        upload("img1", new byte[]{1, 2, 3});
        // Setting the token time to the epoch makes the token as old as it can be; the picture
        // must still be shown and downloaded in full.
        app.oldTokenTime = new Date(0);
        bob.say(1, json("remoteImagePath", "img1", "remoteThumbnailImagePath", "", "fileLength", 3, "imageProportion", 1.5));
        await(() -> shown().size() == 1);
        await(() -> new File(PubData.DefDir_TEMP, "img1.png").length() == 3);
    }

    @Test
    public void aPictureFilesThumbnailIsFetchedAndAnEmptyDownloadLeavesOneDownloadLoop() throws Exception {
        // A real 4x4 PNG is needed for the document's thumbnail, which must be saved as
        // smallfile2.png at exactly the uploaded size.
        java.io.ByteArrayOutputStream thumbnail = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", thumbnail);
        upload("smallfile2", thumbnail.toByteArray());
        upload("img0", new byte[0]);
        bob.say(5, json("fileDesc", "site.png", "fileType", "png", "fileLength", 1, "remoteDocPath", "file2",
                "localPath", "", "remoteThumbnailImagePath", "smallfile2"));
        await(() -> new File(PubData.DefDir_TEMP, "smallfile2.png").length() == thumbnail.size());

        // A picture whose upload is empty ends in status 2; after a further 200 ms exactly one
        // downImg loop may still be waiting.
        bob.say(1, json("remoteImagePath", "img0", "remoteThumbnailImagePath", "", "fileLength", 0, "imageProportion", 1.0));
        await(() -> shown().size() == 2 && shown().get(1).getStatus() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, waiting(ViewControl.class, "downImg"));
    }

    @Test
    public void aChatViewThatAnotherReplacesEndsItsLoops() throws Exception {
        // Mounting a second chat view must leave one createViewInstance loop and one downImg loop
        // running after two seconds.
        mountChat();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, waiting(ChatViewManager.class, "createViewInstance"));
        assertEquals(1, waiting(ViewControl.class, "downImg"));
    }

    @Test
    public void tappingABubbleOpensWhatItHolds() throws Exception {
        // Every media source reports 4000 ms, so the voice bubble can start playing; the back key
        // then releases the player to null.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        receiveEveryKind();
        await(() -> new File(PubData.DefDir_TEMP, "voice1.mp3").exists() && new File(PubData.DefDir_TEMP, "img1.png").exists());

        bubble(2, R.id.ll_voice_main).performClick();
        assertTrue(app.mChatAdapter.vm.mediaPlayer.isPlaying());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(app.mChatAdapter.vm.mediaPlayer);

        // Bubble indexes follow the kinds sent: 1 picture opens an image viewer, 6 video plays in
        // FileDisplayActivity, 5 document downloads file1, and 4 design sends its dataInfo to
        // JavaScript as openDesignfiles.
        bubble(1, R.id.tv_chatcontent_main_layout).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());

        bubble(6, R.id.tv_chatcontent_main_layout).performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(FileDisplayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("PLAY", JSON.parseObject(video.getStringExtra("json")).getString("type"));

        bubble(5, R.id.tv_chatcontent_main_layout).performClick();
        JSONObject file = JSON.parseObject(shadowOf(app).getNextStartedActivity().getStringExtra("json"));
        assertEquals("DOWN", file.getString("type"));
        assertEquals("plan.pdf", file.getString("fileDesc"));
        assertTrue(file.getString("url").contains("fileID=file1"));

        bubble(4, R.id.tv_chatcontent_main_layout).performClick();
        assertEquals("{\"code\":\"A1\"}", events("openDesignfiles").get(0));
    }

    /** The user pulls the list down: its refresh listener runs as at the end of the gesture. */
    private void pullToRefresh() throws Exception {
        // The private listener is read by reflection and run directly; setting refreshing first
        // lets await wait until the listener's load turns it off.
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) chat.findViewById(R.id.layout_swipe_refresh);
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> !refresh.isRefreshing());
    }

    private void reopenChat() throws Exception {
        mountChat();
        await(() -> app.initChat && shown().size() > 0);
    }

    @Test
    public void historyComesFromTheDatabaseAndThenTheServerOnPullToRefresh() throws Exception {
        // The 2 ms pauses give the twelve messages distinct creation times, so their order is
        // fixed.
        for (int i = 0; i < 12; i++) {
            bob.say(0, "m" + i);
            Thread.sleep(2);
        }
        await(() -> shown().size() == 12);

        // A reopened chat shows the newest ten, m2 to m11, and one pull brings back m0 and m1 from
        // the database.
        reopenChat();
        assertEquals(10, shown().size());
        assertEquals("m2", shown().get(0).getContent());
        pullToRefresh();
        assertEquals(12, shown().size());
        assertEquals("m0", shown().get(0).getContent());

        // With the database emptied, the same pages come from the server; a third pull finds
        // nothing more, shows no_data and leaves twelve rows.
        new MsgDAO(app).deleteAllMsg();
        reopenChat();
        assertEquals("m2", shown().get(0).getContent());
        assertEquals("m11", shown().get(9).getContent());
        pullToRefresh();
        assertEquals("m0", shown().get(0).getContent());
        ShadowToast.reset();
        pullToRefresh();
        await(() -> app.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, shown().size());
    }

    @Test
    public void rowsReloadedFromTheStoreShowTheirTimeLabels() throws Exception {
        // oldest first, ten minutes apart: Bob's text, Ann's video, Bob's file, Ann's file, Ann's text
        String[] senders = {"u2", "u1", "u2", "u1", "u1"};
        // Rows are written straight into the store ten minutes apart, mixing senders and kinds;
        // each reloaded row must show its own time label, formatted from its creation time.
        int[] types = {2, 18, 17, 16, 0};
        String file = json("fileDesc", "plan.pdf", "fileType", "pdf", "fileLength", 1, "remoteDocPath", "file1", "localPath", "");
        String[] contents = {"hi", "", file, file, "ok"};
        for (int i = 0; i < 5; i++) {
            ChatMsg msg = new ChatMsg(contents[i], types[i], "2026-01-05 10:" + i + "0:00 000", "fp" + i, "g1", senders[i], "", "", "", "");
            msg.setUserID("u1");
            new MsgDAO(app).insterMsg(msg);
        }
        reopenChat();

        for (int i = 0; i < 5; i++) {
            TextView label = (TextView) bubble(i, R.id.tv_sendtime);
            assertEquals(View.VISIBLE, label.getVisibility());
            assertEquals(DateUtils.DateformatTime(DateUtils.format_S_D(shown().get(i).getDateCreated()), app), label.getText().toString());
        }
    }

    @Test
    public void eachHistoryRowKeepsOnlyItsOwnFiles() throws Exception {
        // A document and then a picture are received and reloaded from the server; the document
        // must not take the picture's path or proportion, and the picture keeps img1 and 1.5.
        bob.say(5, json("fileDesc", "plan.pdf", "fileType", "pdf", "fileLength", 1, "remoteDocPath", "file1", "localPath", "", "remoteThumbnailImagePath", ""));
        Thread.sleep(2);
        bob.say(1, json("remoteImagePath", "img1", "remoteThumbnailImagePath", "", "fileLength", 3, "imageProportion", 1.5));
        // the picture was never uploaded: its download fails, and that is stored too
        await(() -> shown().size() == 2 && shown().get(1).getStatus() == 2);
        new MsgDAO(app).deleteAllMsg();
        reopenChat();

        assertEquals(Arrays.asList(17, 5), shownTypes());
        assertEquals("", shown().get(0).getRemoteImagePath());
        assertEquals(0f, shown().get(0).getImageProportion(), 0f);
        assertEquals("img1", shown().get(1).getRemoteImagePath());
        assertEquals(1.5f, shown().get(1).getImageProportion(), 0.01f);
    }

    @Test
    public void aFailedTextIsSentAgainFromItsErrorMark() throws Exception {
        ((EditText) chat.findViewById(R.id.multi_chatting_list_view_msgEdit)).setText("first");
        chat.findViewById(R.id.multi_chatting_list_view_sendBtn).performClick();
        // Releasing the SDK drops the connection, so the first text ends in status 1 and shows its
        // error mark.
        ClientCoreSDK.getInstance().release();
        await(() -> shown().get(0).getStatus() == 1);
        View mark = bubble(0, R.id.tv_chat_faild);
        assertEquals(View.VISIBLE, mark.getVisibility());

        ((EditText) chat.findViewById(R.id.multi_chatting_list_view_msgEdit)).setText("second");
        chat.findViewById(R.id.multi_chatting_list_view_sendBtn).performClick();
        // While disconnected a second send is refused with server_err; the test then waits for the
        // reconnect.
        assertEquals(app.getString(R.string.server_err), ShadowToast.getTextOfLatestToast());
        await(() -> ClientCoreSDK.getInstance().isConnectedToServer());

        bubble(0, R.id.tv_chat_faild).performClick();
        // Tapping the mark resends: bob receives exactly one message, "first", its status returns
        // to 0 and the mark is hidden.
        await(() -> shown().get(0).getStatus() == 0 && bob.messages().size() == 1);
        assertEquals("first", bob.messages().get(0).getString("content"));
        assertEquals(View.GONE, bubble(0, R.id.tv_chat_faild).getVisibility());
    }

    @Test
    public void aForcedLogoutEndsTheSessionAndStopsSending() throws Exception {
        // Logging the session out on the server clears the user and the connection; a later send
        // shows im_logout and adds no row.
        servers.logOut("s1", "u1");
        await(() -> app.mUserInfo == null);
        assertFalse(ClientCoreSDK.getInstance().isConnectedToServer());
        ((EditText) chat.findViewById(R.id.multi_chatting_list_view_msgEdit)).setText("still here?");
        chat.findViewById(R.id.multi_chatting_list_view_sendBtn).performClick();
        assertEquals(app.getString(R.string.im_logout), ShadowToast.getTextOfLatestToast());
        assertTrue(shown().isEmpty());
    }
}
