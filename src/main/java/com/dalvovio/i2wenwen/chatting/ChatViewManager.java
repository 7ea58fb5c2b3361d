/*
 * Builds and drives the native "ChatView" screen that React Native embeds for one group chat, and
 * wires it to the IM SDK, the HTTP services and a local message store. createViewInstance inflates
 * the layout, resets the chat state kept on MainApplication (message list, adapter, DAO,
 * time-label lists), and starts a chain: the file host request, then the upload token request,
 * then the first message load, which runs once per screen. Messages come from three sources that
 * all feed the same shared list and adapter: the local database through applySp, server history
 * through getStoryMSG, and the offline queue through getOffLineMSG, with isInMsg dropping
 * fingerprints already shown. Outgoing messages of every kind go through doSendMessage, which
 * builds the wire JSON and hands the message to addMsgToView; incoming pushes arrive in
 * onTransBuffer. Each visible change ends in RefreshUI, which emits the "Refresh" event to
 * JavaScript.
 */
package com.dalvovio.i2wenwen.chatting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.hzw.graffiti.edit_image.EditImageActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.ChatMesage;
import com.dalvovio.i2wenwen.MainActivity;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.activitys.CameraActivity;
import com.dalvovio.i2wenwen.activitys.voiceDialogActivity;
import com.dalvovio.i2wenwen.chatting.adapter.ChatMsgAdapter;
import com.dalvovio.i2wenwen.chatting.adapter.MyGridViewAdapter;
import com.dalvovio.i2wenwen.chatting.adapter.MyPagerAdapter;
import com.dalvovio.i2wenwen.chatting.adapter.ViewControl;
import com.dalvovio.i2wenwen.chatting.db.MsgDAO;
import com.dalvovio.i2wenwen.chatting.mate.ChatMsgEntity.MsgType;
import com.dalvovio.i2wenwen.chatting.model.ChatMsg;
import com.dalvovio.i2wenwen.chatting.model.ChatMsgDoc;
import com.dalvovio.i2wenwen.chatting.model.Group;
import com.dalvovio.i2wenwen.chatting.model.MSGParent;
import com.dalvovio.i2wenwen.chatting.model.OffMsg;
import com.dalvovio.i2wenwen.chatting.model.PageInfo;
import com.dalvovio.i2wenwen.chatting.model.UserInfo;
import com.dalvovio.i2wenwen.chatting.utils.DateUtils;
import com.dalvovio.i2wenwen.emoji.core.ExpressionCache;
import com.dalvovio.i2wenwen.filter.GifSizeFilter;
import com.dalvovio.i2wenwen.imageloader.Glide4Engine;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.module.ChooseListener;
import com.dalvovio.i2wenwen.module.impl.VoiceModule;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.BitmapUtils;
import com.dalvovio.i2wenwen.utils.DialogUtils;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.dalvovio.i2wenwen.utils.HttpUtils;
import com.dalvovio.i2wenwen.utils.KeyWordUtils;
import com.dalvovio.i2wenwen.utils.LanguageUtils;
import com.dalvovio.i2wenwen.utils.PictureUtil;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lzy.imagepicker.util.ProviderUtil;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.Random;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.event.ChatBaseEvent;
import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;
import net.openmob.mobileimsdk.android.event.MessageQoSEvent;
import net.openmob.mobileimsdk.server.protocal.Protocal;

import news.jaywei.com.compresslib.OnCompressListener;

/**
 * One instance serves as the React view manager, the IM event listener (data, login/link and QoS
 * callbacks), the voice dialog listener, the adapter's retry-button listener and the click
 * listener for every button on the screen. Most state lives on MainApplication rather than in
 * fields, so a second view created by this manager replaces the list, adapter and DAO that the
 * first one used.
 */
public class ChatViewManager extends SimpleViewManager<View> implements ChatTransDataEvent, ChooseListener, ChatMsgAdapter.OnErrBtnClickListener, View.OnClickListener, ChatBaseEvent, MessageQoSEvent {
    /**
     * Created per view, stored as the view's tag so onDropViewInstance can release it, and given
     * the send callback that advances the image/video queue.
     */
    private ViewControl mViewControl;
    private Activity activity;
    private View convertView;
    private ThemedReactContext mContext;
    private LinearLayout btnCamera, btnDoc, btnImage, btnFile, layout_bottom;
    private Button btnSend, btnMore, btnGif, btnVoice;
    private EditText txtMsg;
    private SwipeRefreshLayout mRefreshLayout;
    private FrameLayout moreFrameLayout, fl_emogi;
    private RecyclerView msgRecyclerView;
    private View PagerOne;
    private MsgDAO mMsgDao;
    private voiceDialogActivity pd;
    private Dialog loadingDialog;
    private VoiceModule vm;

    private final int SEND_TYPEU = 44;
    /**
     * Matches the literal 10001 checked in onTransBuffer; once CURRENT_TYPEU holds this value,
     * sendTextBefore refuses to send text.
     */
    private final int LOGOUT_TYPEU = 10001;

    /**
     * Set only in onTransBuffer and never reset in this class, so after a 10001 push text sending
     * stays blocked for the life of this manager.
     */
    private int CURRENT_TYPEU = 0;

    /**
     * Page size for the local database query and for older-history pages; the newer-history
     * request asks for PAGE_SIZE * 1000 = 10000 messages.
     */
    private final int PAGE_SIZE = 10;

    /**
     * A count of minutes used two ways: the gap after which a message gets a time label, and the
     * age after which the upload token is fetched again before a file-bearing send or receive.
     */
    private final int TOKEN_TIME = 5;
    private final int SEND_TIME = 1000;
    /**
     * Dates of the last shown message, used for the outgoing (To) and incoming (Come) time labels;
     * both start at creation time and are overwritten from the list's last entry when the list is
     * not empty.
     */
    private Date oldDateTo;
    private Date oldDateCome;
    /**
     * Event names emitted to JavaScript: "Refresh" after every UI change, "seleteDesignfiles" when
     * the user asks to pick design files, whose answer comes back through onChoosedDoc.
     */
    private String EVENT_RESRESH = "Refresh";
    private String EVENT_PART = "seleteDesignfiles";

    /**
     * Upper-case extensions treated as still images; a picked or edited file with any other
     * extension goes down the video path in sendImageBefore.
     */
    List<String> mIMGExtList;
    /**
     * Set when the connectivity poll sees no network; a later message 0 on the main handler
     * consumes it and reloads newer history, and initMsgs clears it.
     */
    private boolean isout = false;

    private MainActivity mainActivity;


    /**
     * FIFO of picked images and videos still to send. The head is the one in flight: the send
     * callback removes it and starts the next. Each add and read goes through the synchronized
     * wrapper.
     */
    private List<File> mImgSendList = Collections.synchronizedList(new ArrayList<File>());

    /**
     * One-shot observer: onLoginMessage notifies it with the login error code and then clears it.
     */
    private Observer loginOkForLaunchObserver = null;

    int test;

    /**
     * Runs when React creates the view. It must reset the shared MainApplication state before
     * anything reads it, inflate the layout and emoji page, bind the buttons and listeners, build
     * the adapter on the fresh list, and then start initFileHost, whose callbacks perform the
     * first message load. Returns the inflated root so JavaScript can place it.
     */
    @Override
    protected View createViewInstance(ThemedReactContext ContextMobile) {
        // Stored on MainApplication too, because RefreshUI, date formatting and the design-file
        // event read the context from there rather than from this field.
        mContext = ContextMobile;
        MainApplication.getInstance().mContext = mContext;
        setLang();
        // Clearing initChat lets the first successful token response (or the first host failure)
        // run initMsgs once again for this new view.
        MainApplication.getInstance().initChat = false;
        // The two time lists stay in step: comTimeList holds the dates that received a label and
        // timeList their formatted strings, used to decide where the next label goes.
        MainApplication.getInstance().comTimeList = new ArrayList<>();
        MainApplication.getInstance().timeList = new ArrayList<>();
        MainApplication.getInstance().mMsgDao = new MsgDAO(ContextMobile);

        txtMsg = null;
        // Counting the token age from now means the first sends within TOKEN_TIME minutes do not
        // trigger another host/token request.
        MainApplication.getInstance().oldTokenTime = new Date();
        mIMGExtList = Arrays.asList(new String[]{"JPG", "PNG", "JPEG", "BMP", "GIF", "WEBP"});
        vm = new VoiceModule();
        ContextMobile.getCurrentActivity();
        // A new empty list replaces any earlier one; the adapter built below is bound to this
        // instance, so every later add must go through MainApplication.getInstance().mChatmsgList.
        MainApplication.getInstance().mChatmsgList = new ArrayList<ChatMsg>();
        oldDateTo = Calendar.getInstance().getTime();
        oldDateCome = Calendar.getInstance().getTime();
        View view = View.inflate(ContextMobile, R.layout.bbs_chatting_list_view, null);
        // The emoji page is built once and reused; tapping a cell sends a ChatMsg of content type
        // 12 carrying the tapped key from ExpressionCache.MyPage_1.
        if (PagerOne == null) {
            PagerOne = View.inflate(ContextMobile, R.layout.emoji_gridview, null);
            GridView gvExpression = (GridView) PagerOne.findViewById(R.id.gridView);
            gvExpression.setAdapter(new MyGridViewAdapter(ExpressionCache.MyPage_1, ContextMobile));
            gvExpression.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Cells at or beyond the key array length are ignored, so a grid with more
                    // cells than keys cannot throw here.
                    if (position < ExpressionCache.MyPage_1.length) {
                        ChatMsg msg = new ChatMsg("", 12);
                        msg.setGifKey(ExpressionCache.MyPage_1[position]);
                        doSendMessage(msg);
                    }
                }
            });
        }
        // Expects PubData.ActivityList to hold a MainActivity at index 0 by now; an empty list or
        // another type there throws before the view is built.
        mainActivity = (MainActivity) PubData.ActivityList.get(0);
        layout_bottom = (LinearLayout) view.findViewById(R.id.LinearLayout1);
        // Hides the whole input bar when the current group does not allow talking; nothing changes
        // when no group is set.
        setLayout_bottomVis();
        MainApplication.getInstance().mLYnodata = (LinearLayout) view.findViewById(R.id.lay_no_data);
        btnSend = (Button) view.findViewById(R.id.multi_chatting_list_view_sendBtn);
        btnMore = (Button) view.findViewById(R.id.multi_chatting_list_view_plusBtn);
        btnGif = (Button) view.findViewById(R.id.multi_chatting_list_view_sendGifBtn);
        moreFrameLayout = (FrameLayout) view.findViewById(R.id.multi_chatting_list_view_bottomContentFL);
        fl_emogi = (FrameLayout) view.findViewById(R.id.frameLayout_emoji);
        // Initial state: plus button shown, send button hidden until text is typed, emoji and
        // "more" panels closed.
        btnSend.setVisibility(View.GONE);
        fl_emogi.setVisibility(View.GONE);
        btnMore.setVisibility(View.VISIBLE);
        moreFrameLayout.setVisibility(View.GONE);
        btnVoice = (Button) view.findViewById(R.id.multi_chatting_list_view_sendVoiceBtn);
        btnVoice.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnGif.setOnClickListener(this);
        btnImage = (LinearLayout) view.findViewById(R.id.action_insert_image);
        btnImage.setOnClickListener(this);
        btnCamera = (LinearLayout) view.findViewById(R.id.action_insert_image_Camera);
        btnCamera.setOnClickListener(this);
        btnDoc = (LinearLayout) view.findViewById(R.id.action_insert_link);
        btnDoc.setOnClickListener(this);
        btnFile = (LinearLayout) view.findViewById(R.id.action_insert_file);
        btnFile.setOnClickListener(this);
        txtMsg = (EditText) view.findViewById(R.id.multi_chatting_list_view_msgEdit);
        // The grey title colour marks the empty state; afterTextChanged switches to the full
        // colour once text appears.
        btnSend.setTextColor(mContext.getResources().getColor(R.color.page_titleColor));
        txtMsg.setFocusable(true);
        txtMsg.setFocusableInTouchMode(true);
        txtMsg.requestFocus();
        txtMsg.requestFocusFromTouch();
        // Gaining focus closes the "more" panel (and the emoji panel with it) so the keyboard does
        // not stack on top of it; losing focus hides the keyboard. Both paths emit Refresh.
        txtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (moreFrameLayout.getVisibility() == View.VISIBLE) {
                        moreFrameLayout.setVisibility(View.GONE);
                        fl_emogi.setVisibility(View.GONE);
                        RefreshUI();
                    }
                } else {
                    //隐藏键盘
                    List<EditText> editTextList = new ArrayList<EditText>();
                    editTextList.add(txtMsg);
                    KeyWordUtils.hideKeyboard(mContext.getCurrentActivity());
                    RefreshUI();
                }
            }
        });
        txtMsg.setOnClickListener(this);
        // Keeps the send/plus buttons in step with the input. lineCount is remembered so a change
        // in the number of lines also re-runs RefreshUI while the send button is already visible.
        txtMsg.addTextChangedListener(new TextWatcher() {

            int lineCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed, so input of only spaces or newlines counts as empty and keeps the plus
                // button.
                String content = txtMsg.getText().toString().trim();
                if (!"".equals(content)) {
                    // Example: typing "hi" with the send button hidden shows it; typing on until
                    // the text wraps to two lines fires again because lineCount (1) differs from
                    // 2.
                    if (btnSend.getVisibility() == View.GONE || lineCount != txtMsg.getLineCount()) {
                        btnSend.setVisibility(View.VISIBLE);
                        btnMore.setVisibility(View.GONE);
                        btnSend.setTextColor(mContext.getResources().getColor(R.color.insetAction_full));
                        RefreshUI();
                        lineCount = txtMsg.getLineCount();
                    }
                } else {
                    btnSend.setVisibility(View.GONE);
                    btnMore.setVisibility(View.VISIBLE);
                    btnSend.setTextColor(mContext.getResources().getColor(R.color.page_titleColor));
                    RefreshUI();
                }
            }
        });

        msgRecyclerView = (RecyclerView) view.findViewById(R.id.msg_recycler_view);

        // A press on the message list moves focus there, closes any open panel, hides the keyboard
        // and then hands focus back to the input so the next tap types again.
        msgRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    msgRecyclerView.setFocusable(true);
                    msgRecyclerView.setFocusableInTouchMode(true);
                    msgRecyclerView.requestFocus();
                    msgRecyclerView.requestFocusFromTouch();
                    if (moreFrameLayout.getVisibility() == View.VISIBLE || fl_emogi.getVisibility() == View.VISIBLE) {
                        moreFrameLayout.setVisibility(View.GONE);
                        fl_emogi.setVisibility(View.GONE);
                        RefreshUI();
                    }
                    KeyWordUtils.hideKeyboard(mContext.getCurrentActivity());
                    txtMsg.setFocusable(true);
                    txtMsg.setFocusableInTouchMode(true);
                    txtMsg.requestFocus();
                    txtMsg.requestFocusFromTouch();
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // and the item views still get their clicks.
                return false;
            }
        });
        // The list was just replaced with an empty one, so at this point the no-data layout is
        // always shown; message loads hide it later.
        if (MainApplication.getInstance().mChatmsgList.size() == 0) {
            MainApplication.getInstance().mLYnodata.setVisibility(View.VISIBLE);

        } else {
            MainApplication.getInstance().mLYnodata.setVisibility(View.GONE);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        msgRecyclerView.setLayoutManager(layoutManager);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        // The tag is the only link from the view back to its ViewControl; onDropViewInstance casts
        // it to release the download loop.
        mViewControl = new ViewControl(ContextMobile);
        view.setTag(mViewControl);
        // The adapter keeps the shared list passed here, which is why later code mutates that list
        // in place and calls notifyItem* instead of swapping lists.
        MainApplication.getInstance().mChatAdapter = new ChatMsgAdapter(MainApplication.getInstance().mChatmsgList, mContext, msgRecyclerView, mViewControl);
        msgRecyclerView.setAdapter(MainApplication.getInstance().mChatAdapter);
        MainApplication.getInstance().mChatAdapter.setOnErrBtnClickListener(this);
        // Starts the host, token and first-load chain: success goes to setFileHostInfo, failure
        // loads messages directly when initChat is still false.
        initFileHost(0, false, false, null);
        btnSend.setOnClickListener(this);
        // Pull-to-refresh loads the next older page: cached rows first, server history when the
        // cache is empty.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initMsgs(true, true);
            }
        });

        // Slide-in from one full height above (-1.0 of its own height) to its place, and the
        // reverse for hiding, each over 200 ms.
        mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f);
        mShowAction.setDuration(200);

        mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                -1.0f);
        mHiddenAction.setDuration(200);
        // Bound to the thread that creates the view. Message 1 marks a lost connection; message 0
        // reloads newer history only if such a mark is pending, then clears it, so repeated 0
        // messages reload at most once per outage.
        final Handler mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (isout) {
                        isout = false;
                        getStoryMSG(true, false);
                    }
                }
                if (msg.what == 1) {
                    isout = true;
                }
            }
        };

        // Checks connectivity every 200 ms, starting 1 s after creation. It is posted through the
        // chat view, so it runs while the view is shown and ends when the view is dropped.
        Runnable mPeapRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isConnected = FileUtils.isConnect(mContext);
                if (!isConnected) {
                    mainHandler.sendEmptyMessage(1);
                }
                // 200毫秒后重新执行
                view.postDelayed(this, 200);
            }
        };

        List<View> pagerList = new ArrayList<>();
        // First connectivity check after 1000 ms; the runnable then re-posts itself every 200 ms
        // through the view.
        view.postDelayed(mPeapRunnable, 1000);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.fl_emogi);
        pagerList.add(PagerOne);
        viewPager.setAdapter(new MyPagerAdapter(pagerList));

        // Called by ViewControl when a message finishes sending. Only images and videos advance
        // the queue; the 200 ms delay runs the next send after the finished one has settled in the
        // list.
        mViewControl.setSendCallBack(new ViewControl.SendCallBack() {
            @Override
            public void finish(ChatMsg msg) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int contentType = msg.getContentType();
                        if (contentType == MsgType.toImage || contentType == MsgType.toVideo) {
                            if (mImgSendList == null) {
                                return;
                            }
                            // Example with three queued files: finishing the first leaves two, the
                            // second is sent and the dialog stays; finishing the second leaves
                            // one, the third is sent and the dialog is dismissed.
                            if (mImgSendList.size() > 0) {
                                mImgSendList.remove(0);
                            }
                            if (mImgSendList.size() > 0) {
                                sendImageBefore(mImgSendList.get(0));
                            }
                            try {
                                if (mImgSendList.size() <= 1) {
                                    loadingDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 200);
            }
        });
        // Created last, so dismiss calls before this point would throw; those calls are wrapped in
        // try/catch throughout.
        loadingDialog = DialogUtils.createLoadingDialog(mContext, "");
        return view;
    }

    TranslateAnimation mShowAction;
    TranslateAnimation mHiddenAction;

    /**
     * Dispatch for every clickable view bound in createViewInstance and for the input box itself.
     * Panel toggles also hide or show the keyboard and end with setMSGListToBottom so the latest
     * message stays in sight.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.multi_chatting_list_view_msgEdit:
                if (moreFrameLayout.getVisibility() == View.VISIBLE || fl_emogi.getVisibility() == View.VISIBLE) {
                    moreFrameLayout.setVisibility(View.GONE);
                    fl_emogi.setVisibility(View.GONE);
                }
                try {
                    // Only with two or more messages; a scroll with one or none is skipped, and
                    // any adapter exception here is ignored.
                    if (MainApplication.getInstance().mChatmsgList.size() > 1) {
                        MainApplication.getInstance().mChatAdapter.scollToPosition(MainApplication.getInstance().mChatmsgList.size() - 1);
                        msgRecyclerView.scrollToPosition(MainApplication.getInstance().mChatAdapter.getItemCount() - 1);
                    }
                } catch (Exception ex) {

                }
                break;
            // Emoji button toggles its panel: closing it brings the keyboard back, opening it
            // closes the "more" panel and hides the keyboard.
            case R.id.multi_chatting_list_view_sendGifBtn:
                if (fl_emogi.getVisibility() == View.VISIBLE) {
                    fl_emogi.setVisibility(View.GONE);
                    KeyWordUtils.showKeyboard(mContext.getCurrentActivity(), txtMsg);
                } else {
                    fl_emogi.setVisibility(View.VISIBLE);
                    moreFrameLayout.setVisibility(View.GONE);
                    KeyWordUtils.hideKeyboard(mContext.getCurrentActivity());
                    RefreshUI();
                }
                setMSGListToBottom();
                break;
            // Plus button toggles the "more" panel; closing it gives focus back to the input and
            // reopens the keyboard.
            case R.id.multi_chatting_list_view_plusBtn:
                if (moreFrameLayout.getVisibility() == View.GONE) {
                    fl_emogi.setVisibility(View.GONE);
                    moreFrameLayout.setVisibility(View.VISIBLE);
                    RefreshUI();
                    KeyWordUtils.hideKeyboard(mContext.getCurrentActivity());
                } else {
                    txtMsg.setFocusable(true);
                    txtMsg.setFocusableInTouchMode(true);
                    txtMsg.requestFocus();
                    txtMsg.requestFocusFromTouch();
                    moreFrameLayout.setVisibility(View.GONE);
                    fl_emogi.setVisibility(View.GONE);
                    KeyWordUtils.showKeyboard(mContext.getCurrentActivity(), txtMsg);
                    RefreshUI();
                }
                setMSGListToBottom();
                break;
            case R.id.action_insert_image:
                moreFrameLayout.setVisibility(View.GONE);
                //手机版本大于6.0 动态获取权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    openAblumWithPermissionsCheck();
                } else {
                    openAblum();
                }
                RefreshUI();
                break;
            case R.id.action_insert_image_Camera:
                moreFrameLayout.setVisibility(View.GONE);
                //手机版本大于6.0 动态获取权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestTakePhotoPermissions();
                } else {
                    doTakePhoto();
                }
                RefreshUI();
                break;
            // Design files are chosen on the JavaScript side; the selection returns through
            // onChoosedDoc as a JSON array.
            case R.id.action_insert_link:
                //选择设计文件
                MainApplication.getInstance().mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_PART, "");
                break;
            case R.id.action_insert_file:
                //选择文件
                showFileChooser();
                break;
            // Send button: validates and sends the typed text, then emits Refresh.
            case R.id.multi_chatting_list_view_sendBtn:
                sendTextBefore();
                RefreshUI();
                break;
            // Voice button: stops any playing voice and opens the recording dialog once
            // permissions are in place.
            case R.id.multi_chatting_list_view_sendVoiceBtn:
                showVoiceDialog();
                RefreshUI();
                break;
            default:
                break;
        }

    }

    //选择文件
    private void showFileChooser() {
        // FILE_SELECT_CODE identifies this picker's result in the activity.
        new MaterialFilePicker()
                .withActivity(mContext.getCurrentActivity())
                .withRequestCode(PubData.FILE_SELECT_CODE)
                .withHiddenFiles(false)
                .withTitle(mContext.getResources().getString(R.string.app_name))
                .start();
    }

    private void replaceEmogi() {
        fl_emogi.setVisibility(View.VISIBLE);
    }

    /**
     * Waits 1500 ms so inserts and panel or keyboard layout changes finish before scrolling to the
     * last item; with fewer than two messages nothing scrolls.
     */
    private void setMSGListToBottom() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    if (MainApplication.getInstance().mChatmsgList.size() > 1) {
                        MainApplication.getInstance().mChatAdapter.scollToPosition(MainApplication.getInstance().mChatmsgList.size() - 1);
                    }
                } catch (Exception ex) {

                }
            }
        }, 1500);
    }

    /**
     * Sends the trimmed input as a text message. Over 500 characters only shows the too-long
     * toast; after a 10001 push it shows the logged-out toast. Any exception, for example from
     * state torn down by a forced logout, also ends in the logged-out toast.
     */
    public void sendTextBefore() {
        try {
            String content = txtMsg.getText().toString().trim();
            if (!"".equals(content)) {
                // 发送消息
                if (content.length() > 500) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.str_out), Toast.LENGTH_SHORT).show();
                } else {
                    if (CURRENT_TYPEU == LOGOUT_TYPEU) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.im_logout), Toast.LENGTH_SHORT).show();
                    } else {
                        doSendMessage(new ChatMsg(content, 0));
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.im_logout), Toast.LENGTH_SHORT).show();
            Log.e("强制下线照成的错误：", e.getMessage());
        }

    }

    /**
     * Public so callers can reapply the group's talk permission after the group changes; it does
     * nothing before the layout is bound or when no group is set.
     */
    public void setLayout_bottomVis() {
        Group mGroup = MainApplication.getInstance().mGroup;
        if (mGroup != null) {
            if (layout_bottom != null) {
                if (mGroup.isTalk()) {
                    layout_bottom.setVisibility(View.VISIBLE);
                } else {
                    layout_bottom.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A chat view that JavaScript drops ends its download loop.
     */
    @Override
    public void onDropViewInstance(View view) {
        ((ViewControl) view.getTag()).release();
    }

    /**
     * Falls back to the first entry of mlocales when the device language has no entry. "Uselang"
     * stores the language applied.
     */
    private void setLang() {
        //设置当前语言
        Resources resources = mContext.getResources();
        // Applies the chosen locale to the app resources so strings loaded after this call,
        // including date labels and the picker language, match the "Uselang" value.
        Configuration configuration = resources.getConfiguration();
        Locale locale = LanguageUtils.GetLocale(resources);
        String lang_code = locale.getLanguage();
        if (!MainApplication.mlocales.containsKey(lang_code)) {
            locale = MainApplication.mlocales.values().iterator().next(); //默认语言
        }
        SP.getSystemInfo().put("Uselang", locale.getLanguage());
        // setLocale exists only from API 17; older versions take the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Loads one page for the current group. The local database is tried first; its rows not
     * already shown get their status normalised and their time labels computed, and are inserted
     * at the top. When the cache has nothing, server history is fetched instead. Without a group
     * or user it only stops the refresh spinner.
     */
    private void initMsgs(boolean isRefresh, Boolean topOrBottom) {
        isout = false;
        Group mGroup = MainApplication.getInstance().mGroup;
        UserInfo mUserInfo = MainApplication.getInstance().mUserInfo;
        // The DAO is recreated here because initMsgs can run from HTTP callbacks after the shared
        // instance has been cleared.
        if (MainApplication.getInstance().mMsgDao == null) {
            MainApplication.getInstance().mMsgDao = new MsgDAO(mContext);
        }
        if (mGroup != null && mUserInfo != null) {
            // Cached rows come from applySp, which anchors on the date of the first (oldest) shown
            // message, so each refresh reaches one page further back.
            List<ChatMsg> cacheMsg = applySp();
            if (cacheMsg != null && cacheMsg.size() > 0) {
                for (int i = 0; i < cacheMsg.size(); i++) {
                    String sendTime = "";
                    String receiveTime = "";
                    ChatMsg msg = cacheMsg.get(i);
                    if (!isInMsg(msg)) {
                        // Statuses other than 1, 2 and 3 are forced to 0 when restored from the
                        // cache.
                        if (msg.getStatus() != 2 && msg.getStatus() != 1 && msg.getStatus() != 3) {
                            msg.setStatus(0);
                        }
                        try {
                            // A date that cannot be parsed leaves an empty label and is only
                            // logged; the message is still inserted.
                            Date comdate = DateUtils.format_S_D(msg.getDateCreated());
                            String comDateStr = "";
                            if (comdate == null) {
                                Log.e("日期为null：", "");
                            } else {
                                comDateStr = DateUtils.DateformatTime(comdate, MainApplication.getInstance().mContext);
                            }
                            // The first dated message of the screen always gets a label, used as
                            // both its send and receive label.
                            if (MainApplication.getInstance().comTimeList.size() == 0 && comdate != null) {
                                MainApplication.getInstance().comTimeList.add(comdate);
                                MainApplication.getInstance().timeList.add(comDateStr);
                                sendTime = comDateStr;
                                receiveTime = sendTime;
                            }
                            // Own messages get the user's first name and may get a send label;
                            // others may get a receive label. Either way a new label needs more
                            // than TOKEN_TIME from the last labelled date and a formatted string
                            // not yet in timeList, so two messages in the same formatted slot
                            // share one label.
                            if (mUserInfo.getId().equals(msg.getSenderId())) {
                                msg.setUserName(mUserInfo.getFirstName());
                                if (MainApplication.getInstance().comTimeList.size() != 0) {
                                    if (DateUtils.minutesAgo(MainApplication.getInstance().comTimeList.get(MainApplication.getInstance().comTimeList.size() - 1), comdate) > TOKEN_TIME) {
                                        if (!MainApplication.getInstance().timeList.contains(comDateStr)) {
                                            MainApplication.getInstance().timeList.add(comDateStr);
                                            MainApplication.getInstance().comTimeList.add(comdate);
                                            sendTime = comDateStr;
                                        }
                                    }
                                }
                            } else {
                                if (MainApplication.getInstance().comTimeList.size() != 0) {
                                    if (DateUtils.minutesAgo(MainApplication.getInstance().comTimeList.get(MainApplication.getInstance().comTimeList.size() - 1), comdate) > TOKEN_TIME) {
                                        if (!MainApplication.getInstance().timeList.contains(comDateStr)) {
                                            MainApplication.getInstance().timeList.add(comDateStr);
                                            MainApplication.getInstance().comTimeList.add(comdate);
                                            receiveTime = comDateStr;
                                        }
                                    }
                                }
                            }
                            msg.setReceiveTime(receiveTime);
                            msg.setSendTime(sendTime);

                        } catch (Exception ex) {
                            Log.e("日期错误", ex.getMessage());
                        }
                        // Inserted at index 0 one by one, so rows from the cache end up in reverse
                        // of the order the DAO returned them.
                        MainApplication.getInstance().mChatmsgList.add(0, msg);
                        MainApplication.getInstance().mChatAdapter.notifyItemInserted(0);
                    }

                }
                // Passes the page size so a non-empty page stops the spinner and hides the no-data
                // layout; isRefresh selects a small upward nudge instead of jumping to the bottom.
                refreshMSG(cacheMsg.size(), isRefresh);
            } else {
                getStoryMSG(isRefresh, topOrBottom);
            }
            // After a cache page the offline queue is fetched and shown; after a server history
            // load that happens inside getStoryMSG's callback instead.
            if (cacheMsg != null && cacheMsg.size() > 0) {
                getOffLineMSG(topOrBottom, true);
            }
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    //初始化文件服务器
    public void initFileHost(final int type, final boolean isSend, final boolean isReceive, final ChatMsg chatMsg) {
        // Requests either the resource-service address (type 0) or the upload token (type 1) with
        // the user's sid and token as headers; any other type sends to an empty URL. isSend,
        // isReceive and chatMsg are carried through to setFileHostInfo so a waiting received
        // message can be shown once the token is in.
        try {
            UserInfo mUserInfo = MainApplication.getInstance().mUserInfo;
            Map<String, String> map = new HashMap<>();
            map.put("sid", mUserInfo.getSid());
            map.put("tid", mUserInfo.getToken());
            String url = "";
            switch (type) {
                case 0:
                    url = PubData.RESOURCE_SERVICE;
                    break;
                case 1:
                    url = PubData.GET_TOKEN;
                    break;
            }
            HttpUtils.getInstance().httpGetAddHeader(true, url, map, new HttpUtils.OnHttpListener() {
                @Override
                public void onSuccess(String result) {
                    setFileHostInfo(type, result, isSend, isReceive, chatMsg);
                }

                @Override
                public void onFailed() {
                    // On a network failure the first load still runs, once, so the screen fills
                    // even without file access; later failures do nothing.
                    if (!MainApplication.getInstance().initChat) {
                        initMsgs(false, true);
                        MainApplication.getInstance().initChat = true;
                    }
                }
            });

        } catch (Exception ex) {
            // A missing user (for example after a forced logout) throws on getSid and lands here,
            // so neither request nor message load happens.
            Log.e("强制下线：", ex.getMessage());
        }

    }

    /**
     * For type 0 with code 0 it stores accessUrl, volumnID and uploadMethod and then chains the
     * token request. Any other code reloads messages directly. For type 1 the token and its
     * timestamp are stored only on code 0, but the first history load runs either way, at most
     * once, and a received message that waited for the token is shown.
     */
    private void setFileHostInfo(int type, String result, boolean isSend, boolean isReceive, ChatMsg chatMsg) {
        switch (type) {
            case 0:
                // The response is a JSON object with an integer "code" and a "data" field; a
                // missing code throws out of the HTTP callback.
                JSONObject object = JSON.parseObject(result);
                int code = object.getInteger("code");
                Log.e("获取服务器地址", code + "");
                if (code == 0) {
                    JSONObject data = object.getJSONObject("data");
                    SP.getSystemInfo().put("accessUrl", data.getString("accessUrl"));
                    SP.getSystemInfo().put("volumnID", data.getString("volumnID"));
                    SP.getSystemInfo().put("uploadMethod", data.getString("uploadMethod"));
                    // The token request runs only after the host values are stored, since uploads
                    // need both.
                    initFileHost(1, isSend, isReceive, chatMsg);
                } else {
                    initMsgs(true,true);
                }
                break;
            case 1:
                object = JSON.parseObject(result);
                code = object.getInteger("code");
                Log.e("获取TOKEN", code + "");
                if (code == 0) {
                    SP.getSystemInfo().put("UPORDOWN_TOKEN", object.getString("data"));
                    MainApplication.getInstance().oldTokenTime = new Date();
                }
                if (isReceive) {
                    showReceivedMsg(chatMsg);
                }
                // initChat makes this the single place (besides the failure path) where the first
                // load runs, however many token refreshes follow.
                if (!MainApplication.getInstance().initChat) {
                    initMsgs(false, true);
                    MainApplication.getInstance().initChat = true;
                }
                break;
        }
    }

    /**
     * 获取上传地址
     */
    private String getUploadPath(String responseFileId) {
        // Builds the upload URL from the stored host values and current token as accessUrl +
        // uploadMethod + "fileID=…&volumnID=…&token=…"; uploadMethod must therefore end where the
        // query string begins.
        return SP.getSystemInfo().getString("accessUrl") +
                SP.getSystemInfo().getString("uploadMethod") +
                "fileID=" + responseFileId +
                "&volumnID=" + SP.getSystemInfo().getString("volumnID") +
                "&token=" + SP.getSystemInfo().getString("UPORDOWN_TOKEN");
    }

    /**
     * Builds the remote file name that doSendMessage uses for images, voice, files and videos:
     * "I2", the last 12 characters of the fingerprint, a 10-character base-36 suffix from a
     * time-seeded Random, then "!!". A fingerprint shorter than 12 characters throws.
     */
    private String getFileId(String fingerPrint) {
        long xid = new Date().getTime();
        int tid = (int) new Date().getTime();
        // Zero padding then trimming fixes the suffix length: if the random long prints as "abc",
        // "000000000abc" (12 chars) is cut to its last 10, "0000000abc"; longer values keep only
        // their last 10 characters.
        String str_xid = "000000000" + Long.toString(new Random((xid & 0xfffffffL) | tid >> 32).nextLong(), 36);
        if (str_xid.length() > 10) {
            str_xid = str_xid.substring(str_xid.length() - 10);
        }
        String fileID = "I2" + fingerPrint.substring(fingerPrint.length() - 12) + str_xid + "!!" + fingerPrint.substring(4, 4);
        return fileID;
    }

    /**
     * Finishes a load of count items. A non-empty load stops the spinner and either nudges the
     * list up by 100 px (isreset) or jumps to the last message, and hides the no-data layout when
     * messages exist. An empty load stops the spinner and, only when isreset, shows the no-data
     * toast.
     */
    public void refreshMSG(int count, boolean isreset) {
        if (mRefreshLayout == null) {
            return;
        }
        if (count > 0) {
            if (isreset) {
                mRefreshLayout.setRefreshing(false);
                msgRecyclerView.smoothScrollBy(0, -100);
            } else {
                mRefreshLayout.setRefreshing(false);
                if (MainApplication.getInstance().mChatmsgList.size() > 0) {
                    MainApplication.getInstance().mChatAdapter.scollToPosition(MainApplication.getInstance().mChatmsgList.size() - 1);
                }
            }
            if (MainApplication.getInstance().mChatmsgList.size() > 0 && MainApplication.getInstance().mLYnodata.getVisibility() == View.VISIBLE) {
                MainApplication.getInstance().mLYnodata.setVisibility(View.GONE);
            }
        } else {
            mRefreshLayout.setRefreshing(false);
            if (isreset) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Fetches queued offline messages for this user and group, runs them through getMSG (shown at
     * the top only when isShow), then asks the server to delete exactly the fingerprints it
     * received, so they are not delivered again. Without a group or user nothing is requested.
     */
    private void getOffLineMSG(final Boolean topOrBottom, final Boolean isShow) {
        // The IM REST host comes from stored version data, with a built-in default when none was
        // stored.
        String getURL = SP.getVersion().getString("imRestHost", "https://im-server.example") + PubData.IM_GET_OFFMSG;
        HttpUtils httpUtils = HttpUtils.getInstance();
        Group mGroup = MainApplication.getInstance().mGroup;
        UserInfo mUserInfo = MainApplication.getInstance().mUserInfo;
        if (mGroup != null && mUserInfo != null) {
            Map<String, String> map = new HashMap<>();
            map.put("receiverId", mUserInfo.getId());
            map.put("groupId", mGroup.getGroupId());
            try {
                httpUtils.httpGet(false, getURL, map, new HttpUtils.OnHttpListener() {
                    @Override
                    public void onSuccess(String result) {

                        // isOffLine true makes getMSG return each item's xid; these are the values
                        // sent as "fingerPrintList" to the delete endpoint.
                        List<Integer> xids = getMSG(result, false, true, topOrBottom, isShow);
                        MainApplication.getInstance().mResetLogIn = false;
                        // The delete request runs only when something came back; its result is
                        // only logged.
                        if (xids.size() > 0) {
                            String getURL = SP.getVersion().getString("imRestHost", "https://im-server.example") + PubData.IM_DELETE_OFFMSG;
                            Map<String, Object> newMap = new HashMap<String, Object>();
                            newMap.put("fingerPrintList", xids);
                            String json = JSON.toJSONString(newMap);
                            try {
                                HttpUtils.getInstance().httpPost(false, getURL, json, new HttpUtils.OnHttpListener() {
                                    @Override
                                    public void onSuccess(String result) {
                                        Log.e("删除离线成功", result);
                                    }

                                    @Override
                                    public void onFailed() {
                                        Log.e("删除离线错误", "网络错误");
                                    }
                                });
                            } catch (IOException e) {
                                Log.e("删除离线错误", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        Log.e("获取离线错误", "网络错误");
                    }
                });
            } catch (IOException e) {
                Log.e("获取离线错误", e.getMessage());
            }
        }
    }

    /**
     * Requests server history around an anchor date. With topOrBottom true it asks for the
     * PAGE_SIZE messages before the oldest shown one (DESC), for loading older pages; with false
     * it asks for up to 10000 messages ASC after the newest message sent by someone else, for
     * catching up after a reconnect. An empty list sends an empty anchor.
     */
    private void getStoryMSG(final Boolean isRefresh, final Boolean topOrBottom) {
        String dateCreated = "";
        if (MainApplication.getInstance().mChatmsgList != null && MainApplication.getInstance().mChatmsgList.size() > 0) {
            // Own messages are skipped when choosing the newer-history anchor; if every shown
            // message is the user's own, the anchor stays empty.
            if (!topOrBottom) {
                UserInfo mUserInfo = MainApplication.getInstance().mUserInfo;
                for (int i = MainApplication.getInstance().mChatmsgList.size() - 1; i >= 0; i--) {
                    ChatMsg msg = MainApplication.getInstance().mChatmsgList.get(i);
                    if (!mUserInfo.getId().equals(msg.getSenderId())) {
                        dateCreated = msg.getDateCreated();
                        break;
                    }
                }
            } else {
                dateCreated = MainApplication.getInstance().mChatmsgList.get(0).getDateCreated();
            }
        }
        try {
            String getURL = SP.getVersion().getString("imRestHost", "https://im-server.example") + PubData.IM_GET_STORY;
            HttpUtils httpUtils = HttpUtils.getInstance();
            Group mGroup = MainApplication.getInstance().mGroup;
            UserInfo mUserInfo = MainApplication.getInstance().mUserInfo;
            if (mGroup != null && mUserInfo != null) {
                // Example: oldest shown message dated T gives dateCreated=T, pageSize=10, sortFlag
                // from DESC; the catch-up case gives pageSize=10000 from ASC.
                PageInfo pageInfo = new PageInfo(dateCreated, mGroup.getGroupId(), PAGE_SIZE * 1000, PageInfo.SortType.ASC);
                if (topOrBottom) {
                    pageInfo = new PageInfo(dateCreated, mGroup.getGroupId(), PAGE_SIZE, PageInfo.SortType.DESC);
                }
                Map<String, String> map = new HashMap<>();
                map.put("dateCreated", pageInfo.getDateCreated());
                map.put("groupId", pageInfo.getGroupId());
                map.put("pageSize", pageInfo.getPageSize() + "");
                map.put("sortFlag", pageInfo.getSortFlag());
                Log.e("请求历史数据", JSON.toJSONString(map));
                httpUtils.httpGet(false, getURL, map, new HttpUtils.OnHttpListener() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("历史数据", result);
                        // After history is merged, the offline queue is fetched with isShow false,
                        // so its items are only acknowledged and deleted, not inserted.
                        getMSG(result, isRefresh, false, topOrBottom, true);
                        getOffLineMSG(true,false);
                    }

                    @Override
                    public void onFailed() {
                        mRefreshLayout.setRefreshing(false);
                    }
                });

            }

        } catch (IOException e) {

            // Raised when the request cannot be sent; network failures after sending go to
            // onFailed, which only stops the spinner.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.server_err), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses a {"data":[…]} response into ChatMsg rows, skips fingerprints already shown, and
     * inserts the rest at the top (topOrBottom) or at the bottom, keeping the server's order in
     * both cases. New rows are saved to the database, the spinner is finished via refreshMSG, and
     * RefreshUI is emitted. Returns the xids collected when isOffLine, even when isShow is false;
     * on a top-level parse error it returns what was collected so far.
     */
    private List<Integer> getMSG(String json, boolean isreset, boolean isOffLine, Boolean topOrBottom, Boolean isShow) {
        List<ChatMsg> spList = new ArrayList<>();
        List<Integer> xids = new ArrayList<Integer>();
        JSONArray datas = null;
        try {
            JSONObject object = JSON.parseObject(json);
            UserInfo mUserInfo = MainApplication.getInstance().mUserInfo;
            datas = object.getJSONArray("data");
            if (datas != null && datas.size() > 0) {
                // Example for order: data [A,B,C]. At the top, iterating C,B,A with each inserted
                // at index 0 leaves A,B,C before the old rows. At the bottom the array is first
                // reversed to [C,B,A], so iterating from its end appends A,B,C after the old rows.
                if (!topOrBottom) {
                    JSONArray temp = new JSONArray();
                    for (int i = datas.size() - 1; i > -1; i--) {
                        temp.add(datas.get(i));
                    }
                    datas = temp;
                }
                // Each item has its own try block, so one malformed message is logged and skipped
                // while the rest still load.
                for (int i = datas.size() - 1; i >= 0; i--) {
                    try {
                        int voiceLength = 0;
                        String remoteVoicePath = "";
                        String remoteImagePath = "";
                        String remoteThumbnailPath = "";
                        String gifKey = "";
                        long fileLenght = 0;
                        float imageProportion = 0;
                        OffMsg msg = ((JSONObject) datas.get(i)).toJavaObject(OffMsg.class);
                        if (isOffLine) {
                            xids.add(msg.getXid());
                        }
                        if (isShow) {
                            String content = msg.getContent();
                            int msgType = MsgType.toText;
                            int contentType = msg.getContentType();
                            // contentType decides which fields the content JSON must carry: 1
                            // image paths, length and proportion; 2 voice path, seconds and
                            // length; 3 a gif key; 6 video paths, duration and proportion; 4 and 5
                            // keep the raw content. A missing optional imageProportion leaves 0.
                            switch (contentType) {
                                case 1:
                                    JSONObject contentObject = JSON.parseObject(msg.getContent());
                                    remoteImagePath = contentObject.getString("remoteImagePath");
                                    remoteThumbnailPath = contentObject.getString("remoteThumbnailImagePath");
                                    fileLenght = contentObject.getLong("fileLength");
                                    try {
                                        imageProportion = contentObject.getFloat("imageProportion");
                                    } catch (Exception ex) {

                                    }
                                    msgType = MsgType.toImage;
                                    break;
                                case 2:
                                    contentObject = JSON.parseObject(msg.getContent());
                                    remoteVoicePath = contentObject.getString("remoteVoicePath");
                                    voiceLength = contentObject.getIntValue("voiceLength");
                                    fileLenght = contentObject.getLong("fileLength");
                                    msgType = MsgType.toVoice;
                                    break;
                                case 3:
                                    msgType = MsgType.toGif;
                                    contentObject = JSON.parseObject(msg.getContent());
                                    gifKey = contentObject.getString("gifKey");
                                    break;
                                case 4:
                                    msgType = MsgType.toDoc;
                                    break;
                                case 5:
                                    msgType = MsgType.toFile;
                                    break;
                                case 6:
                                    msgType = MsgType.toVideo;
                                    contentObject = JSON.parseObject(msg.getContent());
                                    remoteImagePath = contentObject.getString("remoteImagePath");
                                    remoteThumbnailPath = contentObject.getString("remoteThumbnailImagePath");
                                    voiceLength = contentObject.getIntValue("voiceLength");
                                    try {
                                        imageProportion = contentObject.getFloat("imageProportion");
                                    } catch (Exception ex) {

                                    }

                                    break;
                                default:
                                    msgType = MsgType.toText;
                                    break;
                            }
                            // Label rules as in initMsgs: the first dated message on screen gets a
                            // label in both fields; later ones need more than TOKEN_TIME since the
                            // last labelled date and a label string not already used.
                            String sendTime = "";
                            String receiveTime = "";
                            Date comdate = DateUtils.format_S_D(msg.getDateCreated());
                            String comDateStr = DateUtils.DateformatTime(comdate, MainApplication.getInstance().mContext);
                            if (MainApplication.getInstance().comTimeList.size() == 0 && comdate != null) {
                                MainApplication.getInstance().comTimeList.add(comdate);
                                MainApplication.getInstance().timeList.add(comDateStr);
                                sendTime = comDateStr;
                                receiveTime = sendTime;
                            }
                            ChatMsg mChatMsg;
                            if (mUserInfo.getId().equals(msg.getSenderId())) { //自己
                                if (MainApplication.getInstance().comTimeList.size() > 0) {
                                    if (DateUtils.minutesAgo(MainApplication.getInstance().comTimeList.get(MainApplication.getInstance().comTimeList.size() - 1), comdate) > TOKEN_TIME) {
                                        if (!MainApplication.getInstance().timeList.contains(comDateStr)) {
                                            MainApplication.getInstance().timeList.add(comDateStr);
                                            MainApplication.getInstance().comTimeList.add(comdate);
                                            sendTime = comDateStr;
                                        }
                                    }
                                }
                                // For own messages the value passed in the second label position
                                // is the receive label, which is empty unless this was the
                                // screen's first label.
                                comDateStr = receiveTime;

                            } else { //别人
                                // For others' messages the second label is the new label when one
                                // is created, otherwise whatever sendTime holds, which is empty
                                // unless this message got the first label.
                                if (MainApplication.getInstance().comTimeList.size() > 0) {
                                    if (DateUtils.minutesAgo(MainApplication.getInstance().comTimeList.get(MainApplication.getInstance().comTimeList.size() - 1), comdate) > TOKEN_TIME) {
                                        if (!MainApplication.getInstance().timeList.contains(comDateStr)) {
                                            MainApplication.getInstance().timeList.add(comDateStr);
                                            MainApplication.getInstance().comTimeList.add(comdate);
                                        } else {
                                            comDateStr = sendTime;
                                        }
                                    } else {
                                        comDateStr = sendTime;
                                    }
                                } else {
                                    comDateStr = sendTime;
                                }
                                // Others' messages switch from the outgoing kinds chosen above to
                                // the matching incoming kinds; an unlisted contentType keeps the
                                // outgoing text kind from the first switch's default.
                                switch (msg.getContentType()) {
                                    case 0:
                                        msgType = MsgType.comeText;
                                        break;
                                    case 1:
                                        msgType = MsgType.comeImage;
                                        break;
                                    case 2:
                                        msgType = MsgType.comeVoice;
                                        break;
                                    case 3:
                                        msgType = MsgType.comeGif;
                                        break;
                                    case 4:
                                        msgType = MsgType.comeDoc;
                                        break;
                                    case 5:
                                        msgType = MsgType.comeFile;
                                        break;
                                    case 6:
                                        msgType = MsgType.comeVideo;
                                        break;
                                }
                            }
                            // Status 0 and index -1 are given to every row built from server data,
                            // whatever its state in the response.
                            mChatMsg = new ChatMsg(content, msgType, msg.getDateCreated(), msg.getFingerPrint(), msg.getGroupId(), msg.getSenderId(), msg.getSenderNickname(),
                                    msg.getSenderNickname(), sendTime, comDateStr, "", voiceLength, "", "", remoteVoicePath, remoteImagePath, remoteThumbnailPath, -1, fileLenght, imageProportion, "", gifKey);
                            mChatMsg.setStatus(0);
                            if (mUserInfo.getId().equals(msg.getSenderId())) {
                                mChatMsg.setUserName(mUserInfo.getFirstName());
                            }
                            // Messages whose content is empty take the "content" field from their
                            // stored send JSON before display and storage.
                            if (!isInMsg(mChatMsg)) {
                                if ((mChatMsg.getContent() == null || mChatMsg.getContent() == "") && (mChatMsg.getSendmsgJSON() != null && mChatMsg.getSendmsgJSON() != "")) {
                                    mChatMsg.setContent(JSON.parseObject(mChatMsg.getSendmsgJSON()).getString("content"));
                                }
                                if (topOrBottom) {
                                    MainApplication.getInstance().mChatmsgList.add(0, mChatMsg);
                                    MainApplication.getInstance().mChatAdapter.notifyItemInserted(0);
                                } else {
                                    try {
                                        MainApplication.getInstance().mChatmsgList.add(mChatMsg);
                                        MainApplication.getInstance().mChatAdapter.notifyItemInserted(MainApplication.getInstance().mChatmsgList.size() - 1);
                                    } catch (Exception ex) {

                                    }
                                }
                                spList.add(0, mChatMsg);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("个别消息加载异常getMSG", ex.getMessage());
                    }
                }
                // Only rows actually inserted are saved, in server order.
                putSP(spList);
                // refreshMSG receives the size of the server page, not the number inserted, so a
                // page of duplicates still counts as non-empty.
                refreshMSG(datas.size(), isreset);
            } else {
                // The no-data toast for an empty response appears only for an older-page pull
                // (isreset with topOrBottom).
                refreshMSG(0, isreset && topOrBottom);
            }
        } catch (Exception ex) {
            Log.e("消息加载异常getMSG", ex.getMessage());
            return xids;
        }
        try {
            // After a catch-up load with new data the list scrolls to the bottom 1500 ms later;
            // older-page loads keep their position.
            if (!topOrBottom) {
                if (datas != null && datas.size() > 0) {
                    setMSGListToBottom();
                }
            }
            RefreshUI();
        } catch (Exception ex) {
            Log.e("消息加载异常getMSG", ex.getMessage());
        }
        return xids;

    }

    /**
     * Duplicate check by fingerprint against every shown message; linear in the list size. A shown
     * message with a null fingerprint throws here.
     */
    private boolean isInMsg(ChatMsg mChatMsg) {
        boolean isin = false;
        for (ChatMsg msg : MainApplication.getInstance().mChatmsgList) {
            if (msg.getFingerPrint().equals(mChatMsg.getFingerPrint())) {
                isin = true;
                break;
            }
        }
        return isin;
    }

    /**
     * Single path for every outgoing kind. It checks the connection and the group's talk
     * permission, picks a fingerprint, derives the remote file name from it, builds the
     * kind-specific content JSON inside an MSGParent, and creates the ChatMsg that carries the
     * local paths plus that JSON. The result is added to the view by sendMSG; uploading and
     * delivery happen in code reached from there.
     */
    private void doSendMessage(final ChatMsg msg) {
        // When not connected the loading dialog is closed so an image batch does not leave it
        // spinning; checkConnected has already shown a toast and started a reconnect.
        if (!checkConnected()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        Log.e("发送按钮点击：", "已触发");
        Date resultdate = Calendar.getInstance().getTime();
        UserInfo mUserInfo = MainApplication.getInstance().mUserInfo;
        Group mGroup = MainApplication.getInstance().mGroup;
        if (!mGroup.isTalk()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.im_notalk), Toast.LENGTH_SHORT).show();
            return;
        }
        // Index -1 marks a new message and gets a fresh fingerprint; a retried message keeps its
        // own, so the server can tell resends apart from new messages.
        String fingerPrint = msg.getIndex() == -1 ? Protocal.genFingerPrint() : msg.getFingerPrint();
        String dateNow = DateUtils.getDateNow(resultdate);
        String content = msg.getContent();
        // Label decided against the last shown message before this one is added.
        String sendTime = getSendTime();
        // Computed for every kind, but only image, voice, file and video put it in their content.
        String fileId = getFileId(fingerPrint);
        Map<String, Object> contentMap = new HashMap<>();
        ChatMsg sendingMsg = new ChatMsg(content, msg.getContentType(), dateNow, fingerPrint, mGroup.getGroupId(),
                mUserInfo.getId(), mUserInfo.getFirstName(), mUserInfo.getFirstName(), sendTime, "");
        MSGParent parent = new MSGParent(sendingMsg);
        int contenttype = 0;
        long filesize = 0;
        // Sets the content type number sent to the server: text 0, image 1, voice 2, gif 3, doc 4,
        // file 5, video 6; these are the values getMSG and onTransBuffer map back when reading.
        switch (msg.getContentType()) {
            case MsgType.toText: //文本消息
                break;
            case MsgType.toImage:
                String filepath = msg.getImagePath(); //本地路径
                // File size is read from disk now; a missing file gives 0 rather than an error.
                filesize = new File(filepath).length();
                contenttype = 1;
                contentMap.put("fileLength", filesize);
                String remoteImagePath = fileId;
                contentMap.put("remoteImagePath", remoteImagePath);
                contentMap.put("remoteThumbnailImagePath", msg.getRemoteThumbnailImagePath());
                contentMap.put("imageProportion", msg.getImageProportion());
                sendingMsg.setRemoteImagePath(remoteImagePath);
                parent.setContent(JSON.toJSONString(contentMap));
                break;
            case MsgType.toVoice:
                contenttype = 2;
                String voicepath = msg.getVoicePath();  //本地路径
                filesize = new File(voicepath).length();
                contentMap.put("fileLength", filesize);
                String remoteVoicePath = fileId;
                contentMap.put("remoteVoicePath", remoteVoicePath);
                contentMap.put("voiceLength", msg.getVoiceLength());
                contentMap.put("imageProportion", msg.getImageProportion());

                sendingMsg.setRemoteVoicePath(remoteVoicePath);
                sendingMsg.setVoicelength(msg.getVoiceLength());
                sendingMsg.setVoicePath(msg.getVoicePath());
                // Voice messages carry no text; the path and length travel in the content JSON
                // instead.
                sendingMsg.setContent("");
                parent.setContent(JSON.toJSONString(contentMap));
                break;
            case MsgType.toGif:
                contenttype = 3;
                contentMap.put("gifKey", msg.getGifKey());
                parent.setContent(JSON.toJSONString(contentMap));
                break;
            case MsgType.toDoc:
            case MsgType.toFile:
                // Doc and file kinds arrive as ChatMsgDoc; any other class reaching these cases
                // fails the cast.
                contentMap.put("fileDesc", ((ChatMsgDoc) msg).getFileDesc());
                contentMap.put("fileType", ((ChatMsgDoc) msg).getFileType());
                switch (msg.getContentType()) {
                    case MsgType.toDoc:
                        contentMap.put("dataInfo", ((ChatMsgDoc) msg).getDataInfo());
                        contentMap.put("fileKinds", ((ChatMsgDoc) msg).getFileKinds());
                        // Doc messages send their fields as a protobuf sendMessageModel,
                        // Base64-encoded with the default flags, instead of the JSON map; the map
                        // is still filled but not sent for this kind.
                        ChatMesage.sendMessageModel.Builder builder = ChatMesage.sendMessageModel.newBuilder();
                        builder.setFileDesc(((ChatMsgDoc) msg).getFileDesc());
                        builder.setFileKinds(((ChatMsgDoc) msg).getFileKinds() + "");
                        builder.setFileType(((ChatMsgDoc) msg).getFileType());
                        builder.setDataInfo(((ChatMsgDoc) msg).getDataInfo());
                        byte[] temp = builder.build().toByteArray();
                        parent.setContent(new String(android.util.Base64.encode(temp, android.util.Base64.DEFAULT)));
                        contenttype = 4;
                        break;
                    case MsgType.toFile: //文件消息
                        contentMap.put("fileLength", ((ChatMsgDoc) msg).getFileLenght());
                        String remoteDocPath = fileId;
                        contentMap.put("remoteDocPath", remoteDocPath);
                        contentMap.put("localPath", ((ChatMsgDoc) msg).getLocalPath());
                        // The file's thumbnail name is "small" + the file name, and the same names
                        // are written back onto the picked ChatMsgDoc.
                        contentMap.put("remoteThumbnailImagePath", "small" + remoteDocPath);
                        ((ChatMsgDoc) msg).setRemoteDocPath(remoteDocPath);
                        ((ChatMsgDoc) msg).setRemoteThumbnailImagePath("small" + remoteDocPath);
                        parent.setContent(JSON.toJSONString(contentMap));
                        contenttype = 5;
                        break;
                }
                break;
            case MsgType.toVideo:
                contenttype = 6;
                String remoteImagePath1 = fileId;
                // The video thumbnail name is "Thumbnail" + the file name; size comes from the
                // value set when the video was prepared, not from disk.
                String remoteThumbnailImagePath = "Thumbnail" + fileId;
                filesize = msg.getFileLenght();
                contentMap.put("remoteImagePath", remoteImagePath1);
                contentMap.put("remoteThumbnailImagePath", remoteThumbnailImagePath);
                contentMap.put("imageProportion", msg.getImageProportion());
                contentMap.put("voiceLength", msg.getVoiceLength());
                contentMap.put("fileLength", filesize);
                sendingMsg.setRemoteImagePath(remoteImagePath1);
                sendingMsg.setRemoteThumbnailImagePath(remoteThumbnailImagePath);
                parent.setContent(JSON.toJSONString(contentMap));
                break;
        }
        parent.setContentType(contenttype);
        // The serialized MSGParent is stored on the message so putSP and the list can rebuild its
        // content later.
        ChatMsg mChatMsg = new ChatMsg(content, msg.getContentType(), dateNow, sendingMsg.getFingerPrint(), mGroup.getGroupId(), 
                                       mUserInfo.getId(), mUserInfo.getFirstName(), mUserInfo.getFirstName(), sendTime, "", 
                                       msg.getVoicePath(), msg.getVoiceLength(), msg.getImagePath(), msg.getThumbnailimagePath(), 
                                       sendingMsg.getRemoteVoicePath(), sendingMsg.getRemoteImagePath(), sendingMsg.getRemoteThumbnailImagePath(),
                                       msg.getIndex(), filesize, msg.getImageProportion(), JSON.toJSONString(parent), msg.getGifKey());
        // Doc and file messages are rewrapped so their ChatMsgDoc fields survive into the list.
        if (MsgType.toFile == msg.getContentType() || MsgType.toDoc == msg.getContentType()) {
            mChatMsg = new ChatMsgDoc(mChatMsg, (ChatMsgDoc) msg);
        }
        // File-bearing kinds get status 4 and others 5. Before a file-bearing send the host and
        // token are fetched again when DateUtils.minutesAgo(oldTokenTime) exceeds TOKEN_TIME;
        // oldTokenTime is reset first so rapid sends start only one refresh.
        if (msg.getContentType() == MsgType.toVideo || msg.getContentType() == MsgType.toImage || MsgType.toVoice == msg.getContentType() || MsgType.toFile == msg.getContentType()) {
            mChatMsg.setStatus(4);
            if (DateUtils.minutesAgo(MainApplication.getInstance().oldTokenTime) > TOKEN_TIME) {
                MainApplication.getInstance().oldTokenTime = new Date();
                initFileHost(0, true, false, mChatMsg);
            }
        } else {
            mChatMsg.setStatus(5);
        }

        sendMSG(mChatMsg);
    }

    /**
     * Sending needs both the IM socket and network access, plus a logged-in user and group. When
     * the IM link is down the client is logged out and marked for reset; in every not-connected
     * case a login attempt follows, so a later tap may succeed.
     */
    private boolean checkConnected() {
        boolean isConnection = ClientCoreSDK.getInstance().isConnectedToServer();
        boolean isNet = FileUtils.isConnect(mContext);
        if (isConnection && isNet) {
            UserInfo mUserInfo = MainApplication.getInstance().mUserInfo;
            Group mGroup = MainApplication.getInstance().mGroup;
            if (mUserInfo != null && mGroup != null) {
                return true;
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.im_logout), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {

            if (!isConnection) {
                MainApplication.getInstance().mResetIMInfo = true;
                MainApplication.getInstance().getReactPackage().i2IMModule.logoutIM(null);
            }
            Toast.makeText(mContext, mContext.getResources().getString(R.string.server_err), Toast.LENGTH_SHORT).show();
            MainApplication.getInstance().getReactPackage().i2IMModule.doLoginImpl(null, null);
            return false;
        }
    }

    /**
     * Only places the message in the list; the status set by the caller is passed along as the
     * second argument of addMsgToView.
     */
    private void sendMSG(final ChatMsg mChatMsg) {
        Log.e("通过UDP发送：", "0");
        addMsgToView(mChatMsg, mChatMsg.getStatus());
    }

    /**
     * Returns a label for a new outgoing message when DateUtils.minutesAgo for the last shown
     * message's date is at least TOKEN_TIME, otherwise "". Example: a result of 7 gives a label, 3
     * gives none. With an empty list the date from creation (or the last send) is used.
     */
    private String getSendTime() {
        Date resultdate = Calendar.getInstance().getTime();
        if (MainApplication.getInstance().mChatmsgList.size() > 0) {
            oldDateTo = DateUtils.format_S_D(MainApplication.getInstance().mChatmsgList.get(MainApplication.getInstance().mChatmsgList.size() - 1).getDateCreated());
        }
        String timeStr = "";
        if (DateUtils.minutesAgo(oldDateTo) >= TOKEN_TIME) {
            timeStr = DateUtils.DateformatTime(resultdate, MainApplication.getInstance().mContext);
        }
        return timeStr;
    }

    /**
     * Index -1 appends a new message; any other index replaces the row at that position, which is
     * how retries update in place. Text sends clear the input here, after the message is in the
     * list. The row is saved to the database and Refresh is emitted.
     */
    public void addMsgToView(final ChatMsg msg, int pos) {
        Log.e("发送按钮点击：", "2");
        if (msg.getIndex() == -1) {
            MainApplication.getInstance().mChatmsgList.add(msg);
            MainApplication.getInstance().mChatAdapter.notifyItemInserted(MainApplication.getInstance().mChatmsgList.size() - 1);
            MainApplication.getInstance().mChatAdapter.scollToPosition(MainApplication.getInstance().mChatmsgList.size() - 1);
        } else {
            Log.e("刷新：", msg.getIndex() + "");
            MainApplication.getInstance().mChatmsgList.set(msg.getIndex(), msg);
            MainApplication.getInstance().mChatAdapter.notifyItemChanged(msg.getIndex());
            MainApplication.getInstance().mChatAdapter.scollToPosition(msg.getIndex());
        }
        if (msg.getContentType() == MsgType.toText) {
            txtMsg.setText("");
        }
        try {
            if (MainApplication.getInstance().mChatmsgList.size() > 0 && MainApplication.getInstance().mLYnodata.getVisibility() == View.VISIBLE) {
                MainApplication.getInstance().mLYnodata.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
        Log.e("发送按钮点击：", "已发送" + msg.getStatus());
        putSP(msg);
        RefreshUI();
    }

    /**
     * Entry point for pushed data from the IM SDK. typeu 10001 is handled as a possible forced
     * logout; anything else is parsed as a chat message, stored, and shown when it belongs to the
     * current group and is not already shown. Voice and image pushes may first wait for a token
     * refresh.
     */
    @Override
    public void onTransBuffer(String theFingerPrint, String userId, String dataContent, int typeu) {
        Log.e("收到：", typeu + "");
        // Records 10001 so text sending stops, then asks the server whether the session is still
        // valid; code 11 logs the IM client out. The push carries no chat message, so processing
        // ends here.
        if (typeu == 10001) {
            CURRENT_TYPEU = typeu;
            try {
                UserInfo mUserInfo = MainApplication.getInstance().mUserInfo;
                Map<String, String> map = new HashMap<>();
                map.put("sid", mUserInfo.getSid());
                map.put("tid", mUserInfo.getToken());
                HttpUtils.getInstance().httpGetAddHeader(true, PubData.CHECK_ONLINE, map, new HttpUtils.OnHttpListener() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject object = JSON.parseObject(result);
                        int code = object.getInteger("code");
                        Log.e("用户检查", code + "");
                        if (code == 11) {
                            MainApplication.getInstance().getReactPackage().i2IMModule.logoutIM(null);
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            } catch (Exception ex) {
                Log.e("强制下线：", ex.getMessage());
            }
            return;
        }
        JSONObject json = JSON.parseObject(dataContent);
        String content = json.getString("content");
        String dateCreated = json.getString("dateCreated");
        String senderName = json.getString("senderNickname");
        String senderId = json.getString("senderId");
        String groupId = json.getString("groupId");
        String fingerPrint = json.getString("fingerPrint");
        String contentTypeStr = json.getString("contentType");
        String receiveTime = "";
        long fileLenght = 0;
        int msgType = -1;
        int len = 10;
        String remoteVoicePath = "";
        String remoteImagePath = "";
        String remoteThumbnailPath = "";
        float imageProportion = 0;
        String gifKey = "";
        // Two-step mapping from the wire type string to the incoming kind: "0" → 6 → text, "1" → 5
        // → image, "2" → 4 → voice, "3" → 3 → gif, "4" → 2 → doc, "5" → 1 → file, "6" → 0 → video.
        // Any other string keeps -1 and falls to text.
        switch (contentTypeStr) {
            case "0":
                msgType = 6;
                break;
            case "1":
                msgType = 5;
                break;
            case "2":
                msgType = 4;
                break;
            case "3":
                msgType = 3;
                break;
            case "4":
                msgType = 2;
                break;
            case "5":
                msgType = 1;
                break;
            case "6":
                msgType = 0;
                break;
        }
        switch (msgType) {
            case 0: //视频

                // For video, image, voice, gif and file pushes "content" must be a JSON object; a
                // missing field there throws out of this callback before the message is stored. A
                // missing video fileLength is tolerated and leaves 0.
                JSONObject contentJSON = json.getJSONObject("content");
                remoteImagePath = contentJSON.getString("remoteImagePath");
                remoteThumbnailPath = contentJSON.getString("remoteThumbnailImagePath");
                imageProportion = contentJSON.getFloat("imageProportion");
                len = contentJSON.getIntValue("voiceLength");
                msgType = MsgType.comeVideo;
                try {
                    fileLenght = contentJSON.getInteger("fileLength");
                } catch (Exception ex) {

                }
                break;
            case 1:
                JSONObject jsonObject_file_doc = json.getJSONObject("content");
                remoteThumbnailPath = jsonObject_file_doc.getString("remoteThumbnailImagePath");
                msgType = MsgType.comeFile;

                break;
            case 2:
                msgType = MsgType.comeDoc;
                break;
            case 3:
                msgType = MsgType.comeGif;
                json = json.getJSONObject("content");
                gifKey = json.getString("gifKey");
                break;
            case 4:
                msgType = MsgType.comeVoice;
                contentJSON = json.getJSONObject("content");
                remoteVoicePath = contentJSON.getString("remoteVoicePath");
                len = contentJSON.getIntValue("voiceLength");
                fileLenght = contentJSON.getLong("fileLength");
                break;
            case 5:
                msgType = MsgType.comeImage;
                contentJSON = json.getJSONObject("content");
                remoteImagePath = contentJSON.getString("remoteImagePath");
                remoteThumbnailPath = contentJSON.getString("remoteThumbnailImagePath");
                fileLenght = contentJSON.getLong("fileLength");
                imageProportion = contentJSON.getFloat("imageProportion");
                break;
            default:
                msgType = MsgType.comeText;
                break;
        }
        String imagePath = "";
        // receiveTime is never filled in this method, so the first label position is always empty
        // for pushed messages.
        String sendTime = receiveTime;
        try {
            if (MainApplication.getInstance().mChatmsgList.size() > 0) {
                oldDateCome = DateUtils.format_S_D(MainApplication.getInstance().mChatmsgList.get(MainApplication.getInstance().mChatmsgList.size() - 1).getDateCreated());
            }
            Date comdate = DateUtils.format_S_D(dateCreated);
            sendTime = "";
            // A label is added when DateUtils.minutesAgo for the last shown message's date is at
            // least TOKEN_TIME; the label text is formatted from the pushed message's own date. A
            // parse error leaves no label.
            if (DateUtils.minutesAgo(oldDateCome) >= TOKEN_TIME) {
                sendTime = DateUtils.DateformatTime(comdate, MainApplication.getInstance().mContext);
            }
        } catch (Exception ex) {
            Log.e("日期转换", ex.getMessage());
            sendTime = "";
        }

        // Index -1 marks it as a new row, and the two remote paths let the adapter download the
        // media.
        ChatMsg newMsg = new ChatMsg(content, msgType, dateCreated, fingerPrint, groupId,
                senderId, senderName, senderName, receiveTime, sendTime,
                imagePath, len, "", "", remoteVoicePath, remoteImagePath, remoteThumbnailPath, -1, fileLenght, imageProportion, "", gifKey);
        //保存聊天记录
        putSP(newMsg);
        // Before the chat view is shown there is no list; the stored message shows when it opens.
        if (MainApplication.getInstance().mChatmsgList == null || isInMsg(newMsg)) { //重复
            return;
        }
        // Voice and image pushes need a fresh token to download: when the token is older than
        // TOKEN_TIME the message is shown from setFileHostInfo after the token response;
        // otherwise, and for all other kinds, it is shown now.
        if (contentTypeStr.equals("2") || contentTypeStr.equals("1")) {
            if (DateUtils.minutesAgo(MainApplication.getInstance().oldTokenTime) > TOKEN_TIME) {
                MainApplication.getInstance().oldTokenTime = new Date();
                initFileHost(0, false, true, newMsg);
            } else {
                showReceivedMsg(newMsg);
            }
        } else {
            showReceivedMsg(newMsg);
        }
    }


    /**
     * Appends the message and scrolls to it only when it belongs to the current group; messages
     * for other groups are kept in storage only. Refresh is emitted in both cases, after a 5 ms
     * pause on the calling thread.
     */
    private void showReceivedMsg(ChatMsg newMsg) {
        Group mGroup = MainApplication.getInstance().mGroup;
        if (mGroup != null) {
            if (newMsg.getGroupId().equals(mGroup.getGroupId())) {
                List<ChatMsg> list = MainApplication.getInstance().mChatmsgList;
                list.add(newMsg);
                MainApplication.getInstance().mChatAdapter.notifyItemInserted(list.size() - 1);
                MainApplication.getInstance().mChatAdapter.scollToPosition(list.size() - 1);
                if (list.size() > 0 && MainApplication.getInstance().mLYnodata.getVisibility() == View.VISIBLE) {
                    MainApplication.getInstance().mLYnodata.setVisibility(View.GONE);
                }
            }
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        RefreshUI();
    }

    /**
     * Only logs the SDK's error report; no state changes here.
     */
    @Override
    public void onErrorResponse(int quitReason, String extraInfo) {
        Log.e("接收信息", quitReason + ":" + extraInfo);
        List<ChatMsg> mChatmsgList = MainApplication.getInstance().mChatmsgList;
    }


    //添加缓存
    public void putSP(List<ChatMsg> msg) {
        // Saves each message with putSP; an empty list returns at once and any exception is
        // logged.
        try {
            if (msg.size() == 0) {
                return;
            }
            for (ChatMsg item : msg) {
                putSP(item);
            }
        } catch (Exception ex) {
            Log.e("添加缓存", ex.toString());
        }
    }

    /**
     * Writes one message to the database under the current user; without a group or user nothing
     * is saved. Empty content is first filled from the stored send JSON, so stored rows carry
     * readable text. Errors are logged and swallowed.
     */
    public void putSP(ChatMsg msg) {
        try {
            Group mGroup = MainApplication.getInstance().mGroup;
            UserInfo mUserInfo = MainApplication.getInstance().mUserInfo;
            if (mGroup != null && mUserInfo != null) {
                msg.setUserID(mUserInfo.getId());
                if ((msg.getContent() == null || msg.getContent() == "") && (msg.getSendmsgJSON() != null && msg.getSendmsgJSON() != "")) {
                    msg.setContent(JSON.parseObject(msg.getSendmsgJSON()).getString("content"));
                }
                MainApplication.getInstance().mMsgDao.insterMsg(msg);
            }
        } catch (Exception ex) {
            Log.e("添加缓存", ex.toString());
        }
    }

    /**
     * Reads up to PAGE_SIZE cached rows for this group and user, passing the oldest shown
     * message's date (or "" for an empty list) as the anchor. Returns null without a group or user
     * or on any DAO error, which initMsgs treats like an empty page.
     */
    public List<ChatMsg> applySp() {
        try {
            Group mGroup = MainApplication.getInstance().mGroup;
            UserInfo mUserInfo = MainApplication.getInstance().mUserInfo;
            if (mGroup != null && mUserInfo != null) {
                String groupId = mGroup.getGroupId();
                String userId = mUserInfo.getId();
                String uid = userId + groupId;
                String lasttime = "";
                if (MainApplication.getInstance().mChatmsgList.size() > 0) {
                    lasttime = MainApplication.getInstance().mChatmsgList.get(0).getDateCreated();
                }
                return MainApplication.getInstance().mMsgDao.queryMsg(groupId, userId, lasttime, PAGE_SIZE, 0L);
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Opens the recording dialog only when both audio recording and storage writing are granted.
     * Each missing permission is requested on its own and the method returns, so the user taps the
     * voice button again after granting.
     */
    public void showVoiceDialog() {

        try {
            // Stops any voice playing in the list first, so playback and recording do not overlap.
            stopVoice();
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        mContext.getCurrentActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        PubData.REQUEST_PERMISSON_SORAGE);
                return;
            } else {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        mContext.getCurrentActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PubData.REQUEST_PERMISSON_SORAGE);
                return;
            }

            // The dialog gets the temp directory and 60 as arguments, shares this manager's
            // VoiceModule so Ok and Cancel can read the recording, and reports back to this class
            // as its ChooseListener.
            pd = voiceDialogActivity.newInstance(
                    PubData.DefDir_TEMP,
                    60
            );
            pd.vm = this.vm;
            pd.setListener(this);
            pd.show(mContext.getCurrentActivity().getFragmentManager(), mContext.getResources().getString(R.string.voice_start));
        } catch (Exception ex) {
            Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Called when recording is confirmed. The recorder is stopped first, so the file and Count are
     * final; recordings with Count below 2 are rejected with the too-short toast. The recording
     * file reference is cleared either way, but only Cancel deletes the file.
     */
    @Override
    public void Ok() {
        vm.stop();
        if (vm.Count >= 2) {
            //发送本地语音
            String filepath = vm.recordFile.getAbsolutePath();
            try {
                // Waits 200 ms on the calling thread before sending the recorded file.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The length sent is vm.Count as it stands, so a Count of 2 is the shortest recording
            // accepted.
            ChatMsg chatMsg = new ChatMsg("", 6);
            chatMsg.setVoicePath(filepath);
            chatMsg.setVoicelength(vm.Count);
            doSendMessage(chatMsg);

        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.voice_TooShort), Toast.LENGTH_LONG).show();
        }
        vm.recordFile = null;
    }

    /**
     * Discards the recording: stops the recorder and deletes its file when one exists.
     */
    @Override
    public void Cancel() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.voice_cancel), Toast.LENGTH_SHORT).show();
        vm.stop();
        if (vm.recordFile != null) {
            vm.recordFile.delete();
            vm.recordFile = null;
        }
    }

    /**
     * Stops playback and the playing animation in the adapter; any failure, for example before the
     * adapter exists, is ignored.
     */
    @ReactMethod
    public void stopVoice() {
        try {
            if (MainApplication.getInstance().mChatAdapter.vm != null) {
                MainApplication.getInstance().mChatAdapter.vm.stopVoice();
            }
            MainApplication.getInstance().mChatAdapter.stopVoiceAnimation();
        } catch (Exception ex) {

        }

    }

    /**
     * Hides the no-data layout once messages exist, then emits "Refresh" with a fixed payload,
     * which JavaScript receives after every visible change of this view.
     */
    public void RefreshUI() {
        if (MainApplication.getInstance().mLYnodata.getVisibility() == View.VISIBLE && MainApplication.getInstance().mChatmsgList != null && MainApplication.getInstance().mChatmsgList.size() > 0) {
            MainApplication.getInstance().mLYnodata.setVisibility(View.GONE);
        }
        MainApplication.getInstance().mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_RESRESH, "aaaaa");
    }

    /**
     * The in-app camera needs storage, microphone and camera access; with all three granted it
     * opens at once, otherwise all three are requested together and the user must tap again.
     */
    private void requestTakePhotoPermissions() {
        int writeResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        int cameraResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        if (writeResult == PackageManager.PERMISSION_GRANTED && recordResult == PackageManager.PERMISSION_GRANTED && cameraResult == PackageManager.PERMISSION_GRANTED) {
            // 已经授权，可以打开摄像头界面
            doTakePhoto();
        } else {
            // 没有授权，进行授权
            ActivityCompat.requestPermissions(
                    mContext.getCurrentActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA},
                    PubData.REQUEST_PERMISSON_CAMERA
            );
        }
    }


    /**
     * Result returns to the activity under TAKE_PHOTO_CODE2.
     */
    private void doTakePhoto() {
        Intent intent = new Intent(mContext, CameraActivity.class);
        mContext.startActivityForResult(intent, PubData.TAKE_PHOTO_CODE2, null);
    }

    /**
     * Opens the album when reading storage is granted; otherwise requests it and returns without
     * opening.
     */
    private void openAblumWithPermissionsCheck() {
        int openAlbumCheckResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (openAlbumCheckResult == PackageManager.PERMISSION_GRANTED) {
            openAblum();
        } else {

            // 没有存储读取授权，进行授权
            ActivityCompat.requestPermissions(
                    mContext.getCurrentActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PubData.REQUEST_PERMISSON_SORAGE
            );

        }
    }

    /**
     * Opens the Matisse picker for images and videos, up to 20 items, with in-picker capture saved
     * through the app's FileProvider under i2wenwen/temp. The result comes back to the activity
     * under IMAGE_SELECT_CODE and reaches onImagePicke.
     */
    private void openAblum() {
        String fileProvider = ProviderUtil.getFileProviderName(mContext);
        Matisse.from(mContext.getCurrentActivity())
                .choose(MimeType.ofAll(), false)
                .countable(true)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, fileProvider, "i2wenwen" + File.separator + "temp"))
                .maxSelectable(20)
                .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                        Log.e("onSelected", "onSelected: pathList=" + pathList);
                    }
                })
                .originalEnable(true)
                .maxOriginalSize(PubData.MAX_ORIGINAL_SIZE)
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(new OnCheckedListener() {
                    @Override
                    public void onCheck(boolean isChecked) {
                        Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                    }
                })
                .setLang(SP.getSystemInfo().getString("Uselang", "zh"))
                .forResult(PubData.IMAGE_SELECT_CODE);
    }


    /**
     * Shows the loading dialog, then handles the picker result 500 ms later.
     */
    public void onImagePicke(final Object intent) {
        try {
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleSelectFromAblum((Intent) intent);
            }
        }, 500);

    }

    /**
     * One picked image goes to the editor and comes back through OnImageEdited; one picked
     * non-image is sent right away. Several picked items are compressed when needed and queued in
     * mImgSendList, and the send callback then sends them one after another.
     */
    private void handleSelectFromAblum(Intent data) {
        List<String> images = Matisse.obtainPathResult(data);
        if (images != null && images.size() > 0) {
            //单图片
            if (images.size() == 1) {
                String filepath = images.get(0);
                String fileExt = FileUtils.getExtensionName(filepath).toUpperCase();
                if (mIMGExtList.contains(fileExt)) {
                    // The editor writes to a new file in the temp directory and returns under
                    // ACTION_REQUEST_EDITIMAGE2.
                    File imfile = FileUtils.genEditFile(PubData.DefDir_TEMP);
                    String Uselang = SP.getSystemInfo().getString("Uselang");
                    EditImageActivity.start(mContext.getCurrentActivity(), filepath, imfile.getAbsolutePath(), false, null, null, Uselang, PubData.ACTION_REQUEST_EDITIMAGE2);
                } else {
                    sendImageBefore(new File(filepath));
                }
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //多图片
                for (int i = 0; i < images.size(); i++) {
                    String filepath = images.get(i);
                    String fileExt = FileUtils.getExtensionName(filepath).toUpperCase();
                    if (mIMGExtList.contains(fileExt)) {
                        if (PictureUtil.isCompressImg(new File(filepath))) {
                            PictureUtil.compressImg(mContext, PubData.DefDir_TEMP, new File(filepath), new OnCompressListener() {
                                @Override
                                public void onSuccess(File myfile) {
                                    mImgSendList.add(myfile);
                                }

                                @Override
                                public void onMyStart() {
                                }
                            });
                        } else {
                            mImgSendList.add(new File(filepath));
                        }
                    } else {
                        mImgSendList.add(new File(filepath));
                    }

                }
                // Polls every second, starting after 100 ms, until the queue holds as many files
                // as were picked, then sends the head; the rest follow from the send callback.
                final Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //等待所有图片转入mImgSendList
                        if (mImgSendList.size() != images.size()) {
                            mHandler.postDelayed(this, 1000);
                        } else {
                            //发送图片
                            if (mImgSendList.size() > 0) {
                                sendImageBefore(mImgSendList.get(0));
                            }
                        }

                    }
                }, 100);
            }
        }
    }

    /**
     * Files without an image extension are treated as video: a frame is saved as PNG next to the
     * temp files and the duration in milliseconds is read, and both go to OnRecordVideoFinish.
     * Images are sent with their own path as thumbnail. Any failure shows a toast; a video failure
     * does not advance the queue.
     */
    public void sendImageBefore(File file) {
        try {
            String filepath = file.getAbsolutePath();
            String fileExt = FileUtils.getExtensionName(filepath).toUpperCase();
            if (!mIMGExtList.contains(fileExt)) {
                //非图片
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    if (file.exists()) {
                        media.setDataSource(file.getAbsolutePath());
                        Bitmap thumb = media.getFrameAtTime();
                        // The thumbnail name is derived from the file name, so an existing PNG
                        // from an earlier send is reused rather than rewritten.
                        String thumbPath = PubData.DefDir_TEMP + file.getName() + ".png";
                        File thumbImage = new File(thumbPath);
                        if (!thumbImage.exists() && thumb != null) {
                            PictureUtil.savePNG_After(thumb, thumbPath);
                        }
                        String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        long recordTimeMs = Long.valueOf(duration);
                        // A video is sent only with a saved thumbnail and a non-zero duration; an
                        // empty or non-numeric duration already fails at Long.valueOf and reaches
                        // the catch.
                        if (thumbImage.exists() && !"".equals(duration) && recordTimeMs != 0) {
                            OnRecordVideoFinish(thumbPath, filepath, recordTimeMs);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.video_info_err), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.video_info_err), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(mContext, mContext.getString(R.string.video_info_err), Toast.LENGTH_SHORT).show();
                } finally {
                    media.release();
                }
            } else {
                //图片
                sendImage(filepath, filepath);
            }
        } catch (Exception ex) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_rest_file_lost), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a content type 4 ChatMsg with the local path, thumbnail path and the bitmap's
     * proportion, and sends it.
     */
    public void sendImage(String img, String thumbnailList) {
        ChatMsg chatMsg = new ChatMsg("", 4);
        chatMsg.setImagePath(img);
        chatMsg.setThumbnailimagePath(thumbnailList);
        chatMsg.setImageProportion(PictureUtil.getBitmapProportion(img));
        doSendMessage(chatMsg);
    }

    /**
     * Handles the editor's result 200 ms after showing the loading dialog: the edited file is
     * compressed when PictureUtil asks for it and sent. The dialog is dismissed here only on the
     * uncompressed path; the compressed path leaves it to the send callback.
     */
    public void OnImageEdited(final Intent data) {
        try {
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String filepath = data.getStringExtra("extra_output");
                if (PictureUtil.isCompressImg(new File(filepath))) {
                    PictureUtil.compressImg(mContext, PubData.DefDir_TEMP, new File(filepath), new OnCompressListener() {
                        @Override
                        public void onSuccess(File myfile) {
                            sendImageBefore(myfile);
                        }

                        @Override
                        public void onMyStart() {
                        }
                    });
                } else {
                    sendImageBefore(new File(filepath));
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, 200);

    }

    /**
     * Validates a file from the file picker 200 ms later: it must exist and be non-empty, and the
     * size in whole MiB must not exceed 50. It is sent as a content type 16 ChatMsgDoc carrying
     * size, path, extension and name.
     */
    public void OnChoosedFiles(final Intent data) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String filepath = data.getStringExtra("result_file_path");
                File file = new File(filepath);
                if (!file.exists()) {
                    Toast.makeText(mContext, R.string.chat_file_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                long filelengt = file.length();
                if (filelengt == 0) {
                    Toast.makeText(mContext, R.string.chat_file_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Integer division truncates: 52,428,799 bytes (just under 50 MiB) gives 49 and
                // passes, 53,477,376 bytes (51 MiB) gives 51 and is rejected.
                long filesize = filelengt / 1024 / 1024;
                if (filesize > 50) {
                    Toast.makeText(mContext, R.string.chat_file_max, Toast.LENGTH_SHORT).show();
                    return;
                }
                String filename = file.getName();
                String filekind = FileUtils.getExtensionName(filename);
                ChatMsgDoc chatMsgDoc = new ChatMsgDoc(16, Long.valueOf(filelengt), filepath, filekind, filename, 0, "");
                doSendMessage(chatMsgDoc);
            }
        }, 200);
    }

    /**
     * Sends a video as content type 18 after 200 ms: the size is read from disk, the first frame
     * is shrunk and saved over itself, and the duration is stored in seconds.
     */
    public void OnRecordVideoFinish(final String firstFrame, final String path, final long recordedTime) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatMsg msg = new ChatMsg("", 18);
                msg.setImagePath(path);
                msg.setFileLenght(new File(path).length());
                try {
                    // A failure to shrink the frame is only printed; the video is still sent with
                    // the original frame.
                    BitmapUtils.saveBitmap(BitmapUtils.getSmallImage(firstFrame), firstFrame, 40);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                msg.setThumbnailimagePath(firstFrame);
                msg.setImageProportion(PictureUtil.getBitmapProportion(firstFrame));
                // The cast applies before the division: 12,345 ms becomes 12,345 and then 12
                // seconds.
                msg.setVoicelength((int) recordedTime / 1000);
                doSendMessage(msg);
            }
        }, 200);
    }

    /**
     * Receives the JSON array chosen on the JavaScript side and sends one doc message per item,
     * 200 ms apart. Every item needs a "dataType" field.
     */
    public void onChoosedDoc(final String partData) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONArray jsonArray = JSON.parseArray(partData);
                if (jsonArray != null) {
                    for (JSONObject item : (Iterable<JSONObject>) (Iterable) jsonArray) {
                        int fileType = 1;
                        String json = item.toJSONString();
                        String filename = "";
                        String fileKind = "";
                        // Items other than "Part" are models: the name is "name.model" with the
                        // model in lower case and fileType 1. Parts are named "code/revision" with
                        // fileType 2.
                        if (!item.getString("dataType").equals("Part")) { //模型
                            fileKind = item.getString("model").toLowerCase();
                            filename = item.getString("name") + "." + fileKind;
                            fileType = 1;
                        } else {
                            filename = item.getString("code") + "/" + item.getString("revision");
                            fileType = 2;
                        }
                        // The full item JSON travels as the doc's data info, so the receiver gets
                        // every field.
                        ChatMsgDoc doc = new ChatMsgDoc(14, Long.valueOf(0L), "", fileKind, filename, fileType, json);
                        doSendMessage(doc);
                        try {
                            Thread.sleep(200);
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        }, 200);
    }

    /**
     * Retry from a message's error button. Text and gif resend with status 5 in place. Local
     * image, voice and file messages resend with status 4 only if their file still exists and the
     * status is 1 or 3. A missing file with status 2 resets the row; other missing-file cases show
     * a toast. Incoming image and voice rows are always reset.
     */
    @Override
    public void onErrBtnClick(ChatMsg msg) {
        switch (msg.getContentType()) {
            case MsgType.toText:
                msg.setStatus(5);
                sendMSG(msg);
                break;
            case MsgType.toGif:
                msg.setStatus(5);
                sendMSG(msg);
                break;
            case MsgType.toImage: //发送失败的Image
                File file = new File(msg.getImagePath());
                if (file.exists()) {
                    if (msg.getStatus() == 1 || msg.getStatus() == 3) {
                        msg.setStatus(4);
                        sendMSG(msg);
                    }
                } else {
                    if (msg.getStatus() == 2) {
                        resetMsg(msg.getImagePath(), msg);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_rest_file_lost), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Incoming media is reset so the adapter can download it again: the local copy is
            // deleted and the status goes back to 0.
            case MsgType.comeImage: //发送失败的服务器Image
                resetMsg(msg.getImagePath(), msg);
                break;
            case MsgType.comeVoice: //发送失败的服务器Voice
                resetMsg(msg.getVoicePath(), msg);
                break;
            case MsgType.toVoice: //发送失败的Voice
                file = new File(msg.getVoicePath());
                if (file.exists()) {
                    if (msg.getStatus() == 1 || msg.getStatus() == 3) {
                        msg.setStatus(4);
                        sendMSG(msg);
                    }
                } else {
                    if (msg.getStatus() == 2) {
                        resetMsg(msg.getVoicePath(), msg);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_rest_file_lost), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case MsgType.toFile://发送失败的文件
                file = new File(msg.getLocalPath());
                if (file.exists()) {
                    if (msg.getStatus() == 3 || msg.getStatus() == 1) {
                        msg.setStatus(4);
                        sendMSG(msg);
                    }
                } else {
                    if (msg.getStatus() == 2) {
                        resetMsg(msg.getImagePath(), msg);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_rest_file_lost), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        RefreshUI();
    }

    /**
     * Sets status 0, saves it, deletes the file at path (errors ignored), and replaces the row at
     * the message's index. The message must hold a valid list index; -1 throws.
     */
    private void resetMsg(String path, ChatMsg mChatMsg) {
        mChatMsg.setStatus(0);
        putSP(mChatMsg);
        try {
            new File(path).delete();
        } catch (Exception ex) {

        }
        MainApplication.getInstance().mChatmsgList.set(mChatMsg.getIndex(), mChatMsg);
        MainApplication.getInstance().mChatAdapter.notifyItemChanged(mChatMsg.getIndex());
    }

    /**
     * On a successful login or reconnect, newer history after the last received message is loaded
     * when a chat list exists; on failure another login attempt starts. In both cases the launch
     * observer, if set, gets the code once.
     */
    @Override
    public void onLoginMessage(int dwErrorCode) {
        if (dwErrorCode == 0) {
            if (MainApplication.getInstance().mChatmsgList != null) {
                getStoryMSG(true, false);
            }
            Log.i("登陆", "【DEBUG_UI】IM服务器登录/重连成功！");
        } else {
            Log.e("登陆", "【DEBUG_UI】IM服务器登录/连接失败，错误代码：" + dwErrorCode);
            MainApplication.getInstance().getReactPackage().i2IMModule.doLoginImpl(null, null);
        }
        if (loginOkForLaunchObserver != null) {
            loginOkForLaunchObserver.update(null, dwErrorCode);
            loginOkForLaunchObserver = null;
        }
    }

    /**
     * The observer is called at most once, by the next onLoginMessage.
     */
    public void setLoginOkForLaunchObserver(Observer o) {
        loginOkForLaunchObserver = o;
    }

    /**
     * A closed IM link marks the IM state for reset and logs the client out; reconnecting is left
     * to the next checkConnected call or login flow.
     */
    @Override
    public void onLinkCloseMessage(int dwErrorCode) {
        Log.e("与IM服务器", "【DEBUG_UI】与IM服务器的网络连接出错关闭了，error：" + dwErrorCode);
        MainApplication.getInstance().mResetIMInfo = true;
        MainApplication.getInstance().getReactPackage().i2IMModule.logoutIM(null);
    }

    /**
     * Only logs how many packets the SDK gave up on; their rows keep their current status.
     */
    @Override
    public void messagesLost(ArrayList<Protocal> lostMessages) {
        Log.i("系统送达", "【DEBUG_UI】收到系统的未实时送达事件通知，当前共有" + lostMessages.size() + "个包QoS保证机制结束，判定为【无法实时送达】！");
    }

    /**
     * Only logs the delivery receipt; the row's status is not changed here.
     */
    @Override
    public void messagesBeReceived(String theFingerPrint) {
        if (theFingerPrint != null) {
            Log.i("对方收到", "【DEBUG_UI】收到对方已收到消息事件的通知，fp=" + theFingerPrint);
        }
    }

    /**
     * The name JavaScript uses to look up this native view.
     */
    @Override
    public String getName() {
        return "ChatView";
    }

    private void setEmojiData(ViewPager viewPager) {

    }

}
