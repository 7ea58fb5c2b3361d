/*
 * React Native bridge module that takes the part picker's result: receivePartsOk logs the string,
 * queues it unchanged on RicheditorActivity.mQueueRichEditorParts and finishes the current
 * activity, while receivePartsCancel finishes it without queuing anything.
 */
package com.dalvovio.i2wenwen.module.impl;

import android.util.Log;

import com.dalvovio.i2wenwen.activitys.RicheditorActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;


public class AssociatePartsModule extends ReactContextBaseJavaModule {

    public AssociatePartsModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @ReactMethod
    public void receivePartsOk(String string) {
        Log.i("选择零件后返回：",string);
        RicheditorActivity.mQueueRichEditorParts.add(string);
        getCurrentActivity().finish();
    }
    @ReactMethod
    public void receivePartsCancel() {
        getCurrentActivity().finish();
    }

    @Override
    public String getName() {
        return "AssociatePartsModule";
    }

}
