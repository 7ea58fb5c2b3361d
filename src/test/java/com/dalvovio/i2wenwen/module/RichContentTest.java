/*
 * Drives rich content and picture calls the way JavaScript makes them, with the JSON that code
 * reads, and plays the screens those calls open through to what JavaScript receives. The @Before
 * step starts MainActivity, takes the rich content module from the app's React package, makes
 * every media file report a 3000 ms length and lists one album picture. A test usually calls
 * createIssue, builds the next started activity with next, edits it through clicks, touches and
 * shared helpers such as pickFromAlbum, saveEditor and record, then reads the IssueEvent or
 * DraftCommentEvent emitted. Drafts are files in the draft folder named from owner and issue ID;
 * getIssues lists them and deleteIssue removes them.
 */
package com.dalvovio.i2wenwen.module;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinoria.xrichtext.RichTextEditor;
import com.dalvovio.i2wenwen.AppTestBase;
import com.dalvovio.i2wenwen.MainActivity;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.activitys.CameraActivityForPhoto;
import com.dalvovio.i2wenwen.activitys.RicheditorActivity;
import com.dalvovio.i2wenwen.activitys.RicheditorXActivity;
import com.dalvovio.i2wenwen.activitys.voiceDialogActivity;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.module.impl.AssignParticipantsModule;
import com.dalvovio.i2wenwen.module.impl.AssociatePartsModule;
import com.dalvovio.i2wenwen.module.impl.PictureModule;
import com.dalvovio.i2wenwen.module.impl.RichContentModule;
import com.dalvovio.i2wenwen.module.impl.VoiceModule;
import com.dalvovio.i2wenwen.rnActivitys.AssociatedDesgin;
import com.dalvovio.i2wenwen.rnActivitys.chooseParticipants;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JavaScript's calls into RichContentModule and PictureModule, played with the JSON the code
 * reads, and the editors they open; the answers are read as JavaScript would receive them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RichContentTest extends AppTestBase {
    private MainActivity main;
    private RichContentModule module;

    @Before
    public void openMain() throws Exception {
        main = startMain();
        module = MainApplication.getReactPackage().richContentModule;
        // Each data source reports 3000 ms and no delay, so recordings and played clips have a
        // known length without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        setUpMediaStore();
        // Each test starts with this 300 by 200 picture in the listed images; later tests may add
        // others in front of it.
        MediaStoreProvider.images.add(new Object[]{picture("album.jpg", 300, 200).getAbsolutePath(), "image/jpeg"});
    }

    private static String issue(String type, String iD) {
        // Builds createIssue's JSON: the given type and iD, owner o1, drive create and an empty
        // title.
        return "{\"parms\":{\"type\":\"" + type + "\",\"iD\":\"" + iD + "\",\"ownerID\":\"o1\",\"drive\":\"create\",\"title\":\"\"}}";
    }

    /**
     * Takes the next activity started from `from`, checks it is of `type`, and builds that
     * activity with the same intent so the screen under test gets the extras it was sent.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<Integer> itemTypes(RicheditorXActivity editor) {
        // Keeps the type of every editor item except type 1; in these tests type 2 items carry
        // imagePath and type 3 items carry voiceData.
        List<Integer> types = new ArrayList<>();
        for (RichTextEditor.EditData item : ((RichTextEditor) editor.findViewById(R.id.et_new_content)).buildEditData()) {
            if (item.type != 1) {
                types.add(item.type);
            }
        }
        return types;
    }

    @Test
    public void aTextIssueWithAPictureAndAVoiceIsReleasedToJavaScript() throws Exception {
        module.createIssue(issue("text", "i1"), null);
        // createIssue opens the editor from MainActivity; next builds it from that started intent.
        RicheditorXActivity editor = next(main, RicheditorXActivity.class);
        ((EditText) editor.findViewById(R.id.content_title)).setText("Pump");
        // The title field must take plain text input, checked through its input class only.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) editor.findViewById(R.id.content_title)).getInputType() & InputType.TYPE_MASK_CLASS);
        RichTextEditor body = (RichTextEditor) editor.findViewById(R.id.et_new_content);
        body.lastFocusEdit.setText("The pump leaks");
        // "The pump leaks" has 14 characters, so the caret sits at its end.
        body.lastFocusEdit.setSelection(14);
        // the user taps the body below its text
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, body.getHeight() - 1, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, body.getHeight() - 1, 0));
        // Runs the work the tap posted to the main looper before the sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(body.getHeight() > 0 && editor.findViewById(R.id.utils_button).getHeight() > 0);

        editor.findViewById(R.id.action_insert_image).performClick();
        pickFromAlbum(editor, MatisseActivity.class, 200, 1);
        // The picked picture comes back through the image editor helper with request code 9.
        saveEditor(editor, 9);

        editor.findViewById(R.id.action_insert_voice).performClick();
        record(editor, 3);
        // The recording is added to the body after record returns, so the test waits until both
        // the image and the voice are there.
        await(() -> itemTypes(editor).size() == 2);
        // Send in the next voice dialog before anything is recorded
        editor.findViewById(R.id.action_insert_voice).performClick();
        voiceDialog(editor).getDialog().findViewById(R.id.tv_ok).performClick();
        // Pressing OK before anything is recorded shows the too-short toast and adds no third
        // item.
        assertEquals(app.getString(R.string.voice_TooShort), ShadowToast.getTextOfLatestToast());
        assertEquals(2, itemTypes(editor).size());

        editor.findViewById(R.id.action_release).performClick();
        // Release answers through an IssueEvent rather than a callback; its first argument is the
        // JSON string.
        JSONObject answer = JSON.parseObject((String) events("IssueEvent").get(0));
        assertEquals(0, (int) answer.getInteger("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals("Pump", data.getJSONObject("parms").getString("title"));
        // With text, a picture and a voice in the body, summaryMark is expected to be 3.
        assertEquals(3, data.getJSONObject("parms").getIntValue("summaryMark"));
        JSONArray items = JSON.parseArray(data.getString("content"));
        assertEquals("text", items.getJSONObject(0).getString("key"));
        assertEquals("The pump leaks", items.getJSONObject(0).getString("value"));
        assertEquals("img", items.getJSONObject(1).getString("key"));
        assertEquals("audio", items.getJSONObject(2).getString("key"));
        // The recorded voice is at least 3 long, in line with the 3000 ms every media source
        // reports here.
        assertTrue(items.getJSONObject(2).getIntValue("time") >= 3);
        assertTrue(new File(items.getJSONObject(2).getString("value")).exists());
    }

    @Test
    public void cancellingTheEditorSendsTheDraft() {
        module.createIssue(issue("text", "i2"), null);
        RicheditorXActivity editor = next(main, RicheditorXActivity.class);
        // Cancelling finishes the editor and emits exactly one DraftCommentEvent and no
        // IssueEvent.
        editor.findViewById(R.id.action_cancel).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(1, events("DraftCommentEvent").size());
        assertTrue(events("IssueEvent").isEmpty());
    }

    @Test
    public void anEditorOpenedWithoutADriveClosesOnRelease() {
        // The same request as issue() builds but without a drive key; releasing such an editor
        // closes it.
        module.createIssue("{\"parms\":{\"type\":\"text\",\"iD\":\"i8\",\"ownerID\":\"o1\",\"title\":\"\"}}", null);
        RicheditorXActivity editor = next(main, RicheditorXActivity.class);
        editor.findViewById(R.id.action_release).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void anImageIssueGoesFromTheCameraThroughTheImageEditorToTheEditor() {
        module.createIssue(issue("img", "i3"), null);
        // For an img issue createIssue opens the camera first, with request code 8, instead of the
        // editor.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8, camera.requestCode);
        CameraActivityForPhoto photo = Robolectric.buildActivity(CameraActivityForPhoto.class, camera.intent).setup().get();
        ((ViewGroup) photo.findViewById(R.id.jcameraview)).getChildAt(1).performClick();
        // The camera finishes with result code 8 and a path extra naming a non-empty picture file.
        assertEquals(8, shadowOf(photo).getResultCode());
        assertTrue(new File(shadowOf(photo).getResultIntent().getStringExtra("path")).length() > 0);
        // MainActivity gets that result back, passes the picture to the image editor, and after
        // saving opens the text editor.
        shadowOf(main).receiveResult(camera.intent, 8, shadowOf(photo).getResultIntent());
        saveEditor(main, 9);

        RicheditorXActivity editor = next(main, RicheditorXActivity.class);
        List<RichTextEditor.EditData> items = ((RichTextEditor) editor.findViewById(R.id.et_new_content)).buildEditData();
        assertEquals(1, itemTypes(editor).size());
        for (RichTextEditor.EditData item : items) {
            if (item.type == 2) {
                // The image in the editor lives in the draft folder, not where the camera wrote
                // it.
                assertTrue(item.imagePath.startsWith(PubData.DefDir_DRAFT));
            }
        }
    }

    @Test
    public void aVoiceIssueOpensTheEditorWithTheRecordingThatTheNextDialogLeaves() throws Exception {
        module.createIssue(issue("voice", "i4"), null);
        // A voice issue opens the voice dialog first; the editor opens only after a recording is
        // made.
        voiceDialogActivity first = voiceDialog(main);
        record(main, 2);
        RicheditorXActivity editor = next(main, RicheditorXActivity.class);
        // The recording becomes the editor's first non-text item, of type 3.
        assertEquals(3, (int) itemTypes(editor).get(0));

        // the next voice dialog is closed with back before anything is recorded
        module.createIssue(issue("voice", "i5"), null);
        // Closing this second dialog with back must not delete the first dialog's recording, which
        // the loop below checks file by file.
        voiceDialog(main).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        for (RichTextEditor.EditData item : ((RichTextEditor) editor.findViewById(R.id.et_new_content)).buildEditData()) {
            assertTrue(item.type != 3 || new File(item.voiceData.getVoicePath()).exists());
        }
        // a later recording that reaches the limit leaves the closed dialog's timer alone
        first.vm.Count = 300;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theVoiceDialogsCancelButtonDropsTheRecording() throws Exception {
        module.createIssue(issue("voice", "i6"), null);
        voiceDialogActivity dialog = voiceDialog(main);
        // Starts a recording into the draft folder with a limit of 300, so there is a file for
        // Cancel to remove.
        dialog.vm.start(PubData.DefDir_DRAFT, 300);
        File recording = dialog.vm.recordFile;
        android.app.Dialog shown = dialog.getDialog();
        shown.findViewById(R.id.tv_Cancel).performClick();
        assertFalse(recording.exists());
        assertFalse(shown.isShowing());
        // Cancel deletes the file, closes the dialog and opens no editor.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }

    @Test
    public void aVoiceUnderTwoSecondsIsRefusedAndAReleaseBeforeThePermissionKeepsTheDialog() throws Exception {
        module.createIssue(issue("voice", "i5"), null);
        voiceDialogActivity dialog = voiceDialog(main);
        // RECORD_AUDIO is denied before the microphone is pressed and let go.
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        View microphone = dialog.getDialog().findViewById(R.id.voiceImg);
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(dialog.getDialog().isShowing());
        // With the permission missing, letting go neither closes the dialog nor shows a too-short
        // toast.
        assertNull(ShadowToast.getLatestToast());

        shadowOf(main).clearNextStartedActivities();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Once permission is granted, a recording of length 0 shows the too-short toast and opens
        // no editor.
        record(main, 0);
        assertEquals(app.getString(R.string.voice_TooShort), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }

    @Test
    public void aDraftIsWrittenListedAndDeleted() throws Exception {
        // Opens the HTML editor directly with an iD extra carrying an Issue draft for i9, owned by
        // o1.
        Intent open = new Intent(app, RicheditorActivity.class).putExtra("iD",
                "{\"content\":\"\",\"contentType\":\"Issue\",\"parms\":{\"iD\":\"i9\",\"ownerID\":\"o1\",\"drive\":\"create\",\"title\":\"\"}}");
        final RicheditorActivity editor = Robolectric.buildActivity(RicheditorActivity.class, open).setup().get();
        jp.wasabeef.richeditor.RichEditor html = (jp.wasabeef.richeditor.RichEditor) editor.findViewById(R.id.editor);
        // a WebView takes no frame here, so its measure and the tool bar's place show the room it has
        View tools = editor.findViewById(R.id.utils_button);
        assertTrue(html.getMeasuredHeight() > 0 && tools.getHeight() > 0 && tools.getBottom() <= ((View) tools.getParent()).getHeight());
        // Types "Valve is stuckk"; the DEL key below removes the extra k, ENTER adds a line break
        // and S adds a lower-case s, giving "Valve is stuck<br>s" in the released HTML and "Valve
        // is stucks" in the summary.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("Valve is stuckk".toCharArray())) {
            html.dispatchKeyEvent(key);
        }
        html.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        html.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        html.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));

        editor.findViewById(R.id.action_insert_image).performClick();
        pickFromAlbum(editor, ImageGridActivity.class, 100, 1);
        saveEditor(editor, 9);
        editor.findViewById(R.id.action_insert_voice).performClick();
        record(editor, 2);
        // The voice is written into the HTML after record returns, so the test waits for an .mp3
        // reference.
        await(() -> html.getHtml().contains(".mp3"));
        // A taller 200 by 300 picture is put at the front of the listed images before the second
        // insert.
        MediaStoreProvider.images.add(0, new Object[]{picture("tall.jpg", 200, 300).getAbsolutePath(), "image/jpeg"});
        editor.findViewById(R.id.action_insert_image).performClick();
        pickFromAlbum(editor, ImageGridActivity.class, 100, 1);
        saveEditor(editor, 9);

        shadowOf(editor).clearNextStartedActivities();
        // Tapping the participants button starts the picker from another thread, so the test waits
        // for the start.
        editor.findViewById(R.id.action_user).performClick();
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        chooseParticipants users = next(editor, chooseParticipants.class);
        // The participants JavaScript sends must close the picker and turn the button to its
        // selected icon.
        module(AssignParticipantsModule.class).receiveUsersOk("{\"participants\":[{\"userID\":\"p1\",\"userName\":\"Pat\"}]}");
        assertTrue(users.isFinishing());
        await(() -> app.getString(R.string.icons_user_select).equals(((android.widget.TextView) editor.findViewById(R.id.action_user)).getText().toString()));

        shadowOf(editor).clearNextStartedActivities();
        editor.findViewById(R.id.action_part).performClick();
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        AssociatedDesgin parts = next(editor, AssociatedDesgin.class);
        // The same flow for parts: the picker closes and the parts button shows its selected icon.
        module(AssociatePartsModule.class).receivePartsOk("{\"partList\":[{\"code\":\"A1\",\"revision\":\"B\"}]}");
        assertTrue(parts.isFinishing());
        await(() -> app.getString(R.string.icons_part_select).equals(((android.widget.TextView) editor.findViewById(R.id.action_part)).getText().toString()));
        // the threads that waited for the two pickers have ended
        await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.toString(stack).contains("RicheditorActivity$")));

        editor.findViewById(R.id.action_release).performClick();
        JSONObject released = JSON.parseObject((String) events("IssueEvent").get(0));
        JSONObject parms = released.getJSONObject("data").getJSONObject("parms");
        assertTrue(released.getJSONObject("data").getString("content").contains(">Valve is stuck<br>s</div>"));
        // The released HTML must hold an image tag 140px high.
        assertTrue(released.getJSONObject("data").getString("content").contains("<img width='' height='140px' src='"));
        assertEquals("Pat", parms.getJSONArray("participants").getJSONObject(0).getString("userName"));
        assertEquals("B", parms.getJSONArray("partList").getJSONObject(0).getString("revision"));
        // Release also writes the draft file, named from owner o1 and issue i9.
        assertTrue(new File(PubData.DefDir_DRAFT, "o1_i9.Issue").exists());

        final List<String> answers = new ArrayList<>();
        // getIssues lists owner o1's drafts; the answer's data is a JSON array of draft strings.
        module.getIssues("{\"parms\":{\"ownerID\":\"o1\"}}", args -> answers.add((String) args[0]));
        JSONArray drafts = JSON.parseArray(JSON.parseObject(answers.get(0)).getString("data"));
        assertEquals(1, drafts.size());
        assertEquals("Valve is stucks", JSON.parseObject(drafts.getString(0)).getJSONObject("parms").getString("summary"));

        module.deleteIssue("{\"iD\":\"i9\"}", args -> answers.add((String) args[0]));
        // Deleting the same draft twice: the first answer has code 0, the second code 1 because
        // the file is gone.
        module.deleteIssue("{\"iD\":\"i9\"}", args -> answers.add((String) args[0]));
        assertEquals(0, (int) JSON.parseObject(answers.get(1)).getInteger("code"));
        assertEquals(1, (int) JSON.parseObject(answers.get(2)).getInteger("code"));
        assertFalse(new File(PubData.DefDir_DRAFT, "o1_i9.Issue").exists());
    }

    @Test
    public void aPhotoTakenWhileTheEditorWasRecreatedGoesToTheImageEditor() throws Exception {
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = app.getPackageName();
        camera.activityInfo.name = CameraActivityForPhoto.class.getName();
        // Lets the capture intent resolve to CameraActivityForPhoto, so the camera button can
        // start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ActivityController<RicheditorActivity> controller = Robolectric.buildActivity(RicheditorActivity.class, new Intent(app, RicheditorActivity.class)
                .putExtra("iD", "{\"content\":\"\",\"contentType\":\"Issue\",\"parms\":{\"iD\":\"i10\",\"ownerID\":\"o1\",\"drive\":\"create\"}}")).setup();
        controller.get().findViewById(R.id.action_insert_image_Camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(8, capture.requestCode);
        // Writes one byte to the URI given as EXTRA_OUTPUT, standing for the photo the camera
        // would save.
        try (java.io.OutputStream photo = app.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(1);
        }

        // The activity is recreated while the camera is open, and the result goes to the new
        // instance.
        controller.recreate();
        shadowOf(controller.get()).callOnActivityResult(8, Activity.RESULT_OK, null);
        // The new instance must still find the photo and open the image editor with request code
        // 9.
        assertEquals(9, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aDraftWhoseVoiceIsGoneIsStillListed() throws Exception {
        String voice = PubData.DefDir_DRAFT + "gone.mp3";
        // A draft whose content refers to gone.mp3, a file never written, through an img tag with
        // a vp attribute.
        Files.write(new File(PubData.DefDir_DRAFT, "o1_i11.Issue").toPath(), ("{\"code\":0,\"data\":{\"contentType\":\"Issue\",\"content\":\"<img src=\\\"" + voice
                + "\\\" vp=\\\"\\\">\",\"parms\":{\"iD\":\"i11\",\"ownerID\":\"o1\"}}}").getBytes(StandardCharsets.UTF_8));
        // With no media info the player cannot read any source, as when the file is missing.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        final List<String> answers = new ArrayList<>();
        module.getIssues("{\"parms\":{\"ownerID\":\"o1\"}}", args -> answers.add((String) args[0]));
        assertEquals(0, (int) JSON.parseObject(answers.get(0)).getInteger("code"));
        // Listing still answers code 0 and includes this one draft.
        assertEquals(1, JSON.parseArray(JSON.parseObject(answers.get(0)).getString("data")).size());
    }

    @Test
    public void aVoiceModuleReleasesItsEarlierPlayerAndKeepsNoRecordingThatCouldNotStart() throws Exception {
        VoiceModule voice = new VoiceModule();
        File clip = new File(PubData.DefDir_DRAFT, "clip.mp3");
        Files.write(clip.toPath(), new byte[]{1});
        // Playing a second clip must release the first player, which moves it to the END state.
        MediaPlayer first = voice.playVoice(app, clip.getPath());
        voice.playVoice(app, clip.getPath());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // a file stands where the recording's folder should be
        voice.start(clip.getPath() + File.separator, 300);
        assertNull(voice.recordFile);
    }

    @Test
    public void anEditedPictureComesBackToJavaScriptsCallback() {
        final List<Object> answers = new ArrayList<>();
        // Edits the first listed picture into the draft folder; the callback gets the saved file's
        // path.
        module(PictureModule.class).editPicture(PubData.DefDir_DRAFT, (String) MediaStoreProvider.images.get(0)[0], args -> answers.add(args[0]));
        saveEditor(main, 9);
        // After saving, the callback runs exactly once, with the path of a file that exists.
        assertEquals(1, answers.size());
        assertTrue(new File((String) answers.get(0)).exists());
    }
}
