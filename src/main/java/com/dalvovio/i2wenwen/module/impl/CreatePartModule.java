/*
 * Uploads a local file and registers it as a document through a chain of asynchronous HTTP calls.
 * createPart reads the file's size, MD5, name and extension, then passes them as JSON to JS
 * through nativeCallRN("openOtherFile") when a user is logged in, or stores them under
 * "upload_info" in SP otherwise. The server chain runs getVolumn, getUploadPath, uploadFile,
 * getDocsCode and then createPartToServer, each step started from the previous step's success
 * callback. Each step stores its result in instance fields that later steps read, so createPart
 * must have filled the file fields first and one instance carries one upload at a time. A failure
 * only logs or toasts, and the chain stops there.
 */
package com.dalvovio.i2wenwen.module.impl;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.chatting.model.UserInfo;
import com.dalvovio.i2wenwen.chatting.utils.UpLoadForFile;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.module.CreatePartModuleInterface;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.dalvovio.i2wenwen.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CreatePartModule implements CreatePartModuleInterface {
    /**
     * volumnID is the id of the first volume returned by getVolumn and is sent by both
     * getUploadPath and createPartToServer.
     */
    private String volumnID="";
    private String xatCode="";
    /**
     * fileID and upLoadUrl are set together from getUploadPath's response; uploadFile posts to
     * upLoadUrl, and fileID links the created document to the uploaded file.
     */
    private String fileID="";
    private String upLoadUrl="";
    /**
     * Fixed values sent unchanged with every create request; nothing in this class reassigns them.
     */
    private String revision = "0.1";
    private String nodeID = "4006000Y00JLQ31UZA02";
    private String dataSetName = "";
    /**
     * size is boxed because createPartToServer sends it with toString; it stays 0 until createPart
     * finds the file.
     */
    private Long size = 0L;
    private String md5="";
    private String extend="";
    private String filePath="";
    private Context mContext;

    public CreatePartModule( Context context) {
        mContext = context;
    }

    @Override
    public void createPart(String filePath) {
        // A null path returns silently, and a missing file only logs, so fields from an earlier
        // call are kept in both cases.
        if (filePath==null)
            return;
        this.filePath=filePath;
        File file =new File(filePath);
        if (file.exists())
        {
            size = file.length();
            md5=FileUtils.getFileMD5(file);
            dataSetName =file.getName().toString();
            extend =FileUtils.getExtensionName(filePath);
            Map<String,String> upLoadInfo =new HashMap<>();
            upLoadInfo.put("url",filePath);
            upLoadInfo.put("size",String.valueOf(size));
            upLoadInfo.put("md5",md5);
            upLoadInfo.put("fileName",dataSetName);
            upLoadInfo.put("fileType",extend);
            String mapJson = JSONObject.toJSONString(upLoadInfo);
            // Every value in the map is a string: for a 1024-byte file, "size" is "1024". The
            // logged-in check decides whether JS opens the file now or the JSON is parked in SP.
            if (MainApplication.getInstance().mUserInfo!=null)
                MainApplication.getReactPackage().richContentModule.nativeCallRN("openOtherFile",mapJson);
            else
                SP.getUploadInfo().put("upload_info",mapJson);
        }else
        {
            Log.e("文件错误","文件未找到");
        }
    }

    @Override
    public void getVolumn() {
        // With no logged-in user, corpID is sent as an empty string.
        UserInfo userInfo =MainApplication.getInstance().mUserInfo;
        String storeId="";
        if (userInfo!=null)
            storeId=userInfo.getCorpID();

        HashMap<String,String> header = initHeader();
        HashMap<String,String> params = new HashMap<>();
        params.put("corpID",storeId);

        try {
            HttpUtils.getInstance().httpPost_form(true, PubData.GET_VOLUMN_ID, header, params, new HttpUtils.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    JSONObject obj = JSON.parseObject(response);
                    // An empty volume list is a failure too.
                    if (obj.getInteger("code")==0 && obj.getJSONArray("data").size() > 0)
                    {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        // Only the first volume in the list is used; any others are ignored.
                        volumnID=((JSONObject)jsonArray.get(0)).getString("id");
                        getUploadPath();
                    }else
                        onFailed();
                }

                @Override
                public void onFailed() {
                    Log.e("获取volumn：","/Docs/getVolumn.do  "+"getVolumn"+" 失败");
                }
            });
        } catch (IOException e) {
            // If starting the request throws IOException, the stack trace is printed, no listener
            // callback runs, and the chain stops.
            e.printStackTrace();
        }
    }
    @Override
    public void getDocsCode() {
        HashMap<String,String> header = initHeader();
        HashMap<String,String> params = new HashMap<>();
        // The request carries a single form field, 0=0; only data.XAT_Code is read from the reply.
        params.put("0","0");
        try {
            HttpUtils.getInstance().httpPost_form(true, PubData.GET_DOC_NUM, header, params, new HttpUtils.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    JSONObject obj = JSON.parseObject(response);
                    if (obj.getInteger("code")==0)
                    {
                        JSONObject jsobj = obj.getJSONObject("data");
                        xatCode=jsobj.getString("XAT_Code");
                        // The document code is the last value needed, so the create request
                        // follows directly.
                        createPartToServer();
                    }else
                        onFailed();
                }

                @Override
                public void onFailed() {
                    Log.e("获取零件号：","/Docs/allotDocsCode.do  "+"getDocsCode"+" 失败");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getUploadPath() {
        HashMap<String,String> header = initHeader();
        HashMap<String,String> params = new HashMap<>();
        // dataSetName comes from File.getName() and already carries the extension.
        params.put("fileName",dataSetName);
        params.put("model","DOCS");
        params.put("extension",extend);
        params.put("volumnID",volumnID);
        try {
            HttpUtils.getInstance().httpPost_form(true, PubData.GET_UPLOAD_PATH, header, params, new HttpUtils.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    JSONObject obj = JSON.parseObject(response);
                    if (obj.getInteger("code")==0)
                    {
                        JSONObject jsobj = obj.getJSONObject("data");
                        upLoadUrl=jsobj.getString("url");
                        fileID=jsobj.getString("id");
                        // Upload runs only after both url and id are stored, because uploadFile
                        // reads upLoadUrl.
                        uploadFile();
                    }else
                        onFailed();
                }

                @Override
                public void onFailed() {
                    Log.e("获取上载地址：","/DatasetController/getUploadPath.do  "+"getUploadPath"+" 失败");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createPartToServer() {
        HashMap<String,String> header = initHeader();
        HashMap<String,String> params = new HashMap<>();
        // size is sent as both size and fileSize, and dataSetName as both fileName and
        // dataSetName.
        params.put("revision",revision);
        params.put("extend",extend);
        params.put("nodeID", nodeID);
        params.put("fileName",dataSetName);
        params.put("md5",md5);
        params.put("dataSetCode",xatCode);
        params.put("dataSetName",dataSetName);
        params.put("fileID",fileID);
        params.put("size",size.toString());
        params.put("fileSize",size.toString());
        params.put("volumnID",volumnID);
        try {
            HttpUtils.getInstance().httpPost_form(true, PubData.CREATE_DOC, header, params, new HttpUtils.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    JSONObject obj = JSON.parseObject(response);
                    if (obj.getInteger("code")==0)
                    {
                        Toast.makeText(mContext,"创建文档成功！",Toast.LENGTH_SHORT).show();
                    }else
                        onFailed();
                }

                @Override
                public void onFailed() {
                    Log.e("创建文档：","/Docs/create.do  "+"createPartToServer"+" 失败");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
    /**
     * Session id goes in header sid and token in tid; both are empty strings when no user is
     * logged in.
     */
    private HashMap<String,String> initHeader() {
        UserInfo userInfo=MainApplication.getInstance().mUserInfo;
        String sid="";
        String token="";
        if (userInfo!=null) {
            sid = userInfo.getSid();
            token = userInfo.getToken();
        }
        HashMap<String,String> headers = new HashMap<>();
        headers.put("sid",sid);
        headers.put("tid",token);

        headers.put("Content-Type","application/json;charset=utf-8");
        return  headers;
    }
    private void uploadFile() {
        UpLoadForFile upload = new UpLoadForFile();
        File file =new File(filePath);
        HashMap<String,Object> map =new HashMap<String, Object>();
        map.put("file",file);
        // The file is passed under the key "file" to UpLoadForFile with the url from
        // getUploadPath.
        upload.upLoadFile(upLoadUrl,map,new UpLoadForFile.OnUploadListener() {
            @Override
            public void onUploading(int uploading) {

            }

            @Override
            public void onResponse(String response) {
                JSONObject obj = JSON.parseObject(response);
                // Only success=true in the upload reply moves on to getDocsCode; otherwise
                // onFailure(null) shows the failure toast and the chain ends.
                if (obj.getBoolean("success"))
                    getDocsCode();
                else
                    onFailure(null);
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mContext, "文件上载失败，无法创建文档", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
