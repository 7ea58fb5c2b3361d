package com.dalvovio.i2wenwen;

import android.Manifest;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.dalvovio.i2wenwen.chatting.IMClientManager;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a device runs it after StartActivity: the stub servers on loopback, the app's
 * settings pointing at them, its languages, permissions and folders set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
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
