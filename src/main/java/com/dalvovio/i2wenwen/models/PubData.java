/*
 * Holds app-wide constants and mutable static state shared by every screen in the process. These
 * include request codes for activity results and permission requests, server paths relative to a
 * host, string keys, folder and file names, and image-compression limits. The mutable statics
 * (ActivityList, the DefDir_ folders, IS_CHECK_UPDATE, sid, userid, tid, corpID) start out null,
 * false or empty. They keep whatever was last assigned until the process dies.
 */
package com.dalvovio.i2wenwen.models;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局变量
 */

public class PubData {


    /**
     * Static and not synchronized. Any Activity kept in the list cannot be garbage-collected until
     * it is removed, and calls from several threads need outside locking.
     */
    public static List<Activity> ActivityList = new LinkedList<>();
    /**
     * Shares the value 1 with REQUEST_PERMISSON_SORAGE, so a result handler that receives code 1
     * cannot tell the two requests apart.
     */
    public static final int ACTION_REQUEST_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_PERMISSON_SORAGE = 1;//存储权限
    public static final int REQUEST_PERMISSON_CAMERA = 2;//照相权限
    public static final String HOST = "host";

    /**
     * Request codes passed through a support FragmentActivity must fit in 16 bits (0 to 65535).
     * All codes here are small. TAKE_PHOTO_CODE2 (81) and ACTION_REQUEST_EDITIMAGE2 (91) are
     * separate codes from 8 and 9, so a handler must list them as separate cases.
     */
    public static final int SELECT_GALLERY_IMAGE_CODE = 7;
    public static final int TAKE_PHOTO_CODE = 8;                 //启动拍照的requestCode
    public static final int TAKE_PHOTO_CODE2 = 81;                 //启动拍照的requestCode
    public static final int ACTION_REQUEST_EDITIMAGE = 9;        //启动裁切图片的reuestCode
    public static final int ACTION_REQUEST_EDITIMAGE2 = 91;        //启动裁切图片的reuestCode
    public static final int ACTION_REQUEST_READCONTACT = 10;        //启动读联系人列表的请求码
    public static final int FILE_SELECT_CODE = 90;        //启动选择文件的操作
    public static final int IMAGE_SELECT_CODE = 200;        //启动选择图片的操作

    public static final String PLAY_TYPE_DOWN = "DOWN";//通过下载播放
    public static final String PLAY_TYPE_PALY = "PLAY";//正常播放


    // 底部显示“重要”
    public static final String STATUS_IMPORTANCE = "重要";
    // 底部无显示
    public static final String STATUS_GENERAL = "";

    public static final String FOLDER_NAME = "i2wenwen";

    public static final int MAX_ORIGINAL_SIZE = 20;

    public static final String SHOTPNG_NAME = "I2D";

    public static final String SHOTPNG_NAME_COMPRESS = "I2DCompress";

    public static final String IMG_EXTENSION = ".JPG";

    /**
     * Equals 2,097,152, an int count of bytes (2 × 1024 × 1024).
     */
    public static final int CompressMaxSize = 2 * 1024 * 1024;

    public static final int CompressMaxWidth = 1080;

    /**
     * CompressHeight and CompressWidth are plain string keys "height" and "width", not sizes.
     */
    public static final String CompressHeight = "height";

    public static final String CompressWidth = "width";

    //是否需要验证版本 true:验证版本；false：不验证
    public static boolean IS_CHECK_UPDATE;


    //存储pdf的 服务器目录
    public static String DefDir_DOC;
    //存储临时目录
    public static String DefDir_TEMP;
    //存储草稿目录
    public static String DefDir_DRAFT;
    //存储js目录
    public static String DefDir_JS;
    //服务器pdf地址
    public static final String GET_DOC_PATH = "/Docs/download.do";
    //服务器Volumn信息
    public static final String GET_VOLUMN_ID = "/Docs/getVolumn.do";
    //拼接pdf存储的服务器目录
    public static final String CREATE_DOC = "/Docs/create.do";
    //服务器获取docNum
    public static final String GET_DOC_NUM = "/Docs/allotDocsCode.do";
    //存储docTemp
    public static final String FOLDER_DOC = "docTemp";
    //存储temp用于拍照缓存
    public static final String FOLDER_TEMP = "temp";
    //存储draft草稿
    public static final String FOLDER_DRAFT = "draft";
    //存储jsbundle
    public static final String FOLDER_JS = "jsbundle";
    //获取上传路径的URL
    public static final String GET_UPLOAD_PATH = "/DatasetController/getUploadPath.do";
    //token
    public static final String GET_TOKEN = "/MobileApp/Common/generateToken.do";
    //IM创建群组
    public static final String IM_CREATE_GROUP = "/I2IM/group/post";
    //获取离线消息
    public static final String IM_GET_OFFMSG = "/I2IM/offlineMessage/get";
    //删除离线消息
    public static final String IM_DELETE_OFFMSG = "/I2IM/offlineMessage/delete";
    //查询历史记录
    public static final String IM_GET_STORY = "/I2IM/group/message/get";


    //default  路由ip
    public static final String DEFHOST_UAES = "https://app.example";
    public static final String DEFHOST="https://app.example";
    public static final String DEFHOST_UAES_TEST = "https://app-qa.example";//qa测试版
    //default   ip list
    public static final String DEFHOSTLIST = "http://config.example/i2design/static/res/app_config.json";
    public static final String DEFHOSTKEY="prod-v2-android-uaes";
    //IM  路由
    public static final String IMHOST_INFO = "/I2IM/IMHost/get";

    //获取更新信息的URL
    public static final String URL_GETAPPVER = "/MobileApp/Common/Public/getLatestAppVersion.do?system=android";
    //检查是否需要重新登录的URL
    public static final String CHECK_ONLINE = "/MobileApp/Common/checkLoggedIn.do";
    //获取系统信息的URL
    public static final String RESOURCE_SERVICE = "/MobileApp/Common/getResourceServiceMsg.do";

    /**
     * The strings from here to CurrentHost are fixed keys. Code that stores a value and code that
     * reads it back must use the same constant.
     */
    public static final String NONE = "none";
    public static final String LoginTAG = "relogin";//重新登录
    public static final String IsReset = "isReset";
    public static final String OWNCORPID = "ownCorpID";//本人账号
    public static final String IsByUserHost = "isByUserHost";//是否从路由进入
    public static final String IMServerHOST = "IMServerHOST";
    public static final String IMServerPORT = "IMServerPORT";
    public static final String CurrentHost = "currentHost";
    /**
     * Session values are null until assigned and are lost when the process is killed, so readers
     * must handle null.
     */
    public static String sid;// session id
    public static String userid;// 用户名
    public static String tid;// 终端id
    public static String corpID;


    //====================service返回字段拼接用=========
    public static final String SUMMARY = "summary";
    /**
     * Java string comparison is case-sensitive, so each value here must match the service's field
     * name character for character.
     */
    public static final String All = "all";
    public static final String AppVer = "appVer";
    public static final String CompatibleVer = "compatibleVer";
    public static final String ServerVer = "serverVer";
    public static final String IMPORTANCE = "importance";
    public static final String PARTCOMMENT = "PartComment";
    public static final String IMRESTHOST = "imRestHost";
    public static final String SmsSwitch = "smsSwitch";
    public static final String LastUpdateDate = "lastUpdateDate";
    public static final String BusinessCode = "businessCode";
    public static final String BusinessName = "businessName";
    public static final String BusinessVersion = "businessVersion";
    public static final String ACCESS_URL = "accessUrl";
    public static final String DATA = "data";
    public static final String Language = "lang";
    public static final String PARTLIST = "partList";
    public static final String RQUESTTYPE = "rquestType";


    //=============问题sql字段
    public static final String ISSUE = "Issue";
    public static final String SOLUTION = "Solution";
    public static final String CONTENT = "content";
    public static final String CONTENTTYPE = "contentType";
    public static final String IMG = "img";
    public static final String TEXT = "text";
    public static final String VOICE = "voice";
    public static final String DRIVE = "drive";
    public static final String DATECREATED = "dateCreated";
    /**
     * ID holds "iD" while ID2 holds "ID". These are different keys in any case-sensitive lookup.
     */
    public static final String ID = "iD";

    //异常问答字段
    public static final String ID2 = "ID";
    public static final String OWNERID = "ownerID";
    public static final String PARENTOBJECTID = "parentObjectID";
    public static final String SOLVER = "solver";
    public static final String CUTOFFTIME = "cutoffTime";
    public static final String SUMMARYMARK = "summaryMark";
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String Description = "description";
    //待办事项标题 ( 中文 英文 ) ( 和待办事项共用 )
    public static final String DescriptionZH = "descriptionZH";
    public static final String DescriptionEN = "descriptionEN";
    public static final String PARTICIPANTS = "participants";
    /**
     * UploadInfo ("upload_info") and UPLOAD_INFO ("uploadinfo") are different keys despite their
     * similar names.
     */
    public static final String UploadInfo = "upload_info";
    public static final String UPLOAD_INFO = "uploadinfo";
    public static final String UP_DOWN_TOKEN = "UPORDOWN_TOKEN";
    public static final String USERINFO = "userinfo";
    public static final String IMINFO = "iminfo";
    public static final String VERSION = "version";
    public static final String SYSTEMINFO = "info";

    //=========IM参数名
    public static final String MSG_LIST = "msglist";
    public static final String SchemeURL = "schemeURL";


    public static final String UseLanguage = "Uselang";

    public static final String UP_METHOD = "uploadMethod";

    /**
     * Ends with "?", so the text appended after it becomes the query string directly, for example
     * "/getFile.do?" + "a=b".
     */
    public static final String DOWN_METHOD = "/getFile.do?";
    /**
     * URL_APK and URL_JS both end with "/", so a file name is appended with no extra slash. For
     * example, URL_APK + APP_NAME gives "/mobleupdate/apk/i2wenwen.apk".
     */
    public static final String URL_APK = "/mobleupdate/apk/";
    public static final String URL_JS = "/mobleupdate/jsbundle/";
    public static final String PARMS = "parms";
    public static final String IMHOST = "https://app.example";

    /**
     * These values are compared as plain strings. CONTENT_TYPE_EDITISSUE and EDIT both hold
     * "editIssue", so a check against either constant matches the same input.
     */
    public static final String CONTENT_TYPE_ISSUE = "IssueEvent";
    public static final String CONTENT_TYPE_SOLUTION = "SolutionEvent";
    public static final String CONTENT_TYPE_PARTCOMMENT = "PartCommentEvent";
    public static final String CONTENT_TYPE_DRAFT = "DraftCommentEvent";
    public static final String CONTENT_TYPE_EDITISSUE = "editIssue";


    public static final String EDIT = "editIssue";
    //下载文件的名字
    public static final String APP_NAME = "i2wenwen.apk";
    public static final String EDITER_EDIT = "edit";
    public static final String EDITER_CREATE = "create";

    public static final String VOLUMN_ID = "volumnID";

    /**
     * Value 100 does not clash with any other request code in this class.
     */
    public static final int REQUEST_CODE_APP_INSTALL = 100;


    public static final String CHAT_EVENT_RELEASE = "submitDiscuss";

    /**
     * TAKE_PHOTO (101) is a separate code from TAKE_PHOTO_CODE (8) and TAKE_PHOTO_CODE2 (81).
     */
    public static final int TAKE_PHOTO = 101;
    public static final int TAKE_VIDEO = 102;
}
