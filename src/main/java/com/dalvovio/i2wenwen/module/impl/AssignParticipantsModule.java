/*
 * React Native bridge module, registered under the JS name returned by getName, that takes the
 * user picker's result: receiveUsersOk logs the string, queues it on
 * RicheditorActivity.mQueueRichEditorUsers and finishes the current activity, while
 * receiveUsersCancel only finishes it.
 */
package com.dalvovio.i2wenwen.module.impl;

import android.util.Log;

import com.dalvovio.i2wenwen.activitys.RicheditorActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;


public class AssignParticipantsModule extends ReactContextBaseJavaModule {
    ReactApplicationContext content;

    public AssignParticipantsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        content = reactContext;
    }

    @ReactMethod
    public void receiveUsersOk(String string) {
        Log.i("选择用户后返回：",string);
        RicheditorActivity.mQueueRichEditorUsers.add(string);
        // The string is queued before finish is called, so the queue already holds it when the
        // picker screen starts closing.
        getCurrentActivity().finish();
    }
    @ReactMethod
    public void receiveUsersCancel() {
        getCurrentActivity().finish();
    }

    @Override
    public String getName() {
        return "AssignParticipantsModule";
    }

}
