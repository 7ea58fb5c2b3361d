/*
 * Fills chat-message view holders for text, voice, image, GIF, document/file and video messages,
 * and drives their upload, UDP sending and media download. The public add* methods cast the
 * holder, choose the receive or send time, and hand off to a shared show* routine. Outgoing
 * messages with status 4 go through upLoadFiles first, and status 5 goes straight to sendMSG.
 * Media missing from the temp directory is put on myQueueImg, which a Handler-driven runnable
 * drains one download at a time, updating the holder and saving the message through putSP. Each
 * finished UDP send reaches addMsgToView, which sets status 0 or 1, updates the app-wide message
 * list and adapter, and emits a refresh event to React Native.
 */
package com.dalvovio.i2wenwen.chatting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.chatting.mate.ChatMsgEntity.MsgType;
import com.dalvovio.i2wenwen.chatting.model.ChatMsg;
import com.dalvovio.i2wenwen.chatting.model.Group;
import com.dalvovio.i2wenwen.chatting.model.MSGQueue;
import com.dalvovio.i2wenwen.chatting.model.UserInfo;
import com.dalvovio.i2wenwen.chatting.utils.ChatHelper;
import com.dalvovio.i2wenwen.chatting.utils.UpLoadForFile;
import com.dalvovio.i2wenwen.emoji.core.ExpressionCache;
import com.dalvovio.i2wenwen.models.MyQueue;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.BitmapUtils;
import com.dalvovio.i2wenwen.utils.DownloadUtil;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.dalvovio.i2wenwen.utils.PictureUtil;
import com.dalvovio.i2wenwen.utils.StringUtils;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

import pl.droidsonroids.gif.GifImageView;

/**
 * Every add* method casts the HolderParent it receives to a specific Holder subclass without
 * checking, so passing the wrong holder type throws ClassCastException. One instance owns its own
 * download queue and polling loop, which start in the constructor and stop after release.
 */
public class ViewControl {
    /**
     * Used to load strings and dimensions, as the context of every UDP send task, and as the
     * context for the initials helper.
     */
    private Context context;
    /**
     * Message type code handed unchanged to every UDP send made by either sendMSG overload.
     */
    private final int SEND_TYPEU = 44;
    /**
     * Optional listener; it may stay null, and each send completion checks for null before calling
     * finish.
     */
    private SendCallBack sendCallBack;
    /**
     * Event name that RefreshUI emits to the JavaScript side through the device event emitter.
     */
    private String EVENT_RESRESH = "Refresh";
    /**
     * Queue of pending downloads shared by producer and consumer: showVoice, showImage, showVideo
     * and getThumbnail enqueue MSGQueue entries that pair a message with its holder, and the
     * runnable built in downImg dequeues them one at a time.
     */
    private MyQueue myQueueImg;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object; the download runnable and all of its reposts run on that thread.
     */
    private Handler mHandlerImg;
    /**
     * Assigned by downImg; reposted after an empty poll and after each download succeeds or fails,
     * which keeps exactly one pending run in the loop.
     */
    private Runnable mRunnableImg;
    /**
     * Set by release and read at the top of each run; once true the runnable returns without
     * rescheduling, so the loop ends.
     */
    private boolean released;

    /**
     * Matched exactly against the lowercased file type, unlike the substring tests used for other
     * kinds: "mp4" matches, but "mp4x" does not.
     */
    private static String[] mVideos = {"rm", "rmvb", "mpeg", "avi", "mp4", "3gp", "flv", "wmv", "swf",
            "mpg", "3gp2", "asf", "mpeg1", "mpeg2", "mpeg3", "mpeg4", "h264", "flv1"};

    /**
     * downImg must run before postDelayed because it is what assigns mRunnableImg; posting earlier
     * would have no runnable to post. The first poll of the queue happens 100 ms after
     * construction.
     */
    public ViewControl(Context context) {
        this.context = context;
        myQueueImg = new MyQueue();
        mHandlerImg = new Handler();
        downImg();
        DownloadUtil.getInstance().cancel();
        mHandlerImg.postDelayed(mRunnableImg, 100);
    }

    /**
     * 添加文本消息
     */
    public HolderTextLeft addLeftText(HolderParent holderParentL, ChatMsg chatMsgLeft) {
        // Incoming messages also show the sender name, and their timestamp is the receive time
        // rather than the send time.
        HolderTextLeft holder = ((HolderTextLeft) holderParentL);
        holder.userName.setText(chatMsgLeft.getUserName());
        showText(chatMsgLeft, holder, chatMsgLeft.getReceiveTime());
        return holder;
    }

    public HolderTextRight addRightText(HolderParent holderParentR, ChatMsg chatMsgRight) {
        HolderTextRight holder = ((HolderTextRight) holderParentR);
        // Status 1 is what addMsgToView sets when the UDP send returned a non-zero code, so the
        // error icon marks a failed send; every other status hides it, which matters when a holder
        // is reused.
        if (chatMsgRight.getStatus() == 1) {
            holder.errIco.setVisibility(View.VISIBLE);
        } else {
            holder.errIco.setVisibility(View.GONE);
        }
        showText(chatMsgRight, holder, chatMsgRight.getSendTime());
        return holder;
    }

    /**
     * Shared by both text sides; a null or empty showTime hides the timestamp row instead of
     * showing an empty line.
     */
    private void showText(ChatMsg chatMsg, ItemTextParent holder, String showTime) {
        TextView chatContent = holder.chatContent;
        TextView firstName = holder.firstName;
        TextView chatTime = holder.chatTime;
        chatContent.setText(chatMsg.getContent());
        StringUtils.setfirstInfo(chatMsg.getUserName(), firstName, context);
        if (showTime != null && !showTime.equals("")) {
            chatTime.setVisibility(View.VISIBLE);
            chatTime.setText(showTime);
        } else {
            chatTime.setVisibility(View.GONE);
        }
        // Status 5 marks a message waiting to be sent; binding it starts the UDP send, and
        // addMsgToView later moves the status to 0 or 1 once the send finishes.
        if (chatMsg.getStatus() == 5) {
            sendMSG(chatMsg);
        }
    }

    /**
     * 添加语音消息
     */
    public HolderVoiceLeft addLeftVoice(HolderParent holderParentL, ChatMsg chatMsgLeft) {
        // Incoming voice messages show the sender name and use the receive time.
        HolderVoiceLeft holder = ((HolderVoiceLeft) holderParentL);
        holder.userName.setText(chatMsgLeft.getUserName());
        showVoice(chatMsgLeft, holder, chatMsgLeft.getReceiveTime());
        return holder;
    }

    public HolderVoiceRight addRightVoice(HolderParent holderParentR, ChatMsg chatMsgRight) {
        HolderVoiceRight holder = ((HolderVoiceRight) holderParentR);
        showVoice(chatMsgRight, holder, chatMsgRight.getSendTime());
        // Status 4 means the voice file still has to be uploaded; the UDP message is sent only
        // after the upload reports success.
        if (chatMsgRight.getStatus() == 4) {
            upLoadFiles(chatMsgRight, holder);
        }
        return holder;
    }

    private void showVoice(ChatMsg chatMsg, HolderVoiceParent holder, String showTime) {
        TextView chatContent = holder.chatContent;
        TextView voiceLenght = holder.voiceLenght;
        ImageView errIco = holder.errIco;
        TextView firstName = holder.firstName;
        TextView chatTime = holder.chatTime;
        try {
            int length = chatMsg.getVoiceLength();
            // The bubble width comes from a run of spaces, one per second of audio, capped at 50:
            // a 7-second clip gives 7 spaces and a 90-second clip gives 50.
            if (length > 50) {
                length = 50;
            }
            String contenttext = "";
            for (int i = 0; i < length; i++) {
                contenttext += " ";
            }
            chatContent.setText(contenttext);

        } catch (Exception e) {
            chatContent.setText("");
        }
        // The label is the raw length followed by a double quote, so a length of 7 shows as 7".
        voiceLenght.setText(chatMsg.getVoiceLength() + "\"");
        String localPath = chatMsg.getVoicePath();
        File fileV = new File(localPath);
        // An empty local path means the voice was never stored here: the path is derived as
        // <temp>/<remote id>.mp3, written back to the message and to the local cache, so later
        // binds and the download loop both point at that same file.
        if (localPath.equals("")) {
            fileV = new File(PubData.DefDir_TEMP, chatMsg.getRemoteVoicePath() + ".mp3");
            localPath = fileV.getAbsolutePath();
            chatMsg.setVoicePath(localPath);
            putSP(chatMsg);
        }

        // A missing or zero-length file is queued for download and the length label is left as it
        // is; the download loop hides it if the download fails. Both branches hide the error icon.
        if (!fileV.exists() || fileV.length() == 0) {
            errIco.setVisibility(View.GONE);
            myQueueImg.enQueue(new MSGQueue(chatMsg, holder));
        } else {
            errIco.setVisibility(View.GONE);
            voiceLenght.setVisibility(View.VISIBLE);
        }
        StringUtils.setfirstInfo(chatMsg.getUserName(), firstName, context);
        if (showTime != null && !showTime.equals("")) {
            chatTime.setVisibility(View.VISIBLE);
            chatTime.setText(showTime);
        } else {
            chatTime.setVisibility(View.GONE);
        }
    }

    /**
     * 添加图片消息
     */
    public HolderImageLeft addLeftImage(HolderParent holderParentL, ChatMsg chatMsgLeft) {
        // Incoming image messages show the sender name and use the receive time.
        HolderImageLeft holder = ((HolderImageLeft) holderParentL);
        holder.userName.setText(chatMsgLeft.getUserName());
        showImage(chatMsgLeft, holder, chatMsgLeft.getReceiveTime());
        return holder;
    }

    public HolderImageRight addRightImage(HolderParent holderParentR, ChatMsg chatMsgRight) {
        HolderImageRight holder = ((HolderImageRight) holderParentR);
        showImage(chatMsgRight, holder, chatMsgRight.getSendTime());
        // Status 4 means the image still has to be uploaded before the UDP message can go out.
        if (chatMsgRight.getStatus() == 4) {
            upLoadFiles(chatMsgRight, holder);
        }
        return holder;
    }

    private void showImage(ChatMsg chatMsg, HolderImageParent holder, String showTime) {
        ImageView chatcontentImage = holder.chatcontentImage;
        ImageView errIco = holder.errIco;
        TextView firstName = holder.firstName;
        TextView chatTime = holder.chatTime;
        // Resets the picture to the placeholder first, so a reused holder does not keep another
        // message's image while this one loads or downloads.
        chatcontentImage.setImageResource(R.drawable.chatting_send_pic_defalt);
        String localPath = chatMsg.getImagePath();
        File file = new File(localPath);
        // The thumbnail is always <temp>/small<remote id>.png, the same path the download loop
        // writes, even when the full image has some other local path.
        File fileTmp = new File(PubData.DefDir_TEMP, "small" + chatMsg.getRemoteImagePath() + ".png");
        String tmpImage = fileTmp.getAbsolutePath();
        // An empty local path makes both paths derive from the remote id, e.g. remote id "x" gives
        // <temp>/x.png and <temp>/smallx.png, and the message is saved so the next bind finds
        // them.
        if (localPath.equals("")) {
            file = new File(PubData.DefDir_TEMP, chatMsg.getRemoteImagePath() + ".png");
            localPath = file.getAbsolutePath();
            chatMsg.setImagePath(localPath);
            chatMsg.setThumbnailimagePath(tmpImage);
            putSP(chatMsg);
        }
        // A missing or empty full image is queued for download; the placeholder stays until the
        // loop replaces it.
        if (!file.exists() || file.length() == 0) {
            Log.e("图片", "需要下载");
            errIco.setVisibility(View.GONE);
            myQueueImg.enQueue(new MSGQueue(chatMsg, holder));
        } else {
            Log.e("图片", "本地存在");
            errIco.setVisibility(View.GONE);
            Bitmap bitmap = null;
            // Without a cached thumbnail the full image is scaled down, saved as the thumbnail at
            // quality 40 and read back from disk; if saving fails, the scaled bitmap itself is
            // shown.
            if (!(fileTmp.exists() && fileTmp.length() > 0)) {
                bitmap = BitmapUtils.getSmallImage(localPath);
                if (bitmap != null) {
                    if (BitmapUtils.saveBitmap(bitmap, tmpImage, 40)) {
                        bitmap = BitmapFactory.decodeFile(tmpImage);
                    }
                }
            } else {
                bitmap = BitmapFactory.decodeFile(tmpImage);
            }
            // If nothing decoded, one more read of the thumbnail file is tried; if that also fails
            // the status becomes 2, the same value the download loop sets after a failed download.
            if (bitmap != null) {
                chatcontentImage.setImageBitmap(bitmap);
            } else {
                Bitmap bitmap3 = BitmapFactory.decodeFile(tmpImage);
                if (bitmap3 != null) {
                    chatcontentImage.setImageBitmap(bitmap3);
                } else {
                    chatMsg.setStatus(2);
                }
            }
        }
        StringUtils.setfirstInfo(chatMsg.getUserName(), firstName, context);
        if (showTime != null && !showTime.equals("")) {
            chatTime.setVisibility(View.VISIBLE);
            chatTime.setText(showTime);
        } else {
            chatTime.setVisibility(View.GONE);
        }
        // 状态为错误并且本地不存在该文件，则显示
        if (chatMsg.getStatus() != 0 && !file.exists() && file.length() == 0) {
            errIco.setVisibility(View.VISIBLE);
            chatcontentImage.setImageResource(R.drawable.chatting_send_pic_defalt);
        }
    }

    /**
     * 添加自定义动图消息
     */
    public HolderGifLeft addLeftGif(HolderParent holderParentL, ChatMsg chatMsgLeft) {
        // Incoming stickers show the sender name and use the receive time.
        HolderGifLeft holder = ((HolderGifLeft) holderParentL);
        holder.userName.setText(chatMsgLeft.getUserName());
        showGif(chatMsgLeft, holder, chatMsgLeft.getReceiveTime());
        return holder;
    }

    public HolderGifRight addRightGif(HolderParent holderParentR, ChatMsg chatMsgRight) {
        HolderGifRight holder = ((HolderGifRight) holderParentR);
        // Outgoing stickers need no upload; a pending send is handled inside showGif by status 5.
        showGif(chatMsgRight, holder, chatMsgRight.getSendTime());
        return holder;
    }

    private void showGif(ChatMsg chatMsg, HolderImageParent holder, String showTime) {
        GifImageView chatcontentImage = (GifImageView) holder.chatcontentImage;
        ImageView errIco = holder.errIco;
        TextView firstName = holder.firstName;
        TextView chatTime = holder.chatTime;

        // Hidden first so that only status 1 below can make it visible on a reused holder.
        errIco.setVisibility(View.GONE);
        // Stickers are local resources looked up in ExpressionCache.allExpressionTable by gif key;
        // a null or empty key, or a key missing from the table, falls back to the placeholder
        // picture.
        if (chatMsg.getGifKey() == null || chatMsg.getGifKey().equals("")) {
            chatcontentImage.setImageResource(R.drawable.chatting_send_pic_defalt);
        } else {
            if (ExpressionCache.allExpressionTable.containsKey(chatMsg.getGifKey())) {
                chatcontentImage.setImageResource(ExpressionCache.allExpressionTable.get(chatMsg.getGifKey()));
            } else {
                chatcontentImage.setImageResource(R.drawable.chatting_send_pic_defalt);
            }
        }
        StringUtils.setfirstInfo(chatMsg.getUserName(), firstName, context);
        if (showTime != null && !showTime.equals("")) {
            chatTime.setVisibility(View.VISIBLE);
            chatTime.setText(showTime);
        } else {
            chatTime.setVisibility(View.GONE);
        }
        // Status 1 marks a failed UDP send, as set by addMsgToView.
        if (chatMsg.getStatus() == 1) {
            errIco.setVisibility(View.VISIBLE);
        }
        // Status 5 sends the sticker message the first time it is bound in that state.
        if (chatMsg.getStatus() == 5) {
            sendMSG(chatMsg);
        }
    }

    /**
     * 添加文档带图片消息
     */
    public HolderDocAndFileRight addDocAndFileRight(HolderParent holderParent, ChatMsg chatMsg) {
        HolderDocAndFileRight holder = ((HolderDocAndFileRight) holderParent);
        // Outgoing document and file messages use the send time.
        holder = showDocAndFile(chatMsg, holder, chatMsg.getSendTime());
        return holder;
    }

    public HolderDocAndFileLeft addDocAndFileLeft(HolderParent holderParent, ChatMsg chatMsg) {
        HolderDocAndFileLeft holder = ((HolderDocAndFileLeft) holderParent);
        // Incoming document and file messages use the receive time.
        holder = showDocAndFile(chatMsg, holder, chatMsg.getReceiveTime());
        return holder;
    }

    /**
     * 根据msg类型获得不同类型文件的图标
     */
    private <T extends HolderDocAndFileParent> T showDocAndFile(ChatMsg chatMsg, HolderDocAndFileParent holderParent, String showtime) {
        // Returns the holder it was given, cast to the caller's type, so each caller must pass a
        // holder of the type it assigns the result to.
        String filePath = "";
        String PicPath = "";
        String content = chatMsg.getContent();
        JSONObject jsonObjectSub = null;
        // Document messages pass their content through ChatHelper.parseChatMSG before JSON
        // parsing, while file messages are parsed as they are.
        if (chatMsg.getContentType() == MsgType.toDoc || chatMsg.getContentType() == MsgType.comeDoc) {
            jsonObjectSub = JSON.parseObject(ChatHelper.parseChatMSG(content));
        } else {
            jsonObjectSub = JSON.parseObject(content);
        }
        // A payload that parses to null leaves the holder exactly as it was.
        if (jsonObjectSub == null) {
            return (T) holderParent;
        }
        String fileType = jsonObjectSub.getString("fileType");
        String fileDesc = jsonObjectSub.getString("fileDesc");
        // Lowercased so the checks below also match upper-case types such as "PDF" or "JPG".
        if (fileType != null && !fileType.equals("")) {
            fileType = fileType.toLowerCase();
        }
        int isSFZ = 0;
        switch (chatMsg.getContentType()) {
            case MsgType.toDoc:
            case MsgType.comeDoc:
                // fileKinds is read only for documents; the value 2 later replaces the type icon.
                isSFZ = jsonObjectSub.getInteger("fileKinds");
                break;
            case MsgType.toFile:
            case MsgType.comeFile:
                // File messages take the local path, remote id and length from the payload; length
                // and local path are filled only when the message has none, while the remote path
                // is always overwritten.
                filePath = jsonObjectSub.getString("localPath");
                PicPath = jsonObjectSub.getString("remoteDocPath");
                long length = jsonObjectSub.getLong("fileLength");
                if (chatMsg.getFileLenght() == 0) {
                    chatMsg.setFileLenght(length);
                }
                if (chatMsg.getLocalPath() == null || chatMsg.getLocalPath().equals("")) {
                    chatMsg.setLocalPath(filePath);
                }
                chatMsg.setRemotePath(PicPath);
                break;
        }
        // Stays true unless the file is an image sent as a file, in which case getThumbnail sets
        // the icon and the type icon below is skipped.
        boolean isdown = true;
        // Default icon when the type is missing, empty or matches none of the checks.
        int imgF = R.drawable.file_txt_128;
        if (fileType != null && fileType != "") {

            // Checks run in order with substring matching and the first hit wins: "xlsx" is caught
            // by the "xls" test, "docx" by the "doc" test, and a type containing "pdf" is always
            // shown as PDF.
            if (fileType.indexOf("pdf") > -1) {
                imgF = R.drawable.file_pdf_128;
            } else if (fileType.indexOf("xls") > -1 || fileType.indexOf("xlsx") > -1 || fileType.indexOf("xlsxm") > -1 || fileType.indexOf("xlsm") > -1) {
                imgF = R.drawable.file_excel_128;
            } else if (fileType.indexOf("ppt") > -1 || fileType.indexOf("pot") > -1 || fileType.indexOf("pps") > -1 || fileType.indexOf("pptx") > -1 || fileType.indexOf("pptxm") > -1 || fileType.indexOf("pptm") > -1) {
                imgF = R.drawable.file_ppt_128;
            } else if (fileType.indexOf("txt") > -1) {
                imgF = R.drawable.file_txt_128;
            } else if (fileType.indexOf("doc") > -1 || fileType.indexOf("dot") > -1 || fileType.indexOf("ods") > -1 || fileType.indexOf("odt") > -1 || fileType.indexOf("docx") > -1 || fileType.indexOf("docxm") > -1) {
                imgF = R.drawable.file_word_128;
            } else if (fileType.indexOf("zip") > -1 || fileType.indexOf("7z") > -1) {
                imgF = R.drawable.file_zip_128;
            } else if (fileType.indexOf("png") > -1 || fileType.indexOf("jpg") > -1 || fileType.indexOf("bmp") > -1 || fileType.indexOf("gif") > -1 || fileType.indexOf("jpeg") > -1) {
                // Documents with an image type get a generic image icon; image files get a real
                // thumbnail instead.
                if (chatMsg.getContentType() == MsgType.toDoc || chatMsg.getContentType() == MsgType.comeDoc) {
                    imgF = R.drawable.file_img_128;
                } else {
                    isdown = false;
                    String remotePath = chatMsg.getRemoteThumbnailImagePath();
                    // Without a remote thumbnail id, one is derived by prefixing "small": remote
                    // id "abc" gives "smallabc", and the local path becomes DefDir_TEMP followed
                    // directly by "smallabc.png", with no separator added.
                    if (remotePath == null || remotePath.equals("")) {
                        remotePath = "small" + PicPath;
                    }
                    String localPath = PubData.DefDir_TEMP + remotePath + ".png";
                    chatMsg.setThumbnailimagePath(localPath);
                    chatMsg.setRemoteThumbnailImagePath(remotePath);
                    getThumbnail(remotePath, localPath, filePath, holderParent);
                }
            } else if (Arrays.asList(mVideos).contains(fileType)) {
                imgF = R.drawable.move_128;
            } else if (fileType.indexOf("mp3") > -1 || fileType.indexOf("arm") > -1) {
                imgF = R.drawable.file_mp3_128;
            }
        }

        // Documents with fileKinds 2 always get this icon, whatever their file type.
        if (isSFZ == 2) {
            imgF = R.drawable.part_128_down;
        }
        if (isdown) {
            holderParent.docType.setImageResource(imgF);
        }
        holderParent.chatContent.setText(fileDesc);
        StringUtils.setfirstInfo(chatMsg.getUserName(), holderParent.firstName, context);
        if (showtime != null && !showtime.equals("")) {
            holderParent.chatTime.setVisibility(View.VISIBLE);
            holderParent.chatTime.setText(showtime);
        } else {
            holderParent.chatTime.setVisibility(View.GONE);
        }

        // Status 3 is what upLoadFiles sets on an upload failure.
        if (chatMsg.getStatus() == 3) {
            holderParent.errIco.setVisibility(View.VISIBLE);
        } else {
            holderParent.errIco.setVisibility(View.GONE);
        }
        // Per-type footer: outgoing files show their size and resume a pending upload, incoming
        // files and documents show the sender name, documents hide the size row, and an outgoing
        // document with status 5 is sent.
        switch (chatMsg.getContentType()) {
            case MsgType.toFile:
                holderParent.fileSize.setText(FileUtils.getFormatSize(chatMsg.getFileLenght()));
                if (chatMsg.getStatus() == 4) {
                    holderParent.contentProgress.setVisibility(View.VISIBLE);
                    // The progress bar is shown before the upload starts, so the holder shows
                    // activity straight away.
                    upLoadFiles(chatMsg, holderParent);
                }
                break;
            case MsgType.comeFile:
                holderParent.userName.setText(chatMsg.getUserName());
                holderParent.fileSize.setText(FileUtils.getFormatSize(chatMsg.getFileLenght()));
                break;
            case MsgType.comeDoc:
                holderParent.fileSize.setVisibility(View.GONE);
                holderParent.userName.setText(chatMsg.getUserName());
                break;
            case MsgType.toDoc:
                holderParent.fileSize.setVisibility(View.GONE);
                if (chatMsg.getStatus() == 5) {
                    sendMSG(chatMsg);
                }
            default:
                break;

        }
        return (T) holderParent;
    }

    /**
     * Sets the type icon of an image file to a thumbnail, reading a cached one, building one from
     * the original file, or else queuing a download.
     */
    void getThumbnail(String pathtmp, String smallPath, String pathUrl, HolderDocAndFileParent holderParent) {
        ImageView doctype = holderParent.docType;
        Bitmap map = null;
        File small = new File(smallPath);
        File file = new File(pathUrl);
        // A cached thumbnail on disk is always used first.
        if (small.exists()) {
            map = BitmapFactory.decodeFile(smallPath);
        } else if (file.exists() && isInTempDir(small)) {
            Bitmap bitmap2 = BitmapFactory.decodeFile(pathUrl);
            float size = context.getResources().getDimension(R.dimen.file_ico);
            map = PictureUtil.centerSquareScaleBitmap(bitmap2, (int) size);
            PictureUtil.savePNG_After(map, smallPath);
        }
        if (map == null) {
            // With no bitmap, a fresh ChatMsg of type toFile carrying only the remote thumbnail id
            // is queued, so the download loop fetches it straight into this holder's type icon.
            ChatMsg chatMsg = new ChatMsg();
            chatMsg.setContentType(MsgType.toFile);
            chatMsg.setRemoteThumbnailImagePath(pathtmp);
            myQueueImg.enQueue(new MSGQueue(chatMsg, holderParent));
        } else {
            doctype.setImageBitmap(map);
        }

    }

    /**
     * 添加视频左
     */
    public HolderVideoLeft addVideoLeft(HolderParent holderParentL, ChatMsg chatMsgLeft) {
        // Incoming videos show the sender name and use the receive time.
        HolderVideoLeft holder = ((HolderVideoLeft) holderParentL);
        holder.userName.setText(chatMsgLeft.getUserName());
        showVideo(chatMsgLeft, holder, chatMsgLeft.getReceiveTime());
        return holder;
    }

    public HolderVideoRight addVideoRight(HolderParent holderParentR, ChatMsg chatMsgRight) {
        HolderVideoRight holder = ((HolderVideoRight) holderParentR);
        showVideo(chatMsgRight, holder, chatMsgRight.getSendTime());
        // Status 4 means the video and its thumbnail still have to be uploaded, the thumbnail
        // first.
        if (chatMsgRight.getStatus() == 4) {
            upLoadFiles(chatMsgRight, holder);
        }
        return holder;
    }

    private void showVideo(ChatMsg chatMsg, HolderVideoParent holder, String showTime) {
        ImageView chatcontentImage = holder.chatcontentImage;
        ImageView errIco = holder.errIco;
        TextView firstName = holder.firstName;
        TextView chatTime = holder.chatTime;
        TextView videoLenght = holder.videoLenght;
        // The duration is padded to two digits: 5 gives "05", so the label is "00:05", while 12
        // gives "012", which is longer than 2, so the label is "00:12".
        String length = "0" + chatMsg.voiceLength;
        if (length.length() > 2) {
            videoLenght.setText("00:" + chatMsg.voiceLength);
        } else {
            videoLenght.setText("00:" + length);
        }
        chatcontentImage.setImageResource(R.drawable.chatting_send_pic_defalt);
        // The preview is the video's thumbnail file; if it is missing or empty, the download loop
        // fetches it.
        String localPath = chatMsg.getThumbnailimagePath();
        File file = new File(localPath);
        if (!file.exists() || file.length() == 0) {
            errIco.setVisibility(View.GONE);
            myQueueImg.enQueue(new MSGQueue(chatMsg, holder));
        } else {
            Log.e("图片", "本地存在");
            errIco.setVisibility(View.GONE);
            // A thumbnail that cannot be scaled sets status 2, the value also used for failed
            // downloads.
            Bitmap bitmap = BitmapUtils.getSmallImage(localPath);
            if (bitmap != null) {
                chatcontentImage.setImageBitmap(bitmap);
            } else {
                chatMsg.setStatus(2);
            }
        }
        StringUtils.setfirstInfo(chatMsg.getUserName(), firstName, context);
        if (showTime != null && !showTime.equals("")) {
            chatTime.setVisibility(View.VISIBLE);
            chatTime.setText(showTime);
        } else {
            chatTime.setVisibility(View.GONE);
        }
        // 状态为错误并且本地不存在该文件，则显示
        if (chatMsg.getStatus() != 0 && !file.exists() && file.length() == 0) {
            errIco.setVisibility(View.VISIBLE);
            chatcontentImage.setImageResource(R.drawable.chatting_send_pic_defalt);
        }
    }

    /**
     * 上传文件：语音、图片、视频、文件
     */
    private void upLoadFiles(final ChatMsg chatMsg, final ItemParent holder) {
        // If the content type matches none of the cases, the path stays empty and the upload is
        // still attempted with no file.
        String path = "";
        // Some holders have no progress bar, so it is checked for null here and in each callback.
        if (holder.contentProgress != null) {
            holder.contentProgress.setVisibility(View.VISIBLE);
            holder.contentProgress.setProgress(0);
        }
        HashMap<String, Object> params = new HashMap<>();
        switch (chatMsg.getContentType()) {
            case MsgType.toFile:
                // 上传文件，缩略图存在时先上传缩略图
                File file = new File(chatMsg.getThumbnailimagePath());
                if (chatMsg.getStatus() == 4 && file.exists()) {
                    path = getUploadPath(chatMsg.getRemoteThumbnailImagePath());
                    params.put("file", new File(chatMsg.getThumbnailimagePath()));
                } else {
                    path = getUploadPath(chatMsg.getRemotePath());
                    params.put("file", new File(chatMsg.getLocalPath()));
                }
                break;
            case MsgType.toImage:
                // 上传图片
                path = getUploadPath(chatMsg.getRemoteImagePath());
                params.put("file", new File(chatMsg.getImagePath()));
                break;
            case MsgType.toVideo:
                // 上传视频
                if (chatMsg.getStatus() == 4) {
                    path = getUploadPath(chatMsg.getRemoteThumbnailImagePath());
                    params.put("file", new File(chatMsg.getThumbnailimagePath()));
                } else {
                    path = getUploadPath(chatMsg.getRemoteImagePath());
                    params.put("file", new File(chatMsg.getImagePath()));
                }
                break;
            case MsgType.toVoice:
                // 上传语音
                path = getUploadPath(chatMsg.getRemoteVoicePath());
                params.put("file", new File(chatMsg.getVoicePath()));
                break;

        }
        // 图片、语音、文件都上传到文件服务器

        UpLoadForFile upLoadForFile = new UpLoadForFile();
        upLoadForFile.upLoadFile(path, params, new UpLoadForFile.OnUploadListener() {
            @Override
            public void onResponse(String s) {
                // A response whose success field is false is handled exactly like a transport
                // failure.
                JSONObject object = JSON.parseObject(s);
                Log.e("上传返回", s);
                if (!object.getBoolean("success")) {
                    onFailure(null);
                } else {
                    // For a video, status 4 uploads the thumbnail, sendMSGBefor moves it to 6 and
                    // uploads the video, and the second success reaches sendMSGBefor again, which
                    // now sends the UDP message. A file with a thumbnail follows the same path,
                    // while a file without one is sent after its single upload.
                    switch (chatMsg.getContentType()) {
                        case MsgType.toFile:
                            File file = new File(chatMsg.getThumbnailimagePath());
                            // 上传缩略图
                            if (file.exists()) {
                                sendMSGBefor(chatMsg, holder);
                            } else {
                                sendMSG(chatMsg);
                            }
                            break;
                        case MsgType.toVideo:
                            // 发送消息
                            sendMSGBefor(chatMsg, holder);
                            break;
                        default:
                            // 发送消息
                            sendMSG(chatMsg);
                            break;
                    }
                    if (holder.contentProgress != null) {
                        holder.contentProgress.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Status 3 marks a failed upload; showDocAndFile shows the error icon for it on
                // later binds.
                chatMsg.setStatus(3);
                holder.errIco.setVisibility(View.VISIBLE);
                if (holder.contentProgress != null) {
                    holder.contentProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onUploading(int progress) {
                Log.e("进度", "" + progress);
                if (holder.contentProgress != null) {
                    // Progress only moves forward, so a late, smaller report never pushes the bar
                    // back.
                    if (progress > holder.contentProgress.getProgress()) {
                        holder.contentProgress.setProgress(progress);
                    }
                }
            }
        });
    }

    /**
     * 发送消息前的准备
     */
    void sendMSGBefor(ChatMsg chatMsg, ItemParent holder) {
        // 发送消息
        if (chatMsg.getStatus() == 4) {
            // Status 6 records that the thumbnail is uploaded and the main file comes next; any
            // other status means every upload is done, so the message is sent.
            chatMsg.setStatus(6);
            upLoadFiles(chatMsg, holder);
        } else {
            sendMSG(chatMsg);
        }
    }

    /**
     * 发送聊天信息（通过UDP）
     */
    private void sendMSG(final ChatMsg chatMsg) {
        // Sends the message's own JSON form; the result code is handed to addMsgToView, then the
        // optional callback is told.
        String content = chatMsg.getSendmsgJSON();
        Log.e("通过UDP发送：", "0");
        new LocalUDPDataSender.SendCommonDataAsync(context, content, "0", chatMsg.getFingerPrint(), SEND_TYPEU) {
            @Override
            protected void onPostExecute(Integer code) {
                Log.e("发送按钮点击：", "1");
                addMsgToView(chatMsg, code);
                if (sendCallBack != null) {
                    sendCallBack.finish(chatMsg);
                }
            }
        }.execute();
    }

    private void sendMSG(final ChatMsg msg, String content) {
        Log.e("通过UDP发送：", "0");
        // Same flow as the other overload, but it sends the given content instead of the message's
        // JSON.
        new LocalUDPDataSender.SendCommonDataAsync(context, content, "0", msg.getFingerPrint(), SEND_TYPEU) {
            @Override
            protected void onPostExecute(Integer code) {
                Log.e("发送按钮点击：", "1");
                addMsgToView(msg, code);
                if (sendCallBack != null) {
                    sendCallBack.finish(msg);
                }
            }
        }.execute();
    }


    /**
     * 显示消息
     *
     * @param chatMsg  显示的信息对象
     * @param errCcode 0：发送成功；其他：错误码
     */
    public void addMsgToView(ChatMsg chatMsg, int errCcode) {
        // Code 0 marks the message sent (status 0); any other code marks a failed send (status 1),
        // which shows the error icon for text and stickers.
        if (errCcode == 0) {
            chatMsg.setStatus(0);
        } else {
            chatMsg.setStatus(1);
            Log.e("发送信息", "数据发送失败。错误码是：" + errCcode + "！");
        }
        Log.e("发送按钮点击：", "2");
        if (chatMsg.getStatus() == 0) {
            // Text keeps its content as the summary, while other outgoing types use a localized
            // label, e.g. an image becomes the msg_image string.
            String discountContent = chatMsg.getContent();
            switch (chatMsg.getContentType()) {
                case MsgType.toImage:
                    discountContent = context.getResources().getString(R.string.msg_image);
                    break;
                case MsgType.toGif:
                    discountContent = context.getResources().getString(R.string.msg_emoji);
                    break;
                case MsgType.toVoice:
                    discountContent = context.getResources().getString(R.string.msg_voice);
                    break;
                case MsgType.toFile:
                    discountContent = context.getResources().getString(R.string.msg_file);
                    break;
                case MsgType.toVideo:
                    discountContent = context.getResources().getString(R.string.msg_video);
                    break;
                case MsgType.toDoc:
                    discountContent = context.getResources().getString(R.string.msg_design);
                    break;
            }
            // Only successful sends pass their summary to the React Native side through
            // submitDiscuss.
            MainApplication.getReactPackage().richContentModule.nativeCallRN("submitDiscuss", discountContent);
        }
        // Index -1 means the message is not in the list yet: it is appended, the adapter is told
        // about the new last row, and the view scrolls to it.
        if (chatMsg.getIndex() == -1) {
            MainApplication.getInstance().mChatmsgList.add(chatMsg);
            MainApplication.getInstance().mChatAdapter.notifyItemInserted(
                    MainApplication.getInstance().mChatmsgList.size() - 1);
            MainApplication.getInstance().mChatAdapter.scollToPosition(MainApplication.getInstance().mChatmsgList.size() - 1);
        } else {
            Log.e("刷新：", "" + chatMsg.getIndex());
            // Otherwise the entry at that index is replaced in place and only that row is
            // refreshed and scrolled to.
            MainApplication.getInstance().mChatmsgList.set(chatMsg.getIndex(), chatMsg);
            MainApplication.getInstance().mChatAdapter.notifyItemChanged(chatMsg.getIndex());
            MainApplication.getInstance().mChatAdapter.scollToPosition(chatMsg.getIndex());
        }
        // The first message in an empty chat hides the no-data view.
        if (MainApplication.getInstance().mChatmsgList.size() > 0 && MainApplication.getInstance().mLYnodata.getVisibility() == View.VISIBLE) {
            MainApplication.getInstance().mLYnodata.setVisibility(View.GONE);
        }
        Log.e("发送按钮点击：", "已发送" + chatMsg.getStatus());
        // Saved to the local cache before the JavaScript refresh event fires.
        putSP(chatMsg);
        RefreshUI();
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check;
     * an IOException counts as outside.
     */
    private boolean isInTempDir(File file) {
        try {
            String base = new File(PubData.DefDir_TEMP).getCanonicalPath();
            String target = file.getCanonicalPath();
            // A separator is appended to the base before the prefix test so that a sibling folder
            // does not match: with base /data/tmp, /data/tmpx/a.png is rejected while
            // /data/tmp/a.png is accepted.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 返回上传文件路径
     */
    private String getUploadPath(String fileID) {
        // Built from the accessUrl, uploadMethod, volumnID and UPORDOWN_TOKEN system settings;
        // fileID is inserted as given, without URL encoding.
        String path = SP.getSystemInfo().getString("accessUrl") + SP.getSystemInfo().getString("uploadMethod") + "fileID=" + fileID + "&volumnID=" + SP.getSystemInfo().getString("volumnID") + "&token=" + SP.getSystemInfo().getString("UPORDOWN_TOKEN");
        return path;
    }

    /**
     * 返回下载路径
     */
    public String getDownloadPath(String fileID) {
        // Same settings as the upload URL, but with the fixed /getFile.do endpoint in place of
        // uploadMethod.
        String path = SP.getSystemInfo().getString("accessUrl") + "/getFile.do?fileID=" + fileID + "&volumnID=" + SP.getSystemInfo().getString("volumnID") + "&token=" + SP.getSystemInfo().getString("UPORDOWN_TOKEN");
        Log.e("下载地址：", path);
        return path;
    }

    /**
     * 保存消息到本地缓存
     */
    public void putSP(ChatMsg chatMsg) {
        // Nothing is saved until both a current group and a current user are set; the user ID is
        // stamped on the message before insertion.
        try {
            Group group = MainApplication.getInstance().mGroup;
            UserInfo user = MainApplication.getInstance().mUserInfo;
            if (group == null || user == null) {
                return;
            }
            chatMsg.setUserID(user.getId());
            MainApplication.getInstance().mMsgDao.insterMsg(chatMsg);
        } catch (Exception e) {
            Log.e("添加缓存", e.toString());
        }

    }

    public SendCallBack getSendCallBack() {
        return sendCallBack;
    }

    /**
     * Ends the download loop, once the chat view that it serves is dropped.
     */
    public void release() {
        // A download already in progress still finishes and reposts the runnable, but that next
        // run sees the flag and stops.
        released = true;
    }

    /**
     * Pass null to stop receiving send notifications.
     */
    public void setSendCallBack(SendCallBack sendCallBack) {
        this.sendCallBack = sendCallBack;
    }

    public interface SendCallBack {
        /**
         * Called after each UDP send completes, after addMsgToView, whether or not the send
         * succeeded.
         */
        void finish(ChatMsg chatMsg);
    }

    public void RefreshUI() {
        // Hides the no-data view once the message list is non-null and has entries.
        if (MainApplication.getInstance().mLYnodata.getVisibility() == View.VISIBLE) {
            if (MainApplication.getInstance().mChatmsgList != null && MainApplication.getInstance().mChatmsgList.size() > 0) {
                MainApplication.getInstance().mLYnodata.setVisibility(View.GONE);
            }
        }
        // Emits the Refresh event to JavaScript with a fixed string payload.
        MainApplication.getInstance().mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_RESRESH, "aaaaa");

    }

    /**
     * 下载图片、语音和缩略图
     */
    private void downImg() {
        // Each run takes one queue entry, picks the remote id, target file name and views by
        // content type, and starts a download; the next run is posted only from the success or
        // failure callback, so downloads never overlap.
        mRunnableImg = new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                MSGQueue msgQueue = (MSGQueue) myQueueImg.deQueue();
                // An empty queue is polled again after one second.
                if (msgQueue == null) {
                    mHandlerImg.postDelayed(mRunnableImg, 1000);
                    return;
                }
                final ChatMsg chatMsg = msgQueue.getMsg();
                String imgPath = "";
                String fileName = "";
                ImageView chatcontentImage = null, errIco = null;
                TextView voiceLenght = null;
                switch (chatMsg.getContentType()) {
                    case MsgType.comeImage:
                    case MsgType.toImage:
                        // Images download to <remote id>.png and draw into the message picture.
                        imgPath = chatMsg.getRemoteImagePath();
                        fileName = (imgPath + ".png");
                        HolderImageParent holderImage = (HolderImageParent) msgQueue.getHolder();
                        chatcontentImage = holderImage.chatcontentImage;
                        errIco = holderImage.errIco;
                        break;
                    case MsgType.comeVoice:
                    case MsgType.toVoice:
                        // Voice downloads to <remote id>.mp3; only the length label is touched.
                        imgPath = chatMsg.getRemoteVoicePath();
                        HolderVoiceParent holderVoice = (HolderVoiceParent) msgQueue.getHolder();
                        fileName = (imgPath + ".mp3");
                        voiceLenght = holderVoice.voiceLenght;
                        break;

                    case MsgType.comeFile:
                    case MsgType.toFile:
                        // File thumbnails download to <thumbnail id>.png and draw into the type
                        // icon.
                        imgPath = chatMsg.getRemoteThumbnailImagePath();
                        HolderDocAndFileParent holderParent = (HolderDocAndFileParent) msgQueue.getHolder();
                        fileName = (imgPath + ".png");
                        chatcontentImage = holderParent.docType;
                        break;
                    case MsgType.toVideo:
                    case MsgType.comeVideo:
                        // For videos the URL uses the thumbnail id, but the local name comes from
                        // the remote image id.
                        imgPath = chatMsg.getRemoteThumbnailImagePath();
                        fileName = chatMsg.getRemoteImagePath() + ".png";
                        HolderVideoParent holderVideoParent = (HolderVideoParent) msgQueue.getHolder();
                        chatcontentImage = holderVideoParent.chatcontentImage;
                        errIco = holderVideoParent.errIco;
                        break;

                }

                String url = getDownloadPath(imgPath);
                // The placeholder is shown while the download runs, so a reused holder never keeps
                // an old picture.
                if (chatcontentImage != null) {

                    chatcontentImage.setImageResource(R.drawable.chatting_send_pic_defalt);
                }
                String thumbnailPath = PubData.DefDir_TEMP + File.separator + "small" + fileName;
                final ImageView finalErrIco = errIco;
                final ImageView finalChatcontentImage = chatcontentImage;
                final TextView finalVoiceLenght = voiceLenght;
                final DownloadUtil.OnDownloadListener downloadListener = new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String path) {
                        File bitmapFile = new File(path);

                        switch (chatMsg.getContentType()) {
                            case MsgType.comeImage:
                            case MsgType.toImage:
                            case MsgType.comeVideo:
                            case MsgType.toVideo:
                                // For videos the image path points to <temp>/<remote image
                                // id>.MP4, while the downloaded picture becomes the thumbnail
                                // source.
                                if (chatMsg.getContentType() == MsgType.toVideo || MsgType.comeVideo == chatMsg.getContentType()) {
                                    String videoName = PubData.DefDir_TEMP + File.separator + chatMsg.getRemoteImagePath() + ".MP4";
                                    chatMsg.setImagePath(videoName);
                                } else {
                                    chatMsg.setImagePath(path);
                                }
                                chatMsg.setThumbnailimagePath(thumbnailPath);
                                putSP(chatMsg);
                                finalErrIco.setVisibility(View.GONE);
                                // The downloaded picture is scaled down, saved at quality 40 as
                                // the thumbnail, and shown; an empty or missing file goes to the
                                // failure path instead.
                                if (bitmapFile.exists() && bitmapFile.length() > 0) {
                                    Bitmap imgThumb = BitmapUtils.getSmallImage(path);
                                    BitmapUtils.saveBitmap(imgThumb, thumbnailPath, 40);
                                    finalChatcontentImage.setImageBitmap(imgThumb);
                                } else {
                                    onDownloadFailed();
                                    return;
                                }
                                break;

                            case MsgType.toFile:
                            case MsgType.comeFile:
                                if (bitmapFile.exists() && bitmapFile.length() > 0) {
                                    Bitmap map = BitmapFactory.decodeFile(path);
                                    finalChatcontentImage.setImageBitmap(map);
                                } else {
                                    onDownloadFailed();
                                    return;
                                }
                                break;
                            case MsgType.comeVoice:
                            case MsgType.toVoice:
                                if (bitmapFile.exists() && bitmapFile.length() > 0) {
                                    // Only a non-empty voice file is recorded as the voice path
                                    // and saved.
                                    chatMsg.setVoicePath(path);
                                    putSP(chatMsg);
                                } else {
                                    onDownloadFailed();
                                    return;
                                }
                                break;
                        }

                        // The next queue entry is processed 100 ms after a successful download.
                        mHandlerImg.postDelayed(mRunnableImg, 100);
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed() {
                        // 语音和文件消息没有错误图标
                        if (finalErrIco != null) {
                            finalErrIco.setVisibility(View.VISIBLE);
                        }
                        // Status 2 marks a failed download; image, video and voice messages save
                        // it, while file entries only reset the icon, since in this class they are
                        // queued only by getThumbnail with a fresh ChatMsg.
                        chatMsg.setStatus(2);
                        switch (chatMsg.getContentType()) {
                            case MsgType.comeImage:
                            case MsgType.toImage:
                                putSP(chatMsg);
                                break;
                            case MsgType.comeVideo:
                            case MsgType.toVideo:
                                putSP(chatMsg);
                                break;
                            case MsgType.comeFile:
                            case MsgType.toFile:
                                finalChatcontentImage.setImageResource(R.drawable.chatting_send_pic_defalt);
                                break;
                            case MsgType.comeVoice:
                            case MsgType.toVoice:
                                // The length label is hidden so a voice message that failed to
                                // download shows no duration.
                                finalVoiceLenght.setVisibility(View.GONE);
                                putSP(chatMsg);
                                break;
                        }
                        // The loop continues 100 ms after a failure as well, so one bad entry does
                        // not stall the queue.
                        mHandlerImg.postDelayed(mRunnableImg, 100);
                    }
                };
                // Both the target file and its thumbnail must resolve inside the temp directory;
                // otherwise the entry is reported as a failed download without any network
                // request.
                if (isInTempDir(new File(PubData.DefDir_TEMP, fileName)) && isInTempDir(new File(thumbnailPath))) {
                    DownloadUtil.getInstance().download(url, PubData.DefDir_TEMP, fileName, downloadListener);
                } else {
                    downloadListener.onDownloadFailed();
                }
            }
        };
    }
}
