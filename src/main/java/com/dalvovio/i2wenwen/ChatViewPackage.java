/*
 * Exposes ChatViewManager to React Native and supplies no native modules.
 */
package com.dalvovio.i2wenwen;

import com.dalvovio.i2wenwen.chatting.ChatViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The group chat view (ChatView) for JavaScript; viewManagers holds the ChatViewManager the host
 * mounts.
 */
public class ChatViewPackage implements ReactPackage {
    /**
     * Null until createViewManagers runs. Each call replaces it with a one-element list holding a
     * new manager.
     */
    public List<ViewManager> viewManagers;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        viewManagers = Collections.<ViewManager>singletonList(new ChatViewManager());
        return viewManagers;
    }
}
