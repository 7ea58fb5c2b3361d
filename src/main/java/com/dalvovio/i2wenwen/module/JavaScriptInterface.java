/*
 * WebView, from API 17 on, lets page scripts call only methods that carry @JavascriptInterface.
 * Three methods here are annotated, and an implementation is exposed to scripts through
 * WebView.addJavascriptInterface.
 */
package com.dalvovio.i2wenwen.module;

import android.webkit.JavascriptInterface;

public interface JavaScriptInterface {

    @JavascriptInterface
    void playVoice(String url, boolean isRemeasure);

    @JavascriptInterface
    void showPicture(String url);

    @JavascriptInterface
    void mFocusChange(boolean is);

    void StopVoiceByurl(String url);
}
