/*
 * Drives the mounted group chat through several ways of sending and checks what reaches the other
 * member. It covers the text box, the emoji panel, voice, the album, the camera, the file picker
 * and the JavaScript design-document picker. Each test starts from the chat that ChatTestBase
 * opens. It acts on the views, or hands an activity result back to the main activity by hand, then
 * polls with await until bob's socket holds the expected datagrams. The sent JSON is read through
 * lastSent or bob.messages, where contentType tells the kinds apart: 0 text, 1 picture, 2 voice, 3
 * emoji, 4 design document, 5 file and 6 video. Media content is itself a JSON string, parsed
 * again before its fields are checked, and uploads are fetched back from the stub file server with
 * download.
 */
package com.dalvovio.i2wenwen.chatting;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.activitys.CameraActivity;
import com.dalvovio.i2wenwen.chatting.db.MsgDAO;
import com.dalvovio.i2wenwen.chatting.utils.ChatHelper;
import com.dalvovio.i2wenwen.docview.FileDisplayActivity;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.store.SP;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode lets the bitmaps built here, such as the 64 by 48 video frame and the test
 * pictures, carry real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatSendTest extends ChatTestBase {

    /**
     * Sets the message box text directly, so the send button reads it as if it had been typed.
     */
    private void type(String text) {
        ((EditText) chat.findViewById(R.id.multi_chatting_list_view_msgEdit)).setText(text);
    }

    /**
     * Newest chat message bob has received; with none, get(-1) throws, so call it only after
     * awaiting at least one.
     */
    private JSONObject lastSent() {
        return bob.messages().get(bob.messages().size() - 1);
    }

    @Test
    public void aTextGoesToTheGroupAndIsStored() throws Exception {
        type("hello team");
        chat.findViewById(R.id.multi_chatting_list_view_sendBtn).performClick();
        // Both conditions must hold, the datagram and the shown message at status 0, before the
        // assertions read the stored copy.
        await(() -> bob.messages().size() == 1 && shown().get(0).getStatus() == 0);

        JSONObject sent = bob.messages().get(0);
        assertEquals("hello team", sent.getString("content"));
        // The sender is u1, the signed-in owner in GROUP.
        assertEquals("u1", sent.getString("senderId"));
        assertEquals(0, (int) sent.getInteger("contentType"));
        // An empty date, limit 10 and offset 0 read the group's newest stored messages for u1.
        assertEquals("hello team", new MsgDAO(app).queryMsg("g1", "u1", "", 10, 0).get(0).getContent());
        // The submitDiscuss event carries the plain text as its first entry.
        assertEquals("hello team", events("submitDiscuss").get(0));
    }

    @Test
    public void aTextOver500CharactersIsRefused() {
        StringBuilder text = new StringBuilder();
        // Builds 501 characters, which the send must refuse with the str_out toast.
        for (int i = 0; i < 501; i++) {
            text.append('a');
        }
        type(text.toString());
        chat.findViewById(R.id.multi_chatting_list_view_sendBtn).performClick();
        assertEquals(app.getString(R.string.str_out), ShadowToast.getTextOfLatestToast());
        // Nothing may reach the shown list when the text is refused.
        assertTrue(shown().isEmpty());
    }

    @Test
    public void anEmojiFromThePanelGoesByItsKey() throws Exception {
        chat.findViewById(R.id.multi_chatting_list_view_sendGifBtn).performClick();
        // The panel's grid only exists after the emoji button is pressed, so the test waits for
        // it.
        await(() -> chat.findViewById(R.id.gridView) != null);
        GridView grid = (GridView) chat.findViewById(R.id.gridView);
        // Clicking the item at position 1 sends contentType 3, whose content JSON holds that
        // item's gifKey.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        await(() -> bob.messages().size() == 1);
        assertEquals(3, (int) lastSent().getInteger("contentType"));
        assertEquals("[laugh]", JSON.parseObject(lastSent().getString("content")).getString("gifKey"));
    }

    @Test
    public void aVoiceMessageIsUploadedThenSent() throws Exception {
        chat.findViewById(R.id.multi_chatting_list_view_sendVoiceBtn).performClick();
        // record is a base helper; with 3 the voice is uploaded and sent, and its content holds a
        // voiceLength of at least 2.
        record(main, 3);
        await(() -> bob.messages().size() == 1);

        JSONObject content = JSON.parseObject(lastSent().getString("content"));
        assertEquals(2, (int) lastSent().getInteger("contentType"));
        assertTrue(content.getIntValue("voiceLength") >= 2);
        // For voice the submitDiscuss event carries the msg_voice label instead of the content.
        assertEquals(app.getString(R.string.msg_voice), events("submitDiscuss").get(0));
    }

    @Test
    public void aVoiceUnderTwoSecondsIsRefused() throws Exception {
        chat.findViewById(R.id.multi_chatting_list_view_sendVoiceBtn).performClick();
        // With 0 the recording is refused by the voice_TooShort toast and nothing is shown.
        record(main, 0);
        assertEquals(app.getString(R.string.voice_TooShort), ShadowToast.getTextOfLatestToast());
        assertTrue(shown().isEmpty());
    }

    /**
     * Presses the insert-image action first, then passes the picker class, 200 and count to the
     * base helper that makes the choice.
     */
    private void pickFromAlbum(int count) {
        chat.findViewById(R.id.action_insert_image).performClick();
        pickFromAlbum(main, MatisseActivity.class, 200, count);
    }

    @Test
    public void onePictureFromTheAlbumGoesThroughTheEditor() throws Exception {
        setUpMediaStore();
        // Adds a 480 by 320 JPEG to the stub media store's image rows.
        MediaStoreProvider.images.add(new Object[]{picture("album.jpg", 480, 320).getAbsolutePath(), "image/jpeg"});
        pickFromAlbum(1);
        // A single picture goes to an editor first: the test waits for main to start it, then
        // saveEditor hands back its result with 91.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        saveEditor(main, 91);
        await(() -> bob.messages().size() == 1);

        JSONObject content = JSON.parseObject(lastSent().getString("content"));
        assertEquals(1, (int) lastSent().getInteger("contentType"));
        // imageProportion is width over height: 480 / 320 = 1.5.
        assertEquals(1.5f, content.getFloatValue("imageProportion"), 0.01f);
        // The remote path must name a file the stub server serves.
        assertNotNull(download(content.getString("remoteImagePath")));
    }

    @Test
    public void aPictureAndAVideoFromTheAlbumGoOneAfterTheOther() throws Exception {
        setUpMediaStore();
        MediaStoreProvider.images.add(new Object[]{picture("one.gif", 480, 320).getAbsolutePath(), "image/gif"});
        File video = new File(PubData.DefDir_TEMP, "clip.mp4");
        // Three bytes, so fileLength can be checked as 3.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // A duration of 4000 ms arrives below as voiceLength 4, the length in whole seconds.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        MediaStoreProvider.videos.add(new Object[]{video.getAbsolutePath(), "video/mp4"});
        // With two items picked there is no saveEditor step; the picture arrives first and the
        // video second.
        pickFromAlbum(2);
        await(() -> bob.messages().size() == 2);

        assertEquals(1, (int) bob.messages().get(0).getInteger("contentType"));
        JSONObject sentVideo = bob.messages().get(1);
        assertEquals(6, (int) sentVideo.getInteger("contentType"));
        JSONObject content = JSON.parseObject(sentVideo.getString("content"));
        assertEquals(3, content.getLongValue("fileLength"));
        assertEquals(4, content.getIntValue("voiceLength"));
    }

    @Test
    public void aPictureWhoseUploadFailedIsSentFromItsErrorMarkOnceBackClosesTheSpinner() throws Exception {
        setUpMediaStore();
        MediaStoreProvider.images.add(new Object[]{picture("one.jpg", 480, 320).getAbsolutePath(), "image/jpeg"});
        MediaStoreProvider.images.add(new Object[]{picture("two.jpg", 480, 320).getAbsolutePath(), "image/jpeg"});
        // Keeps the real upload token and replaces it, so the uploads fail.
        String token = SP.getSystemInfo().getString("UPORDOWN_TOKEN");
        SP.getSystemInfo().put("UPORDOWN_TOKEN", "expired");
        pickFromAlbum(2);
        // The await ends as soon as one message is shown with status 3, the failed state.
        await(() -> shown().size() == 1 && shown().get(0).getStatus() == 3);
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The progress dialog is still up after the failure.
        assertTrue(spinner.isShowing());

        // Back must close the spinner, or it would cover the error mark.
        spinner.onBackPressed();
        assertFalse(spinner.isShowing());
        // The token is restored before the retry, so the second upload succeeds.
        SP.getSystemInfo().put("UPORDOWN_TOKEN", token);
        // Tapping the first bubble's error mark resends the picture.
        bubble(0, R.id.tv_chat_faild).performClick();
        await(() -> bob.messages().size() == 1);
        assertEquals(1, (int) lastSent().getInteger("contentType"));
    }

    @Test
    public void aPhotoFromTheCameraGoesThroughTheEditor() throws Exception {
        chat.findViewById(R.id.action_insert_image_Camera).performClick();
        // The camera button starts an activity for result with request code 81.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(81, started.requestCode);
        // The camera activity is built from that intent by hand, because Robolectric does not
        // launch started activities itself.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        ((ViewGroup) camera.findViewById(R.id.jcameraview)).getChildAt(1).performClick();
        // Child 1 of the camera view takes a photo; the activity's TAKE_PHOTO result is then
        // forwarded to main by hand.
        assertEquals(PubData.TAKE_PHOTO, shadowOf(camera).getResultCode());
        shadowOf(main).receiveResult(started.intent, PubData.TAKE_PHOTO, shadowOf(camera).getResultIntent());
        // As with a single album picture, the photo goes through the editor before it is sent.
        saveEditor(main, 91);
        await(() -> bob.messages().size() == 1);
        assertEquals(1, (int) lastSent().getInteger("contentType"));
    }

    @Test
    public void aVideoFromTheCameraGoesWithItsFirstFrameAndLength() throws Exception {
        chat.findViewById(R.id.action_insert_image_Camera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        ((ViewGroup) camera.findViewById(R.id.jcameraview)).getChildAt(2).performClick();
        // Child 2 records a video, whose result is sent without an editor step.
        assertEquals(PubData.TAKE_VIDEO, shadowOf(camera).getResultCode());
        shadowOf(main).receiveResult(started.intent, PubData.TAKE_VIDEO, shadowOf(camera).getResultIntent());
        await(() -> bob.messages().size() == 1);

        JSONObject content = JSON.parseObject(lastSent().getString("content"));
        assertEquals(6, (int) lastSent().getInteger("contentType"));
        // The video length travels as voiceLength, and both the thumbnail and the video must be
        // downloadable.
        assertEquals(3, content.getIntValue("voiceLength"));
        assertNotNull(download(content.getString("remoteThumbnailImagePath")));
        assertNotNull(download(content.getString("remoteImagePath")));
    }

    @Test
    public void aCameraThatCantOpenIsReported() {
        chat.findViewById(R.id.action_insert_image_Camera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The camera permission is denied before the activity is built, so it finishes at once
        // with result code 103.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        assertEquals(103, shadowOf(camera).getResultCode());
        shadowOf(main).receiveResult(started.intent, 103, shadowOf(camera).getResultIntent());
        // Main reports the failure with the camera_tips3 toast.
        assertEquals(app.getString(R.string.camera_tips3), ShadowToast.getTextOfLatestToast());
    }

    /** Chooses a file in the file picker that the chat opened and hands its answer back. */
    private void chooseFile(File file) {
        chat.findViewById(R.id.action_insert_file).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The file action uses request code 90.
        assertEquals(90, started.requestCode);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup().get();
        // The picker's list is the first child of the content view.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every row whose item equals the file name; if no row matches, nothing is
            // clicked and whatever result the picker holds is forwarded.
            if (list.getAdapter().getItem(i).equals(file.getName())) {
                list.performItemClick(null, i, i);
            }
        }
        // Forwards the picker's result code and intent to main by hand, as the camera tests do.
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aFileIsUploadedSentAndOpened() throws Exception {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "report.pdf");
        // Writes the bytes of "pdf", so the upload can be compared after the round trip.
        Files.write(file.toPath(), "pdf".getBytes());
        chooseFile(file);
        await(() -> bob.messages().size() == 1);

        JSONObject content = JSON.parseObject(lastSent().getString("content"));
        assertEquals(5, (int) lastSent().getInteger("contentType"));
        assertEquals("report.pdf", content.getString("fileDesc"));
        // The downloaded bytes must equal what was written.
        assertEquals("pdf", new String(download(content.getString("remoteDocPath"))));

        // the file lies outside i2wenwen/: the viewer still gets it through the FileProvider
        bubble(0, R.id.tv_chatcontent_main_layout).performClick();
        // Tapping the bubble starts FileDisplayActivity, which is built from the app's next
        // started activity.
        FileDisplayActivity display = Robolectric.buildActivity(FileDisplayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent viewer = shadowOf(display).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content", viewer.getData().getScheme());
    }

    @Test
    public void anEmptyMissingOrTooLargeFileIsRefused() throws Exception {
        File empty = new File(android.os.Environment.getExternalStorageDirectory(), "empty.txt");
        // createNewFile makes a zero-byte file.
        empty.createNewFile();
        chooseFile(empty);
        await(() -> app.getString(R.string.chat_file_null).equals(ShadowToast.getTextOfLatestToast()));

        // Resets the toasts, so the next await cannot pass on the first toast.
        ShadowToast.reset();
        // A path that does not exist goes straight to OnChoosedFiles as the result_file_path
        // extra, skipping the picker.
        manager.OnChoosedFiles(new Intent().putExtra("result_file_path", PubData.DefDir_TEMP + "gone.txt"));
        await(() -> app.getString(R.string.chat_file_null).equals(ShadowToast.getTextOfLatestToast()));

        File large = new File(android.os.Environment.getExternalStorageDirectory(), "large.zip");
        try (RandomAccessFile out = new RandomAccessFile(large, "rw")) {
            // setLength makes the file 51 × 1024 × 1024 = 53,477,376 bytes long without writing
            // them.
            out.setLength(51L * 1024 * 1024);
        }
        chooseFile(large);
        await(() -> app.getString(R.string.chat_file_max).equals(ShadowToast.getTextOfLatestToast()));
        // None of the three files may be shown.
        assertTrue(shown().isEmpty());
    }

    @Test
    public void designDocumentsChosenInJavaScriptAreSent() throws Exception {
        chat.findViewById(R.id.action_insert_link).performClick();
        // The link action asks JavaScript exactly once, through the seleteDesignfiles event.
        assertEquals(1, events("seleteDesignfiles").size());
        // Answers as JavaScript would: two documents, with null as the second argument.
        MainApplication.getReactPackage().i2IMModule.seleteDesignIM(
                "[{\"dataType\":\"Part\",\"code\":\"A1\",\"revision\":\"B\"},{\"dataType\":\"Model\",\"name\":\"gear\",\"model\":\"STP\"}]", null);
        await(() -> bob.messages().size() == 2);

        assertEquals(4, (int) bob.messages().get(0).getInteger("contentType"));
        JSONObject part = JSON.parseObject(ChatHelper.parseChatMSG(bob.messages().get(0).getString("content")));
        // A Part's code and revision are joined with a slash: A1 and B give A1/B.
        assertEquals("A1/B", part.getString("fileDesc"));
        assertEquals("2", part.getString("fileKinds"));
        // A Model gives its name plus the lower-cased model, gear.stp; each content goes through
        // ChatHelper.parseChatMSG before it parses as JSON.
        assertEquals("gear.stp", JSON.parseObject(ChatHelper.parseChatMSG(bob.messages().get(1).getString("content"))).getString("fileDesc"));
    }
}
