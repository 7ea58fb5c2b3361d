/*
 * Hosts the React Native root view and sends the results of activities it starts into native
 * modules. Screen capture, editor, album, file, camera and video results arrive in
 * onActivityResult; most are passed to the first ChatViewManager of the chat view package, and
 * only after checking that it exists. A photo goes to the editor through handleTakePhoto. The
 * edited image comes back to handleEditorImage, which stores its intent in myData. It then calls
 * openEditerActivitys directly, or via onSuccess after an asynchronous compression. Permission and
 * capture outcomes are handed to other code through the two static one-slot queues.
 */
package com.dalvovio.i2wenwen;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.hzw.graffiti.edit_image.EditImageActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.activitys.CameraActivity;
import com.dalvovio.i2wenwen.chatting.ChatViewManager;
import com.dalvovio.i2wenwen.models.ContentItem;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.module.impl.CreatePartModule;
import com.dalvovio.i2wenwen.module.impl.ScreenShot.ScreenShot;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.dalvovio.i2wenwen.utils.PictureUtil;
import com.dalvovio.i2wenwen.utils.StatusBarUtil;
import com.dalvovio.i2wenwen.utils.TitleStyleUtils;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import news.jaywei.com.compresslib.OnCompressListener;

import org.pgsqlite.SQLitePluginPackage;

public class MainActivity extends ReactActivity implements OnCompressListener{

    /**
     * Receives the intent of an edited image. Its instance is stored through
     * setOnImageEditedListener.
     */
    public interface OnImageEditedListener{
        void OnImageEdited(Intent myData);
    }
    private OnImageEditedListener onImageEditedListener;

    /**
     * @Description: Intent 中的退出标记,为 true 时在 onNewIntent 中结束界面
     */
    public static final String TAG_EXIT = "exit";

    public static String contentForRN;

    /**
     * @Description: 通过Vibrator来实现震动
     */
    public static Vibrator vibrator;

    /**
     * Created in onCreate and owned by this activity. It is the view that setContentView shows.
     */
    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;
    /**
     * Request code for the screen-capture permission intent. Both its granted and cancelled
     * results are handled in onActivityResult.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Holds one entry at most: "1" is queued when screen capture is cancelled.
     * ArrayBlockingQueue.add throws IllegalStateException if the slot is still full, so a consumer
     * must take the entry before the next cancellation.
     */
    public static ArrayBlockingQueue<String> mQueueScreenShot = new ArrayBlockingQueue<>(1);
    /**
     * Receives "1" or "0" from onRequestPermissionsResult for the contacts request. Like
     * mQueueScreenShot, it has one slot that must be emptied before the next answer.
     */
    public static ArrayBlockingQueue<String> mQueueContacts = new ArrayBlockingQueue<>(1);

    protected boolean useThemestatusBarColor = false;
    protected boolean useStatusBarColor = true;

    /**
     * Sets the light status bar, then builds a React instance. The instance loads the bundled JS
     * asset with developer support off and starts in the RESUMED state. The root view running that
     * instance becomes the whole content view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        StatusBarUtil.StatusBarLightMode(this);
        mReactRootView = new ReactRootView(this);
        mReactInstanceManager  = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModuleName("index.android")
                .addPackage(new MainReactPackage())
                .addPackage(new SQLitePluginPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        mReactRootView.startReactApplication(mReactInstanceManager, "AwesomeProject",null);
        setContentView(mReactRootView);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so this check keeps the activity in the
        // shared list only once.
        if (!PubData.ActivityList.contains(this)){
            PubData.ActivityList.add(this);
        }
        // Refreshed on each start so that static readers of vibrator always get a service from a
        // live context.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        TitleStyleUtils.setStatusBar(this);
        // A share is handled only when the intent has extras and a user is signed in; otherwise
        // onStart ends here.
        Intent intent=getIntent();
        if(intent==null){
            return;
        }
        if(intent.getExtras()==null){
            return;
        }
        Uri data = intent.getData();
        String type = intent.getType();
        String action = intent.getAction();
        if(MainApplication.getInstance().mUserInfo ==null) {
            return;
        }
        // Intent 的 action 会被 intern,可直接比较引用
        if (action == Intent.ACTION_SEND) {
            // The share is taken once: a later onStart reads the same intent again.
            intent.setAction(null);
            // The stream URI is resolved to a file path before it is checked.
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            final String path = FileUtils.getRealPathFromURI(this, uri);
            // Shared paths that resolve inside the app's own data directory are ignored, so only
            // files from outside become parts.
            if (isInAppDataDir(new File(path))) {
                return;
            }
            new CreatePartModule(this).createPart(path);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. Appending
     * the separator keeps a sibling out: with a dataDir of /data/data/pkg, /data/data/pkg/files/a
     * matches, but /data/data/pkg2/a does not. If a path cannot be resolved, the method returns
     * true and the share is skipped.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit by OR or by mask, so the other window
     * flags keep their values.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode,final Intent myData) {
        super.onActivityResult(requestCode, resultCode, myData);
        // Values other than RESULT_OK and RESULT_CANCELED are custom result codes returned by the
        // started activities.
        switch (resultCode){
            case RESULT_OK:
                switch (requestCode){
                    // The result data is the screen-capture permission, so projection setup must
                    // come before the image reader and the capture.
                    case REQUEST_CODE:
                        // Without the permission data no projection can be made, so nothing is
                        // captured.
                        if (myData != null){
                            try {
                                ScreenShot.setUpMediaProjection(this,myData);

                                ScreenShot.getWH(this);
                                ScreenShot.createImageReader();

                                // The capture is saved under a generated name in the draft
                                // directory. The navigation bar height is passed on to
                                // beginScreenShot.
                                String pictureName = FileUtils.getImageName();
                                String _PicPath = PubData.DefDir_DRAFT + pictureName;

                                int height = PictureUtil.getNavigationBarHeight(getApplicationContext());

                                ScreenShot.beginScreenShot(this, myData, _PicPath,height);
                            }catch (Exception e){
                                // Failures are only logged. Nothing is queued in mQueueScreenShot
                                // on this path.
                                e.printStackTrace();
                            }

                        }
                        break;
                    // The editor started by handleTakePhoto.
                    case PubData.ACTION_REQUEST_EDITIMAGE://相册
                        // Edits started by PictureModule carry no actionType; its
                        // ActivityEventListener answers them.
                        if (myData.getStringExtra("actionType") != null) {
                            handleEditorImage(myData);
                        }
                        break;
                    // A null result shows a toast instead of posting an empty message.
                    case PubData.IMAGE_SELECT_CODE:
                        if (myData != null) {
                            handleSelectFromAblum(myData);
                        } else {
                            Toast.makeText(this,getResources().getString(R.string.data_null),Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Selected files go straight to the first registered ChatViewManager.
                    case PubData.FILE_SELECT_CODE:
                        ((ChatViewManager)MainApplication.getmChatViewPackage().viewManagers.get(0)).OnChoosedFiles(myData);
                        break;
                    // The editor started for result code TAKE_PHOTO below.
                    case PubData.ACTION_REQUEST_EDITIMAGE2:
                        // If no chat view package or view manager is registered, the edited result
                        // is dropped.
                        if (MainApplication.getmChatViewPackage()!=null&&MainApplication.getmChatViewPackage().viewManagers!=null&&MainApplication.getmChatViewPackage().viewManagers.size()>0){
                            ((ChatViewManager)MainApplication.getmChatViewPackage().viewManagers.get(0)).OnImageEdited(myData);
                        }
                        break;
                }
                break;
            // There is no break: after queuing "1" for REQUEST_CODE, a cancelled result also runs
            // handleTakePhoto.
            case RESULT_CANCELED:
                if (requestCode == REQUEST_CODE){
                    mQueueScreenShot.add("1");
                }
                // 继续执行照相的处理
            case PubData.TAKE_PHOTO_CODE: //照相
                handleTakePhoto(myData);
                break;
            // Opens the editor with ACTION_REQUEST_EDITIMAGE2, so its OK result returns to that case
            // above.
            case PubData.TAKE_PHOTO:
                //拍摄图片编辑
                Log.i("CJT","picture");
                // The camera returns the photo path. The editor writes to a new file in the temp
                // directory and uses the language stored under "Uselang".
                String path = myData.getStringExtra("path");
                File outFile = FileUtils.genEditFile(PubData.DefDir_TEMP);
                String language = SP.getSystemInfo().getString("Uselang");
                EditImageActivity.start(this,path, outFile.getAbsolutePath(), false,null,null,language, PubData.ACTION_REQUEST_EDITIMAGE2);
                break;
            // The video duration defaults to 0 when "recordedTime" is absent. Like the other chat
            // results, it is forwarded only when a ChatViewManager exists.
            case PubData.TAKE_VIDEO:
                //录制视频
                String recordPath = myData.getStringExtra("path");
                String firstFrame = myData.getStringExtra("firstFrame");
                long recordedTime = myData.getLongExtra("recordedTime",0);
                if (MainApplication.getmChatViewPackage()!=null&&MainApplication.getmChatViewPackage().viewManagers!=null&&MainApplication.getmChatViewPackage().viewManagers.size()>0){
                    ((ChatViewManager)MainApplication.getmChatViewPackage().viewManagers.get(0)).OnRecordVideoFinish(firstFrame,recordPath,recordedTime);
                }
                break;
            // The camera reported a failure, so the user sees only a toast.
            case CameraActivity.CAMERA_ERROR:
                Toast.makeText(this, getString(R.string.camera_tips3), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Last editor result, set by handleEditorImage and read by openEditerActivitys. Because
     * compression finishes later in onSuccess, a new edit arriving first replaces the data that
     * onSuccess will use.
     */
    Intent myData;

    /**
     * Wraps the picked-image intent in a message with what = 1. The intent is handled on a later
     * turn of the handler's looper, not during onActivityResult.
     */
    private void handleSelectFromAblum(Intent myData) {
        Message message = new Message();
        message.what = 1;
        message.obj = myData;
        handler_imagePick.sendMessage(message);
    }

    /**
     * Made with the no-argument constructor, so it runs on the thread that creates the activity.
     * Any message other than 1 is ignored.
     */
    Handler handler_imagePick = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (MainApplication.getmChatViewPackage()!=null&&MainApplication.getmChatViewPackage().viewManagers!=null&&MainApplication.getmChatViewPackage().viewManagers.size()>0){
                        ((ChatViewManager)MainApplication.getmChatViewPackage().viewManagers.get(0)).onImagePicke(msg.obj);
                    }
                    break;
            }
        }
    };

    private OnImagePickeListener onImagePickeListener;
    public void setOnImagePickeListener(OnImagePickeListener onImagePickeListener) {
        this.onImagePickeListener = onImagePickeListener;
    }

    public interface OnImagePickeListener{
        void onImagePicke(Object msg);
    }



    /**
     * Stores the intent, then either compresses "extra_output" into the draft directory with this
     * activity as listener, or opens the content at once. It returns the output path right away,
     * before any compression has finished.
     */
    public String handleEditorImage(Intent myData) {
        String outPutPath = myData.getStringExtra("extra_output");
        this.myData=myData;
        if (PictureUtil.isCompressImg(new File(outPutPath))) {
            PictureUtil.compressImg(this, PubData.DefDir_DRAFT,new File(outPutPath),this);
        } else {
            openEditerActivitys(new File(outPutPath));
        }
        return outPutPath;
    }

    /**
     * Opens the editor on the camera photo and passes it imgData from the rich content module,
     * with "Issue" as the action. A null intent, as a cancelled result may bring, throws inside
     * the try and is only logged.
     */
    private void handleTakePhoto(final Intent myData) {
        try {
            String picturePath = myData.getStringExtra("path");
            File picture = new File(picturePath);
            String bean = MainApplication.getReactPackage().richContentModule.imgData;
            if (picture.exists()) {
                String oldPath = picture.getAbsolutePath();
                File outFile = FileUtils.genEditFile(PubData.DefDir_DRAFT);
                String language = SP.getSystemInfo().getString("Uselang");
                // ACTION_REQUEST_EDITIMAGE routes the edited result to handleEditorImage. If the
                // photo file is missing, nothing is opened.
                EditImageActivity.start(this, oldPath, outFile.getAbsolutePath(), false, bean, "Issue",language, PubData.ACTION_REQUEST_EDITIMAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

public void setOnImageEditedListener(OnImageEditedListener onImageEditedListener){
    this.onImageEditedListener = onImageEditedListener;
}
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Voice playback in the chat view stops before the normal back-key handling runs.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            if (MainApplication.getmChatViewPackage()!=null&&MainApplication.getmChatViewPackage().viewManagers!=null&&MainApplication.getmChatViewPackage().viewManagers.size()>0){
                ((ChatViewManager)MainApplication.getmChatViewPackage().viewManagers.get(0)).stopVoice();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public  void onMyStart(){

    }

    @Override
    protected String getMainComponentName() {
        // The component name React Native resolves for this activity.
        return "i2wenwen";
    }

    /*A static helper method to get top activity */
    public static String getTopActivity(Context context)
    {
        // getRunningTasks(1) returns one task at most, and that task's top component is returned
        // as a string. Since Android 5.0 the call reports only the caller's own tasks.
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null)
            return runningTaskInfos.get(0).topActivity.toString();
        else
            return null;
    }

    /**
     * image compress success  执行图片压缩成功操作
     *
     * @param file compressed file 待执行压缩结束操作的文件
     */
    @Override
    public void onSuccess(File file) {
        // Called by the compression library with the compressed file. It relies on myData having
        // been set by handleEditorImage.
        openEditerActivitys(file);
    }

    /**
     * Parses "parmsJSON" and writes into its "parms" object. "content" becomes a JSON string of a
     * one-item list holding the image path, and "contentType" is set to the action. The whole
     * outer object is then serialized. For example, {"parms":{}} becomes
     * {"parms":{"content":"[...]","contentType":"Issue"}}. Only "Issue" and "PartComment" send
     * anything. Callers in onActivityResult pass only intents whose actionType is not null.
     */
    private void openEditerActivitys(File file){
        String actionType = myData.getStringExtra("actionType");
        String parmsJSON = myData.getStringExtra("parmsJSON");
        String oldPath = file.getAbsolutePath();
        JSONObject params = JSON.parseObject(parmsJSON);
        JSONObject parms = params.getJSONObject("parms");

        List<ContentItem> content = new ArrayList<>();
        content.add( new ContentItem("img", oldPath));
        parms.put("content",JSON.toJSONString(content));
        switch (actionType){
            case "Issue":
                parms.put("contentType", "Issue");
                String bean = JSON.toJSONString(params);
                MainApplication.getReactPackage().richContentModule.createIssue(bean,null);
                break;
            case "PartComment":
                parms.put("contentType", "PartComment");
                String beanPartComment = JSON.toJSONString(params);
                MainApplication.getReactPackage().richContentModule.createPartComment(beanPartComment,null);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        // The contacts request is answered only through mQueueContacts and returns before super.
        if(requestCode == PubData.ACTION_REQUEST_READCONTACT){
            // An empty result array, as from an interrupted request, counts as denied and queues
            // "0".
            if(result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED)
                mQueueContacts.add("1");
            else
                mQueueContacts.add("0");
            return;
        }
        // The app folders are created once storage permission is granted.
        if (requestCode==PubData.REQUEST_PERMISSON_SORAGE && result.length > 0 && result[0]==PackageManager.PERMISSION_GRANTED){
            FileUtils.createFolders();
        }
        super.onRequestPermissionsResult(requestCode, permissions, result);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            boolean isExit = intent.getBooleanExtra(TAG_EXIT, false);
            if (isExit) {
                this.finish();
            }
        }
    }
}
