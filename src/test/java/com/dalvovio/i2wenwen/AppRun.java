/*
 * Prepares a JavaScript bundle offer in the cache folder. Its zip is named jsbundle_<version>.zip
 * and holds <version>/index.android.bundle, the names JsBundleUtils builds. The run then steps
 * through the launch in order, waiting at each step with await until the app has caught up.
 * StartActivity gets a permission result and finishes; the MainActivity intent it started is
 * replayed; the IM login must connect; the group chat must be created; and ChatView must be
 * mounted. Only after all that does the scripted exchange run, with Bob's message arriving first
 * and the typed reply second.
 */
package com.dalvovio.i2wenwen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvovio.i2wenwen.activitys.StartActivity;
import com.dalvovio.i2wenwen.chatting.ChatTestBase;
import com.facebook.react.ReactRootView;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -B test -Dtest=AppRun): the stub servers, then the app as the
 * launcher starts it, through to the main screen; then JavaScript's part of a first use, played
 * here: sign in to the chat, open an issue's group and mount its ChatView, where Bob, another
 * member, says hello and the user answers. Each screen is written to target/screens/*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun extends AppTestBase {
    /**
     * A relative path, so screenshots land under the working directory's target folder.
     */
    private final File screens = new File("target/screens");

    /**
     * Draws the window's whole decor view into an ARGB bitmap, which works because of the native
     * graphics mode. It writes that bitmap as a lossless PNG and prints where it went.
     */
    private void snap(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        screens.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + new File(screens, name + ".png").getAbsolutePath());
    }

    @Test
    public void run() throws Exception {
        // The stub server is pointed at this folder, and the zip goes in its jsbundle subfolder.
        File offer = new File(app.getCacheDir(), "offer");
        new File(offer, "jsbundle").mkdirs();
        servers.offerDir = offer;
        servers.versionData.put("version", "1.0.0.1");
        servers.versionData.put("description", "JavaScript bundle 1.0.0.1");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(offer, "jsbundle/jsbundle_1.0.0.1.zip")))) {
            zip.putNextEntry(new ZipEntry("1.0.0.1/index.android.bundle"));
            // The entry holds a single line of JavaScript comment.
            zip.write("// the JavaScript bundle is not part of this project".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        System.out.println("Stub servers: app " + servers.appUrl() + ", IM REST " + servers.imRestUrl());

        // An ACTION_MAIN intent with the LAUNCHER category, and setup() runs create, start and
        // resume, as a launcher start would.
        final StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        snap(start, "1-start");
        // Request code 0 with empty arrays; the test then waits for StartActivity to finish after
        // this result.
        start.onRequestPermissionsResult(0, new String[0], new int[0]);
        await(() -> start.isFinishing());
        // StartActivity may start several activities, so intents are skipped until one whose
        // component class is MainActivity; intents with no component are passed over, and if none
        // match, next ends up null.
        Intent next = shadowOf(start).getNextStartedActivity();
        while (next != null && !MainActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(start).getNextStartedActivity();
        }
        // MainActivity is built from the intent StartActivity sent, so any extras it carries reach
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("JavaScript bundle: " + app.getReactNativeHost().getReactInstanceManager().getJSBundleFile());
        snap(main, "2-main");

        // ACCOUNT comes from the test base; the login only completes once the IM SDK reports a
        // connection below.
        MainApplication.getReactPackage().i2IMModule.loginIM(
                ACCOUNT, null);
        await(() -> ClientCoreSDK.getInstance().isConnectedToServer());
        // Group g1, "Issue 1", is owned by u1 with u2 as a participant, is open, and has the user
        // as a participant; u2 is the member Bob plays below.
        MainApplication.getReactPackage().i2IMModule.chatIM("{\"xsid\":\"g1\",\"name\":\"Issue 1\",\"data\":{\"owner\":{\"id\":\"u1\"},"
                + "\"participantList\":[{\"user\":{\"id\":\"u2\"}}],\"statusVO\":{\"name\":\"XST_Open\"},\"isParticipants\":true}}", null);
        // Waits until at least one log line is written under that tag.
        await(() -> ShadowLog.getLogsForTag("创建群").size() > 0);
        // The React root is the first child of the activity's content view.
        ReactRootView root = (ReactRootView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        View chat = root.mountView("ChatView");
        // ChatView is only used once app.initChat is set.
        await(() -> app.initChat);

        ChatTestBase.Member bob = new ChatTestBase.Member("u2", app);
        // Bob's message must appear as the first entry of app.mChatmsgList before the reply is
        // typed.
        bob.say(0, "Hello Ann, the pump on line 2 leaks.");
        await(() -> app.mChatmsgList.size() == 1);
        ((EditText) chat.findViewById(R.id.multi_chatting_list_view_msgEdit)).setText("Thanks Bob, I am on my way.");
        chat.findViewById(R.id.multi_chatting_list_view_sendBtn).performClick();
        // Waits until Bob has received one message and the user's reply, the list's second entry,
        // has status 0.
        await(() -> bob.messages().size() == 1 && app.mChatmsgList.get(1).getStatus() == 0);
        snap(main, "3-chat");
        // Closes Bob's socket so the stub member's connection ends with the run.
        bob.socket.close();
    }
}
