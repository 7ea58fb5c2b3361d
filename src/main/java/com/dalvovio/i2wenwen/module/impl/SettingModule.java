/*
 * Exposes settings actions to JavaScript under the module name SettingModule: cache size and
 * clearing, host and version records, language, user info and activity navigation. Most bridge
 * methods build a RequestMSG with code 0 on success or 1 on failure, and hand it back as a JSON
 * string through the callback. updateHost stores the new host and version data in SP, sets the
 * isReset flag, then fetches a remote config with this module as the HTTP listener. onSuccess and
 * onFailed both end in resetLoadJS, which logs out IM, finishes the tracked activities and starts
 * StartActivity. Session ids from SetUid live in static PubData fields shared with the rest of the
 * app.
 */
package com.dalvovio.i2wenwen.module.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.activitys.RicheditorActivity;
import com.dalvovio.i2wenwen.activitys.StartActivity;
import com.dalvovio.i2wenwen.chatting.db.MsgDAO;
import com.dalvovio.i2wenwen.chatting.model.UserInfo;
import com.dalvovio.i2wenwen.models.AccessList;
import com.dalvovio.i2wenwen.models.AppVer;
import com.dalvovio.i2wenwen.models.DataVer;
import com.dalvovio.i2wenwen.models.FolderSize;
import com.dalvovio.i2wenwen.models.HostAndVer;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.models.RequestMSG;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.dalvovio.i2wenwen.utils.HttpUtils;
import com.dalvovio.i2wenwen.utils.VersionUtils;
import com.facebook.react.JSCConfig;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JSCJavaScriptExecutor;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*****
 * 设置类
 *****/
public class SettingModule extends ReactContextBaseJavaModule implements HttpUtils.OnHttpListener {
    /**
     * Kept so that methods can reach resources, the JS event emitter and the current activity
     * through the context given to the constructor.
     */
    public ReactApplicationContext reactApplicationContext;
    private final static String REACT_APPLICATION_CLASS_NAME =
            "com.facebook.react.ReactApplication";
    private final static String REACT_NATIVE_HOST_CLASS_NAME =
            "com.facebook.react.ReactNativeHost";

    public SettingModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
    }

    /**********
     * 获取模块名
     ********/
    @Override
    public String getName() {
        // JavaScript looks the module up on the bridge by this name, so changing it breaks the JS
        // side.
        return "SettingModule";
    }


    /**
     * 获取需要清除的文件大小
     **/
    @ReactMethod
    public void getFolderSize(Callback promise) {
        RequestMSG requestMSG = new RequestMSG();
        requestMSG.setRequestID("");
        try {
            // The cache size is the temp folder size plus the doc folder size plus an estimate for
            // the stored message list.
            Long size = FileUtils.getFolderSize(new File(PubData.DefDir_TEMP));
            Long size1 = FileUtils.getFolderSize(new File(PubData.DefDir_DOC));
            size = size + size1;
            String jsonstr = SP.getMsgList().getString("msglist");

            if (jsonstr != null) {
                int len = jsonstr.length();
                // The message list is a stored string, and its length divided by 16 (integer
                // division) is added. For example, 3200 characters add 200 and 15 characters add
                // 0. A missing list adds nothing.
                size = size + len / 16;
            }
            requestMSG.setMessage("");
            FolderSize folderSize = new FolderSize();
            folderSize.setSize(size);
            requestMSG.setData(folderSize);
            requestMSG.setCode(0);
        } catch (Exception e) {
            requestMSG.setMessage(e.getMessage());
            requestMSG.setCode(1);
        }
        // The callback is invoked exactly once on both paths, with the serialized RequestMSG.
        promise.invoke(JSON.toJSONString(requestMSG));
    }

    /**
     * 清除缓存
     **/
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String clearCache() {
        // The result comes back as a JSON return value, not through a callback, so JavaScript
        // calls this synchronously. Any exception
        // stops the remaining steps and returns code 1 with e.toString().
        RequestMSG requestMSG = new RequestMSG();
        try {
            FileUtils.deleteDirectory(PubData.DefDir_TEMP);//删除文件夹及其内容
            FileUtils.deleteDirectory(PubData.DefDir_DOC);//删除文件夹及其内容
            SP.getMsgList().clear();
            // The DAO is created lazily on the shared application instance, so later users of
            // mMsgDao get this same object.
            if (MainApplication.getInstance().mMsgDao == null) {
                MainApplication.getInstance().mMsgDao = new MsgDAO(reactApplicationContext);
            }
            MainApplication.getInstance().mMsgDao.deleteAllMsg();
            FileUtils.deleteFileNoThrow("/data/user/0/com.dalvovio.i2wenwen/databases/i2wenwen.db");
        } catch (Exception e) {
            requestMSG.setCode(1);
            requestMSG.setMessage(e.toString());
            return JSON.toJSONString(requestMSG);
        }
        return JSON.toJSONString(requestMSG);
    }

    /**
     * 返回主页
     **/
    @ReactMethod
    public void moveTaskToBack() {
        // Passing true moves the whole task to the background even when the current activity is
        // not the task root; nothing is finished.
        getCurrentActivity().moveTaskToBack(true);
    }

    /**
     * 跳转到登陆页面
     *
     * @param uiv 页面 part零件页 user用户页
     **/
    @ReactMethod
    public void goToLogin(String uiv) {
        // The activity is finished before the switch. "part" or "user" then queues "relogin" for
        // RicheditorActivity in the matching queue, and any other value only finishes. A null uiv
        // makes the switch throw after the finish has already happened.
        getCurrentActivity().finish();
        switch (uiv) {
            case "part":
                RicheditorActivity.mQueueRichEditorParts.add("relogin");
                break;
            case "user":
                RicheditorActivity.mQueueRichEditorUsers.add("relogin");
                break;
            default:
                break;
        }
    }

    /**
     * Reads the keys sid, tid, id and corpID into static PubData fields. Null or empty input
     * changes nothing, and a missing key sets its field to null.
     */
    @ReactMethod
    public void SetUid(String json) {
        //“userId”, “corpId”,“sid”,“tid”
        if (json != null && !json.equals("")) {
            JSONObject jsonObject = JSON.parseObject(json);
            PubData.sid = jsonObject.getString("sid");
            PubData.tid = jsonObject.getString("tid");
            PubData.userid = jsonObject.getString("id");
            PubData.corpID = jsonObject.getString("corpID");
        }
    }

    /**
     * Unlike moveTaskToBack, the caller chooses the non-root flag, and the activity comes from the
     * stored context.
     */
    @ReactMethod
    public void moveTaskToBackApp(boolean taskId) {
        reactApplicationContext.getCurrentActivity().moveTaskToBack(taskId);
    }

    //重置更新后的JS包
    public void resetLoadJS() {
        // Restarts the app at StartActivity so that a refreshed JS bundle is loaded. Any failure
        // while logging out of IM is swallowed so the restart still runs.
        try {
            MainApplication.getInstance().mResetIMInfo = false;
            MainApplication.getInstance();
            MainApplication.getReactPackage().i2IMModule.logoutIM(null);

            //重启之前关闭IM
        } catch (Exception e) {
        }
        RequestMSG requestMSG = new RequestMSG();
        requestMSG.setRequestID("");
        // isReset is written by updateHost (true when the server version or compatible version
        // changed) and selects the message text.
        boolean reset = SP.getVersion().getBoolean("isReset", false);
        if (!reset) {
            requestMSG.setMessage(reactApplicationContext.getResources().getString(R.string.sdcard_fail));
        } else {
            requestMSG.setMessage(reactApplicationContext.getResources().getString(R.string.update_get));
        }
        try {
            // The intent is built from the current activity before the loop finishes the tracked
            // activities. That same activity then starts StartActivity, and the list is cleared so
            // finished activities are not finished again.
            Intent intent = new Intent(getCurrentActivity(), StartActivity.class);
            for (Activity activity : PubData.ActivityList) {
                activity.finish();
            }
            PubData.ActivityList.clear();
            requestMSG.setCode(0);
            requestMSG.setRequestID("");
            getCurrentActivity().startActivity(intent);
        } catch (Exception e) {
            requestMSG.setCode(1);
            requestMSG.setMessage(reactApplicationContext.getResources().getString(R.string.ver_err));
        }
    }

    /**
     * 获取版本与节点信息
     **/
    @ReactMethod
    public void getHost(Callback promise) {
        RequestMSG requestMSG = new RequestMSG();
        requestMSG.setRequestID("");
        try {
            // Returns the stored host, or the built-in default when none has been saved.
            String newAddr = SP.getHost().getString("currentHost", "https://app-server.example");
            requestMSG.setMessage("");
            HostAndVer host = new HostAndVer();
            host.setHost(newAddr);
            DataVer version = new DataVer();
            version.setBusinessCode(SP.getVersion().getString("businessCode"));
            version.setBusinessVersion(SP.getVersion().getString("businessVersion"));
            version.setDescription(SP.getVersion().getString("description"));
            version.setLastUpdateDate(SP.getVersion().getString("lastUpdateDate"));
            version.setSmsSwitch(SP.getVersion().getString("smsSwitch"));
            version.setBusinessName(SP.getVersion().getString("businessName"));
            version.setImRestHost(SP.getVersion().getString("imRestHost", "https://app-server.example"));
            host.setVersion(version);
            // all holds the raw JSON last passed to updateHost.
            host.setAll(SP.getVersion().getString("all"));
            host.setSchemeUrl(SP.getVersion().getString("schemeURL"));
            requestMSG.setData(host);
            requestMSG.setCode(0);
        } catch (Exception e) {
            requestMSG.setMessage(e.getMessage());
            requestMSG.setCode(1);
        }
        promise.invoke(JSON.toJSONString(requestMSG));
    }

    /**
     * 更新版本与节点信息
     **/
    @ReactMethod
    public void updateHost(String json, Callback promise) {
        RequestMSG requestMSG = new RequestMSG();
        requestMSG.setRequestID("");
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            HostAndVer hostAndVer = jsonObject.toJavaObject(HostAndVer.class);
            String oldAddr = SP.getHost().getString("currentHost", "https://app-server.example");
            String newAddr = hostAndVer.getHost();
            // Only a changed host clears PubData.IS_CHECK_UPDATE; an unchanged host only sets the
            // host_ok message. The new host is stored in either case.
            if (oldAddr.equals(newAddr)) {
                requestMSG.setMessage(reactApplicationContext.getResources().getString(R.string.host_ok));
            } else {//刷新版本信息
                PubData.IS_CHECK_UPDATE = false;
            }
            SP.getHost().put("currentHost", newAddr);

            String oldver = SP.getVersion().getString("serverVer");
            String oldcompatibleVer = SP.getVersion().getString("compatibleVer");
            String newver = hostAndVer.getVersion().getVersion();
            String newcompatibleVer = hostAndVer.getVersion().getCompatibleVersion();
            // isReset becomes true when either value differs from the stored one. For example,
            // stored 1.2/1.0 with new 1.3/1.0 gives true, and new 1.2/1.0 gives false. A null new
            // version throws here and lands in the outer catch.
            if (!newver.equals(oldver) || !newcompatibleVer.equals(oldcompatibleVer)) {
                SP.getVersion().put("isReset", true);
            } else {
                SP.getVersion().put("isReset", false);
            }

            // The stored values are overwritten only after the comparison above, so the comparison
            // still sees the previous values.
            SP.getVersion().put("serverVer", hostAndVer.getVersion().getVersion());
            SP.getVersion().put("compatibleVer", hostAndVer.getVersion().getCompatibleVersion());
            SP.getVersion().put("description", hostAndVer.getVersion().getDescription());
            SP.getVersion().put("businessCode", hostAndVer.getVersion().getBusinessCode());
            SP.getVersion().put("businessVersion", hostAndVer.getVersion().getBusinessVersion());
            SP.getVersion().put("lastUpdateDate", hostAndVer.getVersion().getLastUpdateDate());
            SP.getVersion().put("smsSwitch", hostAndVer.getVersion().getSmsSwitch());
            SP.getVersion().put("businessName", hostAndVer.getVersion().getBusinessName());
            // A null or empty IM REST host falls back to the default host.
            if (hostAndVer.getVersion().getImRestHost() == null || hostAndVer.getVersion().getImRestHost().equals(""))
                SP.getVersion().put("imRestHost", "https://app-server.example");
            else
                SP.getVersion().put("imRestHost", hostAndVer.getVersion().getImRestHost());
            // The raw input is kept so that getHost can return it as all.
            SP.getVersion().put("all", json);

            HttpUtils httpUtils = HttpUtils.getInstance();
            try {
                // The config result arrives later in onSuccess or onFailed on this module, and
                // both call resetLoadJS. If the request cannot start, isByUserHost is cleared and
                // the restart happens at once. The callback below is still invoked in both cases.
                httpUtils.httpGet(false, "https://config-server.example/static/res/app_config.json", this);
            } catch (IOException e) {
                e.printStackTrace();
                SP.getHost().put("isByUserHost", false);
                resetLoadJS();
            }

            requestMSG.setCode(0);
        } catch (Exception e) {
            requestMSG.setMessage(reactApplicationContext.getResources().getString(R.string.update_Host_err));
            requestMSG.setCode(1);
            // Any earlier failure, bad JSON included, still triggers the restart after the error
            // code is set.
            resetLoadJS();
        }
        promise.invoke(JSON.toJSONString(requestMSG));
    }

    @Override
    public void onSuccess(String content) {
        // isByUserHost is true only when the fetched cloud route list contains the current host.
        // If parsing throws, nothing is written and the previous flag stays.
        boolean isByUserHost = false;
        try {
            JSONObject object = JSON.parseObject(content);
            AccessList accessList = JSONObject.toJavaObject(object, AccessList.class);
            if (null != accessList) {
                if (null != accessList.getCloudRouteList()) {
                    String currentHost = SP.getHost().getString("currentHost", "https://app-server.example");
                    isByUserHost = accessList.getCloudRouteList().contains(currentHost);
                }
            }
            SP.getHost().put("isByUserHost", isByUserHost);
        } catch (Exception e) {
        }
        // The restart runs whatever the config contained.
        resetLoadJS();
    }

    @Override
    public void onFailed() {
        resetLoadJS();
    }

    /**
     * 获取应用版本
     **/
    @ReactMethod
    public void getAppVersionName(Callback promise) {
        RequestMSG requestMSG = new RequestMSG();
        requestMSG.setRequestID("");
        try {
            requestMSG.setMessage("");
            AppVer appVer = new AppVer();
            // Both values are read with the current activity as context.
            appVer.setVersionCode(VersionUtils.getVersionCode(getCurrentActivity()));
            appVer.setVersionName(VersionUtils.getVersionName(getCurrentActivity()));
            requestMSG.setData(appVer);
            requestMSG.setCode(0);
        } catch (Exception e) {
            requestMSG.setMessage(e.getMessage());
            requestMSG.setCode(1);
        }
        promise.invoke(JSON.toJSONString(requestMSG));
    }

    /**
     * 加载js包
     **/
    public void onJSBundleLoadedFromServer(Application app, String bundleFileName) {
        // Reloads the JS bundle from a file without restarting the process. After the IM logout,
        // reflection finds recreateReactContextInBackground(JavaScriptExecutor.Factory,
        // JSBundleLoader) declared on the instance manager's class and calls it with a JSC
        // executor and a file loader for bundleFileName. app must implement ReactApplication,
        // otherwise the cast fails into the outer catch, which only logs.
        try {
            //重启之前关闭IM
            MainApplication.getInstance().mResetIMInfo = false;
            MainApplication.getInstance();
            MainApplication.getReactPackage().i2IMModule.logoutIM(null);

            try {
                //ReactNativeHost对象由ReactApplication接口提供，所以需要进行强转
                ReactApplication reactApplication = (ReactApplication) app;
                //通过ReactNativeHost对象获取reactInstanceManager()对象，用于调用recreateReactContextInBackground()方法
                Method mRecreateReactContextMethod = reactApplication.getReactNativeHost().getReactInstanceManager().getClass().getDeclaredMethod("recreateReactContextInBackground", JavaScriptExecutor.Factory.class, JSBundleLoader.class);
                //私有方法允许反射
                mRecreateReactContextMethod.setAccessible(true);
                //JSCJavaScriptExecutor是jsc引擎，JSBundleLoader.createFileLoader()是jsBundle文件路径。
                mRecreateReactContextMethod.invoke(reactApplication.getReactNativeHost().getReactInstanceManager(), new JSCJavaScriptExecutor.Factory(JSCConfig.EMPTY.getConfigMap()), JSBundleLoader.createFileLoader(bundleFileName));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("重启JS失败：", e.getMessage());
        }
    }

    /**
     * 语言切换
     **/
    @ReactMethod
    public void setLanguage(String json, Callback promise) {
        RequestMSG requestMSG = new RequestMSG();
        requestMSG.setRequestID("");
        try {
            // The success message is set before parsing. On failure it is replaced by the
            // exception message, which also goes into data.
            requestMSG.setMessage(reactApplicationContext.getResources().getString(R.string.set_lang_ok));
            JSONObject jsonObject = JSON.parseObject(json);
            String code = jsonObject.getString("code");
            // Only the code is stored, under lang in the system info store; nothing in this method
            // applies it to the running UI.
            SP.getSystemInfo().put("lang", code);
            requestMSG.setCode(0);
        } catch (Exception e) {
            requestMSG.setMessage(e.getMessage());
            requestMSG.setData(e.getMessage());
            requestMSG.setCode(1);
        }
        promise.invoke(JSON.toJSONString(requestMSG));
    }

    /**
     * 上传JS包用户信息变化更新登陆数据
     **/
    @ReactMethod
    public void changeUserInfo(String json, Callback promise) {
        RequestMSG requestMSG = new RequestMSG();
        requestMSG.setRequestID("");
        Log.v("用户信息", json);
        try {
            // The raw JSON is saved before parsing, so it stays stored even when later steps fail.
            SP.getUserInfo().put("userinfo", json);
            JSONObject jsonObject = JSON.parseObject(json);
            String UserID = jsonObject.getString("id");
            // The arguments follow UserInfo's constructor order: firstName goes first, and token
            // and sid are carried over from the current mUserInfo. mUserInfo must already exist,
            // or this fails with code 1.
            String token = jsonObject.getString("firstName");
            String im_id = jsonObject.getString("corpID");
            String phone = jsonObject.getString("cell");

            MainApplication.getInstance().mUserInfo = new UserInfo(token, UserID, MainApplication.getInstance().mUserInfo.getToken(), phone, MainApplication.getInstance().mUserInfo.getSid(), im_id);
            requestMSG.setMessage("");
            requestMSG.setCode(0);
        } catch (Exception e) {
            Log.e("登陆信息异常：", e.getMessage());
            requestMSG.setMessage(e.getMessage());
            requestMSG.setCode(1);
        }
        // promise may be null, so native code can call this method without a callback.
        if (promise != null) {
            promise.invoke(JSON.toJSONString(requestMSG));
        }
    }

    /**
     * Emits refreshIDEvent with msg to JavaScript listeners through the device event emitter.
     */
    public void nativeCallRN(String msg) {
        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("refreshIDEvent", msg);
    }

}
