/*
 * Serves as the JavaScript bridge for a rich-editor WebView. It opens tapped pictures in an
 * external image viewer, plays voice clips through a VoiceModule and relays editor focus changes
 * to a registered listener. vm and voiceUrl track the current clip, so starting a new clip first
 * stops the old one.
 */
package com.dalvovio.i2wenwen.module.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dalvovio.i2wenwen.module.JavaScriptInterface;
import com.dalvovio.i2wenwen.utils.PictureUtil;
import com.lzy.imagepicker.util.ProviderUtil;

import java.io.File;

import jp.wasabeef.richeditor.RichEditor;

public class JavaScriptImplement implements JavaScriptInterface{
    Context context ;
    RichEditor mEditor;
    String DefDir;
    public VoiceModule vm ;
    /**
     * URL of the last clip started by playVoice; StopVoiceByurl compares against it.
     */
    String voiceUrl;
    public void setMyFocusChangeListener(myOnFocusChangeListener onFocusChange) {
        myFocusChangeListener = onFocusChange;
    }

    /**
     * 声明监听焦点改变的接口
     */
    public interface myOnFocusChangeListener {

        void change(boolean isfocus);
    }

    private myOnFocusChangeListener myFocusChangeListener;
    public JavaScriptImplement(Context context, RichEditor mEditor, String def_Dir) {
        this.context = context;
        this.DefDir = def_Dir;
        this.mEditor = mEditor;
    }
    @JavascriptInterface
    @Override
    public void showPicture(String src) {
        // Remote URLs are mapped by PictureUtil to a local path under DefDir; a null result shows
        // nothing.
        if (src.indexOf("http") == 0 || src.indexOf("HTTP") == 0 ){
            src = PictureUtil.getPathFromUrl(src, DefDir);
        }
        if (src != null){
            File file = new File(src);
            if (file.exists()) {
                Uri uri;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = FileProvider.getUriForFile(context, ProviderUtil.getFileProviderName(context), file);
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "image/*");
                context.startActivity(intent);
            }else{
                Toast.makeText(context.getApplicationContext(), "图片丢失", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    @JavascriptInterface
    public void playVoice(String voiceUrl,boolean play) {
        // The previous clip is always stopped first, so at most one plays; play=false only stops.
        if (vm != null)
            vm.stopVoice();
        if(play){
            vm = new VoiceModule(mEditor);
            vm.playVoice(context, voiceUrl);
            this.voiceUrl  = voiceUrl;
        }
    }

    @Override
    public void StopVoiceByurl(String voiceUrl ) {
        if (vm == null) return;
        // An empty URL stops whatever is playing; otherwise it stops only if the URL matches the
        // last one played.
        if(voiceUrl.equals("") || voiceUrl.equals(this.voiceUrl) ){
            vm.stopVoice();
        }
    }

    @Override
    @JavascriptInterface
    public void mFocusChange(boolean isFocus) {
        if (myFocusChangeListener != null){
            myFocusChangeListener.change(isFocus);
        }
    }

}
