/*
 * The application owns the React Native host and the two packages it serves. It also holds the
 * chat session's state in public fields that other parts of the app read and write through
 * getInstance. The packages are static singletons, so the module fields that getReactPackage
 * exposes are the same objects the host registered. instance is set in onCreate, so getInstance
 * returns null before that runs. reloadJS builds the host's instance manager and hands an unpacked
 * bundle file to the setting module.
 */
package com.dalvovio.i2wenwen;

import android.app.Application;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.chatting.adapter.ChatMsgAdapter;
import com.dalvovio.i2wenwen.chatting.db.MsgDAO;
import com.dalvovio.i2wenwen.chatting.model.ChatMsg;
import com.dalvovio.i2wenwen.chatting.model.Group;
import com.dalvovio.i2wenwen.chatting.model.IMInfo;
import com.dalvovio.i2wenwen.chatting.model.UserInfo;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.utils.JsBundleUtils;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The application: it hosts React Native with the app's native modules and the chat view, and
 * keeps the state the chat shares between its parts.
 */
public class MainApplication extends Application implements ReactApplication {
    private static MainApplication instance;
    /**
     * Single static instances, so getPackages and the static getters return the same objects.
     */
    private static final AppReactPackage mReactPackage = new AppReactPackage();
    private static final ChatViewPackage mChatViewPackage = new ChatViewPackage();

    /** Supported languages by code ("zh", "en"). */
    public static Map<String, Locale> mlocales = new LinkedHashMap<>();
    /** App server addresses by the business code a link carries. */
    public static Map<String, String> BusinessCodeMap = new HashMap<>();
    public static JSONObject GIFMAP;
    public static boolean instanceIstart;

    public UserInfo mUserInfo;
    public IMInfo mIMInfo;
    public Group mGroup;
    public MsgDAO mMsgDao;
    public ReactContext mContext;
    public ChatMsgAdapter mChatAdapter;
    public List<ChatMsg> mChatmsgList;
    public LinearLayout mLYnodata;
    public List<Date> comTimeList;
    public List<String> timeList;
    public Date oldTokenTime;
    public boolean initChat;
    public boolean misRNLogin;
    public boolean mResetIMInfo;
    public boolean mResetLogIn;
    public HashMap<String, Object> Mmsgmap;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the host does not use a packager dev server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(mReactPackage, mChatViewPackage);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned once when the process starts the application.
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static AppReactPackage getReactPackage() {
        return mReactPackage;
    }

    public static ChatViewPackage getmChatViewPackage() {
        return mChatViewPackage;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    /**
     * Runs the JavaScript bundle that start-up unpacked, when there is one.
     */
    public void reloadJS() {
        // The full path joins the JS directory with the relative path that JsBundleUtils reports.
        String bundleFile = PubData.DefDir_JS + JsBundleUtils.getCurrentJsBundlePath();
        if (new File(bundleFile).exists()) {
            // Called so the host creates its instance manager if it does not have one yet.
            mReactNativeHost.getReactInstanceManager();
            // Relies on settingModule having already been set by createNativeModules.
            mReactPackage.settingModule.onJSBundleLoadedFromServer(this, bundleFile);
        }
    }
}
