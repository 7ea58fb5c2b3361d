/*
 * Hosts a rich-text editor screen that is opened with a JSON parameter string. It rebuilds saved
 * text, image and voice pieces into a RichTextEditor, and lets the user add pictures from an album
 * picker or a camera page, pass them through an image editor, and record voice clips. onCreate
 * wires the view listeners, then initContent parses the intent into the shared Parms and calls
 * showEditData to fill the editor. On release, cancel or the back key, saveContent turns the
 * editor contents into ContentItem records inside the shared RequestMSG, serialises them with
 * fastjson, finishes the activity and hands the JSON to a React Native module under an event name
 * chosen by contentType. The drive and contentType fields, both taken from the intent, decide
 * whether anything is sent, which event is used and which empty checks apply.
 */
package com.dalvovio.i2wenwen.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzw.graffiti.edit_image.EditImageActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.filter.GifSizeFilter;
import com.dalvovio.i2wenwen.imageloader.Glide4Engine;
import com.dalvovio.i2wenwen.models.ContentItem;
import com.dalvovio.i2wenwen.models.Parms;
import com.dalvovio.i2wenwen.models.Part;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.models.RequestMSG;
import com.dalvovio.i2wenwen.models.data;
import com.dalvovio.i2wenwen.module.ChooseListener;
import com.dalvovio.i2wenwen.module.impl.PictureModule;
import com.dalvovio.i2wenwen.module.impl.VoiceModule;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.DialogUtils;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.dalvovio.i2wenwen.utils.KeyWordUtils;
import com.dalvovio.i2wenwen.utils.LanguageUtils;
import com.dalvovio.i2wenwen.utils.PdPxUtils;
import com.dalvovio.i2wenwen.utils.PictureUtil;
import com.dalvovio.i2wenwen.utils.StatusBarUtil;
import com.dalvovio.i2wenwen.utils.StringUtils;
import com.lzy.imagepicker.util.ProviderUtil;
import com.brinoria.xrichtext.DataImageView;
import com.brinoria.xrichtext.RichTextEditor;
import com.brinoria.xrichtext.model.VoiceData;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import news.jaywei.com.compresslib.OnCompressListener;

import rx.Subscriber;
import rx.Subscription;

/**
 * Acts as its own click listener for the three toolbar buttons, the title box and the two header
 * buttons; onClick dispatches on the view id.
 */
public class RicheditorXActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These key strings match the "key" field of each item in the intent's content array and the
     * type tag written into each ContentItem on save, so showEditData and saveContent must agree
     * on them for saved content to load back.
     */
    public static final String CONTENT_TYPE_IMG = "img";
    public static final String CONTENT_TYPE_AUDIO = "audio";
    private final String CONTENT_TYPE_TEXT = "text";

    private IconFontTextView action_insert_voice, action_insert_image, action_insert_image_Camera;
    private AutoFontSizeEditText content_title;
    private TextView page_title, action_cancel, action_release;
    private LinearLayout utils_buttonLin;
    private RichTextEditor et_new_content;
    private Activity mContent;
    private VoiceModule vm;
    private voiceDialogActivity pd;
    private Dialog loadingDialog;
    private LinearLayout content_titleLayout;//标题，有可能根据contentType隐藏

    /**
     * Colors loaded in initView for the title counter: page_titleColor for the remaining-count
     * text, MaxColor once the 40-character limit is reached.
     */
    int page_titleColor = 0,MaxColor = 0;
    float page_titleoldpx;

    /**
     * Created in initContent and reused by saveContent; parms first collects the IDs, title, drive
     * and part list from the intent, and saveContent later adds the type, date, summary and
     * summary mark.
     */
    private RequestMSG requestMSG;
    private Parms parms;
    private Subscription subsLoading;

    private String contentID, ownerID, ownCorpID, parentObjectID;

    private Subscription subsInsert;
    private boolean myVoicePlayStatus = false;
    private float content_X, content_Y;
    /**
     * Holds the string built by getEditData; only releaseToRN and the image click listener refresh
     * it, and saveContent puts it into the message before the item list replaces it.
     */
    private String myContent;
    /**
     * Taken from the "type" parameter in initContent, and stays "none" when that parameter is
     * absent.
     */
    private String type = "none";

    //从RN传过来的状态,如create,edit
    private String drive = "";
    //当前编辑内容的类型，分别有Issue,editIssue,Solution,PartComment
    private String contentType = "Issue";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLang();
        StatusBarUtil.StatusBarLightMode(this);//沉浸式状态
        setContentView(R.layout.activity_richeditor_x);
        // initView must run before the listeners below are attached, since it looks up
        // et_new_content and content_title; mContent is kept so the touch listener can show the
        // keyboard.
        initView();
        mContent = this;
        // The draft directory set here is also where recordings, edited images and compressed
        // copies are written.
        et_new_content.setCachePath(PubData.DefDir_DRAFT);
        et_new_content.setOnRtImageDeleteListener(new RichTextEditor.OnRtImageDeleteListener() {
            @Override
            public void onRtImageDelete(String imagePath) {
            }
        });
        et_new_content.setOnRtImageClickListener(new RichTextEditor.OnRtImageClickListener() {
            @Override
            public void onRtImageClick(String imagePath) {
                changeToolsEnabled(true);
                // Rebuilds the content string on each image tap; the viewer opens only when both
                // that string and the tapped path are non-empty.
                myContent = getEditData();
                if (!TextUtils.isEmpty(myContent)) {
                    List<String> imgList = StringUtils.getTextFromHtml(myContent, true);
                    if (!TextUtils.isEmpty(imagePath)) {
                        imgList.indexOf(imagePath);
                        PictureUtil.showPicture(RicheditorXActivity.this.getApplicationContext(),PubData.DefDir_DRAFT, imagePath);
                    }
                }
            }
        });
        // Tapping a voice clip only brings the toolbar back; playback is left to the editor.
        et_new_content.setOnRtVoiceClickListener(new RichTextEditor.OnRtVoiceClickListener() {
            @Override
            public void onRtVoiceClick(DataImageView v, VoiceData voiceData) {
                changeToolsEnabled(true);
            }
        });
        et_new_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN and ACTION_UP are handled; move and cancel events pass through
                // untouched.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        changeToolsEnabled(true);
                        // The down position is remembered so ACTION_UP can tell a tap from a
                        // vertical drag.
                        content_X = event.getX();
                        content_Y = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        float newY = event.getY();
                        //如果是没有移动，则弹出键盘，因为里面有view，事件会个冲突，所以在这里加上lastfocusedit的处理
                        if (Math.abs(content_Y - newY) < 10 && et_new_content.lastFocusEdit != null) {
                            // A vertical move under 10 pixels counts as a tap: the last child of
                            // the editor's layout gets focus and the keyboard opens on the last
                            // focused edit box. A move of 10 or more is treated as a scroll and
                            // does nothing.
                            View endPosition = et_new_content.allLayout.getChildAt(et_new_content.allLayout.getChildCount() - 1);
                            if (endPosition != null) {
                                endPosition.requestFocus();
                            }
                            KeyWordUtils.showKeyboard(mContent, et_new_content.lastFocusEdit);
                        }
                        break;
                    }
                }
                // Returns false so the editor and its child views still receive the touch.
                return false;
            }
        });
        et_new_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The toolbar follows the editor's focus: shown while it has focus, hidden when it
                // loses it.
                changeToolsEnabled(hasFocus);
            }
        });
        content_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The title allows 40 characters. For example, 29 typed gives f = 11 and clears
                // the hint; 35 gives f = 5 and shows the formatted count "5"; exactly 40 gives f =
                // 0 and shows the limit message in MaxColor.
                int f = 40 - s.length();//当前可用字数
                if (f > 10)
                {
                    page_title.setText("");}
                else if (f==0){
                    page_title.setText(getString(R.string.page_titleMax));
                    page_title.setTextColor(MaxColor);
                }
                else {
                    String sr = getString(R.string.page_title);
                    sr = String.format(sr, "" + f);
                    page_title.setText(sr);
                    // The dimension is converted to dp by PdPxUtils before setTextSize, which
                    // reads a plain float as scaled pixels.
                    int newpx = PdPxUtils.Px2Dp(getApplicationContext(), getResources().getDimension(R.dimen.page_titlechange));
                    page_title.setTextSize(newpx);
                    page_title.setTextColor(page_titleColor);
                }
            }
        });
        content_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The inverse of the editor's rule: the toolbar hides while the title has focus
                // and reappears when the title loses it.
                changeToolsEnabled(!hasFocus);
            }
        });
        // initContent runs last, so intent data lands in views that are already found and have
        // their listeners.
        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (et_new_content != null) {
            // Any playing voice clip is stopped when the screen leaves the foreground, and again
            // on destroy.
            et_new_content.stopAllVoice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (et_new_content != null) {
            et_new_content.stopAllVoice();
        }

    }


    /**
     * 初始化控件
     */
    private void initView() {
        action_insert_voice = (IconFontTextView) findViewById(R.id.action_insert_voice);
        action_insert_image = (IconFontTextView) findViewById(R.id.action_insert_image);
        action_insert_image_Camera = (IconFontTextView) findViewById(R.id.action_insert_image_Camera);
        et_new_content = (RichTextEditor) findViewById(R.id.et_new_content);
        content_title = (AutoFontSizeEditText) findViewById(R.id.content_title);
        page_title = (TextView) findViewById(R.id.page_title);
        utils_buttonLin = (LinearLayout) findViewById(R.id.utils_button);
        action_release = (TextView) findViewById(R.id.action_release);
        action_cancel = (TextView) findViewById(R.id.action_cancel);
        content_titleLayout = (LinearLayout) findViewById(R.id.content_titleLayout);

        // Colors and the starting text size are read once here; the title's text watcher reuses
        // the colors on every change.
        page_titleColor = ContextCompat.getColor(getApplicationContext(), R.color.page_titleColor);
        MaxColor=ContextCompat.getColor(getApplicationContext(),R.color.page_titleMaxColor);
        page_titleoldpx = PdPxUtils.Px2Dp(getApplicationContext(), page_title.getTextSize());

        action_insert_voice.setOnClickListener(this);
        action_insert_image.setOnClickListener(this);
        action_insert_image_Camera.setOnClickListener(this);
        content_title.setOnClickListener(this);
        action_cancel.setOnClickListener(this);
        action_release.setOnClickListener(this);

        // A single VoiceModule is handed to each voice dialog, so the recorder state it fills
        // (recordFile, Count) can be read back in the dialog's Ok callback.
        vm = new VoiceModule();
        et_new_content.setFocusable(true);
        et_new_content.setFocusableInTouchMode(true);
        et_new_content.requestFocus();
        et_new_content.requestFocusFromTouch();

        content_title.setFocusable(true);
        content_title.setFocusableInTouchMode(true);
        // The title requests focus after the editor, so the title holds focus when the screen
        // opens; the toolbar is then hidden to match.
        content_title.requestFocus();
        content_title.requestFocusFromTouch();


        changeToolsEnabled(false);
        // The loading dialog is created once here and shown and dismissed around content loading.
        this.loadingDialog = DialogUtils.createLoadingDialog(this, "");

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_insert_image:
                // On API 23 and above the storage permission is checked at run time first; below
                // that the album opens straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    openAblumWithPermissionsCheck();
                } else {
                    openAblum();
                }
                break;
            // This case has no break, so after starting the camera flow it falls into the title
            // case and hides the toolbar too.
            case R.id.action_insert_image_Camera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestTakePhotoPermissions();
                } else {
                    doTakePhoto();
                }
                //拍照后同样隐藏工具栏
            case R.id.content_title:
                changeToolsEnabled(false);
                break;
            case R.id.action_insert_voice:
                showVoiceDialog();
                break;
            case R.id.action_release:
                releaseToRN();
                break;
            case R.id.action_cancel://返回,触发自动保存
                // Cancel saves as a draft (isrelease false); with an empty drive or drive "edit",
                // saveContent only closes the screen.
                saveContent(true, false);
                break;
        }
    }

    //Delay用于当录音完成后，再进行编辑框插入的操作,不然无法完成录音
    public void showVoiceDialog() {
        try {
            // Any clip that is playing is stopped before a new recording starts.
            et_new_content.stopAllVoice();
            // The audio permission is checked first and storage second. When either is missing,
            // the request is made and the dialog is not shown, so the user must tap again after
            // granting.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PubData.REQUEST_PERMISSON_SORAGE);
                return;
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PubData.REQUEST_PERMISSON_SORAGE);
                return;
            }
            //  录音上限300
            pd = voiceDialogActivity.newInstance(PubData.DefDir_DRAFT, 300);
            // The dialog records into the shared module, so Ok below reads the result from vm.
            pd.vm = vm;

            pd.setListener(new ChooseListener() {
                @Override
                public void Ok() {

                    vm.stop();
                    // Recordings with Count below 2 are rejected with a toast; in both cases
                    // recordFile is cleared afterwards, so the next recording makes a new file.
                    if (vm.Count >= 2) {
                        String VoicePath = vm.recordFile.getAbsolutePath();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // 录音完成,在正文插入录音
                        et_new_content.insertVoice(VoicePath, vm.Count);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.voice_TooShort), Toast.LENGTH_LONG).show();
                    }
                    vm.recordFile = null;//没有用了，等下次有录音时自动产生实体
                }

                @Override
                public void Cancel() {
                }
            });

            pd.show(getFragmentManager(), getResources().getString(R.string.voice_start));
        } catch (Exception ee) {
            Toast.makeText(getApplicationContext(), ee.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //=======================选择图片=================================

    /**检查读取内存权限，如果有，直接打开选择图片，不用弹出提示*/
    private void openAblumWithPermissionsCheck(){
        // Without read-storage permission only the request is made; the album opens on a later tap
        // once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 请求存储权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PubData.REQUEST_PERMISSON_SORAGE);
            return;
        } else {
            openAblum();//真正执行打开相册的操作
        }
    }
    private void openAblum(){
        // The file provider authority is passed to CaptureStrategy together with the "temp"
        // directory, for photos taken inside the picker.
        String authority = ProviderUtil.getFileProviderName(RicheditorXActivity.this);

        // Up to 5 images. GIFs are filtered by GifSizeFilter(320, 320, 5 MB). Results come back
        // under IMAGE_SELECT_CODE.
        Matisse.from(RicheditorXActivity.this)
                .choose(MimeType.ofImage(),false) // 选择 mime 的类型
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, authority, "temp"))//存储到哪里
                .maxSelectable(5)//最大选择数量为5
                .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024)) //设置过滤器
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//图片的显示方向（竖向）
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())    // for glide-V4

                .setOnSelectedListener(new OnSelectedListener() {//用于监听用户选择的图片
                    @Override
                    public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                        // Both picker callbacks only log; the chosen paths are read from the
                        // result intent in handleSelectFromAblum.
                        Log.e("onSelected", "onSelected: pathList=" + pathList);
                    }
                })
                .originalEnable(true)//可选择原图
                .maxOriginalSize(PubData.MAX_ORIGINAL_SIZE)//原图最大20M
                .autoHideToolbarOnSingleTap(true)//点击图片全屏预览时是否明显顶部工具栏，true为隐藏
                .setOnCheckedListener(new OnCheckedListener() {//勾选按钮时，图片被勾选的监听
                    @Override
                    public void onCheck(boolean isChecked) {
                        Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                    }
                })
                .setLang(SP.getSystemInfo().getString("Uselang", "zh"))//设置语言
                .forResult(PubData.IMAGE_SELECT_CODE);//图片选择的requestCode是200
    }
    /**
     * This runs before setContentView, so the layout inflates with the chosen locale. An
     * unsupported language falls back to the first entry of mlocales.
     */
    private void setLang(){
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale systemLocale = LanguageUtils.GetLocale(resources);
        String lang=systemLocale.getLanguage();
        // mlocales is keyed by language code; when the device language is missing, the first value
        // in the map's iteration order is used instead.
        if (!MainApplication.mlocales.containsKey(lang)) {
            systemLocale=MainApplication.mlocales.values().iterator().next();
        }
        // The picker and the image editor read Uselang later. It receives the language applied here.
        SP.getSystemInfo().put("Uselang",systemLocale.getLanguage());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(systemLocale);
        } else {
            configuration.locale = systemLocale;
        }
        // updateConfiguration applies the locale to this activity's resources, so getString calls
        // from here on use it.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }


    //=======================选择图片之选择图片=================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code TAKE_PHOTO_CODE, the camera page's, is handled the same as RESULT_OK.
        if (resultCode == Activity.RESULT_OK || resultCode == PubData.TAKE_PHOTO_CODE) {// 如果返回数据
            // Images reach the editor by two routes. Camera photos come back under
            // TAKE_PHOTO_CODE2, go to the image editor and return under ACTION_REQUEST_EDITIMAGE.
            // A single album pick goes to the editor directly. Any other request code is ignored.
            switch (requestCode) {
                case PubData.ACTION_REQUEST_EDITIMAGE://图片编辑成功之后的处理
                    insertImageByEdit(data);
                    break;
                case PubData.TAKE_PHOTO_CODE2://自定义照相文字图片编辑转换
                    handleTakePhoto(data);
                    break;
                case PubData.IMAGE_SELECT_CODE:
                    // With no result intent there are no paths to read, so the user only gets a
                    // toast.
                    if (data != null) {
                        handleSelectFromAblum(data);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.data_null), Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    }

    private void handleSelectFromAblum(Intent data){
        // Matisse reads the selected file paths from the result intent; a null or empty list
        // inserts nothing.
        List<String> ablumList = Matisse.obtainPathResult(data);
        if (ablumList != null && ablumList.size() > 0) {
            // A single picked image goes through the image editor and comes back under
            // ACTION_REQUEST_EDITIMAGE. Several images are inserted directly, each compressed first
            // when PictureUtil says so.
            if (ablumList.size() == 1) {
                final String imagePath = ablumList.get(0);
                // A new file in the draft directory receives the image editor's output, and that
                // result is later inserted by insertImageByEdit.
                final File genEditFile = FileUtils.genEditFile(PubData.DefDir_DRAFT);
                String useLang = SP.getSystemInfo().getString("Uselang");
                EditImageActivity.start(RicheditorXActivity.this, imagePath, genEditFile.getAbsolutePath(), false, null, null,useLang, PubData.ACTION_REQUEST_EDITIMAGE);
            } else {
                for (int i = 0; i < ablumList.size(); i++) {
                    String imagePath = ablumList.get(i);
                    final Intent intent = new Intent();
                    intent.putExtra("extra_output", imagePath);
                    intent.putExtra("image_is_edit", true);
                    // Each of several picked images is inserted at the editor's measured width;
                    // when PictureUtil asks for compression, the image is inserted only once
                    // onSuccess gives the compressed file.
                    if (PictureUtil.isCompressImg(new File(imagePath))) {
                        PictureUtil.compressImg(getApplicationContext(), PubData.DefDir_DRAFT, new File(imagePath), new OnCompressListener() {

                            @Override
                            public void onSuccess(File file) {
                                et_new_content.insertImage(file.getAbsolutePath(), et_new_content.getMeasuredWidth());
                            }

                            @Override
                            public void onMyStart() {

                            }
                        });
                    } else {
                        et_new_content.insertImage(imagePath, et_new_content.getMeasuredWidth());
                    }
                }
            }
        }
    }

    //=======================选择图片之拍照=================================

    /**检查相机权限*/
    private void requestTakePhotoPermissions(){
        // The camera permission has its own request code, while the storage and audio requests
        // share REQUEST_PERMISSON_SORAGE.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 请求相机权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PubData.REQUEST_PERMISSON_CAMERA);
            return;
        }else {
            doTakePhoto();//真正执行拍照
        }
    }
    private void doTakePhoto() {
        Intent intent = new Intent(
                RicheditorXActivity.this,
                CameraActivityForPhoto.class);
        // The camera page's result comes back under TAKE_PHOTO_CODE2 and is routed to
        // handleTakePhoto.
        startActivityForResult(intent, PubData.TAKE_PHOTO_CODE2);
    }
    //处理拍照返回的图片
    private void handleTakePhoto(Intent data) {
        // The camera page returns the photo path in the "path" extra; if that file does not exist,
        // nothing happens and no message is shown.
        String filePath = data.getStringExtra("path");
        File file = new File(filePath);
        if (file.exists()) {
            String imagePath = file.getAbsolutePath();
            File genEditFile = FileUtils.genEditFile(PubData.DefDir_DRAFT);
            String useLang = SP.getSystemInfo().getString("Uselang");
            // The photo is always sent to the image editor before insertion, using the same
            // language and request code as a single album pick.
            EditImageActivity.start(RicheditorXActivity.this, imagePath, genEditFile.getAbsolutePath(), false, null, null,useLang, PubData.ACTION_REQUEST_EDITIMAGE);
        }
    }


    //=======================选择图片之图片编辑完成=编辑图片================================
    //图片处理，
    private void insertImageByEdit(final Intent data) {
        // PictureModule turns the editor's result intent into the final image path. The image is
        // then compressed if needed, inserted at the editor's measured width, and the toolbar
        // shown again.
        final String imgPath = new PictureModule(null).handleEditorImage(data);
        if (PictureUtil.isCompressImg(new File(imgPath))) {
            PictureUtil.compressImg(RicheditorXActivity.this, PubData.DefDir_DRAFT, new File(imgPath), new OnCompressListener() {
                @Override
                public void onSuccess(File file) {
                    et_new_content.insertImage(file.getAbsolutePath(), et_new_content.getMeasuredWidth());
                    changeToolsEnabled(true);
                }

                @Override
                public void onMyStart() {
                }
            });
        } else {
            et_new_content.insertImage(imgPath, et_new_content.getMeasuredWidth());
            changeToolsEnabled(true);
        }
    }

    /**
     * 生成编辑框内容
     */
    private String getEditData() {
        // Joins the editor pieces into one markup string. For example, the text "hi", an image at
        // /a.jpg and a 5-second clip at /v.amr give hi<img src="/a.jpg"/><voice src="/v.amr"
        // lenght="5"/>.
        List<RichTextEditor.EditData> editList = et_new_content.buildEditData();
        StringBuffer content = new StringBuffer();
        for (RichTextEditor.EditData itemData : editList) {
            // Text wins over image and voice when a piece carries more than one; pieces with none
            // of the three add nothing.
            if (itemData.inputStr != null) {
                content.append(itemData.inputStr);
            } else if (itemData.imagePath != null) {
                content.append("<img src=\"")
                        .append(itemData.imagePath)
                        .append("\"/>");

            } else if (itemData.voiceData != null) {
                // The attribute name "lenght" is written as is, so any reader of this string has
                // to use that exact spelling.
                content.append("<voice src=\"").append(itemData.voiceData.getVoicePath())
                        .append("\" lenght=\"").append(itemData.voiceData.getVoicelenght()).append("\"/>");

            }
        }
        return content.toString();
    }

    /**控制工具按钮可视性*/
    public void changeToolsEnabled(boolean enabled) {
        // Shows or removes the toolbar row; GONE also frees its space in the layout.
        if (enabled) {
            utils_buttonLin.setVisibility(View.VISIBLE);
        } else {
            utils_buttonLin.setVisibility(View.GONE);
        }
    }

    /**如果内容为空，则返回错误，否则保存内容到RN*/
    private void releaseToRN() {
        // The content is rebuilt here, so the empty check and saveContent both see what is on
        // screen now.
        myContent = getEditData();
        // The empty check applies only when drive is "" or when creating a non-Issue item.
        // Creating an Issue, or editing, may release empty content. "&nbsp;" is turned into a
        // space before trimming, so content made only of those counts as empty.
        if (("".equals(drive) || ("create".equals(drive) && !contentType.equals("Issue")) ) && (myContent == null || myContent.replace("&nbsp;", " ").trim().equals(""))) {
            Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.nocontent), Toast.LENGTH_SHORT).show();
        } else {
            // The release button is disabled while saveContent runs and enabled again after. The
            // voice module is stopped first, and any error from that is ignored.
            action_release.setEnabled(false);
            try {
                vm.stopVoice();
            } catch (Exception eee) {
                //无妨
            }
            saveContent(true, true);
            action_release.setEnabled(true);
        }
    }

    //editIssue与Issue一起处理
    /**根据contentType设置可见内容*/
    public void setToolsVisibily() {
        String btnText=getResources().getString(R.string.action_ok);
        // Issue and editIssue show the title row and use the OK label; Solution and PartComment
        // use the release label; any other type keeps OK and leaves the title row as the layout
        // sets it.
        switch (contentType)
        {
            case "Issue":
            case "editIssue":
                content_title.setVisibility(View.VISIBLE);
                content_titleLayout.setVisibility(View.VISIBLE);
                 btnText=getString(R.string.action_ok);
                break;
            case "Solution":
            case "PartComment":
                 btnText=getString(R.string.action_release);
                break;
        }
        action_release.setText(btnText);
    }

    private void initContent() {
        // Fresh message and parameter objects are made for each screen; saveContent fills and
        // sends these same instances.
        requestMSG = new RequestMSG();
        parms = new Parms();
        try {
            Intent rn_intent = getIntent();
            // The whole parameter JSON arrives as the "iD" extra and must contain a "parms"
            // object; showEditData parses the same string again.
            String parmsStr = rn_intent.getStringExtra("iD");
            String rquestType=rn_intent.getStringExtra("rquestType");

            JSONObject jsStr = JSON.parseObject(parmsStr);
            JSONObject jsParm = jsStr.getJSONObject("parms");
            String itemID1 = jsParm.getString("iD");
            String itemID2 = jsParm.getString("ID");
            // A non-empty "ID" overrides a non-empty "iD". For example, iD "a1" with ID "b2" gives
            // contentID "b2"; with only iD set, it stays "a1".
            if (itemID1 != null && !itemID1.equals("")) {
                contentID = itemID1;
            }
            if (itemID2 != null && !itemID2.equals("")) {
                contentID = itemID2;
            }
            // drive stays null when the parameter is absent; saveContent and showEditData both
            // treat null like "".
            drive = jsParm.getString("drive");
            String title = jsParm.getString("title");
            String state = jsParm.getString("type");
            type = (state == null ? "none" : state);
            //get type of info
            contentType = jsParm.getString("contentType");
            if (contentType == null) {
                contentType = rquestType;
            }
            if (contentType == null) {
                contentType = "Issue";
            }
            ownerID = jsParm.getString("ownerID");
            ownCorpID = jsParm.getString("ownCorpID");
            parentObjectID = jsParm.getString("parentObjectID");
            parms.setID(contentID);
            parms.setOwnerID(ownerID);
            parms.setOwnCorpID(ownCorpID);
            parms.setParentObjectID(parentObjectID);
            parms.setTitle(title);
            parms.setDrive(drive);
            // partList is itself a JSON string that is parsed into Part objects; when it is
            // absent, parms keeps no part list.
            String partList = jsParm.getString("partList");
            if (partList != null) {
                List<Part> listParts = JSON.parseObject(partList, new TypeReference<List<Part>>() {
                });
                parms.setPartList(listParts);
            }
            // The title box starts with the passed title; saveContent reads it back later for
            // Issue and editIssue.
            content_title.setText(title);
            showDataSync(parmsStr);
        } catch (Exception ex) {
            // A parse error is printed and the rest of loading is skipped, leaving contentType at
            // its last value ("Issue" at first); setToolsVisibily below still runs.
            ex.printStackTrace();
        }
        setToolsVisibily();
    }

    //显示加载框并加载数据
    private void showDataSync(String parms) {
        // The dialog shown here is dismissed at the end of showEditData, which runs synchronously
        // here with no subscriber.
        this.loadingDialog.show();
        showEditData(null, parms);
    }

    //加载数据，完毕后关闭加载框
    //最后一个控件是media，就还需要在后面加一个text,否则会无法输入
    protected void showEditData(Subscriber<? super com.alibaba.fastjson.JSONArray> subscriber, String parmsStr) {
        try {
            // Reads the "content" array of items, each with a "key" and a "value" plus "time" and
            // "localPath" where they apply.
            JSONObject jsStr = JSON.parseObject(parmsStr).getJSONObject("parms");
            JSONArray content = jsStr.getJSONArray("content");//json中的内容
            boolean hasMedia = false;
            String TipStr = "";
//            页面启动时的提示
            switch (contentType) {
                case "Issue":
                    TipStr = getResources().getString(R.string.content_init1);
                    break;
                case "Solution":
                    TipStr = getResources().getString(R.string.content_init2);
                    break;
                case "PartComment":
                    TipStr = getResources().getString(R.string.content_init3);
                    break;
            }
            et_new_content.setRtTextInitHint(TipStr);
            String lastKey = "";
            if (content != null && content.size() > 0) {
                // Once saved content exists, the hint text is cleared, so any init text added
                // further down is blank.
                TipStr="";
//              将文件放到页面上
                int i = 0;
                for (Object obj :
                        content) {
                    JSONObject myobj = (JSONObject) obj;
                    if (myobj != null) {
                        String key = myobj.getString("key");
                        String value = myobj.getString("value");
                        switch (key) {
                            case CONTENT_TYPE_TEXT:
                                et_new_content.addEditTextAtIndex(et_new_content.getLastIndex(), value);
                                break;
                            case CONTENT_TYPE_AUDIO:
                                VoiceData voiceData = new VoiceData();
                                voiceData.setVoicePath(value);
                                String cur_time = myobj.getString("time");
                                try {
                                    // The clip length is parsed as an integer; a value wrapped in
                                    // quotes, such as "\"12\"", fails the first parse and becomes
                                    // 12 after the quotes are stripped.
                                    voiceData.setVoicelenght(Integer.parseInt(cur_time));
                                } catch (NumberFormatException ex) {
                                    voiceData.setVoicelenght(Integer.parseInt(cur_time.replace("\"", "")));
                                }
                                // A local copy that still exists on disk is used in place of the
                                // stored value, for voice here and for images below.
                                String localPath = myobj.getString("localPath");
                                if (localPath != null && new File(localPath).exists()) {
                                    voiceData.setVoicePath(localPath);
                                }
                                // hasMedia is set only when the first item, at index 0, is audio
                                // or an image.
                                if (i == 0) {
                                    hasMedia = true;
                                }
                                // An empty text box is put before each media view unless the
                                // previous item was text, so a leading media item also gets one.
                                if (lastKey==null|| !lastKey.equals(CONTENT_TYPE_TEXT)) {
                                    et_new_content.addEditTextAtIndex(et_new_content.getLastIndex(), "");
                                }
                                et_new_content.addVoiceViewAtIndex(et_new_content.getLastIndex(), voiceData);
                                break;
                            case CONTENT_TYPE_IMG:
                                String localImgPath = myobj.getString("localPath");
                                if (localImgPath != null && new File(localImgPath).exists()) {
                                    value = localImgPath;
                                }
                                if (i == 0) {
                                    hasMedia = true;
                                }
                                if (lastKey==null|| !lastKey.equals(CONTENT_TYPE_TEXT)) {
                                    et_new_content.addEditTextAtIndex(et_new_content.getLastIndex(), "");
                                }
                                et_new_content.addImageViewAtIndex(et_new_content.getLastIndex(), null, value);
                                break;
                        }
                        // lastKey tracks the previous item's key, for the blank-box rule above and
                        // the trailing check after the loop.
                        lastKey = key;
                    }
                    i++;

                }
                // A first item whose key is not text and that did not set hasMedia, such as an
                // unknown key, gets a blank starting text box.
                String fir_Key = ((JSONObject) content.get(0)).getString("key");
                if (fir_Key != null && !fir_Key.equals(CONTENT_TYPE_TEXT) &&!hasMedia) {
                    et_new_content.addInitEditText("");
                }
                // Content that ends in media gets a trailing blank text box so there is somewhere
                // to type. For example, [text, audio] adds the text, the clip and then one empty
                // box.
                if (lastKey!=null && !lastKey.equals(CONTENT_TYPE_TEXT)) {
                        et_new_content.addEditTextAtIndex(et_new_content.getLastIndex(), "");
                }
            }
            // Init text is added when there is no content, or when drive is null, "" or "create"
            // and the first item was not media. With content present, TipStr is already "", so the
            // added box is blank.
            if ((content == null || content.size() == 0 || ((drive == null || drive.equals("") || drive.equals("create")) && !hasMedia))) {
                et_new_content.addInitEditText(TipStr);
            }
        } catch (Exception ex) {
            // Any failure while rebuilding stops the loop; it is only logged, and the loading
            // dialog is still dismissed below.
            Log.e("初始化信息失败", ex.getMessage());
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }


    /**
     * Returns the JSON handed to React Native, or "" when nothing is sent: an empty drive, a draft
     * save in edit mode, or an empty editIssue.
     */
    public String saveContent(Boolean islock, boolean isrelease) {
        String state = "", rnMyZzContent = "";
        RequestMSG relMSG = requestMSG;
        // Nothing is sent when drive is null or "", or when drive is "edit" and this is not a
        // release; the screen just closes.
        if (drive == null || drive.equals("") || (drive.equals("edit") && !isrelease)) {
            //没有初始化数据，直接退出
            this.finish();
        } else {
            try {
                // The message first carries myContent as a markup string; the item list replaces
                // it further down, so this first form is what gets sent if a later step throws.
                data dt = new data();
                parms.setType("none");
                // The creation date is stamped as local time in yyyy-MM-dd HH:mm:ss form on each
                // save.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String curTime = formatter.format(Calendar.getInstance().getTime());
                parms.setDateCreated(curTime);
                dt.setContentType(contentType);
                dt.setContent(myContent);
                dt.setParms(parms);
                relMSG.setData(dt);
                relMSG.setCode(0);

                //正式开始数据处理
                List<RichTextEditor.EditData> editList = et_new_content.buildEditData();
                List<ContentItem> arrSend = new ArrayList<>();
                boolean setSummary = false;
                boolean hasImage = false, hasVoice = false;
                ContentItem item;
                if (editList.size() > 0) {
                    for (RichTextEditor.EditData itemData : editList)//编辑栏内容循环
                    {
                        item = null;
                        // Editor piece types: 1 is text, 2 is an image, 3 is a voice clip; other
                        // types add no item.
                        switch (itemData.type) {
                            case 1://文本
                                // Text is trimmed and empty pieces are dropped; the first
                                // non-empty piece also sets the title and summary through
                                // setSummary.
                                String sitem = itemData.inputStr.trim();
                                if (sitem != null && !sitem.equals("")) {
                                    if (!setSummary) {
                                        setSummary = setSummary(sitem);
                                    }
                                    item = new ContentItem(CONTENT_TYPE_TEXT, sitem);
                                }
                                break;
                            case 2://图片
                                String imgPath = itemData.imagePath;
                                item = new ContentItem(CONTENT_TYPE_IMG, imgPath);
                                // Images whose size string from PictureUtil mentions "width" get a
                                // fixed 160px width; all others get a fixed 140px height.
                                if (PictureUtil.getBitmapHorW(imgPath).indexOf("width") >= 0) {
                                    item.width = "160px";
                                    item.height = "";
                                } else {
                                    item.width = "";
                                    item.height = "140px";
                                }
                                hasImage = true;
                                break;
                            case 3://录音
                                item = new ContentItem(CONTENT_TYPE_AUDIO, itemData.voiceData.getVoicePath());
                                // The clip length is copied into the item's time field, the same
                                // field showEditData reads back as "time".
                                item.time = itemData.voiceData.getVoicelenght();
                                hasVoice = true;
                                break;
                        }
                        if (item != null) {
                            arrSend.add(item);
                        }
                    }
                }
                // Only editIssue refuses an empty list: it shows a toast and returns "" without
                // closing the screen. Other types go on and send an empty list.
                if (arrSend.size() == 0 ) {
                    if (contentType.equals("editIssue"))
                    {
                        Toast.makeText(RicheditorXActivity.this, getResources().getString(R.string.contentNull), Toast.LENGTH_SHORT).show();
                        return  "";//如果是编辑入账且内容为空，则直接报错退出
                    }
                }

                String contentTitle = content_title.getText().toString();
                // For Issue and editIssue, a non-empty title box overrides the title that
                // setSummary took from the text; with both empty, the "no title" string is used.
                if (contentTitle != null && !contentTitle.equals("") && (contentType.equals("Issue")||contentType.equals("editIssue"))) {
                    parms.setTitle(contentTitle);
                }
                String titleStr=parms.getTitle();
                if ((titleStr==null|| titleStr.equals("")) && (contentType.equals("Issue")||contentType.equals("editIssue")))
                {
                    parms.setTitle(getResources().getString(R.string.notitle));
                }
                //第0位表示有图片，第1位表示有录音
                parms.setSummaryMark((hasImage ? 1 : 0) + (hasVoice ? 1 : 0) * 2);
                data arrsendMSG = new data();
                arrsendMSG.setContentType(contentType);
                // The item list is stored as a JSON string inside the message data, so the message
                // carries JSON nested inside JSON.
                arrsendMSG.setContent(JSON.toJSONString(arrSend));
                arrsendMSG.setParms(parms);
                relMSG.setData(arrsendMSG);
            } catch (Exception e) {
                // On any error the message is still sent, with code -1 and the exception text as
                // its message.
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                relMSG.setCode(-1);
                relMSG.setMessage(e.toString());
            }
            rnMyZzContent = JSON.toJSONString(relMSG);
            // finish() only schedules the close; the rest of this method still runs and sends the
            // message.
            this.finish(); //关闭当前页面
            String eventName;
            // Each content type maps to its own React Native event; an unknown type sends an empty
            // event name.
            switch (contentType) {
                case "Issue":
                    eventName = "IssueEvent";
                    break;
                case "Solution":
                    eventName = "SolutionEvent";
                    break;
                case "PartComment":
                    eventName = "PartCommentEvent";
                    break;
                case "editIssue":
                    eventName="editIssue";
                    break;
                default:
                    eventName = "";
                    break;
            }
            // A release goes out under the type's event; a cancel or back-key save goes out as
            // "DraftCommentEvent" whatever the type.
            if (isrelease) {
                MainApplication.getReactPackage().richContentModule.nativeCallRN(eventName, rnMyZzContent);
            } else {
                MainApplication.getReactPackage().richContentModule.nativeCallRN("DraftCommentEvent", rnMyZzContent);
            }
        }
        return rnMyZzContent;
    }

    private boolean setSummary(final String txtSend) {
        // Text longer than 32 characters is cut: the summary keeps 31 characters and the title 29,
        // each followed by "...". For example, a 40-character text gives a 34-character summary
        // and a 32-character title. Shorter text is used as is.
        try {//超过32个字时截断标题和摘要

            String combStr = txtSend,newStr=txtSend;
            if (txtSend.length() > 32) {
                combStr = txtSend.substring(0, 31) + "...";
                newStr = txtSend.substring(0, 29) + "...";
            }
            parms.setTitle(newStr);
            parms.setSummary(combStr);
            // Returns true once a non-empty summary is set, so saveContent stops calling this
            // after the first text piece; any exception returns false.
            return !parms.getSummary().equals("");
        } catch (Exception eee) {
            eee.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        // Key code 4 is the back key: the content is saved as a draft before the default back
        // handling runs.
        if (keyCode == 4) {
            saveContent(true, false);
        }
        return super.onKeyUp(keyCode, event);
    }}
