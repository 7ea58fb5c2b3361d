/*
 * Acts as the launch screen: it sets up the app language and startup maps, reads any launch URI,
 * requests permissions and then decides whether the user can go on to MainActivity. If the URI is
 * a shared file, a draft is created from it; if it is a scheme link, the URL is saved and the host
 * is chosen. The permission result opens a chain of steps: createFloder sets the cache folders,
 * getHost may load a remote host config, getServerVer stores version data, and checkVer compares
 * versions and may unpack or download the JS bundle. Almost every branch of this chain ends in
 * startMain, which opens MainActivity only once.
 */
package com.dalvovio.i2wenwen.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.MainActivity;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.dialogFragment.ChooseUpdateFragment;
import com.dalvovio.i2wenwen.dialogFragment.DowningFragment;
import com.dalvovio.i2wenwen.helper.PermissionHelper;
import com.dalvovio.i2wenwen.models.AccessList;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.models.ServerVer;
import com.dalvovio.i2wenwen.module.impl.CreatePartModule;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.AssetsUtils;
import com.dalvovio.i2wenwen.utils.DownloadUtil;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.dalvovio.i2wenwen.utils.HttpUtils;
import com.dalvovio.i2wenwen.utils.InstallAPKUtils;
import com.dalvovio.i2wenwen.utils.JsBundleUtils;
import com.dalvovio.i2wenwen.utils.LanguageUtils;
import com.dalvovio.i2wenwen.utils.StatusBarUtil;
import com.dalvovio.i2wenwen.utils.StringUtils;
import com.dalvovio.i2wenwen.utils.VersionUtils;
import com.dalvovio.i2wenwen.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StartActivity extends AppCompatActivity implements DownloadUtil.OnDownloadListener {

    private ChooseUpdateFragment mChooseActionFragment;
    private DowningFragment mDowningFragment;
    /**
     * Base address for the token and session-check requests made by getToken and getScheme.
     */
    private  String MF_HOST = "https://bee.quanshi.com";

    /**
     * Set by startMain so that the several async paths calling it (HTTP callbacks, download
     * callbacks) open MainActivity at most once.
     */
    private boolean mIsStart;//控制只启动一次主界面

    private final int REQUEST_CODE_PERMISSION = 0;
    /**
     * Only the entries not yet granted are requested; WRITE_EXTERNAL_STORAGE alone decides whether
     * the update check runs in createFloder.
     */
    private String[] permissionArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.SYSTEM_ALERT_WINDOW};

    private List<String> needPermission;

    private boolean isCreateFloder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.StatusBarLightMode(this);

        // Registered before setLang, which falls back to one of these locales when the system
        // language is not a key here.
        MainApplication.mlocales.put("zh", new Locale("zh", ""));
        MainApplication.mlocales.put("en", new Locale("en", ""));

        //设置默认地址
        MainApplication.BusinessCodeMap.put("uaes","https://app.example");
        //初始化表情包JSON
        MainApplication.GIFMAP =  JSON.parseObject(StringUtils.getJson("gifMap.json", this));
        // Must come before setContentView so that the layout inflates with the chosen locale
        // already applied to the resources.
        setLang();
        setContentView(R.layout.activity_start);
        mChooseActionFragment = ChooseUpdateFragment.newInstance();
        mDowningFragment = DowningFragment.newInstance();
        mIsStart = false;

        Intent intent = getIntent();
        if (intent != null) {
            Uri dataUrl = intent.getData();

            if (dataUrl == null) {//尝试从Share中获取
                // A share intent carries its content in EXTRA_STREAM rather than in getData.
                dataUrl = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            boolean istag = false;
            if (dataUrl!= null)
            {
                // The flag is true when the URI does NOT contain the start-scheme prefix, so a
                // true value means "not a start link".
                istag  = dataUrl.toString().indexOf("i2wenwen://i2wenwen.com:8888/start")==-1;
            }

            boolean ispresetag = false;
            if (dataUrl!= null)
            {
                // Likewise true when the URI lacks the PresetTag-scheme prefix.
                ispresetag  = dataUrl.toString().indexOf("i2wenwen://i2wenwen.com:8889/PresetTag")==-1;
            }

            // A URI that matches neither scheme is taken as a file: it is resolved to a path and a
            // draft is created from it.
            if (dataUrl != null && istag&& ispresetag) {
                //根据传入的文件创建
                String draftPath = FileUtils.getRealPathFromURI(StartActivity.this, dataUrl);
                new CreatePartModule(StartActivity.this).createPart(draftPath);
            } else if (dataUrl != null) {//从scheme启动，保存scheme地址
                setDEFHostByCode(dataUrl);//根据参数设置默认地址
                String dataURLStr = dataUrl.toString();
                // Matches only when "PresetTag" appears after position 0 (a URI that starts with
                // it does not match); an extra query pair is then added to the stored URL.
                if(dataURLStr.indexOf("PresetTag")>0)
                {
                    dataURLStr +="&PresetTag=PresetTag";//重新加 一个参数
                }
                SP.getVersion().put("schemeURL", dataURLStr);
            }else {

                // instanceIstart is set by startMain, so the saved scheme URL is cleared only on a
                // cold start that did not come from a link.
                if(!MainApplication.instanceIstart) {
                    //非从scheme进来的，清除掉scheme地址
                    SP.getVersion().put("schemeURL", "");
                }
            }
        }

        // The permission callback is the only path onward to createFloder and the rest of the
        // startup chain.
        askMultiplePermission();
    }

    /*
    请求权限
     */
    public void askMultiplePermission() {
        needPermission = new ArrayList<>();
        for (String permission : permissionArray) {
            //检查是否有权限
            if (!PermissionHelper.isPermissionGranted(this, permission)) {
                needPermission.add(permission);
            }
        }
        // The callback below runs createFloder whatever the request code or grant results, so a
        // denied permission does not stop startup.
        ActivityCompat.requestPermissions(this, needPermission.toArray(new String[needPermission.size()]), REQUEST_CODE_PERMISSION);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        // Used only on API 26+ (guarded by the caller), where app installs need this separate user
        // grant.
        return context.getPackageManager().canRequestPackageInstalls();
    }

    public void startDown(){
        try {
            // The bundle URL is current host + JS path + the current bundle zip name; the host
            // falls back to the default when none is stored.
            String FILE_URL = SP.getHost().getString("currentHost", "https://app.example") + PubData.URL_JS + JsBundleUtils.getCurrentJsBundleZipName();
            // Progress and the result come back through the OnDownloadListener methods of this
            // activity.
            DownloadUtil.getInstance().download(FILE_URL,PubData.DefDir_TEMP, null, this);
        } catch (Exception e) {
            // A failure to start the download does not block startup; the user goes straight to
            // the main screen.
            startMain();
        }
    }

    /**
     * 检查设备是否打开SD卡，并创建必要的文件夹
     *
     */
    public void createFloder()
    {
        Log.v("createFloder","检查");
        // These static paths are set on each run, and checkVer, startDown and the unzip steps read
        // them later.
        PubData.DefDir_TEMP = getCacheDir() + File.separator + "i2wenwen" + File.separator + "temp" + File.separator;
        PubData.DefDir_JS = getCacheDir() + File.separator + "i2wenwen" + File.separator + "jsbundle" + File.separator;
        PubData.DefDir_DRAFT = getCacheDir() + File.separator + "i2wenwen" + File.separator + "draft" + File.separator;
        PubData.DefDir_DOC = getCacheDir() + File.separator + "i2wenwen" + File.separator + "docTemp" + File.separator;

        // The full host/version check runs only once per process (IS_CHECK_UPDATE is set in
        // checkVer) and only with storage permission; every other case goes straight to startMain.
        if (PubData.IS_CHECK_UPDATE == false && PermissionHelper.isPermissionGranted(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {//未检查过更新且有存储权限
            FileUtils.createFolders();
            getHost();
        }
        else
        {
            if (!PermissionHelper.isPermissionGranted(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {//没有存储权限
                Toast.makeText(StartActivity.this, getResources().getString(R.string.sdcard_fail) , Toast.LENGTH_LONG).show();
                startMain();
            }
            else
            if (PubData.IS_CHECK_UPDATE)
            {//已检查过更新，直接启动主程序
                startMain();
            }
        }
    }

    /**
     * 使用这个回调来检测权限是否取到
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This chain relies on the request in askMultiplePermission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        createFloder();
    }

    public void startMain()
    {
        // A second call, such as a late download or HTTP callback, only logs.
        if (!mIsStart)
        {
            Log.v("startMain","检查ok");
            mIsStart = true;
            // Lets a later onCreate keep the stored scheme URL instead of clearing it.
            MainApplication.instanceIstart = true;
            startActivity(new Intent(StartActivity.this, MainActivity.class));
            overridePendingTransition(0, 0);
            // Finishing removes the splash from the back stack; the JS reload runs after
            // MainActivity is requested.
            finish();
            MainApplication.getInstance().reloadJS();
        }
        else Log.v("startMain","检查err");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK ) {
            switch (requestCode) {
                // On API 26+ the install resumes only if the user granted install permission on
                // the settings screen; below API 26 this result does nothing.
                case PubData.REQUEST_CODE_APP_INSTALL://安装包
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (isHasInstallPermissionWithO(this)) {
                            InstallAPKUtils.getinstance().installNormal(this);
                        } else {
                            Toast.makeText(StartActivity.this, getResources().getString(R.string.allow_install), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    public void setDEFHostByCode(Uri dataUrl)
    {
        String businessCode = dataUrl.getQueryParameter("from");
        // A known "from" code fixes the host directly and turns off the remote host lookup in
        // getHost by clearing isByUserHost.
        if(businessCode != null && !businessCode.equals("") && MainApplication.BusinessCodeMap.containsKey(businessCode)) { //如果携带了BusinessCode参数，根据businessCode确定请求地址
            SP.getHost().put("isByUserHost", false);
            SP.getHost().put("currentHost", MainApplication.BusinessCodeMap.get(businessCode));
        }else {//根据账号确定请求地址
            String ucAccount = dataUrl.getQueryParameter("uc_account");//账户名

            // True when a host other than the default has been stored.
            boolean isOtherHost = !SP.getHost().getString("currentHost", "https://app.example").equals("https://app.example");//当前是否不是默认地址
            boolean hasAccount = !TextUtils.isEmpty(ucAccount);//是否包含默认账户
            // indexOf > 0 requires at least one character before the domain, so a bare "@domain"
            // does not match.
            boolean isCorp = hasAccount && ucAccount.indexOf("@corp.example") > 0;//是否是企业账号

            boolean isQuanshi = hasAccount && ucAccount.indexOf("@quanshi.com") > 0;

            // Only switches host when a non-default host is active and the account belongs to one
            // of the two known domains; it also clears IS_CHECK_UPDATE so the version check runs
            // again for the new host.
            if (isOtherHost && hasAccount && (isCorp || isQuanshi)) {
                SP.getHost().put("isByUserHost", false);
                if (isCorp) {
                    SP.getHost().put("currentHost", "https://app.example");
                } else if (isQuanshi) {//测试
                    SP.getHost().put("currentHost", "https://app-qa.example");
                }
                SP.getVersion().put("isReset", true);
                PubData.IS_CHECK_UPDATE = false;//验证的时候检查更新
            } else {
                // With no logged-in user, isReset is still flagged even though the host is left
                // unchanged.
                if (MainApplication.getInstance().mUserInfo == null) {
                    SP.getVersion().put("isReset", true);
                }
            }

        }
    }
    /*
     使用认证返回的token，检查蜜蜂传来的账号session
     */
    public void  getScheme(String  getScheme)
    {
        JSONObject schemeOutputObject  = JSON.parseObject(getScheme);
        // Any non-zero errorCode from the token response stops here; a missing errorCode would
        // fail to unbox.
        int  schemeErrorInt =  schemeOutputObject.getInteger("errorCode");
        if(schemeErrorInt != 0)
        {
            Log.e("APP蜜蜂认证：","失败");
            return;
        }
        Log.e("APP蜜蜂认证：","成功");
        final  Intent dataUrlIntent = getIntent();
        if (dataUrlIntent != null) {

            Uri dataUrl = dataUrlIntent.getData();

            // The check needs the account and session passed as query parameters of a scheme
            // launch.
            if(dataUrl == null )
            {
                Log.e("启动类型：","非SCM");
                return;
            }

            JSONObject  temdata =     schemeOutputObject.getJSONObject("data");
             String username = temdata.getString("username");
             String token = temdata.getString("token");

             // Only the URI without its query is logged, which keeps the account and token out of
             // the log.
             Log.e("蜜蜂app传的参数：",dataUrl.buildUpon().clearQuery().build().toString());
             String uc_account  = dataUrl.getQueryParameter("uc_account");
            String uc_token  = dataUrl.getQueryParameter("uc_token");
            // Request body shape: {username, token, data:[{account, sessionId}]}, with the
            // credentials from the token response and the session from the launch URI.
            final  String urlString = MF_HOST+"/ucopenapi/status/session/check";
            final JSONObject json_Object = new JSONObject();
            List<JSONObject>  data =   new ArrayList<JSONObject>();
            json_Object.put("username",username);
            json_Object.put("token",token);
            JSONObject json_data = new JSONObject();
            json_data.put("account",uc_account);
            json_data.put("sessionId",uc_token);
            data.add(json_data);
            json_Object.put("data",data);
            String  outputJson = json_Object.toJSONString();

            Log.e("检查Session",urlString);
            try {
                HttpUtils.getInstance().httpPost(false, urlString,outputJson, new HttpUtils.OnHttpListener(){
                    @Override
                    public void onSuccess(String result) {
                      // The session result is only logged; nothing in this activity acts on it.
                      Log.e("请求成功：",result);
                    }

                    @Override
                    public void onFailed() {

                        Log.e( getResources().getString(R.string.request_fail),"------------------------------");

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }




        }


    }
    //createToken
    public  void  getToken()
    {
        String  urlString = MF_HOST+"/ucopenapi/auth/token/create";
        JSONObject  json_param = new JSONObject();
        // The account comes from the settings, not from the app.
        json_param.put("username",SP.getHost().getString("mfUsername"));
        json_param.put("password",SP.getHost().getString("mfPassword"));
        String  outputJson = json_param.toJSONString();
        try {
            HttpUtils.getInstance().httpPost(false, urlString,outputJson, new HttpUtils.OnHttpListener(){
                @Override
                public void onSuccess(String result) {
                    getScheme(result);
                }

                @Override
                public void onFailed() {

                    Log.e("请求失败：","------------------------------");

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * 关闭所有Activity
     */
    private void colsAllActivity() {
        // Calls finish on each Activity tracked in PubData.ActivityList.
        for (Activity activity : PubData.ActivityList) {
            activity.finish();
        }
    }

    /**
     * 获取服务器
     */
    private void getHost() {
        // A repeat pass skips both network requests once the version has been checked in this
        // process.
        if (PubData.IS_CHECK_UPDATE == true)
        {
            startMain();
            return ;
        }
        Log.v("getHost","检查");
        //判断是否需要从配置中获取地址
        boolean isByCodeHost = SP.getHost().getBoolean("isByUserHost",true);

        if (isByCodeHost) {
            HttpUtils httpHostUtils = HttpUtils.getInstance();
            try {
                httpHostUtils.httpGet(false, "https://config.example/static/res/app_config.json", new HttpUtils.OnHttpListener() {
                    @Override
                    public void onSuccess(String result) {
                        AccessList list =  JSONObject.toJavaObject(JSON.parseObject(result), AccessList.class);
                        // The config is used only when its accessPoint map has the default key;
                        // otherwise the stored host stays and the version request goes ahead.
                        if (list != null && list.getAccessPoint() != null && list.getAccessPoint().containsKey(PubData.DEFHOSTKEY)) {
                            String  host = list.getAccessPoint().get(PubData.DEFHOSTKEY);
                            // An empty host value shows the forced-update dialog and does not
                            // continue to the version check or startMain.
                            if(host.equals("")) {
                                mChooseActionFragment.show(getSupportFragmentManager(), "");
                                mChooseActionFragment.updateContent(false, getString(R.string.ver_content2), getApplicationContext());
                            }else {
                                SP.getHost().put("currentHost", host);
                                SP.getHost().put("isByUserHost", true);
                                getServerVer();
                            }
                        } else {
                            // Every failure of the config request still falls through to the
                            // version check.
                            getServerVer();
                        }
                    }

                    @Override
                    public void onFailed() {
                        getServerVer();
                    }
                });
            } catch (IOException e) {

                e.printStackTrace();
                getServerVer();
            }
        } else {
            getServerVer();
        }
    }

    /**
     * 获取服务器最新版本信息
     */
    private void getServerVer() {
        Log.v("getServerVer","检查");
        HttpUtils httpUtils = HttpUtils.getInstance();
        try {
            httpUtils.httpGet(true, PubData.URL_GETAPPVER, new HttpUtils.OnHttpListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Kept inside the try so that bad JSON or a null data object leads to
                        // startMain instead of a crash.
                        ServerVer serverVer = JSON.parseObject(result).toJavaObject(ServerVer.class);
                        if (serverVer.getCode() == 0)
                        {
                            SP.getVersion().put("serverVer", serverVer.getData().getVersion());
                            SP.getVersion().put("compatibleVer", serverVer.getData().getCompatibleVersion());
                            SP.getVersion().put("businessCode", serverVer.getData().getBusinessCode());
                            SP.getVersion().put("businessVersion", serverVer.getData().getBusinessVersion());
                            SP.getVersion().put("description", serverVer.getData().getDescription());
                            SP.getVersion().put("smsSwitch", serverVer.getData().getSmsSwitch());
                            SP.getVersion().put("businessName", serverVer.getData().getBusinessName());
                            // A missing or empty IM REST host falls back to the default address.
                            if(serverVer.getData().getImRestHost()==null||serverVer.getData().getImRestHost().equals("")){
                                SP.getVersion().put("imRestHost", "https://app.example");

                            }else {
                                SP.getVersion().put("imRestHost", serverVer.getData().getImRestHost());
                            }
                            // The raw response is also kept as "all".
                            SP.getVersion().put("all",result);
                            Log.v("版本信息",SP.getVersion().getString("all"));
                            //控制升级逻辑
                            checkVer();
                        } else {
                            startMain();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        startMain();
                    }
                }

                @Override
                public void onFailed() {
                    startMain();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            startMain();
        }
    }

    /**
     * 判断版本
     */
    private void checkVer() {
        // Set first, so later launches in this process skip the check even when this run shows the
        // update dialog.
        PubData.IS_CHECK_UPDATE = true;

        String CompatibleVer = SP.getVersion().getString("compatibleVer");
        String ServerVer = SP.getVersion().getString("serverVer");
        // With no compatible or server version stored, the comparison is skipped and startup goes
        // on.
        if(CompatibleVer.equals("") || ServerVer.equals("")) {
            startMain();
            return;
        }
        String[] arrCompVer = CompatibleVer.split("\\.");
        String[] arrServerVer = ServerVer.split("\\.");
        String strCompVer = "";
        String strMyVer = "";
        String strServerVer = "";

        String MyVer = VersionUtils.getVersionName(this);
        String[] arrMyVer = MyVer.split("\\.");
        // Only the first min(app parts, compatible parts) segments are compared; extra segments
        // are ignored.
        int len = arrMyVer.length > arrCompVer.length ? arrCompVer.length : arrMyVer.length;
        //将1.2.3拆分，并进行拼接整理
        // Each part is padded to four digits, so 1.2.10 sorts above 1.2.9 and below 1.3.0.
        for (int i = 0; i < len; i++) {
            strCompVer += String.format(Locale.US, "%04d", Integer.parseInt(arrCompVer[i]));
            strMyVer += String.format(Locale.US, "%04d", Integer.parseInt(arrMyVer[i]));
            strServerVer += String.format(Locale.US, "%04d", Integer.parseInt(arrServerVer[i]));
        }
        // Example: compatible 1.2.0 → 000100020000, app 1.2.10 → 000100020010, so the app counts
        // as newer.
        long iCompVer = Long.parseLong(strCompVer);
        long iMyVer = Long.parseLong(strMyVer);
        long iServerVer = Long.parseLong(strServerVer);

        //现在的版本要大于等于兼容版本，且 服务器版本小于等于APP版本，就可以愉快的使用了
        boolean needUpdate = false;
        // Below the compatible version the dialog is shown with false (forced), and startMain is
        // not called from here.
        if (iMyVer < iCompVer) {
            //弹框提示（升级APP）
            mChooseActionFragment.show(getSupportFragmentManager(), "");
            mChooseActionFragment.updateContent(false, getString(R.string.ver_content2),this);
            needUpdate = true;
        } else if (iMyVer >= iServerVer) {
            //直接使用APP

        } else {
            //弹框提示（升级APP）
            mChooseActionFragment.show(getSupportFragmentManager(), "");
            // Between compatible and server version the dialog is shown with true and the server
            // version in the text.
            mChooseActionFragment.updateContent(true, String.format(getString(R.string.ver_content), ServerVer), this);
            needUpdate = true;
        }
        if (!needUpdate)//直接使用APP
        {
            String jsBundlePath = JsBundleUtils.getCurrentJsBundlePath();
            String jsBundleZipName = JsBundleUtils.getCurrentJsBundleZipName();
            boolean jsBundleUnZiped = new File(PubData.DefDir_JS + jsBundlePath).exists();
            boolean jsBundleExistInApp = AssetsUtils.isIn(this, "", jsBundleZipName);
            // A bundle shipped in assets but not yet unpacked is copied to the temp folder and
            // unzipped into the JS folder.
            if (jsBundleExistInApp && (!jsBundleUnZiped)) {
                AssetsUtils.putAssetsToSDCardOne(this, jsBundleZipName, PubData.DefDir_TEMP + jsBundleZipName);
                String zipedJsBundlePath = PubData.DefDir_TEMP + jsBundleZipName;
                try {
                    ZipUtils.unzip(zipedJsBundlePath, PubData.DefDir_JS, false);
                } catch (Exception e) {
                    jsBundleUnZiped = false;
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.update_fail_unzip) , Toast.LENGTH_LONG).show();
                }
            }
            // jsBundleUnZiped is not set to true after a successful unzip, so this test passes
            // through jsBundleExistInApp; startMain also runs if that unzip failed.
            if (jsBundleUnZiped || jsBundleExistInApp)//解压成功或jsbundle存在
            {
                startMain();
            }
            else
                //JSBundle压缩包不存在
            {
                // This compares the raw version strings: a download happens only when no bundle is
                // available and the app version differs from the server version.
                if (!ServerVer.equals(MyVer)) {//版本不一致，下载jsbundle
                    mDowningFragment.show(getSupportFragmentManager(), "");
                    mDowningFragment.updateContent(SP.getVersion().getString("description"), this);
                    startDown();
                }
                else
                {
                    startMain();
                }
            }
        }
    }

    /**
     * jsbundle下载成功
     */
    @Override
    public void onDownloadSuccess(String tempUrl) {

        try {
            // Any unzip failure only shows a toast; the dialog is closed and startup goes on
            // either way.
            ZipUtils.unzip(tempUrl, PubData.DefDir_JS, false);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(),  getResources().getString(R.string.unzip_fail) , Toast.LENGTH_LONG).show();
        }
        mDowningFragment.dismiss();
        startMain();
    }

    /**
     * 正在下载
     *
     * @param progress
     */
    @Override
    public void onDownloading(int progress) {
        // Passes download progress to the open download dialog.
        mDowningFragment.updatePr(progress);
    }

    /**
     * 下载失败
     */
    @Override
    public void onDownloadFailed() {
        Toast.makeText(getBaseContext(),getResources().getString(R.string.update_fail) , Toast.LENGTH_LONG).show();
        mDowningFragment.dismiss();
        // A failed download still starts the app, using whatever bundle is present.
        startMain();
    }

    private void setLang() {

        Resources resources =getResources();
        Configuration configuration = resources.getConfiguration();
        // 获取系统的默认语言
        Locale objLocale = LanguageUtils.GetLocale(resources);
        String strName = objLocale.getLanguage();

        if (!MainApplication.mlocales.containsKey(strName)) {
            // An unsupported system language falls back to whichever entry the map's iterator
            // yields first.
            objLocale = MainApplication.mlocales.values().iterator().next();
        }
        // The chosen language is stored so the rest of the app can read it.
        SP.getSystemInfo().put("Uselang",objLocale.getLanguage());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(objLocale);
        } else {
            configuration.locale = objLocale;
        }

        // Updates the activity's resources in place, so strings loaded after this call use the
        // chosen locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

    }

}
