/*
 * Bridges React Native to the instant-messaging client, keeping the session in MainApplication
 * fields (mUserInfo, mIMInfo, mGroup, misRNLogin, mResetIMInfo) and in SP stores. At construction
 * it restores the cached account and IM server from SP. loginIM stores the account JSON and
 * fetches the IM host and port over HTTP. It caches them and starts the UDP login through
 * doLoginImpl, then fetches resource-server settings. chatIM turns a group JSON into a Group,
 * posts it to the group-creation endpoint and logs in again if the SDK is offline. logoutIM either
 * logs in again after a delay (when mResetIMInfo is set) or clears the user.
 */
package com.dalvovio.i2wenwen.module.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.chatting.ChatViewManager;
import com.dalvovio.i2wenwen.chatting.IMClientManager;
import com.dalvovio.i2wenwen.chatting.model.Group;
import com.dalvovio.i2wenwen.chatting.model.IMInfo;
import com.dalvovio.i2wenwen.chatting.model.IMUser;
import com.dalvovio.i2wenwen.chatting.model.UserInfo;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.models.RequestMSG;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.dalvovio.i2wenwen.utils.HttpUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

public class I2IMModule extends ReactContextBaseJavaModule {

    private final String NAME = "I2IMModule";
    private Context mContext;
    /**
     * Stays null within this class; doLoginImpl passes it to the transport listener as the
     * login-success observer on every login attempt.
     */
    private Observer onLoginSucessObserver = null;
    public I2IMModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
        // Restores the cached session right away, so a reloaded bridge can log in without a new
        // loginIM call.
        initIMInfo();
    }

    /**
     * Rebuilds mUserInfo from the stored account JSON, then mIMInfo from the cached host and port.
     * Any exception, such as malformed cached JSON, is swallowed and leaves the globals as they
     * are. If the host or port is empty, mIMInfo is left untouched even though mUserInfo may
     * already have been replaced.
     */
    public void initIMInfo(){
        try{
            String userinfo = SP.getUserInfo().getString("userinfo");
            if(userinfo != null){
                initUserInfo(userinfo);
            }
            String imHost = SP.getVersion().getString("IMServerHOST");
            String imPort = SP.getVersion().getString("IMServerPORT");
            if (TextUtils.isEmpty(imHost) || TextUtils.isEmpty(imPort)) return;
            MainApplication.getInstance().mIMInfo = new IMInfo(imHost, imPort);
        }catch (Exception e)
        {

        }
    }
    /**
     * Expects JSON shaped like {"user":{"id","firstName","corpID"},"tid","cell","sid"}. "tid"
     * becomes the token that doLoginImpl sends as the login password. If "user" is missing, the
     * getString call throws NullPointerException, which every caller here catches.
     */
    public void initUserInfo(String userInfo)
    {
        JSONObject jObj = JSON.parseObject(userInfo);
        JSONObject userJson = jObj.getJSONObject("user");
        String userId = userJson.getString("id");
        String nickName = userJson.getString("firstName");
        String coperationcard = userJson.getString("corpID");
        String token = jObj.getString("tid");
        String regId = jObj.getString("cell");
        String sid = jObj.getString("sid");
        MainApplication.getInstance().mUserInfo = new UserInfo(nickName, userId, token,regId,sid, coperationcard);
    }

    @ReactMethod
    public void loginIM(String accountInfo, final Callback callback){
        // Set before any network work so that a chatIM call during login skips its logout and
        // re-login branch. Each failure path below sets it back to false.
        MainApplication.getInstance().misRNLogin = true;
        final RequestMSG result = new RequestMSG();
        result.setRequestID("");
        try {
            // The raw account string is persisted before parsing, so it is stored even if
            // initUserInfo then throws.
            SP.getUserInfo().put("userinfo", accountInfo);
            initUserInfo(accountInfo);
            HttpUtils httpUtils = HttpUtils.getInstance();
            // Falls back to the built-in REST host when SP has no "imRestHost".
            String url = SP.getVersion().getString("imRestHost", "https://im-rest.example") + PubData.IMHOST_INFO;
            Log.v("登陆URL",url);
            httpUtils.httpGet(false, url, new HttpUtils.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    Log.v("im信息", response);
                    JSONObject responseJson;
                    try {
                        responseJson = JSON.parseObject(response);
                    } catch (JSONException e) {
                        responseJson = null;
                    }
                    // A body that is not JSON, or an error reply without data, is a failed lookup.
                    if (responseJson == null || responseJson.getJSONObject("data") == null) {
                        onFailed();
                        return;
                    }
                    JSONObject dataObj = responseJson.getJSONObject("data");
                    String imHost = dataObj.getString("i2imHost");
                    String imPort = dataObj.getString("i2imPort");
                    // Cached so that initIMInfo can rebuild mIMInfo on the next start without
                    // repeating this lookup.
                    SP.getVersion().put("IMServerHOST", imHost);
                    SP.getVersion().put("IMServerPORT", imPort);
                    MainApplication.getInstance().mIMInfo = new IMInfo(imHost, imPort);

                    // The UDP login starts here, and the resource-server request below runs
                    // independently of its outcome.
                    doLoginImpl(result,callback);

                    // 获取资源服务器信息
                    Map<String,String> hashMap = new HashMap();
                    // sid and tid come from the mUserInfo that initUserInfo just built from
                    // accountInfo.
                    hashMap.put("sid",MainApplication.getInstance().mUserInfo.getSid());
                    hashMap.put("tid",MainApplication.getInstance().mUserInfo.getToken());

                    try {
                        HttpUtils.getInstance().httpGetAddHeader(true, PubData.RESOURCE_SERVICE, hashMap, new HttpUtils.OnHttpListener() {
                            @Override
                            public void onSuccess(String body) {
                                JSONObject jObj = JSON.parseObject(body);
                                int code = jObj.getInteger("code");
                                Log.e("获取服务器地址",code+"");
                                // Only code 0 overwrites accessUrl, volumnID and uploadMethod in
                                // SP; any other code keeps the previously stored values.
                                if (code == 0) {
                                    JSONObject dataObj = jObj.getJSONObject("data");
                                    String mAccessUrl = dataObj.getString("accessUrl");
                                    String  mVolumnID = dataObj.getString("volumnID");
                                    String mUploadMethod = dataObj.getString("uploadMethod");
                                    SP.getSystemInfo().put("accessUrl", mAccessUrl);
                                    SP.getSystemInfo().put("volumnID", mVolumnID);
                                    SP.getSystemInfo().put("uploadMethod", mUploadMethod);
                                }
                            }
                            @Override
                            public void onFailed() {
                            }
                        });
                    } catch (IOException e) {
                        MainApplication.getInstance().misRNLogin = false;
                    }

                }

                @Override
                public void onFailed() {
                    // A failed host lookup answers the callback with code 1 and the localized
                    // host-error message as a JSON RequestMSG.
                    MainApplication.getInstance().misRNLogin = false;
                    result.setMessage(mContext.getResources().getString(R.string.im_gethost_err));
                    result.setCode(1);
                    if (callback != null)callback.invoke(JSON.toJSONString(result));
                }
            });

        }catch (Exception e){
            // Synchronous failures, such as unparsable account JSON, answer with the same JSON
            // shape but carry the exception message.
            MainApplication.getInstance().misRNLogin = false;
            Log.e("登陆信息异常：", e.getMessage());
            result.setMessage(e.getMessage());
            result.setCode(1);
            if (callback != null)callback.invoke(JSON.toJSONString(result));
        }
        // Runs 2 s later whatever the login outcome. If an upload is pending in SP and a user is
        // set, it is forwarded to JS as "openOtherFile" and the upload store is cleared, so it is
        // delivered once.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                String str = SP.getUploadInfo().getString("upload_info", "");
                if (MainApplication.getInstance().mUserInfo != null && !str.equals("")){
                    MainApplication.getReactPackage().richContentModule.nativeCallRN("openOtherFile",str);
                    SP.getUploadInfo().clear();
                }
            }
        },2000);
    }
    @ReactMethod
    public void chatIM(String groupInfo,final Callback callback){
        Log.e("群信息：",groupInfo);
        final RequestMSG result = new RequestMSG();
        result.setRequestID("");
        ClientCoreSDK.getInstance().isConnectedToServer();
        // With the device online, no RN login in progress and both user and server info present,
        // this marks a reset and logs out. logoutIM then calls doLoginImpl again after 3 s instead
        // of clearing the user.
        if (FileUtils.isConnect(this.mContext) && !MainApplication.getInstance().misRNLogin && MainApplication.getInstance().mUserInfo != null && MainApplication.getInstance().mIMInfo != null) {
            MainApplication.getInstance().mResetIMInfo = true;
            logoutIM(null);
        }
        try {
            // Expects "xsid", "name" and a "data" object. In "data", solver, participantList,
            // shareList, workerIDs and owner are optional, while statusVO and isParticipants must
            // be present.
            JSONObject groupJson = JSON.parseObject(groupInfo);
            String id = groupJson.getString("xsid");
            String nameStr = groupJson.getString("name");
            // Members are added in order: solver, participants, share list, workerIDs, owner.
            // Duplicates are not removed, so a user in two lists appears twice.
            List<IMUser> workerIds = new ArrayList<>();

            JSONObject dataObj = groupJson.getJSONObject("data");
            JSONObject solverObj = dataObj.getJSONObject("solver");
            if (solverObj != null) {
                workerIds.add(new IMUser(solverObj.getString("id")));
            }

            JSONArray participants = dataObj.getJSONArray("participantList");
            if (participants != null) {
                // The raw cast lets fastjson array elements be iterated as JSONObject; a
                // non-object element throws ClassCastException, which is caught below.
                for (JSONObject participant : (Iterable<JSONObject>) (Iterable) participants) {
                    JSONObject userObj = participant.getJSONObject("user");
                    workerIds.add(new IMUser(userObj.getString("id")));
                }
            }

            JSONArray rosters = dataObj.getJSONArray("shareList");
            if (rosters != null) {
                for (JSONObject roster : (Iterable<JSONObject>) (Iterable) rosters) {
                    JSONObject userObj = roster.getJSONObject("user");
                    workerIds.add(new IMUser(userObj.getString("id")));
                }
            }
            JSONArray workerIDs = dataObj.getJSONArray("workerIDs");
            if (workerIDs != null && workerIDs.size() > 0) {
                for (int i = 0; i < workerIDs.size(); i++) {
                    String workerId = workerIDs.getString(i);
                    workerIds.add(new IMUser(workerId));
                }
            }
            JSONObject ownerObj = dataObj.getJSONObject("owner");
            if (ownerObj != null) {
                workerIds.add(new IMUser(ownerObj.getString("id")));
            }

            // A missing statusVO or isParticipants throws (NullPointerException, including on
            // unboxing a null Boolean), which ends in the catch with code 1.
            JSONObject statusObj = dataObj.getJSONObject("statusVO");
            String statusName = statusObj.getString("name");
            boolean isParticipants = dataObj.getBoolean("isParticipants");
            // For example, status "XST_Open" with isParticipants true gives isTalk true, while
            // "XST_Closed" or "XST_Cancel" gives false whatever isParticipants is.
            boolean isSolverTalk = !statusName.equals("XST_Closed") && !statusName.equals("XST_Cancel");
            boolean isTalk = isSolverTalk && isParticipants;
            Group chatGroup = new Group(id, nameStr, workerIds,"", "", isTalk);
            MainApplication.getInstance().mGroup = chatGroup;

            // Only the first registered ChatViewManager gets its bottom layout visibility
            // refreshed, and only if the chat view package exists.
            if(MainApplication.getmChatViewPackage() != null) {
                if ((MainApplication.getmChatViewPackage()).viewManagers != null
                        && (MainApplication.getmChatViewPackage()).viewManagers.size() > 0) {
                    ((ChatViewManager) (MainApplication.getmChatViewPackage()).viewManagers.get(0)).setLayout_bottomVis();
                }
            }

            // The POST body is {"groupId","name","groupUserList"}, with the IMUser list serialized
            // by fastjson.
            JSONObject newDataObj = new JSONObject();
            newDataObj.put("groupId",id);
            newDataObj.put("name",nameStr);
            newDataObj.put("groupUserList",workerIds);
            String newGroupInfo = JSON.toJSONString(newDataObj);
            String IMRestHost = SP.getVersion().getString("imRestHost", "https://im-rest.example") + PubData.IM_CREATE_GROUP;
            HttpUtils.getInstance().httpPost(false,IMRestHost, newGroupInfo, new HttpUtils.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    JSONObject result_json;
                    result_json = JSON.parseObject(response);
                    // Only the string code "1000" counts as success; the login is then repeated
                    // only when the SDK reports no server connection.
                    if (result_json != null && result_json.getString("code").equals("1000")){
                        result.setMessage(result_json.getString("message"));
                        result.setCode(0);
                        Log.e("创建群","创建群成功");
                        if (!ClientCoreSDK.getInstance().isConnectedToServer())
                            doLoginImpl(result,callback);
                    }else {
                        if (result_json != null){
                            result.setMessage(result_json.getString("message"));
                            result.setCode(1);
                            Log.e("创建群","创建群失败");
                        }else {
                            Log.e("创建群","创建群失败");
                        }
                    }
                }
                @Override
                public void onFailed() {
                    result.setMessage(mContext.getResources().getString(R.string.im_createGroup_err));
                    result.setCode(1);
                    Log.e("创建群","创建群失败");
                }
            });
        } catch (Exception e) {
            // Parse errors are recorded in result and logged.
            result.setMessage(e.getMessage());
            result.setCode(1);
            Log.e("创建群","创建群失败" + e.getMessage());
        }
    }

    @ReactMethod
    public void updateIsTalk(String groupInfo, final Callback callback){
        JSONObject groupObj = JSONObject.parseObject(groupInfo);
        String groupId = groupObj.getString("xsid");
        Boolean istalk = groupObj.getBoolean("isTalk");
        if (MainApplication.getInstance().mGroup != null
                && groupId.equals(MainApplication.getInstance().mGroup.getGroupId())){
            MainApplication.getInstance().mGroup.setTalk(istalk);
        }
        RequestMSG result = new RequestMSG();
        result.setRequestID("");
        result.setCode(0);
        callback.invoke(JSON.toJSONString(result));
    }
    @ReactMethod
    public void seleteDesignIM(String seleteJson,final Callback callback){
        // Does nothing when the chat view package or its view managers are absent; otherwise the
        // selection JSON goes to the first ChatViewManager.
        if(MainApplication.getmChatViewPackage() == null)return;
        if ( (MainApplication.getmChatViewPackage()).viewManagers != null
                && (MainApplication.getmChatViewPackage()).viewManagers.size() > 0){
            ((ChatViewManager)(MainApplication.getmChatViewPackage()).viewManagers.get(0)).onChoosedDoc(seleteJson);
        }
    }

    /**
     * Registers the login observer and lazily restores cached info if either global is null. It
     * then sends the UDP login asynchronously with the user id as account and the token as
     * password. Code 0 in fireAfterSendLogin sets misRNLogin true; other codes are only logged. If
     * mUserInfo is still null, the resulting exception is caught and logged.
     */
    public void doLoginImpl(final RequestMSG result, final Callback callback){
        try {
            IMClientManager.getInstance(mContext).getMtransDataListener().setLoginOkForLaunchObserver(onLoginSucessObserver);
            if (MainApplication.getInstance().mUserInfo == null || MainApplication.getInstance().mIMInfo == null)
                initIMInfo();
            String s_userid = MainApplication.getInstance().mUserInfo.getId();
            String s_pwd = MainApplication.getInstance().mUserInfo.getToken();
            // Empty credentials are only logged; the login is still sent.
            if (s_userid == null || s_userid == "" || s_pwd == null || s_pwd == ""){
                Log.v("登陆成功信息为空",":"+s_userid);
            }
            new LocalUDPDataSender.SendLoginDataAsync(mContext, s_userid, s_pwd) {
                @Override
                protected void fireAfterSendLogin(int code) {
                    if (code == 0) {
                        MainApplication.getInstance().misRNLogin = true;
                        Log.v("登陆成功", ":" + code);
                    } else {
                        Log.e("登陆", mContext.getResources().getString(R.string.im_login_errmsg) + ":" + code);
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.e("登陆异常",e.getMessage());
        }
    }

    @ReactMethod
    public void logoutIM(final Callback callback){
        // Once the server logout completes, the callback is invoked with no arguments. If chatIM
        // set mResetIMInfo, doLoginImpl runs again after 3 s; otherwise mUserInfo is cleared,
        // which ends the session.
        IMClientManager.getInstance(mContext).doLogoutIMServer(mContext,new Observer(){
            @Override
            public void update(Observable o, Object result) {
                try {
                    if (callback != null)
                        callback.invoke();
                    if (MainApplication.getInstance().mResetIMInfo) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doLoginImpl(null, null);
                            }
                        }, 3000);
                    }else{
                        MainApplication.getInstance().mUserInfo = null;
                    }
                }catch (Exception e){
                    Log.e("注销",e.getMessage());
                }
            }
        });
    }

    @ReactMethod
    public void stopVoice(){
        // Any exception, including a null chat adapter when no chat is open, is swallowed, so the
        // call is a no-op in that case.
        try {

            if (MainApplication.getInstance().mChatAdapter.vm != null){
                MainApplication.getInstance().mChatAdapter.vm.stopVoice();
            }
            MainApplication.getInstance().mChatAdapter.stopVoiceAnimation();

        }catch (Exception e) {

        }
    }

    @Override
    public String getName() {
        // JavaScript looks up this module by the name "I2IMModule".
        return NAME;
    }
}
