/*
 * Ends the respondent-picking screen for JavaScript. releaseIssue, backToEditer and dataFinish
 * finish the current activity, and receiveOk does nothing. releaseIssue and backToEditer first
 * queue the JSON for RicheditorActivity, with backToEditer prefixing it with "back". None of the
 * callbacks is ever invoked.
 */
package com.dalvovio.i2wenwen.module.impl;

import com.dalvovio.i2wenwen.activitys.RicheditorActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class addrespondentsPersonModule extends ReactContextBaseJavaModule {
    public addrespondentsPersonModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "addrespondentsPersonModule";
    }

    //条目选中
    @ReactMethod
    public void receiveOk(String msg, Callback promise) {

    }

    //确定后 编辑页接收
    @ReactMethod
    public void releaseIssue(String jsonStr, Callback promise) {
        // The JSON is queued before the activity is finished.
        RicheditorActivity.mQueueRichEditorClose.add(jsonStr);
        getCurrentActivity().finish();
    }

    @ReactMethod
    public void backToEditer(String jsonStr, Callback promise) {
        // The prefix is glued on with no separator, so the queued item is "back" followed by the
        // raw JSON.
        RicheditorActivity.mQueueRichEditorClose.add("back"+jsonStr);
        getCurrentActivity().finish();
    }


    //返回
    @ReactMethod
    public void dataFinish(Callback promise) {
        getCurrentActivity().finish();
    }


}
