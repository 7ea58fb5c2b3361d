/*
 * Drives the module methods that JavaScript calls against a started MainActivity and checks what
 * they send back. Before each test MainActivity is started; a test then calls a module method with
 * a callback that appends the callback's first argument to answers, and reads the newest entry as
 * JSON to check its code and data. Calls that block until an activity result or a permission
 * result arrives run on their own thread, which the test releases by handing in that result and
 * then joins. Local HTTP servers give the network calls a host to reach.
 */
package com.dalvovio.i2wenwen.module;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.AppTestBase;
import com.dalvovio.i2wenwen.MainActivity;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.activitys.StartActivity;
import com.dalvovio.i2wenwen.activitys.TestActivity;
import com.dalvovio.i2wenwen.rnActivitys.chooseParticipants;
import com.dalvovio.i2wenwen.chatting.db.MsgDAO;
import com.dalvovio.i2wenwen.chatting.model.ChatMsg;
import com.dalvovio.i2wenwen.docview.FileDisplayActivity;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.module.impl.ContactModule;
import com.dalvovio.i2wenwen.module.impl.DocControlModule;
import com.dalvovio.i2wenwen.module.impl.PictureModule;
import com.dalvovio.i2wenwen.module.impl.SettingModule;
import com.dalvovio.i2wenwen.store.SP;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JavaScript's calls into the settings, contacts and document modules, and MainActivity's own jobs. */
public class ModulesTest extends AppTestBase {
    /**
     * The MainActivity that startMain returns; tests read the activities it starts and whether it
     * is finishing.
     */
    private MainActivity main;
    /**
     * Callback answers in the order they arrive; each test gets a fresh list because JUnit builds
     * a new instance per test.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void openMain() {
        main = startMain();
    }

    /**
     * Parses the newest answer as a JSON object; with no answer yet, get(-1) throws
     * IndexOutOfBoundsException, so call it only after a callback has run.
     */
    private JSONObject answer() {
        return JSON.parseObject(answers.get(answers.size() - 1));
    }

    @Test
    public void theCacheIsMeasuredAndCleared() throws Exception {
        // 1000 bytes in the temp folder plus 24 in the document folder make 1024 of the expected
        // 1026; getFolderSize counts the rest from what else it measures.
        Files.write(new File(PubData.DefDir_TEMP, "a.jpg").toPath(), new byte[1000]);
        Files.write(new File(PubData.DefDir_DOC, "b.pdf").toPath(), new byte[24]);
        // A saved message list and a stored chat message give clearCache more to wipe than files
        // alone.
        SP.getMsgList().put("msglist", "0123456789abcdefghijklmnopqrstuv");
        ChatMsg msg = new ChatMsg("hi", 0, "2026-01-01 10:00:00 000", "f1", "g1", "u1", "Ann", "Ann", "", "");
        msg.setUserID("u1");
        new MsgDAO(app).insterMsg(msg);
        SettingModule settings = module(SettingModule.class);

        settings.getFolderSize(args -> answers.add((String) args[0]));
        assertEquals(1026, answer().getJSONObject("data").getIntValue("size"));

        // clearCache answers by return value, not through a callback, so its JSON string is parsed
        // directly.
        assertEquals(0, (int) JSON.parseObject(settings.clearCache()).getInteger("code"));
        assertFalse(new File(PubData.DefDir_TEMP, "a.jpg").exists());
        assertEquals("", SP.getMsgList().getString("msglist"));
        // The stored message for group g1 and user u1 must be gone after the cache is cleared.
        assertTrue(new MsgDAO(app).queryMsg("g1", "u1", "", 10, 0).isEmpty());
    }

    @Test
    public void hostAndVersionsAreReportedAndAChangedHostRestartsTheApp() throws Exception {
        SettingModule settings = module(SettingModule.class);
        SP.getVersion().put("businessName", "Plant A");
        // The scheme URL stored under schemeURL is reported back under the key schemeUrl.
        SP.getVersion().put("schemeURL", "i2wenwen://i2wenwen.com:8888/start?from=uaes");
        settings.getHost(args -> answers.add((String) args[0]));
        JSONObject host = answer().getJSONObject("data");
        assertEquals(servers.appUrl(), host.getString("host"));
        assertEquals("Plant A", host.getJSONObject("version").getString("businessName"));
        assertEquals("i2wenwen://i2wenwen.com:8888/start?from=uaes", host.getString("schemeUrl"));

        // A host the app has not used before, sent with a server version, is expected to save host
        // and version, set isReset and clear IS_CHECK_UPDATE.
        settings.updateHost("{\"host\":\"http://127.0.0.1:1\",\"version\":{\"version\":\"2.0\",\"compatibleVersion\":\"1.0\",\"imRestHost\":\"\"}}",
                args -> answers.add((String) args[0]));
        assertEquals(0, (int) answer().getInteger("code"));
        assertEquals("http://127.0.0.1:1", SP.getHost().getString(PubData.CurrentHost));
        assertEquals("2.0", SP.getVersion().getString("serverVer"));
        assertTrue(SP.getVersion().getBoolean("isReset", false));
        assertFalse(PubData.IS_CHECK_UPDATE);
        // The restart into StartActivity is awaited rather than read at once, so it can land after
        // updateHost returns.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Builds a fresh StartActivity so that its resources reflect whatever language is stored when
     * it is created.
     */
    private static String nextScreenLanguage() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        return start.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void versionLanguageAndSessionAreSetFromJavaScript() {
        SettingModule settings = module(SettingModule.class);
        settings.getAppVersionName(args -> answers.add((String) args[0]));
        assertEquals("1.0.0", answer().getJSONObject("data").getString("versionName"));

        // English before setLanguage and Chinese after it shows the stored choice reaches the next
        // screen that opens.
        assertEquals("en", nextScreenLanguage());
        settings.setLanguage("{\"code\":\"zh\"}", args -> answers.add((String) args[0]));
        assertEquals("zh", nextScreenLanguage());

        settings.SetUid("{\"sid\":\"s1\",\"tid\":\"t1\",\"id\":\"u1\",\"corpID\":\"c1\"}");
        assertEquals("u1", PubData.userid);
        assertEquals("s1", PubData.sid);

        // changeUserInfo updates the user already held by the application; the token t1 given here
        // must survive, since the JSON sent carries none.
        app.mUserInfo = new com.dalvovio.i2wenwen.chatting.model.UserInfo("Ann", "u1", "t1", "1", "s1", "c1");
        settings.changeUserInfo("{\"id\":\"u1\",\"firstName\":\"Anne\",\"corpID\":\"c1\",\"cell\":\"2\"}", args -> answers.add((String) args[0]));
        assertEquals(0, (int) answer().getInteger("code"));
        assertEquals("Anne", app.mUserInfo.getFirstName());
        assertEquals("t1", app.mUserInfo.getToken());

        settings.goToLogin("user");
        assertTrue(main.isFinishing());
        // goToLogin must finish MainActivity and queue the word relogin for the rich editor.
        assertEquals("relogin", com.dalvovio.i2wenwen.activitys.RicheditorActivity.mQueueRichEditorUsers.poll());
    }

    @Test
    public void aChatHostLookupAnsweredWithoutDataFailsTheSignIn() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from getAddress().
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", exchange -> {
            // The reply has a non-zero code and no data field, the case the sign-in has to treat
            // as failure.
            byte[] body = "{\"code\":\"1001\",\"message\":\"no host\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        SP.getVersion().put(PubData.IMRESTHOST, "http://127.0.0.1:" + host.getAddress().getPort());
        try {
            MainApplication.getReactPackage().i2IMModule.loginIM(
                    ACCOUNT,
                    args -> answers.add((String) args[0]));
            // loginIM answers from another thread, so the test waits for the first answer before
            // reading it.
            await(() -> !answers.isEmpty());
            assertEquals(1, (int) answer().getInteger("code"));
            assertFalse(app.misRNLogin);
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave the port
            // bound.
            host.stop(0);
        }
    }

    /** The device's contacts, as its contacts provider lists them. */
    public static class ContactsProvider extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The MatrixCursor takes the caller's projection as its columns, so each row's values
            // land in projection order whatever the columns are named.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7, "+86 138-0000-0000", "王芳", 0});
            cursor.addRow(new Object[]{8, "555 1234", "bob", 0});
            return cursor;
        }
    }

    @Test
    public void contactsAreListedWithTheirInitialsAndTextedThroughTheSmsApp() {
        // Registers the fake provider under the contacts authority, so ContactModule's query reads
        // these two rows.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContactModule contacts = module(ContactModule.class);
        contacts.getContactByPhone(args -> answers.add((String) args[0]));
        JSONArray users = JSON.parseArray(answers.get(0));
        // The stored number +86 138-0000-0000 comes back as 13800000000, without the +86 prefix,
        // spaces or dashes.
        assertEquals("13800000000", users.getJSONObject(0).getString("userNumber"));
        assertEquals("W", users.getJSONObject(0).getString("firstC"));
        // The initial of "bob" comes back upper case as B; that of 王芳 comes back as W.
        assertEquals("B", users.getJSONObject(1).getString("firstC"));

        contacts.sendMsgToContac("5551234", "hello", args -> answers.add((String) args[0]));
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        // The first answer holds the contact list, so the send answer is at index 1.
        assertEquals("ok", answers.get(1));
    }

    @Test
    public void refusedContactsAnswerUnauthorized() throws Exception {
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_CONTACTS);
        // getContactByPhone blocks until the permission result arrives, so it runs off the test
        // thread.
        Thread js = new Thread(() -> module(ContactModule.class).getContactByPhone(args -> answers.add((String) args[0])));
        js.start();
        // The WAITING state shows the module is parked on the permission request before the denial
        // is handed in.
        await(() -> js.getState() == Thread.State.WAITING);
        // Request code 10 with PERMISSION_DENIED is the result that releases the waiting thread.
        main.onRequestPermissionsResult(10, new String[]{android.Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        // The join is bounded at 5000 ms so a thread that never wakes cannot hang the run.
        js.join(5000);
        assertEquals(1, (int) answer().getInteger("code"));
        assertEquals(app.getString(R.string.unauthorized), answer().getString("message"));
    }

    @Test
    public void aDocumentFromJavaScriptIsDownloadedAndShown() throws Exception {
        File offer = new File(app.getCacheDir(), "offer");
        new File(offer, "apk").mkdirs();
        // The file sits at apk/manual.pdf under the served folder, matching the end of the URL
        // given below.
        Files.write(new File(offer, "apk/manual.pdf").toPath(), new byte[2048]);
        servers.offerDir = offer;
        String local = PubData.DefDir_DOC + "manual.pdf";
        JSONObject doc = new JSONObject();
        doc.put("url", servers.appUrl() + "/mobleupdate/apk/manual.pdf");
        doc.put("type", PubData.PLAY_TYPE_DOWN);
        doc.put("localPath", local);
        doc.put("fileDesc", "manual.pdf");
        doc.put("fileLength", "2048");
        // No callback is given; the result is read from the activities that are started.
        module(DocControlModule.class).disPlayDoc(doc.toJSONString(), null);

        Intent show = shadowOf(app).getNextStartedActivity();
        // The viewer is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((show.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        FileDisplayActivity display = Robolectric.buildActivity(FileDisplayActivity.class, show).setup().get();
        assertEquals("manual.pdf", ((TextView) display.findViewById(R.id.file_name)).getText().toString());
        // 2048 bytes is about 0.002 MB, which the size label shows as 0MB.
        assertEquals("0MB", ((TextView) display.findViewById(R.id.file_size)).getText().toString());
        // The download runs in the background; once all 2048 bytes are on disk the viewer hands
        // the file to a PDF viewer.
        await(() -> new File(local).length() == 2048);
        await(() -> shadowOf(display).peekNextStartedActivity() != null);
        Intent open = shadowOf(display).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void aCancelledScreenshotAnswersJavaScript() throws Exception {
        // getScreenShot returns its answer only after the consent screen reports back, so it runs
        // on its own thread.
        Thread js = new Thread(() -> answers.add(module(PictureModule.class).getScreenShot("m1")));
        js.start();
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled consent result must make getScreenShot return code 1.
        shadowOf(main).receiveResult(consent, android.app.Activity.RESULT_CANCELED, null);
        js.join(5000);
        assertEquals(1, (int) answer().getInteger("code"));
    }

    @Test
    public void anExitIntentClosesTheMainScreen() {
        // An intent carrying TAG_EXIT as true, handed to the running MainActivity, finishes it.
        main.onNewIntent(new Intent().putExtra(MainActivity.TAG_EXIT, true));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theTestScreenOpensTheParticipantsPicker() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(chooseParticipants.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }
}
