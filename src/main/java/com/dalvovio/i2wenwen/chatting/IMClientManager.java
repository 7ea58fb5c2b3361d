/*
 * Lazily creates one shared manager that sets up the MobileIMSDK ClientCoreSDK. It reads the
 * server host and UDP port from the application's IMInfo and registers the first view manager of
 * the chat view package as the SDK's base, data and QoS callback. The init flag stops setup from
 * running twice. It stays false when IMInfo is missing or setup throws, so a later initMobileIMSDK
 * call tries again. Logout sends sendLoginout on an AsyncTask background thread. Back on the UI
 * thread it then releases the SDK, clears the callbacks and drops the singleton, so the next
 * getInstance builds and initializes a new manager.
 */
package com.dalvovio.i2wenwen.chatting;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.chatting.model.IMInfo;

import java.util.HashMap;
import java.util.Observer;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.conf.ConfigEntity;
import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

/**
 * 这个类封装了IM客户端的所有操作，包区建立一个UDP链接，和IM服务器进行通信、以及断开等等
 */
public class IMClientManager {
    /**
     * 调试用的TAG
     */
    private static String TAG = IMClientManager.class.getSimpleName();
    private static IMClientManager instance = null;


    /**
     * Only the context from the first call is kept. Later calls return the existing manager
     * whatever context they pass, until releaseMobileIMSDK sets instance back to null.
     */
    public static IMClientManager getInstance(Context context) {
        if (instance == null) {
            instance = new IMClientManager(context);
        }
        return instance;
    }

    /**
     * 是否已经初始化过了的标识
     */
    private boolean init = false;

    /**
     * 私有构造方法
     */
    private IMClientManager(Context context) {
        this.context = context;
        // 初始化
        initMobileIMSDK();
    }

    /**
     * IM底层SDK、消息及通知相关的回调对象
     */
    private ChatViewManager mtransDataListener = null;
    private Context context = null;
    /**
     * 初始化 MobileIMSDK 的IM框架相关的东西，主要是接线程回调
     *
     * @see #resetInitFlag()
     */
    public void initMobileIMSDK() {
        try {
            if (!init) {
                /*初始化iwinim参数*/
                ConfigEntity.appKey = "YOUR_APP_KEY";
                IMInfo mIMInfo = MainApplication.getInstance().mIMInfo;
                // Returning here skips setting init, so nothing is configured and a later call
                // runs the whole setup again.
                if (mIMInfo == null) {
                    return;
                }
                // A port string that is not an integer throws NumberFormatException, which the
                // catch below logs, and init stays false.
                ConfigEntity.serverUDPPort = Integer.parseInt(mIMInfo.getPort());
                ConfigEntity.serverIP = mIMInfo.getHost();

                //初始化该框架
                ClientCoreSDK.getInstance().init(context);

                    /* 先取得默认的消息及通知回调监听器的实现对象引用 */
                mtransDataListener = (ChatViewManager) MainApplication.getmChatViewPackage().viewManagers.get(0);

                // One object serves all three SDK callback roles. The cast above requires the
                // first entry of viewManagers to be a ChatViewManager.
                ClientCoreSDK.getInstance().setChatBaseEvent(mtransDataListener);
                ClientCoreSDK.getInstance().setChatTransDataEvent(mtransDataListener);
                ClientCoreSDK.getInstance().setMessageQoSEvent(mtransDataListener);

                // Each successful setup replaces the application's message map with an empty one.
                MainApplication.getInstance().Mmsgmap = new HashMap<>();

                // Set last, so an exception anywhere above leaves the flag false.
                init = true;
            }
        } catch (final Exception e) {
            Log.w("初始化有异常", e.getMessage());
        }
    }

    /**
     * 重置所有需要在【登出时】清理的东西.
     */
    public void release() {
        // 释放MobileIMSDK相关资源
        ClientCoreSDK.getInstance().release();
        // 重置mobileimsdk初始化状态标识
        resetInitFlag();
    }

    /**
     * 释放mobileim 相关资源
     */
    public void releaseMobileIMSDK() {
        // 释放MobileIMSDK框架的资源
        ClientCoreSDK.getInstance().release();
        // 重置init标识
        resetInitFlag();

        // 清空所有数据观察者
        ClientCoreSDK.getInstance().setChatBaseEvent(null);
        ClientCoreSDK.getInstance().setChatTransDataEvent(null);
        ClientCoreSDK.getInstance().setMessageQoSEvent(null);
        // Dropping the singleton makes the next getInstance construct a new manager, whose
        // constructor runs initMobileIMSDK again.
        instance = null;
    }

    /**
     * 重置init标识为false.
     *
     * @see #initMobileIMSDK()
     */
    public void resetInitFlag() {
        // With the flag cleared, the next initMobileIMSDK call on this instance runs the full
        // setup again.
        this.init = false;
    }

    /**
     * Null until a setup has succeeded.
     */
    public ChatViewManager getMtransDataListener() {
        return mtransDataListener;
    }


    /**
     * 执行注销/登出操作(本方法内会自动开启异步线程，因此本方法可安全地在主线程中被调用).
     * <p>
     * 注意：logout内部已自动实现了异常捕获处理.
     *
     * @see #releaseMobileIMSDK()
     */
    public void doLogoutIMServer(final Context context, final Observer observer) {
        new AsyncTask<Object, Integer, Integer>() {
            private Observer obsForSucess = null;

            @Override
            protected Integer doInBackground(Object... params) {
                // Stays -1 when sendLoginout throws, so onPostExecute logs it as a failed send.
                int code = -1;
                try {
                    // The observer given to execute arrives as params[0]. A null observer leaves
                    // obsForSucess null, and no update is sent.
                    if (params != null)
                        obsForSucess = (Observer) params[0];

                    //注销登陆
                    code = LocalUDPDataSender.getInstance(context).sendLoginout();
                } catch (Exception e) {
                    Log.e(TAG, "错误发生于doLogout:sendLoginout时：" + e.getMessage(), e);
                }
                return code;
            }

            @Override
            protected void onPostExecute(Integer code) {
                // Only 0 counts as sent. Any other code, including -1, is logged as a failure, and
                // the release below still runs.
                if (code == 0)
                    Log.d(TAG, "注销登陆请求已成功发出！");
                else
                    Log.w(TAG, "注销登陆请求发送失败。错误码是：" + code + "！");

                // Resources are released and the observer is told whether or not the logout
                // request went out.
                try {
                    //释放MobileIMSDK相关资源
                    releaseMobileIMSDK();
                } catch (Exception e) {
                    Log.e(TAG, "错误发生于logoutMobileIMSDK:onPostExecute:releaseMobileIMSDK()时：" + e.getMessage(), e);
                }

                //通知UI
                if (obsForSucess != null)
                    obsForSucess.update(null, null);
            }
        }.execute(observer);
    }
}
