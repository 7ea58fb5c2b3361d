/*
 * Registers the app's native modules with React Native. createNativeModules builds nine modules
 * against the given context and keeps three in public fields for Java-side access. It also
 * subscribes the rich-content and picture modules to activity events, so results from activities
 * they start reach them. No view managers are supplied.
 */
package com.dalvovio.i2wenwen;

import com.dalvovio.i2wenwen.module.impl.AssignParticipantsModule;
import com.dalvovio.i2wenwen.module.impl.AssociatePartsModule;
import com.dalvovio.i2wenwen.module.impl.ContactModule;
import com.dalvovio.i2wenwen.module.impl.DocControlModule;
import com.dalvovio.i2wenwen.module.impl.I2IMModule;
import com.dalvovio.i2wenwen.module.impl.PictureModule;
import com.dalvovio.i2wenwen.module.impl.RichContentModule;
import com.dalvovio.i2wenwen.module.impl.SettingModule;
import com.dalvovio.i2wenwen.module.impl.addrespondentsPersonModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules for JavaScript. The host creates them once; the app reaches them
 * through these fields.
 */
public class AppReactPackage implements ReactPackage {
    /**
     * These are null until createNativeModules runs, and are replaced with new instances each time
     * it runs again.
     */
    public SettingModule settingModule;
    public RichContentModule richContentModule;
    public I2IMModule i2IMModule;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        settingModule = new SettingModule(reactContext);
        richContentModule = new RichContentModule(reactContext);
        i2IMModule = new I2IMModule(reactContext);
        PictureModule pictureModule = new PictureModule(reactContext);
        // Only these two modules receive activity results through the context.
        reactContext.addActivityEventListener(richContentModule);
        reactContext.addActivityEventListener(pictureModule);
        return Arrays.<NativeModule>asList(settingModule, new DocControlModule(reactContext), new ContactModule(reactContext),
                new AssignParticipantsModule(reactContext), new AssociatePartsModule(reactContext),
                new addrespondentsPersonModule(reactContext), richContentModule, pictureModule, i2IMModule);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
