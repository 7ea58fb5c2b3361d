/*
 * RecyclerView adapter that picks an item layout and holder from each message's content type and
 * lets ViewControl fill the views. After filling, it attaches the message to each clickable view
 * and sends every tap through one shared listener. Voice rows toggle playback and animation,
 * images open the picture, and videos and files open FileDisplayActivity with a download URL and
 * local path. Docs emit an event to the React Native JS side, and error icons go to
 * OnErrBtnClickListener. The adapter owns the LinearLayoutManager and a scroll listener that share
 * index and move with scollToPosition, so a row not yet laid out can still be brought to the top.
 * Voice state lives in vm and mVoiceView; the adapter's own code keeps at most one row in that
 * list.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.chatting.mate.ChatMsgEntity.MsgType;
import com.dalvovio.i2wenwen.chatting.model.ChatMsg;
import com.dalvovio.i2wenwen.chatting.utils.ChatHelper;
import com.dalvovio.i2wenwen.chatting.widget.ErrImageView;
import com.dalvovio.i2wenwen.chatting.widget.FileDocFrameLayout;
import com.dalvovio.i2wenwen.chatting.widget.ImageFrameLayout;
import com.dalvovio.i2wenwen.chatting.widget.VoiceLinearLayout;
import com.dalvovio.i2wenwen.docview.FileDisplayActivity;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.module.impl.VoiceModule;
import com.dalvovio.i2wenwen.utils.PictureUtil;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMsgAdapter extends RecyclerView.Adapter<HolderParent> {
    /**
     * Held as given, not copied; getItemCount, getItemViewType and binding all read it live.
     */
    private List<ChatMsg> mMsgList;
    /**
     * Event name used when a doc row is tapped.
     */
    private String EVENT_OPEN_PART = "openDesignfiles";
    private Context context;
    private OnRtVoiceClickListener onRtVoiceClickListener;
    /**
     * Fills each holder from its message and turns remote paths into download URLs.
     */
    private ViewControl mViewControl;
    private final LinearLayoutManager manager;
    private OnErrBtnClickListener onErrBtnClickListener;
    private final RecyclerView recycleview;
    /**
     * Set by scollToPosition when the target lies below the visible rows; the scroll listener
     * clears it after one adjustment.
     */
    private boolean move;
    /**
     * Adapter position of the latest scollToPosition target, read by the scroll listener.
     */
    private int index;
    /**
     * One listener for all clickable views, dispatching on the view's class.
     */
    private View.OnClickListener btnListener;
    private boolean mIsDown;
    /**
     * Replaced by a new module each time playback starts; the previous one is stopped first.
     */
    public VoiceModule vm;
    // 这个voice的view，做动画
    public ArrayList<VoiceLinearLayout> mVoiceView;
    public ChatMsgAdapter(List<ChatMsg> mMsgList, Context context, RecyclerView recycleview, ViewControl mViewControl) {
        this.mMsgList = mMsgList;
        this.context = context;
        // The adapter installs its own layout manager on the RecyclerView, so the visible-position
        // queries below read it.
        manager = new LinearLayoutManager(context);
        this.recycleview = recycleview;
        this.recycleview.setLayoutManager(manager);
        vm = new VoiceModule();
        mVoiceView = new ArrayList<VoiceLinearLayout>();
        this.mViewControl = mViewControl;
        recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (move) {
                    // Turns the adapter position into a child index among the laid-out rows. If
                    // the target is not laid out yet, the adjustment waits for a later frame.
                    int n = index - manager.findFirstVisibleItemPosition();
                    if (0 <= n && n < recyclerView.getChildCount()) {
                        // Cleared before scrolling so the adjustment runs once rather than on
                        // every later onScrolled.
                        move = false;
                        int top = recyclerView.getChildAt(n).getTop();
                        // Scrolling by the child's top offset brings the target row to the top
                        // edge.
                        recyclerView.smoothScrollBy(0, top);
                    }
                }

            }
        });
        btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof VoiceLinearLayout) {
                    VoiceLinearLayout voiceLayout = (VoiceLinearLayout) view;
                    // Toggles animation and audio. The external listener below is still told of
                    // the tap even when the voice file is missing and nothing plays.
                    controlVoiceAnimation(voiceLayout);
                    if (onRtVoiceClickListener != null) {
                        onRtVoiceClickListener.onRtVoiceClick(voiceLayout.getVoiceData());
                    }
                } else if (view instanceof ImageFrameLayout) {
                    ImageFrameLayout imageLayout = (ImageFrameLayout) view;
                    ChatMsg chatMsg = imageLayout.getImageData();
                    if (imageLayout == null || imageLayout.getImageData() == null){
                        return;
                    }
                    switch (chatMsg.getContentType()) {
                        case MsgType.toImage:
                        case MsgType.comeImage:
                            // Images open from the message's local image path, with the temp
                            // directory passed along.
                            PictureUtil.showPicture(context, PubData.DefDir_TEMP, chatMsg.getImagePath());
                            break;

                        case MsgType.toVideo:
                        case MsgType.comeVideo:
                            String appName = context.getString(R.string.msg_dec);
                            String urlString = mViewControl.getDownloadPath(chatMsg.getRemoteImagePath());
                            // The download URL is ViewControl's path for the remote name with
                            // "&flag=MP4" appended.
                            urlString += "&flag=MP4";

                            String localPath = chatMsg.getImagePath();
                            File file = new File(localPath);
                            // When the local copy is missing, the path falls back to the temp
                            // directory plus the remote name and ".MP4", e.g. remote "a1" gives
                            // DefDir_TEMP/a1.MP4.
                            if(!file.exists()){
                                String fileName = chatMsg.getRemoteImagePath();
                                fileName += ".MP4";
                                localPath = PubData.DefDir_TEMP + File.separator + fileName;
                            }
                            String thumbnailImagePath = chatMsg.getThumbnailimagePath();
                            playFile(urlString, PubData.PLAY_TYPE_PALY, appName, localPath, chatMsg.getFileLenght(), thumbnailImagePath);
                            break;


                    }
                } else if (view instanceof ErrImageView) {
                    ErrImageView errImage = (ErrImageView) view;
                    // The icon carries its message from setImageData; the tap is dropped when no
                    // listener is set.
                    if (onErrBtnClickListener != null)
                        onErrBtnClickListener.onErrBtnClick(errImage.getImageData());
                }  else if (view instanceof FileDocFrameLayout) {
                    FileDocFrameLayout docAndFileLayout = (FileDocFrameLayout) view;
                    if (docAndFileLayout != null){
                        ChatMsg chatMsg = docAndFileLayout.getFileDocData();
                        // Content goes through ChatHelper.parseChatMSG and must then parse as a
                        // JSON object; both branches read their fields from it.
                        String content = ChatHelper.parseChatMSG(chatMsg.getContent());
                        JSONObject jsonObject = JSON.parseObject(content);
                        switch (chatMsg.getContentType()) {
                            case MsgType.toDoc:
                            case MsgType.comeDoc:
                                // Only the dataInfo string is forwarded, through React Native's
                                // device event emitter under EVENT_OPEN_PART.
                                String jsonString = jsonObject.getString("dataInfo");
                                //resource文档跳转
                                //文档打开方式-part
                                MainApplication.getInstance().mContext
                                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit(EVENT_OPEN_PART, jsonString);
                                break;
                            case MsgType.toFile:
                            case MsgType.comeFile:

                                String fileType = jsonObject.getString("fileType");
                                String fileDesc = jsonObject.getString("fileDesc");
                                // This Long is unboxed into playFile's long parameter, so
                                // fileLength must be present in the JSON.
                                Long fileLength = jsonObject.getLong("fileLength");
                                String urlString = mViewControl.getDownloadPath(chatMsg.getRemotePath());
                                // e.g. fileType "pdf" appends "&flag=pdf" to the download URL.
                                urlString += "&flag="+fileType;
                                // Files pass PLAY_TYPE_DOWN, the message's stored local path and
                                // an empty thumbnail path.
                                playFile(urlString, PubData.PLAY_TYPE_DOWN, fileDesc, chatMsg.getLocalPath(), fileLength, "");
                                break;
                        }
                    }

                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return mMsgList.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMsg chatMsg = mMsgList.get(position);
        // The view type is the content type, so onCreateViewHolder switches on the same MsgType
        // constants.
        return chatMsg.getContentType();
    }

    @Override
    public HolderParent onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderParent holder = null;
        View view;
        // the view type is the message content type; each one has its own item layout
        switch (viewType) {
            case MsgType.toText:
                view = LayoutInflater.from(context).inflate(R.layout.chatting_list_item_right, parent, false);
                holder = new HolderTextRight(view);
                break;
            case MsgType.comeText:
                view = LayoutInflater.from(context).inflate(R.layout.chatting_list_item_left, parent, false);
                holder = new HolderTextLeft(view);
                break;
            case MsgType.toImage:
                view = LayoutInflater.from(context).inflate(R.layout.chatting_list_item_right_image, parent, false);
                holder = new HolderImageRight(view);
                break;
            case MsgType.comeImage:
                view = LayoutInflater.from(context).inflate(R.layout.chatting_list_item_left_image, parent, false);
                holder = new HolderImageLeft(view);
                break;
            case MsgType.toVoice:
                view = LayoutInflater.from(context).inflate(R.layout.chatting_list_item_right_voice, parent, false);
                holder = new HolderVoiceRight(view);
                break;
            case MsgType.comeVoice:
                view = LayoutInflater.from(context).inflate(R.layout.chatting_list_item_left_voice, parent, false);
                holder = new HolderVoiceLeft(view);
                break;

            case MsgType.toGif:
                view = LayoutInflater.from(context).inflate(R.layout.chatting_list_item_right_gif, parent, false);
                holder = new HolderGifRight(view);
                break;
            case MsgType.comeGif:
                view = LayoutInflater.from(context).inflate(R.layout.chatting_list_item_left_gif, parent, false);
                holder = new HolderGifLeft(view);
                break;

            case MsgType.toVideo:
                view = LayoutInflater.from(context).inflate(R.layout.chatting_list_item_right_video, parent, false);
                holder = new HolderVideoRight(view);
                break;
            case MsgType.comeVideo:
                view = LayoutInflater.from(context).inflate(R.layout.chatting_list_item_left_video, parent, false);
                holder = new HolderVideoLeft(view);
                break;


            // Docs and files share one layout and holder per side; the click handler tells them
            // apart by content type.
            case MsgType.toDoc:
            case MsgType.toFile:
                view = LayoutInflater.from(context).inflate(R.layout.chatting_list_item_right_link_and_file, parent, false);
                holder = new HolderDocAndFileRight(view);
                break;
            case MsgType.comeDoc:
            case MsgType.comeFile:
                view = LayoutInflater.from(context).inflate(R.layout.chatting_list_item_left_link_and_file, parent, false);
                holder = new HolderDocAndFileLeft(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(HolderParent holder, int position) {
        ChatMsg chatMsg = mMsgList.get(position);
        // The bound position is written into the message on every bind, so it follows the row's
        // current place.
        chatMsg.setIndex(position);
        HolderTextRight holderTextRight;
        HolderImageRight holderImageRight;
        HolderImageLeft holderImageLeft;
        HolderVoiceRight holderVoiceRight;
        HolderVoiceLeft holderVoiceLeft;
        HolderDocAndFileRight holderDocAndFileRight;
        HolderDocAndFileLeft holderDocAndFileLeft;
        HolderGifRight holderGifRight;
        HolderGifLeft holderGifLeft;
        HolderVideoRight holderVideoRight;
        HolderVideoLeft holderVideoLeft;

        // Each case has mViewControl fill the holder and return it typed, then attaches the
        // message and btnListener to the views that react to taps.
        switch (chatMsg.getContentType()) {
            case MsgType.toText:
                holderTextRight = mViewControl.addRightText(holder, chatMsg);
                holderTextRight.errIco.setImageData(chatMsg);
                holderTextRight.errIco.setOnClickListener(btnListener);
                break;
            case MsgType.comeText:
                // Left text rows get no message or listeners attached.
                mViewControl.addLeftText(holder, chatMsg);
                break;
            case MsgType.toImage:
                holderImageRight = mViewControl.addRightImage(holder, chatMsg);
                holderImageRight.imageLayout.setImageData(chatMsg);
                holderImageRight.imageLayout.setOnClickListener(btnListener);
                holderImageRight.errIco.setImageData(chatMsg);
                holderImageRight.errIco.setOnClickListener(btnListener);
                break;
            case MsgType.comeImage:
                holderImageLeft = mViewControl.addLeftImage(holder, chatMsg);
                holderImageLeft.imageLayout.setImageData(chatMsg);
                holderImageLeft.imageLayout.setOnClickListener(btnListener);
                holderImageLeft.errIco.setImageData(chatMsg);
                holderImageLeft.errIco.setOnClickListener(btnListener);
                break;
            case MsgType.toVoice:
                holderVoiceRight = mViewControl.addRightVoice(holder, chatMsg);
                holderVoiceRight.voiceLayout.setVoiceData(chatMsg);
                holderVoiceRight.voiceLayout.setOnClickListener(btnListener);
                holderVoiceRight.errIco.setImageData(chatMsg);
                holderVoiceRight.errIco.setOnClickListener(btnListener);
                break;
            case MsgType.comeVoice:
                holderVoiceLeft = mViewControl.addLeftVoice(holder, chatMsg);
                holderVoiceLeft.voiceLayout.setVoiceData(chatMsg);
                holderVoiceLeft.voiceLayout.setOnClickListener(btnListener);
                holderVoiceLeft.errIco.setImageData(chatMsg);
                holderVoiceLeft.errIco.setOnClickListener(btnListener);
                break;
            case MsgType.toDoc:
            case MsgType.toFile:
                holderDocAndFileRight = mViewControl.addDocAndFileRight(holder, chatMsg);
                holderDocAndFileRight.errIco.setImageData(chatMsg);
                holderDocAndFileRight.errIco.setOnClickListener(btnListener);
                holderDocAndFileRight.mainLayout.setFileDocData(chatMsg);
                holderDocAndFileRight.mainLayout.setOnClickListener(btnListener);

                break;
            case MsgType.comeDoc:
            case MsgType.comeFile:
                holderDocAndFileLeft = mViewControl.addDocAndFileLeft(holder, chatMsg);
                holderDocAndFileLeft.errIco.setImageData(chatMsg);
                holderDocAndFileLeft.errIco.setOnClickListener(btnListener);
                //文档文件类型
                holderDocAndFileLeft.mainLayout.setFileDocData(chatMsg);
                holderDocAndFileLeft.mainLayout.setOnClickListener(btnListener);

                break;
            case MsgType.toGif:
                holderGifRight = mViewControl.addRightGif(holder, chatMsg);
                // The GIF image layout gets its message but no click listener, so only the error
                // icon reacts to taps.
                holderGifRight.imageLayout.setImageData(chatMsg);
                holderGifRight.errIco.setImageData(chatMsg);
                holderGifRight.errIco.setOnClickListener(btnListener);
                break;
            case MsgType.comeGif:
                holderGifLeft = mViewControl.addLeftGif(holder, chatMsg);
                holderGifLeft.imageLayout.setImageData(chatMsg);
                holderGifLeft.errIco.setImageData(chatMsg);
                holderGifLeft.errIco.setOnClickListener(btnListener);
                break;

            case MsgType.toVideo:
                holderVideoRight = mViewControl.addVideoRight(holder, chatMsg);
                holderVideoRight.imageLayout.setImageData(chatMsg);
                holderVideoRight.imageLayout.setOnClickListener(btnListener);
                holderVideoRight.errIco.setImageData(chatMsg);
                holderVideoRight.errIco.setOnClickListener(btnListener);
                break;
            case MsgType.comeVideo:
                holderVideoLeft = mViewControl.addVideoLeft(holder, chatMsg);
                holderVideoLeft.imageLayout.setImageData(chatMsg);
                holderVideoLeft.imageLayout.setOnClickListener(btnListener);
                holderVideoLeft.errIco.setImageData(chatMsg);
                holderVideoLeft.errIco.setOnClickListener(btnListener);
                break;
        }
    }

    /**
     * Returns -1 (RecyclerView.NO_POSITION) when no row is laid out.
     */
    public int getVisibleFirstItem() {
        return manager.findFirstVisibleItemPosition();
    }

    public int getVisibleLastItem() {
        return manager.findLastVisibleItemPosition();
    }


    /**
     * Three cases. At or above the first visible row, a plain smooth scroll. Within the visible
     * rows, scroll by that child's top, e.g. first 10, target 12 uses child 2. Below them,
     * smooth scroll and set move so the listener adjusts once the row appears.
     */
    public void scollToPosition(int curIndex) {
        // Stored for the scroll listener, which uses it only while move is set.
        index = curIndex;
        int firstVisiableItem = getVisibleFirstItem();
        int lastVisiableItem = getVisibleLastItem();
        if (curIndex <= firstVisiableItem) {
            recycleview.smoothScrollToPosition(curIndex);
        } else if (curIndex <= lastVisiableItem) {
            int top = recycleview.getChildAt(curIndex - firstVisiableItem).getTop();
            recycleview.smoothScrollBy(0, top);
        } else {
            recycleview.smoothScrollToPosition(curIndex);
            // Set after the scroll starts; the listener finishes the adjustment on a later frame
            // once the row exists.
            move = true;
        }
    }

    public void setOnErrBtnClickListener(OnErrBtnClickListener onErrBtnClickListener){
        this.onErrBtnClickListener = onErrBtnClickListener;
    }

    public void stopVoiceAnimation() {
        // Reads only the first entry. An empty list throws IndexOutOfBoundsException, which the
        // callers inside playVoice catch and log.
        VoiceLinearLayout layout = mVoiceView.get(0);
        ImageView speak_playing = (ImageView) layout.findViewById(R.id.tv_chatcontent_playStatus_for_voice);
        setVoiceAnimation(speak_playing, layout.getVoiceData(), false);
        mVoiceView.clear();
    }

    void controlVoiceAnimation(VoiceLinearLayout layout) {
        // With no file there is no animation and no playback.
        if (!new File(layout.getVoiceData().getVoicePath()).exists()) {
            return;
        }
        ImageView speak_playing = (ImageView) layout.findViewById(R.id.tv_chatcontent_playStatus_for_voice);
        VoiceLinearLayout oldlayout = null;
        if (mVoiceView.size() > 0) {
            oldlayout = mVoiceView.get(0);
        }
        //如果历史还没有存有其他的语音条
        if (oldlayout == null) {
            setVoiceAnimation(speak_playing, layout.getVoiceData(), true);
            // Listed before it plays, so an empty file's stop finds it.
            mVoiceView.add(layout);
            playVoice(layout.getVoiceData().getVoicePath(), true);
        }
        //如果播放的和存有的是同一个语音条,双击多次的情况
        else {
            ImageView speak_old_playing = (ImageView) oldlayout.findViewById(R.id.tv_chatcontent_playStatus_for_voice);
            // Rows are matched by voice path, so a second tap on the playing row stops it and
            // empties the list, and the next tap starts it again.
            if (oldlayout.getVoiceData().getVoicePath().equals(layout.getVoiceData().getVoicePath())) {
                setVoiceAnimation(speak_old_playing, oldlayout.getVoiceData(), false);
                playVoice(oldlayout.getVoiceData().getVoicePath(), false);
                mVoiceView.clear();
            }
            //如果有一个其他正在播放的语音条，则停止，播放现在需要播放的语音条
            else {
                // The old row's animation and audio stop before the new row starts, so only one
                // voice plays and animates at a time.
                setVoiceAnimation(speak_old_playing, oldlayout.getVoiceData(), false);
                playVoice(oldlayout.getVoiceData().getVoicePath(), false);
                setVoiceAnimation(speak_playing, layout.getVoiceData(), true);
                mVoiceView.clear();
                mVoiceView.add(layout);
                playVoice(layout.getVoiceData().getVoicePath(), true);
            }
        }
    }

    /**
     * true installs the animation for the side (toVoice uses the right-hand one, every other type
     * the left) and starts it. false casts the current drawable to AnimationDrawable, so it
     * depends on an earlier true call, then shows the static icon.
     */
    void setVoiceAnimation(ImageView speak_playing, ChatMsg chatMsg, boolean state) {
        if (state) {
            if (chatMsg.getContentType() == MsgType.toVoice) {
                speak_playing.setImageResource(R.drawable.voice_playing_anim_r);
            } else {
                speak_playing.setImageResource(R.drawable.voice_playing_anim_l);
            }
            AnimationDrawable animationDrawable = (AnimationDrawable) speak_playing.getDrawable();
            animationDrawable.start();
        } else {
            AnimationDrawable animationDrawable = (AnimationDrawable) speak_playing.getDrawable();
            animationDrawable.stop();
            if (chatMsg.getContentType() == MsgType.toVoice) {
                speak_playing.setImageResource(R.drawable.voice_3_me);
            } else {
                speak_playing.setImageResource(R.drawable.voice_3_other);
            }
        }

    }

    /**
     * Any current playback is stopped first. With state false nothing more happens; with true a
     * new VoiceModule is made whose completion stops the row's animation.
     */
    public void playVoice(String voicePath, boolean state) {

        if (vm != null) {
            vm.stopVoice();
        }
        if (state) {
            vm = new VoiceModule();
            vm.setOnVoiceCompletionListener(new VoiceModule.OnCompletionListener() {
                @Override
                public void voicePlayCompletion() {
                    try {
                        stopVoiceAnimation();
                    }catch (Exception e){
                        Log.e("语音动画停止错误：", e.getMessage());
                    }
                }
            });
            File file = new File(voicePath);
            // A missing or zero-length file is not played; the animation stops at once instead,
            // which needs the row to be in mVoiceView already.
            if(file.exists() && file.length()>0){
                vm.playVoice(context, voicePath);
            }else{
                try {
                    stopVoiceAnimation();
                }catch (Exception e){
                    Log.e("语音动画停止错误：", e.getMessage());
                }
            }

        }
    }

    /**
     * Packs the arguments into a JSON object of strings for FileDisplayActivity; the length
     * becomes decimal text, e.g. 2048 gives "2048". Video calls pass type PLAY_TYPE_PALY, file
     * calls PLAY_TYPE_DOWN.
     */
    public void playFile(String url, String type, String fileDesc, String localPath, long fileLength, String thumbnailImagePath){
        Map<String , String> map = new HashMap<String , String>();
        map.put("url", url);
        map.put("type", type);
        map.put("localPath", localPath);
        map.put("fileDesc", fileDesc);
        map.put("fileLength", fileLength+"");
        map.put("thumbnailImagePath", thumbnailImagePath);
        String json = JSON.toJSONString(map);
        FileDisplayActivity.show(context,json);
    }

    /**
     * Receives the message attached to the tapped error icon.
     */
    public  interface OnErrBtnClickListener{
        void onErrBtnClick(ChatMsg chatMsg);
    }
    /**
     * Receives the tapped voice message after its animation has been toggled.
     */
    public interface OnRtVoiceClickListener{
        void onRtVoiceClick(ChatMsg chatMsg);
    }

}
