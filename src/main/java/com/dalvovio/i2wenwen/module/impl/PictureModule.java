/*
 * Lets React Native take a screenshot and open it, or any image, in the graffiti image editor. On
 * Android 5.0 and later the capture goes through MediaProjection consent handled in MainActivity,
 * and the path comes back on a blocking queue. Older versions draw the current activity to a
 * bitmap and save it under DefDir_DRAFT. getScreenShot is a blocking synchronous method that
 * returns a RequestMSG as JSON. The editor's saved path returns through onActivityResult and is
 * passed to the stored callback.
 */
package com.dalvovio.i2wenwen.module.impl;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import cn.hzw.graffiti.edit_image.EditImageActivity;

import com.alibaba.fastjson.JSON;
import com.dalvovio.i2wenwen.MainActivity;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.models.RequestMSG;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.BitmapUtils;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.dalvovio.i2wenwen.utils.PictureUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

/**
 * 此module是提供给RN调用的，负责截屏和调用图片编辑页面
 */

public class PictureModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Counts consecutive failed captures for the retry in getScreenShot; each success sets it to
     * 0.
     */
    private int resetCount;
    /**
     * Set only by the JS-facing editPicture overload; handleEditorImage invokes it with the saved
     * path.
     */
    public Callback callback;
    public ReactApplicationContext context ;

    @Override
    public void onNewIntent(Intent intent){}
    @Override
    public void onActivityResult(Activity activity, int i, int i1, Intent intent) {
        // Only request code 9 with RESULT_OK is treated as an editor result.
        if (i1==Activity.RESULT_OK&&i==9){
            //如果是从编辑页面保存过来的图片
            handleEditorImage(intent);
        }

    }
    /**
     * 处理编辑页面回传的图片path
     * @param data
     */
    public String handleEditorImage(Intent data) {
        //获取到编辑图片完整的目录
        String path = data.getStringExtra("extra_output");
        // path is null if the editor did not set "extra_output".
        if (callback != null)callback.invoke(path);
        return path;
    }

    /**
     * Instantiates a new React context base java module.
     *
     * @param reactContext the react context
     */
    public PictureModule( ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    /**
     * 保存截屏到指定位置 <br>
     *  编辑页面后续返回的图片也是存放在此处 <br>
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getScreenShot(String msgid) {
        // The permission request is asynchronous, so the second check still fails on the first
        // call: without permission, the call returns "" at once and JS must call again after the
        // user grants it.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getCurrentActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PubData.REQUEST_PERMISSON_SORAGE);
        }

        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        final RequestMSG result = new RequestMSG();
        try {
            //首先得到文件的名字
            String name = FileUtils.getImageName();
            String path = PubData.DefDir_DRAFT + name;
            // android 5.0及以上通过录屏接口截屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Asks for MediaProjection consent with MainActivity.REQUEST_CODE, then blocks on take()
                // until MainActivity queues a path, or "1" for cancelled.
                requestCapturePermission();

                // take() blocks the JS thread, because this is a synchronous method, until
                // MainActivity queues a path.
                String picpath = MainActivity.mQueueScreenShot.take();
                if (!picpath.equals("1")) {
                    result.setCode(0);
                    result.setMessage(picpath);
                    // Opens the editor in draft mode with msgid as its argument; the edited result
                    // goes to whatever callback was stored earlier.
                    editPicture(PubData.DefDir_DRAFT, picpath, true, msgid);
                    resetCount = 0;
                } else {
                    result.setCode(1);
                    result.setMessage("已取消");
                }
            } else {
                Bitmap bitmap = PictureUtil.takeScreenShot(getCurrentActivity());
                //进行文件的保存
                boolean flag = BitmapUtils.saveBitmap(bitmap, path, 80);
                //如果保存成功的话 调用编辑页面 传递参数分别为 图片需要保存为什么，就是上面定义的文件夹路径，截屏路径path
                if (flag) {
                    result.setCode(0);
                    result.setMessage(path);
                    editPicture(PubData.DefDir_DRAFT, path,true, msgid);
                    resetCount = 0;
                }
            }
        } catch (Exception e) {
            // Each failure increments resetCount and retries recursively while it is below 4:
            // failures 1, 2 and 3 retry, and the fourth stops, so there are three extra attempts.
            // The outer call still returns its own failure JSON. The counter is reset only on
            // success or once it exceeds 8.
            resetCount++;
            String err_msg = e.getMessage();
            result.setCode(1);
            result.setMessage(err_msg);
            context.getString(R.string.msg0003);
            e.printStackTrace();
            if(resetCount <4){
                getScreenShot(msgid);
            }
            if(resetCount >8){
                resetCount = 0;
            }
        }
        return JSON.toJSONString(result);
    }
    /**
     * 请求截屏权限
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void requestCapturePermission() {
        // Launches the system screen-capture consent dialog; its result goes to MainActivity under
        // REQUEST_CODE.
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getCurrentActivity().getSystemService(android.content.
                        Context.MEDIA_PROJECTION_SERVICE);

        getCurrentActivity().startActivityForResult(
                mediaProjectionManager.createScreenCaptureIntent(), MainActivity.REQUEST_CODE);
    }


    /**
     * 调用编辑页面
     */
    @ReactMethod
    public void editPicture(String defDir, String path, Callback callback) {
            // The JS-facing overload stores the callback for onActivityResult; the two-argument
            // Java overload keeps whatever callback was stored before.
            this.callback = callback;
            editPicture(defDir, path, false, null);
    }
    public void editPicture(String defDir, String path) {
            editPicture(defDir, path, false, null);
    }
    /**
     * Edited output goes to a new file from genEditFile(defDir). It comes back through
     * onActivityResult with request code ACTION_REQUEST_EDITIMAGE in the "extra_output" extra.
     */
    public void editPicture(String defDir, String path, boolean isDraft, String args) {
        //新建一个需要保存的文件地址
        File outFile = FileUtils.genEditFile(defDir);
        //打开编辑activity
        Activity activity = getCurrentActivity();
        // The editor receives the "Uselang" language from SP along with the draft flag and args.
        String mLang = SP.getSystemInfo().getString("Uselang");
        EditImageActivity.start(activity, path, outFile.getAbsolutePath(), isDraft,args, null, mLang, PubData.ACTION_REQUEST_EDITIMAGE);

    }


    @Override
    public String getName() {
        // JavaScript looks up this module by the name "PictureModule".
        return "PictureModule";
    }

}
