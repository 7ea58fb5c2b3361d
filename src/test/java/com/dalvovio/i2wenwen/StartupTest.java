/*
 * Drives StartActivity and MainActivity under Robolectric against the stub servers set up in
 * AppTestBase: the version check and bundle download on a launcher start, forced and optional app
 * updates, the fallback language, custom-scheme links that choose a host, and files opened or
 * shared into the app. Before each test, offerFiles builds the folder of files the stub server is
 * given, and offerVersions fills in its version answer with a matching bundle zip. launch starts
 * StartActivity and answers its permission request, after which tests poll with await for the
 * update dialog or a start of MainActivity. The tests share state through the SP stores, PubData
 * statics and the recorded JavaScript events.
 */
package com.dalvovio.i2wenwen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.activitys.StartActivity;
import com.dalvovio.i2wenwen.dialogFragment.ChooseUpdateFragment;
import com.dalvovio.i2wenwen.dialogFragment.DowningFragment;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.store.SP;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app launched as Android's launcher, a link or a shared file starts it. */
public class StartupTest extends AppTestBase {
    private File offer;

    @Before
    public void offerFiles() throws Exception {
        // The folder sits in the app's cache directory and is handed to the stub servers as
        // offerDir, with a jsbundle folder for the zips offerVersions writes and an apk folder.
        offer = new File(app.getCacheDir(), "offer");
        new File(offer, "jsbundle").mkdirs();
        new File(offer, "apk").mkdirs();
        servers.offerDir = offer;
        // The apk holds only two bytes; the update tests check only that it lands in the temp
        // folder and that the install screen is asked for, never that it installs.
        Files.write(new File(offer, "apk/i2wenwen.apk").toPath(), new byte[]{'P', 'K'});
        MainApplication.instanceIstart = false;
    }

    private void offerVersions(String version, String compatibleVersion) throws Exception {
        servers.versionData.put("version", version);
        servers.versionData.put("compatibleVersion", compatibleVersion);
        servers.versionData.put("description", "What is new in " + version);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(offer, "jsbundle/jsbundle_" + version + ".zip")))) {
            zip.putNextEntry(new ZipEntry(version + "/index.android.bundle"));
            zip.write("bundle".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
    }

    /** Starts StartActivity with the intent and answers its permission request as the system does. */
    private StartActivity launch(Intent intent) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // StartActivity's first activity started for a result must carry request code 0; taking it
        // and then clearing the list means later peeks see only what the app starts after the
        // permission answer.
        assertEquals(0, shadowOf(start).getNextStartedActivityForResult().requestCode);
        shadowOf(start).clearNextStartedActivities();
        // The answer uses request code 0 with empty arrays; the permissions themselves were
        // already granted in setUpApp.
        start.onRequestPermissionsResult(0, new String[0], new int[0]);
        return start;
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Peeks rather than takes the next started activity, so await can poll this many times and a
     * test can still assert on the same intent afterwards.
     */
    private boolean opensMain(Activity start) {
        Intent next = shadowOf(start).peekNextStartedActivity();
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /**
     * Finds the update dialog's view among the support fragments; returns null while no
     * ChooseUpdateFragment is shown, which lets tests both wait for the dialog and assert that
     * none appeared.
     */
    private static View updateView(StartActivity start, int id) {
        for (Fragment fragment : start.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChooseUpdateFragment) {
                return fragment.getView().findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void aLaunchChecksTheVersionDownloadsTheBundleAndOpensTheMainScreen() throws Exception {
        offerVersions("1.0.0.1", "1.0.0");
        final StartActivity start = launch(launcher());
        // The download fragment, tagged with an empty string, may already be gone by the first
        // poll, so this wait also accepts MainActivity having been started.
        await(() -> start.getSupportFragmentManager().findFragmentByTag("") instanceof DowningFragment || opensMain(start));
        await(() -> opensMain(start));

        // After handing over to MainActivity, StartActivity finishes; the unpacked bundle becomes
        // the React instance's bundle file, imRestHost is saved, and schemeURL stays empty because
        // a launcher intent carries no link.
        assertTrue(start.isFinishing());
        String bundle = PubData.DefDir_JS + "1.0.0.1/index.android.bundle";
        assertEquals("bundle", new String(Files.readAllBytes(new File(bundle).toPath()), StandardCharsets.UTF_8));
        assertEquals(bundle, app.getReactNativeHost().getReactInstanceManager().getJSBundleFile());
        assertEquals(servers.imRestUrl(), SP.getVersion().getString("imRestHost"));
        assertEquals("", SP.getVersion().getString("schemeURL"));
        assertEquals(app.getCacheDir() + "/i2wenwen/temp/", PubData.DefDir_TEMP);
    }

    @Test
    public void anAppUnderTheCompatibleVersionMustUpdateAndCanRetryTheInstall() throws Exception {
        // With compatibleVersion equal to the offered version the update is forced: update_later
        // is hidden and MainActivity is not started.
        offerVersions("2.0.0", "2.0.0");
        final StartActivity start = launch(launcher());
        await(() -> updateView(start, R.id.update_later) != null);
        assertEquals(View.GONE, updateView(start, R.id.update_later).getVisibility());
        assertFalse(opensMain(start));

        updateView(start, R.id.update_now).performClick();
        // Update now is disabled while the apk downloads; after the install-permission screen
        // returns RESULT_CANCELED it is enabled again, so the user can retry.
        assertFalse(updateView(start, R.id.update_now).isEnabled());
        await(() -> shadowOf(start).peekNextStartedActivityForResult() != null);
        Intent allow = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(start).receiveResult(allow, Activity.RESULT_CANCELED, null);
        assertTrue(updateView(start, R.id.update_now).isEnabled());
    }

    @Test
    public void anOptionalUpdateCanWaitOrBeInstalled() throws Exception {
        // 1.1.0 over a compatible 1.0.0 makes the update optional: the apk is saved in the temp
        // folder as PubData.APP_NAME and the unknown-sources settings screen is requested, yet
        // update_later stays visible and opens the main screen.
        offerVersions("1.1.0", "1.0.0");
        final StartActivity start = launch(launcher());
        await(() -> updateView(start, R.id.update_now) != null);
        updateView(start, R.id.update_now).performClick();
        await(() -> shadowOf(start).peekNextStartedActivityForResult() != null);
        Intent allow = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        assertTrue(new File(PubData.DefDir_TEMP, PubData.APP_NAME).exists());

        assertEquals(View.VISIBLE, updateView(start, R.id.update_later).getVisibility());
        updateView(start, R.id.update_later).performClick();
        assertTrue(opensMain(start));
    }

    @Test
    public void versionsCompareByPartAndAnAnswerWithoutThemStillOpensTheMainScreen() throws Exception {
        // the app's 1.0.0 is above 0.11.0, though "100" is below "0110"
        offerVersions("1.0.0", "0.11.0");
        final StartActivity start = launch(launcher());
        await(() -> opensMain(start));
        assertNull(updateView(start, R.id.update_now));

        // An empty version in the answer must still let the app go on to MainActivity;
        // IS_CHECK_UPDATE is cleared again, as in setUpApp, so the second launch starts from the
        // same state as the first.
        servers.versionData.put("version", "");
        PubData.IS_CHECK_UPDATE = false;
        final StartActivity again = launch(launcher());
        await(() -> opensMain(again));
    }

    @Test
    @Config(qualifiers = "fr")
    public void aDeviceLanguageTheAppLacksFallsBackToItsFirstLanguage() {
        // The device is set to French, which is not among the zh and en locales registered in
        // setUpApp, so the activity's configuration and the stored UseLanguage both fall back to
        // zh.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        assertEquals("zh", start.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("zh", SP.getSystemInfo().getString(PubData.UseLanguage));
    }

    @Test
    public void aLinkFromABusinessSetsItsHostAndIsKeptForJavaScript() {
        // A link on port 8888 with from=uaes sets CurrentHost, marks the host as not chosen by the
        // user, and keeps the whole link as schemeURL for JavaScript.
        String link = "i2wenwen://i2wenwen.com:8888/start?from=uaes";
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        assertEquals("https://app.example", SP.getHost().getString(PubData.CurrentHost));
        assertFalse(SP.getHost().getBoolean("isByUserHost", true));
        assertEquals(link, SP.getVersion().getString("schemeURL"));

        String preset = "i2wenwen://i2wenwen.com:8889/PresetTag?from=uaes";
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(preset))).setup();
        // A link whose path is PresetTag is kept with "&PresetTag=PresetTag" appended to its
        // query.
        assertEquals(preset + "&PresetTag=PresetTag", SP.getVersion().getString("schemeURL"));
    }

    @Test
    public void aLinkWithAnAccountPicksTheHostOfItsCompany() {
        // The account's mail domain selects the host: the first domain leads to the QA host with
        // isReset set, any other domain to the main host.
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("i2wenwen://i2wenwen.com:8888/start?uc_account=bob@quanshi.com"))).setup();
        assertEquals("https://app-qa.example", SP.getHost().getString(PubData.CurrentHost));
        assertTrue(SP.getVersion().getBoolean("isReset", false));

        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("i2wenwen://i2wenwen.com:8888/start?uc_account=bob@corp.example"))).setup();
        assertEquals("https://app.example", SP.getHost().getString(PubData.CurrentHost));

        // With isReset cleared and the host already matching the account, the same link sets
        // isReset again.
        SP.getVersion().put("isReset", false);
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("i2wenwen://i2wenwen.com:8888/start?uc_account=bob@corp.example"))).setup();
        assertEquals("https://app.example", SP.getHost().getString(PubData.CurrentHost));
        assertTrue(SP.getVersion().getBoolean("isReset", false));
    }

    @Test
    public void aFileOpenedBeforeSignInReachesJavaScriptAfterLogin() throws Exception {
        // A file opened before anyone signs in is parked in upload_info; once MainActivity runs
        // and JavaScript signs in through loginIM, it arrives as an openOtherFile event. Size "3"
        // is the byte count of "pdf", the md5 is 32 hex characters, and upload_info is emptied
        // afterwards.
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "drawing.pdf");
        Files.write(file.toPath(), "pdf".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
        assertEquals("drawing.pdf", JSON.parseObject(SP.getUploadInfo().getString("upload_info")).getString("fileName"));

        startMain();
        MainApplication.getReactPackage().i2IMModule.loginIM(
                ACCOUNT, null);
        await(() -> !events("openOtherFile").isEmpty());
        JSONObject opened = JSON.parseObject((String) events("openOtherFile").get(0));
        assertEquals(file.getAbsolutePath(), opened.getString("url"));
        assertEquals("3", opened.getString("size"));
        assertEquals("pdf", opened.getString("fileType"));
        assertEquals(32, opened.getString("md5").length());
        assertEquals("", SP.getUploadInfo().getString("upload_info"));
    }

    /** A provider of shared documents that gives their names only. */
    public static class NamesOnlyProvider extends QueryProvider {
        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"plan.pdf"});
            return cursor;
        }
    }

    @Test
    public void aSharedDocumentThatNamesNoFileIsLeftAlone() {
        // With a signed-in user, a shared content URI whose provider gives only a display name and
        // no file yields no openOtherFile event.
        app.mUserInfo = new com.dalvovio.i2wenwen.chatting.model.UserInfo("Ann", "u1", "t1", "1", "s1", "c1");
        Robolectric.setupContentProvider(NamesOnlyProvider.class, "docs");
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://docs/7"))).setup();
        assertTrue(events("openOtherFile").isEmpty());
    }

    @Test
    public void aFileSharedToASignedInAppGoesStraightToJavaScript() throws Exception {
        app.mUserInfo = new com.dalvovio.i2wenwen.chatting.model.UserInfo("Ann", "u1", "t1", "1", "s1", "c1");
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "photo.png");
        Files.write(file.toPath(), new byte[]{1});
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The activity goes through pause, stop, restart and resume after the share; exactly one
        // event shows the file is delivered once, straight to JavaScript, and upload_info is never
        // written.
        Robolectric.buildActivity(MainActivity.class, share).setup().pause().stop().restart().start().resume();
        assertEquals(1, events("openOtherFile").size());
        assertEquals("photo.png", JSON.parseObject((String) events("openOtherFile").get(0)).getString("fileName"));
        assertNull(SP.getUploadInfo().getString("upload_info", null));
    }
}
