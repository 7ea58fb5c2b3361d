/*
 * React Native bridge module that opens a document path in FileDisplayActivity once
 * WRITE_EXTERNAL_STORAGE is granted, and otherwise requests that permission from the current
 * activity.
 */
package com.dalvovio.i2wenwen.module.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.dalvovio.i2wenwen.docview.FileDisplayActivity;
import com.dalvovio.i2wenwen.models.PubData;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DocControlModule extends ReactContextBaseJavaModule {

    private Context mContext;
    public DocControlModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext =reactContext;

    }

    /**
     * Without storage permission it only requests it and shows nothing, so JS must
     * call again after the grant. cb is never invoked on either path.
     */
    @ReactMethod
    public void disPlayDoc(String path, Callback cb) {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is made on the current activity, so the result with code
            // PubData.REQUEST_PERMISSON_SORAGE goes to that activity's onRequestPermissionsResult,
            // not to this module.
            ActivityCompat.requestPermissions(this.getCurrentActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PubData.REQUEST_PERMISSON_SORAGE);
        }else{
            // The path is passed unchanged to FileDisplayActivity.show with the application
            // context held in mContext.
            FileDisplayActivity.show(mContext,path);
        }
    }

    @Override
    public String getName() {
        return "DocControlModule";
    }
}
