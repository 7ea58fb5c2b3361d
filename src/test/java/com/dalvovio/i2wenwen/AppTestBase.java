package com.dalvovio.i2wenwen;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.hzw.graffiti.edit_image.EditImageActivity;

import com.dalvovio.i2wenwen.activitys.voiceDialogActivity;
import com.dalvovio.i2wenwen.chatting.IMClientManager;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a device runs it after StartActivity: the stub servers on loopback, the app's
 * settings pointing at them, its languages, permissions and folders set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The account JavaScript signs in to the chat with (I2IMModule.loginIM). */
    protected static final String ACCOUNT = "{\"user\":{\"id\":\"u1\",\"firstName\":\"Ann\",\"corpID\":\"c1\"},\"tid\":\"t1\",\"cell\":\"123\",\"sid\":\"s1\"}";

    protected MainApplication app;
    protected StubServers servers;

    @Before
    public void setUpApp() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        servers = new StubServers(0, 0, 0, 0);
        SP.getHost().put(PubData.CurrentHost, servers.appUrl());
        SP.getVersion().put(PubData.IMRESTHOST, servers.imRestUrl());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        MainApplication.mlocales.put("zh", new Locale("zh", ""));
        MainApplication.mlocales.put("en", new Locale("en", ""));
        PubData.ActivityList.clear();
        PubData.IS_CHECK_UPDATE = false;
        DeviceEventManagerModule.EVENTS.clear();
        String root = app.getCacheDir() + File.separator + "i2wenwen" + File.separator;
        PubData.DefDir_TEMP = root + "temp" + File.separator;
        PubData.DefDir_JS = root + "jsbundle" + File.separator;
        PubData.DefDir_DRAFT = root + "draft" + File.separator;
        PubData.DefDir_DOC = root + "docTemp" + File.separator;
        FileUtils.createFolders();
        // FileProvider keeps each authority's folders for the process; each test has its own.
        Field providerCache = FileProvider.class.getDeclaredField("sCache");
        providerCache.setAccessible(true);
        ((Map<?, ?>) providerCache.get(null)).clear();
    }

    @After
    public void tearDownApp() {
        IMClientManager.getInstance(app).releaseMobileIMSDK();
        servers.stop();
    }

    /**
     * Runs the main thread, its clock going on 10 ms a turn, until condition holds, while the
     * network and worker threads work.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    protected static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A content provider of the device, as a test lists it: only its query answers. */
    public abstract static class QueryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The device's media store, listing the pictures and videos a test puts in it. */
    public static class MediaStoreProvider extends QueryProvider {
        public static final List<Object[]> images = new ArrayList<>();
        public static final List<Object[]> videos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE});
            for (Object[] row : uri.getPath().contains("video") ? videos : images) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    protected static void setUpMediaStore() {
        MediaStoreProvider.images.clear();
        MediaStoreProvider.videos.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A picture of that size, as a JPEG file in the temp folder. */
    protected static File picture(String name, int width, int height) throws Exception {
        File file = new File(PubData.DefDir_TEMP, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The native module of a type that the host created, as JavaScript reaches it. */
    protected <T extends NativeModule> T module(Class<T> type) {
        return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getNativeModule(type);
    }

    /** Saves the image editor that an activity started for requestCode and hands its result back. */
    protected static void saveEditor(Activity from, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, started.intent).setup().get();
        editor.findViewById(R.id.graffiti_save).performClick();
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** Checks the first count files in the album picker an activity started, and hands its answer back. */
    protected static void pickFromAlbum(Activity from, Class<? extends MatisseActivity> pickerType, int requestCode, int count) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        MatisseActivity picker = Robolectric.buildActivity(pickerType, started.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        for (int i = 0; i < count; i++) {
            ((CheckBox) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(1)).setChecked(true);
        }
        root.getChildAt(0).performClick();
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The voice dialog that an activity shows, once it is there. */
    protected static voiceDialogActivity voiceDialog(Activity from) throws Exception {
        String tag = from.getString(R.string.voice_start);
        await(() -> from.getFragmentManager().findFragmentByTag(tag) != null);
        return (voiceDialogActivity) from.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Holds the voice dialog's button that an activity shows for a number of seconds, the
     * microphone giving sound in real time, then lets go.
     */
    protected static void record(Activity from, int seconds) throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return Math.min(sizeInBytes, 1764);
            }
        });
        final voiceDialogActivity dialog = voiceDialog(from);
        View microphone = dialog.getDialog().findViewById(R.id.voiceImg);
        long now = SystemClock.uptimeMillis();
        microphone.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        await(() -> dialog.vm.Count >= seconds);
        microphone.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** What JavaScript received under an event's name, in order. */
    protected static List<Object> events(String name) {
        List<Object> data = new ArrayList<>();
        synchronized (DeviceEventManagerModule.EVENTS) {
            for (Object[] event : DeviceEventManagerModule.EVENTS) {
                if (event[0].equals(name)) {
                    data.add(event[1]);
                }
            }
        }
        return data;
    }
}
