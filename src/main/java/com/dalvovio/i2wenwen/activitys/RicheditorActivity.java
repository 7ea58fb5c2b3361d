/*
 * Drives a screen for composing rich HTML content of type Issue, Solution or PartComment with a
 * WebView-based RichEditor. initContent reads the launch JSON and any saved draft into the shared
 * parms object and the editor. The toolbar then adds images from the album or camera, voice
 * recordings, participants, related parts, importance and a cutoff date. Pickers that are React
 * Native screens run on worker threads, which block on the static single-slot queues and pass each
 * result back to a main-thread Handler. saveContent turns the editor HTML into item_box markup,
 * may write an Issue draft file, finishes the activity and sends the JSON to the React Native side
 * through nativeCallRN.
 */
package com.dalvovio.i2wenwen.activitys;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzw.graffiti.edit_image.EditImageActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dalvovio.i2wenwen.MainActivity;
import com.dalvovio.i2wenwen.MainApplication;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.imageloader.GlideImageLoader;
import com.dalvovio.i2wenwen.models.Parms;
import com.dalvovio.i2wenwen.models.Part;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.models.RequestMSG;
import com.dalvovio.i2wenwen.models.User;
import com.dalvovio.i2wenwen.models.data;
import com.dalvovio.i2wenwen.module.ChooseListener;
import com.dalvovio.i2wenwen.module.JavaScriptInterface;
import com.dalvovio.i2wenwen.module.impl.JavaScriptImplement;
import com.dalvovio.i2wenwen.module.impl.PictureModule;
import com.dalvovio.i2wenwen.module.impl.VoiceModule;
import com.dalvovio.i2wenwen.rnActivitys.AssociatedDesgin;
import com.dalvovio.i2wenwen.rnActivitys.addrespondentsPerson;
import com.dalvovio.i2wenwen.rnActivitys.chooseParticipants;
import com.dalvovio.i2wenwen.store.SP;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.dalvovio.i2wenwen.utils.HttpUtils;
import com.dalvovio.i2wenwen.utils.KeyWordUtils;
import com.dalvovio.i2wenwen.utils.LanguageUtils;
import com.dalvovio.i2wenwen.utils.PdPxUtils;
import com.dalvovio.i2wenwen.utils.PictureUtil;
import com.dalvovio.i2wenwen.utils.StringUtils;
import com.dalvovio.i2wenwen.utils.TitleStyleUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.util.ProviderUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

import jp.wasabeef.richeditor.RichEditor;

import news.jaywei.com.compresslib.OnCompressListener;

/**
 * Besides the activity role, it is the voice dialog's ChooseListener (Ok, Cancel, onMyStart), the
 * touch and long-click listener for the record button, the compression callback (onSuccess) and a
 * TextWatcher on the title field.
 */
public class RicheditorActivity extends AppCompatActivity implements ChooseListener, View.OnTouchListener, View.OnLongClickListener, OnCompressListener, TextWatcher {
    private static final String VOICE_DIR = "file:///android_asset/";
    public static final int BIG_CAPTURE = 1;
    public static final int SMALL_CAPTURE = 0;
    /**
     * Taken from parms.type in the launch JSON, or "none" if absent; saveContent sets parms' type
     * to "none" on every save whatever this holds.
     */
    private String type = "none";
    private TextView mPreview;
    private RichEditor mEditor;
    private ImagePicker imagePicker;
    /**
     * Toolbar icon buttons. changeToolsEnabled enables them and colours them from editor focus,
     * and changeChooseBTColor swaps their glyph and colour to show whether a value is set.
     */
    private IconFontTextView action_insert_voice, action_insert_image, action_insert_image_Camera, action_status, action_user, action_part, action_time;
    private TextView action_release, action_cancel, page_title, tv_title, tv_time;
    private LinearLayout voice_dialog, layout_title1, layout_title2, layout_statue, content_titleLayout, utils_buttonLin;
    public IconFontTextView imageView;
    public static final int REQUEST_IMAGE = 2;
    public static final int REQUEST_IMAGE_OLD = 3;
    /**
     * Voice dialog fragment; it gets the same VoiceModule as this activity, so Ok and Cancel here
     * act on the recording it made.
     */
    private voiceDialogActivity pd;
    /**
     * One recorder shared by the dialog and the long-press panel. Its Count is read as elapsed
     * seconds for the m:ss display and the two-second minimum in Ok, and its recordFile is the
     * file being written.
     */
    private VoiceModule vm;
    /**
     * Metadata changed by every picker and handler: participants, solver, part list, importance,
     * cutoff time and title. It is serialised to the React Native pickers and sent inside
     * RequestMSG.
     */
    private Parms parms;
    /**
     * From the launch JSON. In saveContent a null or empty value means finish without saving, and
     * "edit" saves only on commit; the release check treats "create" differently for non-Issue
     * content.
     */
    private String drive = "";
    /**
     * Chooses the event name sent to React Native, whether the title row shows, whether drafts are
     * written, and the draft file's extension.
     */
    private String contentType = "Issue";
    private RequestMSG requestMSG;
    private String ownerID;
    private String ownCorpID;
    private String parentObjectID;
    /**
     * Latest editor HTML, replaced in onTextChange after clearFile has compared it with the new
     * text. saveContent reads and normalises it.
     */
    private String mycontent;
    /**
     * Set from parms iD, then from parms ID if that is non-empty, so ID wins. Together with
     * ownerID it names the draft file.
     */
    private String contentID;
    JavaScriptInterface JSInterface;
    private AutoFontSizeEditText content_title;
    /**
     * Date picker state. onDateSet stores the month plus one, but onCreateDialog reloads all three
     * from a Calendar before building a dialog, so the dialog receives a zero-based month.
     */
    int mYear;
    int mMonth;
    int mDay;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    final int DATE_DIALOG = 1;
    /**
     * Target file the camera writes into. It is kept across recreation through onSaveInstanceState
     * and the check in onCreate.
     */
    private File photoFile;
    /**
     * Touch positions on the record button. A finger that moves up more than 60 px between down
     * and up cancels the recording.
     */
    private float xDown, yDown, yUp;
    float page_titleoldpx;
    /**
     * Colours read from resources in onCreate: selectColor marks a tool with a chosen value,
     * noneColor an unset tool, and MaxColor and page_titleColor are used for the title-length
     * hint.
     */
    int selectColor = 0, noneColor = 0, page_titleColor = 0, MaxColor = 0;

    // Results handed back by the React Native screens started from this activity
    public static ArrayBlockingQueue<String> mQueueRichEditorUsers = new ArrayBlockingQueue<String>(1);
    /**
     * Capacity one. The part-picking worker thread blocks on take() until a string is put here,
     * either "relogin" or JSON with a partList array.
     */
    public static ArrayBlockingQueue<String> mQueueRichEditorParts = new ArrayBlockingQueue<String>(1);
    /**
     * Read by closeThisToShowUsers. A value beginning with "back" updates the solver list without
     * saving; any other value also commits the content.
     */
    public static ArrayBlockingQueue<String> mQueueRichEditorClose = new ArrayBlockingQueue<String>(1);

    /**
     * Reads the response code of a fixed server address on the calling thread. If getResponseCode
     * throws an IOException the code stays -1, and the code is sent as a string to handler.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = HttpUtils.getHttpConnection("https://app.example:8543");
            int _responseCode = -1;
            try {
                _responseCode = conn.getResponseCode();
            } catch (IOException e) {
            }
            // The Bundle carries the code under "value", the key that handler reads.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", _responseCode + "");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    /**
     * Built during activity construction, so it is bound to the main looper and can show the Toast
     * from work posted by other threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("value");
            Toast.makeText(getApplicationContext(), val, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Gets chooseUser's result on the main thread, where views and parms can be updated. The
     * payload is an object with a "participants" array of users, which replaces parms'
     * participants.
     */
    Handler handler_changeChooseBTColor_user = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int index = bundle.getInt("index");
            String userList = bundle.getString("userList");
            // An empty result keeps the previous participants; only the button refresh below still
            // runs.
            if (userList.equals("") || userList.equals(null)) {
                Toast.makeText(getApplicationContext(), "我得到的回答者是空的", Toast.LENGTH_SHORT).show();
            } else {
                // "relogin" ends the screen and saves the current content as a draft (CommitOrSave
                // false), with no participant change.
                if (userList.equals("relogin")) {
                    finish();
                    saveContent(true, false);
                } else {
                    // The outer object is unwrapped first. Only its "participants" string is
                    // parsed as the user list.
                    JSONObject ParticipantsJson = JSON.parseObject(userList);
                    String participants = ParticipantsJson.getString("participants");
                    userList = participants;
                    List<User> partList2 = JSON.parseObject(userList, new TypeReference<List<User>>() {
                    });
                    parms.setParticipants(partList2);
                }
            }
            // Index 1 is the participants button; passing true shows the added-users Toast when
            // the list is not empty.
            changeChooseBTColor(index, true);
        }
    };
    /**
     * Handles closeThisToShowUsers' result. index is the position of "back" in the string: 0 means
     * it starts with that word, -1 means the word is absent.
     */
    Handler handler_CloseThis = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int index = bundle.getInt("index");
            String userList = bundle.getString("userList");
            if (index == 0) {
                // Drops the four letters of the "back" prefix, so "back{\"solver\":[]}" becomes
                // "{\"solver\":[]}" before parsing.
                userList = userList.substring(4);
            }
            if (userList.equals("") || userList.equals(null)) {
            } else {
                JSONObject ParticipantsJson = JSON.parseObject(userList);
                // The "solver" array replaces parms' solver list.
                String participants = ParticipantsJson.getString("solver");
                userList = participants;
                List<User> partList2 = JSON.parseObject(userList, new TypeReference<List<User>>() {
                });
                parms.setSolver(partList2);
            }
            // Only a result not starting with "back" commits the content and closes the screen.
            if (index != 0) {
                saveContent(true, true);
            }
        }
    };

    /**
     * Handles the part picker's result, which is an object holding a "partList" array or the word
     * "relogin".
     */
    Handler handler_changeChooseBTColor_part = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int index = bundle.getInt("index");
            String partListJson = bundle.getString("partListJson");
            if (partListJson == null || partListJson.equals("")) {
            } else {
                // As with participants, "relogin" finishes the screen and saves a draft without
                // changing the parts.
                if (partListJson.equals("relogin")) {
                    finish();
                    saveContent(true, false);
                } else {
                    JSONObject partJson = JSON.parseObject(partListJson);
                    partListJson = partJson.getString("partList");
                    List<Part> partList2 = JSON.parseObject(partListJson, new TypeReference<List<Part>>() {
                    });
                    parms.setPartList(partList2);
                }
            }
            // Index 2 recolours the part button according to whether parms now holds any parts.
            changeChooseBTColor(index, false);
        }
    };

    /**
     * Receives the batch collected by handleSelectFromAblum once every picked image has a path.
     * Images and Styles are "^"-prefixed joined strings passed as-is to insertImage.
     */
    Handler handler_insertImage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String Images = bundle.getString("Images");
            String Styles = bundle.getString("Styles");
            mEditor.insertImage(Images, "", Styles);
            // A delete key event follows every image insertion in this activity (see
            // insertImageByEdit and onSuccess too).
            KeyWordUtils.sendKey(KeyEvent.KEYCODE_DEL);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's photo file outlives a recreation of this screen while the camera is open.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
        // The locale is applied before setContentView, so the inflated layout and later getString
        // calls use the chosen language.
        setLang();
        TitleStyleUtils.setStatusBar(this);
        setContentView(R.layout.activity_richeditor);
        selectColor = ContextCompat.getColor(getApplicationContext(), R.color.insetAction_full);
        noneColor = ContextCompat.getColor(getApplicationContext(), R.color.icon_richeditorTool);
        MaxColor = ContextCompat.getColor(getApplicationContext(), R.color.page_titleMaxColor);
        page_titleColor = ContextCompat.getColor(getApplicationContext(), R.color.page_titleColor);
        // Storage is requested at start. A grant moves PubData.DefDir_DRAFT to external storage in
        // onRequestPermissionsResult; JavaScriptImplement below reads the field here during
        // onCreate.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // REQUEST_PERMISSON_SORAGE is shared with the read-storage and audio requests.
            // onRequestPermissionsResult treats any grant under it as storage access.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PubData.REQUEST_PERMISSON_SORAGE);
        }
        vm = new VoiceModule();
        mEditor = (RichEditor) findViewById(R.id.editor);
        voice_dialog = (LinearLayout) findViewById(R.id.voice_dialog);
        imageView = (IconFontTextView) findViewById(R.id.voiceImg);
        layout_title1 = (LinearLayout) findViewById(R.id.layout_title1);
        layout_title2 = (LinearLayout) findViewById(R.id.layout_title2);
        layout_statue = (LinearLayout) findViewById(R.id.layout_statue);
        page_title = (TextView) findViewById(R.id.page_title);
        content_titleLayout = (LinearLayout) findViewById(R.id.content_titleLayout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_statue);
        imageView.setOnLongClickListener(this);
        imageView.setOnTouchListener(this);
        page_titleoldpx = PdPxUtils.Px2Dp(getApplicationContext(), page_title.getTextSize());
        utils_buttonLin = (LinearLayout) findViewById(R.id.utils_button);
        // Both must exist before initContent, which fills parms and refreshes the buttons from it.
        requestMSG = new RequestMSG();
        parms = new Parms();
        // Today's date as a start value. onCreateDialog replaces it with tomorrow or the saved
        // cutoff date.
        mYear = Calendar.getInstance().get(Calendar.YEAR);
        mMonth = Calendar.getInstance().get(Calendar.MONTH);
        mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // JavaScript must be on for the editor page; the interface is exposed to it under the name
        // "JSInterface" and writes into the draft directory.
        mEditor.getSettings().setJavaScriptEnabled(true);
        JSInterface = new JavaScriptImplement(this, mEditor, PubData.DefDir_DRAFT);
        mEditor.addJavascriptInterface(JSInterface, "JSInterface");
        mEditor.setEditorHeight(200);
        mEditor.setEditorFontSize(16);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.EditContentFontColor);
        mEditor.setEditorFontColor(color);
        mEditor.setPadding(10, 10, 10, 10);
        // Each edit first passes the old and new HTML to clearFile, so voice files removed from
        // the content are stopped and deleted. Only then is mycontent replaced, because clearFile
        // needs the previous text.
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                clearFile(mycontent, text);
                mycontent = text;
                changeReleaseBTNColor();
            }
        });
        // Focus on the editor enables and shows the toolbar; losing focus disables and hides it.
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                changeToolsEnabled(b);
            }
        });



        content_title = (AutoFontSizeEditText) findViewById(R.id.content_title);
        mPreview = (TextView) findViewById(R.id.preview);
        action_insert_voice = (IconFontTextView) findViewById(R.id.action_insert_voice);
        action_insert_image = (IconFontTextView) findViewById(R.id.action_insert_image);
        action_insert_image_Camera = (IconFontTextView) findViewById(R.id.action_insert_image_Camera);
        action_user = (IconFontTextView) findViewById(R.id.action_user);
        action_part = (IconFontTextView) findViewById(R.id.action_part);
        action_status = (IconFontTextView) findViewById(R.id.action_status);
        action_time = (IconFontTextView) findViewById(R.id.action_time);
        action_release = (TextView) findViewById(R.id.action_release);
        action_cancel = (TextView) findViewById(R.id.action_cancel);
        // Runs after every toolbar view is found, because it colours the action buttons and sets
        // the release button's label.
        initContent();
        // The picker is a shared singleton, so these settings apply to every later album
        // selection: multi-select up to five images, a camera tile, no crop.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(5);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(false);
        // These touch listeners only change the press colour; onTouch returns false, so the click
        // listeners below still receive the tap.
        action_insert_voice.setOnTouchListener(this);
        action_insert_image.setOnTouchListener(this);
        action_insert_image_Camera.setOnTouchListener(this);
        // The activity's own watcher; only afterTextChanged does anything, and it calls
        // changeReleaseBTNColor.
        content_title.addTextChangedListener(this);
        action_insert_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // From Android 6.0 storage access is checked at run time first; older versions
                // grant it at install and open the album directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    openAblumWithPermissionsCheck();
                } else {
                    openAblum();
                }
            }
        });
        action_insert_image_Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // The camera permission is checked only on Android 6.0 and later, for the same
                // reason.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestTakePhotoPermissions();
                } else {
                    doTakePhoto();
                }
            }
        });

        action_insert_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                showVoiceDialog();
            }
        });
        // Shows how many characters are left in the title.
        content_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s1) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining characters of the 40-character title limit
                int bytesCount = 40 - s.length();
                // Hidden while more than ten remain. For example 35 typed characters leave 5, and
                // the formatted page_title text shows 5 in page_titleColor. At exactly 0 the fixed
                // page_titleMax text shows in MaxColor.
                if (bytesCount <= 10) {
                    if (bytesCount == 0) {
                        page_title.setText(getString(R.string.page_titleMax));
                        page_title.setTextColor(MaxColor);
                    } else {
                        String htmlStr = String.format(getString(R.string.page_title), "" + bytesCount);
                        page_title.setText(htmlStr);
                        float size = getResources().getDimension(R.dimen.page_titlechange);
                        // The dimension is read in pixels, converted to dp and passed to
                        // setTextSize, which takes its float argument in sp.
                        int pxVal = PdPxUtils.Px2Dp(getApplicationContext(), size);
                        page_title.setTextSize(pxVal);
                        page_title.setTextColor(page_titleColor);
                    }
                } else {
                    page_title.setText("");
                }
            }
        });
        action_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                chooseUser();
            }
        });

        action_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // A separate thread is needed because take() blocks until the picker screen
                // replies, which would freeze the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            Intent intent = new Intent(getApplicationContext(), AssociatedDesgin.class);
                            // Only the current part list is sent to the part picker, while
                            // chooseUser sends the whole parms object.
                            String partListJson = JSON.toJSONString(parms.getPartList());
                            Bundle bundle = new Bundle();
                            bundle.putString("bundle", partListJson);
                            intent.putExtra("bundle", bundle);
                            startActivity(intent);
                            // Blocks here until a result string is put into mQueueRichEditorParts.
                            partListJson = mQueueRichEditorParts.take();
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putInt("index", 2);
                            data.putString("partListJson", partListJson);
                            msg.setData(data);
                            // The result goes to a main-thread Handler, since parms and button
                            // views are changed from there.
                            handler_changeChooseBTColor_part.sendMessage(msg);
                            // The result is handed back, so the loop below ends at once.
                            Looper.myLooper().quit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Since quit has already been called, this loop returns at once and the
                        // thread ends.
                        Looper.loop();
                    }
                }).start();
            }
        });
        action_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Toggles between an empty importance and the one marked value. initContent turns
                // null into an empty string, so the switch has a value. Any other value matches no
                // case and is left as it is.
                String importance = parms.getImportance();
                switch (importance) {
                    case "":
                        parms.setImportance("重要");
                        break;
                    case "重要":
                        parms.setImportance("");
                        break;
                }
                // Index 4 redraws the importance button from the new value.
                changeChooseBTColor(4, false);
            }
        });
        action_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // showDialog calls onCreateDialog with this id to build the date picker.
                showDialog(DATE_DIALOG);
            }
        });
        action_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // && binds tighter than ||. Release proceeds when drive is set and either is not
                // "create" or the type is Issue, or when the content is not blank after &nbsp; is
                // turned into spaces.
                if (drive != null && !drive.equals("") && (!drive.equals("create") || contentType.equals("Issue")) || mycontent != null && !mycontent.replace("&nbsp;", " ").trim().equals("")) {
                    // The button is disabled during the save so a second tap cannot start another
                    // save and event.
                    action_release.setEnabled(false);
                    try {
                        // Calls StopVoiceByurl with an empty url before saving; any exception is
                        // ignored so the save still runs.
                        JSInterface.StopVoiceByurl("");
                    } catch (Exception e) {
                    }
                    // Commit: saves, writes the Issue draft, finishes, and sends the content-type
                    // event to React Native.
                    saveContent(true, true);
                    action_release.setEnabled(true);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nocontent), Toast.LENGTH_SHORT).show();
                }
            }
        });
        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Cancel saves the content as a draft and reports DraftCommentEvent instead of the
                // commit event, as long as drive allows saving.
                action_cancel.setEnabled(false);
                saveContent(true, false);
                action_cancel.setEnabled(true);
            }
        });
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS on the window attributes. OR adds the bit, AND
     * with its complement removes it, and other flags stay unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Opens the participant picker with the whole parms as JSON. It then waits on a worker thread
     * for the reply in mQueueRichEditorUsers and hands it to handler_changeChooseBTColor_user with
     * index 1.
     */
    private void chooseUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare lets the Toast in the catch be shown from this non-UI thread;
                // Looper.loop then keeps processing this thread's messages, until a result ends it.
                Looper.prepare();
                try {
                    Intent intent = new Intent(getApplicationContext(), chooseParticipants.class);
                    String partListJson = JSON.toJSONString(parms);
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle", partListJson);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    // Blocks until the picker screen puts a value into the queue. Since the queue
                    // holds one item, each call consumes one reply.
                    String userList = mQueueRichEditorUsers.take();
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putInt("index", 1);
                    data.putString("userList", userList);
                    msg.setData(data);
                    handler_changeChooseBTColor_user.sendMessage(msg);
                    // Quits the looper before it starts, so Looper.loop below returns right away
                    // and the thread ends.
                    Looper.myLooper().quit();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "我得到的回答者有错误" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * Opens addrespondentsPerson with parms as JSON, waits for a reply in mQueueRichEditorClose,
     * and passes it to handler_CloseThis.
     */
    private void closeThisToShowUsers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    Intent intent = new Intent(getApplicationContext(), addrespondentsPerson.class);
                    String partListJson = JSON.toJSONString(parms);
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle", partListJson);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    String userList = mQueueRichEditorClose.take();
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    // Stores where "back" occurs in the reply; handler_CloseThis only treats
                    // position 0 as a back navigation.
                    data.putInt("index", userList.indexOf("back"));
                    data.putString("userList", userList);
                    msg.setData(data);
                    handler_CloseThis.sendMessage(msg);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "我得到的回答者有错误" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * Builds the cutoff date picker. Without a cutoff time it starts on tomorrow, otherwise on the
     * saved date. If parsing fails, the earlier mYear, mMonth and mDay stay.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG:
                if (parms.getCutoffTime() == null || parms.getCutoffTime().equals("")) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, 1);
                    mYear = calendar.get(Calendar.YEAR);
                    mMonth = calendar.get(Calendar.MONTH);
                    mDay = calendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    // The same pattern onDateSet writes with, so a saved cutoff time parses back
                    // here.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = simpleDateFormat.parse(parms.getCutoffTime());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        mYear = calendar.get(Calendar.YEAR);
                        mMonth = calendar.get(Calendar.MONTH);
                        mDay = calendar.get(Calendar.DAY_OF_MONTH);
                    } catch (ParseException e) {
                    }
                }
                DatePickerDialog dialog = new DatePickerDialog(this, mdateListener, mYear, mMonth, mDay);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    // The minimum date is the current moment, so days before today cannot be
                    // picked.
                    dialog.getDatePicker().setMinDate(Calendar.getInstance().getTime().getTime());
                }
                return dialog;
        }
        return null;
    }

    /**
     * Turns the picked day into the "yyyy-MM-dd HH:mm:ss" cutoff string in parms. The clock part
     * comes from the current time, because set only changes year, month and day.
     */
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.set(mYear, mMonth - 1, mDay);
            String time = format.format(c.getTime());
            parms.setCutoffTime(time);
            // Index 3 recolours the time button now that a cutoff exists.
            changeChooseBTColor(3, false);
        }
    };


    /**
     * Opens the album only when read access is already granted. Otherwise it asks under the shared
     * storage code, and the user must tap again after granting.
     */
    private void openAblumWithPermissionsCheck() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PubData.REQUEST_PERMISSON_SORAGE);
        } else {
            openAblum();
        }
    }

    private void requestTakePhotoPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // REQUEST_PERMISSON_CAMERA has no case in onRequestPermissionsResult, so after a grant
            // the camera opens only on the next tap.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PubData.REQUEST_PERMISSON_CAMERA);
        } else {
            doTakePhoto();
        }
    }

    /**
     * Keeps the camera target across recreation; onCreate reads it back under the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
    }

    /**
     * Request code 100 is the one onActivityResult accepts for album results. The stored "Uselang"
     * code is passed so the picker uses the same language.
     */
    private void openAblum() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        String langCode = SP.getSystemInfo().getString("Uselang");
        intent.putExtra("language", langCode);
        startActivityForResult(intent, 100);
    }

    /**
     * Starts the camera only when an app can handle the capture intent and a draft file was
     * created for the output.
     */
    private void doTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The camera writes into photoFile, and handleTakePhoto reads this field when the
            // TAKE_PHOTO_CODE result comes back.
            photoFile = FileUtils.genEditFile(PubData.DefDir_DRAFT);
            if (photoFile != null) {
                Uri imageUri = null;
                // Up to Android 6.0 a plain file Uri is passed. Later versions use a FileProvider
                // content Uri and grant read and write on it to each app that resolves the capture
                // intent.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    imageUri = Uri.fromFile(photoFile);
                } else {
                    imageUri = FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), photoFile);
                    List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        this.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // handleTakePhoto runs when this request returns RESULT_OK.
                startActivityForResult(intent, PubData.TAKE_PHOTO_CODE);
            }

        }
    }

    /**
     * Enables or disables the seven toolbar buttons together, with no visibility or colour change,
     * unlike changeToolsEnabled.
     */
    protected void setcontrolEnable(boolean enable) {
        action_insert_voice.setEnabled(enable);
        action_insert_image.setEnabled(enable);
        action_insert_image_Camera.setEnabled(enable);
        action_part.setEnabled(enable);
        action_status.setEnabled(enable);
        action_time.setEnabled(enable);
        action_user.setEnabled(enable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result goes to the image editor, and the editor's result is inserted.
        // Camera pictures are inserted singly, so Batch_insertion is cleared.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PubData.TAKE_PHOTO_CODE:
                    Batch_insertion = false;
                    handleTakePhoto(data);
                    break;
                case PubData.ACTION_REQUEST_EDITIMAGE:
                    insertImageByEdit(data);
                    break;
                default:
                    break;
            }
        }
        // The image picker replies with its own RESULT_CODE_ITEMS, not RESULT_OK, so this is
        // checked on its own. Only request code 100 with data is handled.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                handleSelectFromAblum(data);
            } else {
                Toast.makeText(this, getResources().getString(R.string.data_null), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the edited image path from the editor result. Files that isCompressImg flags are
     * compressed in the background, and onSuccess inserts them because Batch_insertion is false.
     * Others are inserted now with their size style.
     */
    private void insertImageByEdit(Intent data) {
        String editFilePath = new PictureModule(null).handleEditorImage(data);
        if (PictureUtil.isCompressImg(new File(editFilePath))) {
            PictureUtil.compressImg(this, PubData.DefDir_DRAFT, new File(editFilePath), this);
        } else {
            mEditor.insertImage(editFilePath, "", PictureUtil.getBitmapHorW(editFilePath));
            KeyWordUtils.sendKey(KeyEvent.KEYCODE_DEL);
        }
    }

    /**
     * The returned Intent is not used; the photo is found through the photoFile field. If that
     * file does not exist, nothing happens.
     */
    private void handleTakePhoto(Intent data) {
        if (photoFile.exists()) {
            String photoPath = photoFile.getAbsolutePath();
            // A new draft file is the editor's output; its path comes back with
            // ACTION_REQUEST_EDITIMAGE and goes to insertImageByEdit.
            File newFile = FileUtils.genEditFile(PubData.DefDir_DRAFT);

            String langCode = SP.getSystemInfo().getString("Uselang");
            EditImageActivity.start(this, photoPath, newFile.getAbsolutePath(), false, null, null, langCode, PubData.ACTION_REQUEST_EDITIMAGE);
        }
    }

    /**
     * Tells onSuccess whether a compressed file goes straight into the editor (false) or is added
     * to pathList and styleList for a batch insert (true).
     */
    private boolean Batch_insertion = false;
    /**
     * "^"-prefixed lists built during a batch, so two images give "^a.jpg^b.jpg". They are reset
     * at the start of each batch.
     */
    private String pathList = "", styleList = "";

    /**
     * One picked image goes through the image editor. Two or more skip the editor and are inserted
     * together once every path, including asynchronously compressed ones, is collected.
     */
    private void handleSelectFromAblum(Intent data) {
        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
        if (images != null && images.size() > 0) {
            if (images.size() == 1) {
                Batch_insertion = false;
                String path = images.get(0).path;
                File newFile = FileUtils.genEditFile(PubData.DefDir_DRAFT);
                String langCode = SP.getSystemInfo().getString("Uselang");
                EditImageActivity.start(this, path, newFile.getAbsolutePath(), false, null, null, langCode, PubData.ACTION_REQUEST_EDITIMAGE);
            } else {
                pathList = "";
                styleList = "";
                Batch_insertion = true;
                final int totalCount = images.size();
                for (int i = 0; i < images.size(); i++) {
                    ImageItem imageItem = images.get(i);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("extra_output", imageItem.path);
                    resultIntent.putExtra("image_is_edit", true);
                    // Compressed images are added later by onSuccess; the others are added at once
                    // with their size style.
                    if (PictureUtil.isCompressImg(new File(imageItem.path)) ) {
                        PictureUtil.compressImg(this, PubData.DefDir_DRAFT, new File(imageItem.path), this);
                    } else {
                        pathList += "^" + imageItem.path;
                        styleList += "^" + PictureUtil.getBitmapHorW(imageItem.path);
                    }
                }
                // Wait until every image (including asynchronously compressed ones) has been collected
                new Thread(new Runnable() {
                    public void run() {
                        int pathListCount;
                        do {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Counts the collected paths. "^a^b" splits into "", "a" and "b", so
                            // length 3 minus 1 gives 2. Polling stops once that equals the number
                            // picked.
                            pathListCount = pathList.split("\\^").length - 1;
                        } while (totalCount != pathListCount);
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("Images", pathList);
                        data.putString("Styles", styleList);
                        msg.setData(data);
                        // The main-thread handler does the insertion, since the editor view cannot
                        // be changed from this thread.
                        handler_insertImage.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Ends a recording. Recordings of two counts or more are inserted as a voice item named after
     * the file without its four-character extension, so "abc.mp3" becomes "abc". Shorter ones only
     * show a Toast.
     */
    @Override
    public void Ok() {
        vm.stop();
        if (vm.Count >= 2) {
            String voicePath = vm.recordFile.getAbsolutePath();
            File mF = new File(voicePath);
            String voiceName = mF.getName().substring(0, mF.getName().length() - 4);
            mEditor.insertVoice(voicePath, voiceName);
            // An Enter key event follows the voice item.
            KeyWordUtils.sendKey(KeyEvent.KEYCODE_ENTER);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.voice_TooShort), Toast.LENGTH_LONG).show();
        }
        // Clears the file reference so the next recording starts without the previous file.
        vm.recordFile = null;
    }

    /**
     * Discards the recording: stops the recorder and deletes the file if one was started.
     */
    @Override
    public void Cancel() {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.voice_cancel), Toast.LENGTH_SHORT).show();
        vm.stop();
        if (vm.recordFile != null)
            vm.recordFile.delete();
    }

    /**
     * Puts the inline recording panel back in its idle state: first title text, idle title row
     * visible, status row hidden and the button in its unselected colour.
     */
    void resetVoiceDialog() {

        tv_title.setText(getResources().getString(R.string.voice_title1));
        layout_title1.setVisibility(View.INVISIBLE);
        layout_title2.setVisibility(View.VISIBLE);
        layout_statue.setVisibility(View.GONE);
        imageView.setTextColor(ContextCompat.getColor(this, R.color.voicebutNull));

    }

    /**
     * Audio permission is checked first, then write storage. Each missing one is requested and the
     * method returns, so the dialog opens only on a tap after both are granted.
     */
    public void showVoiceDialog() {
        try {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PubData.REQUEST_PERMISSON_SORAGE);
                return;
            }
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PubData.REQUEST_PERMISSON_SORAGE);
                return;
            }
            // The dialog gets the draft directory and the same 300 limit that onLongClick passes
            // to vm.start. The shared recorder is assigned before it is shown.
            pd = voiceDialogActivity.newInstance(PubData.DefDir_DRAFT, 300);
            pd.vm = this.vm;
            pd.setListener(this);
            pd.show(getFragmentManager(), getString(R.string.voice_start));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Press-and-hold recording on the inline button. It runs the same permission steps as
     * showVoiceDialog, then starts the recorder and a once-per-second clock. Releasing the finger
     * is handled in onTouch.
     */
    @Override
    public boolean onLongClick(View v) {
        imageView.setTextColor(ContextCompat.getColor(this, R.color.voicebutselect));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PubData.REQUEST_PERMISSON_SORAGE);
            return false;
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PubData.REQUEST_PERMISSON_SORAGE);
            return false;
        }
        // Records into the draft directory with a limit of 300; the timer below stops refreshing
        // at that count.
        vm.start(PubData.DefDir_DRAFT, 300);
        // Created on the main thread, so the posted timer updates views on it.
        final Handler myHandler = new Handler();
        // Updates the elapsed recording time (m:ss) once per second until the 300 s limit
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Formats the count as m:ss. For 75, M is 1 and S is 15, "015" loses its leading
                // zero and shows "1:15". For 7, "07" stays two characters and shows "0:07".
                final int sMin = 60;
                String time;
                int Count = vm.Count;
                int M = 0, S = 0;
                if (vm.Count >= 60) {
                    M = vm.Count / sMin;
                    S = vm.Count % sMin;
                    Count = S;
                }
                String pre = "0" + Count;

                int length = pre.length();
                pre = length > 2 ? pre.substring(1) : pre;
                time = M + ":" + pre;
                tv_time.setText(time);
                // At 300 the title shows the time-out text and the timer is not posted again.
                if (vm.Count >= 300) {
                    tv_title.setText(getResources().getString(R.string.voice_timeOut));
                    return;
                }
                myHandler.postDelayed(this, 1000);
            }
        };
        // The first run is immediate, so the clock shows at once; later runs come from
        // postDelayed.
        runnable.run();
        return false;
    }

    /**
     * Reads the launch JSON from the "iD" extra: top-level content and contentType, plus a parms
     * object with partList, iD or ID, owner, corp, drive, parent, title and type. A saved draft
     * then replaces content, participants, solver, parts, importance and cutoff time. A parse
     * error stops reading, and the defaults declared above remain.
     */
    private void initContent() {
        Intent intent = getIntent();
        String content = "";
        String IDJson = intent.getStringExtra("iD");
        String partList = "";
        String iD = "";
        String title = "";
        String participantsJson = "";
        String Participantsjson = "";
        String importance = "";
        String cutoffTime = "";
        List<User> participants = null;
        List<User> solver = null;
        List<Part> partList2 = null;
        try {
            JSONObject json = JSON.parseObject(IDJson);
            content = json.getString("content");
            partList = json.getJSONObject("parms").getString("partList");
            iD = json.getJSONObject("parms").getString("iD");
            String ID = json.getJSONObject("parms").getString("ID");
            if (iD != null && !iD.equals("")) {
                contentID = iD;
            }
            if (ID != null && !ID.equals("")) {
                contentID = ID;
            }
            ownerID = json.getJSONObject("parms").getString("ownerID");
            ownCorpID = json.getJSONObject("parms").getString("ownCorpID");
            drive = json.getJSONObject("parms").getString("drive");
            parentObjectID = json.getJSONObject("parms").getString("parentObjectID");
            title = json.getJSONObject("parms").getString("title");
            type = json.getJSONObject("parms").getString("type");
            if (type == null) {
                type = "none";
            }
            contentType = json.getString("contentType");
            if (contentType == null) {
                contentType = "Issue";
            }
            parms.setID(contentID);
            parms.setOwnerID(ownerID);
            parms.setOwnCorpID(ownCorpID);
            parms.setParentObjectID(parentObjectID);
            parms.setTitle(title);
            parms.setDrive(drive);
            // A saved draft, if present, overrides the values passed in
            String js = FileUtils.readFileSdcard(PubData.DefDir_DRAFT + ownerID + "_" + contentID + "." + contentType);
            // An empty string read back is treated as no draft, and the launch values stay.
            if (js.equals("")) {

            } else {
                // The draft has the RequestMSG layout saveContent writes: a "data" object holding
                // "content" and "parms".
                json = JSON.parseObject(js);
                json = json.getJSONObject("data");
                participantsJson = json.getJSONObject("parms").getString("participants");
                participants = JSON.parseObject(participantsJson, new TypeReference<List<User>>() {
                });
                // Participants and solver become empty lists when the draft lacks them; without a
                // draft they stay null, and changeChooseBTColor handles null.
                if (participants == null) {
                    participants = new ArrayList<User>() {
                    };
                }
                Participantsjson = json.getJSONObject("parms").getString("solver");
                solver = JSON.parseObject(Participantsjson, new TypeReference<List<User>>() {
                });
                if (solver == null) {
                    solver = new ArrayList<User>() {
                    };
                }
                partList = json.getJSONObject("parms").getString("partList");
                content = json.getString("content");
                importance = json.getJSONObject("parms").getString("importance");
                cutoffTime = json.getJSONObject("parms").getString("cutoffTime");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parsed outside the try, so a part list read before a failure is still used. A null
        // result is replaced by an empty list.
        partList2 = JSON.parseObject(partList, new TypeReference<List<Part>>() {
        });
        if (partList2 == null) {
            partList2 = new ArrayList<Part>() {
            };
        }
        if (content == null) {
            content = "";
        }
        mEditor.setHtml(content);
        if (title != null && !title.equals("")) {
            content_title.setText(title);
        }
        // Starting mycontent at the loaded HTML gives clearFile the right old text on the first
        // edit.
        mycontent = content;
        if (importance == null || importance.equals("")) {
            importance = "";
        }
        parms.setImportance(importance);
        parms.setPartList(partList2);
        parms.setCutoffTime(cutoffTime);
        parms.setParticipants(participants);
        parms.setSolver(solver);
        // Redraws all four choice buttons from the newly filled parms, then sets the layout and
        // release label for the content type.
        changeChooseBTColor(1, false);
        changeChooseBTColor(2, false);
        changeChooseBTColor(3, false);
        changeChooseBTColor(4, false);
        setToolsVisibily();
        changeReleaseBTNColor();
    }

    /**
     * Builds and sends the RequestMSG, then finishes. A null or empty drive only finishes; drive
     * "edit" saves only when CommitOrSave is true. writeDraft controls the Issue draft file, and
     * CommitOrSave chooses between the content-type event and DraftCommentEvent. Returns the JSON
     * sent, or "" when nothing was saved.
     */
    public String saveContent(Boolean writeDraft, boolean CommitOrSave) {
        String requestMSGS = "";
        String Events = "";
        if (drive != null && !drive.equals("") && (!drive.equals("edit") || CommitOrSave)) {
            try {
                // Normalises the editor HTML: &nbsp; becomes a space, each opening div a newline,
                // and closing divs are removed. The draft stores this text.
                mycontent = mycontent.replace("&nbsp;"," ").trim();
                mycontent = mycontent.replace("<div>","\n");
                mycontent = mycontent.replace("</div>","");
                parms.setType("none");
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The creation time is set to the current moment on every save, in the same
                // pattern as the cutoff time.
                parms.setDateCreated(sdf.format(calendar.getTime()));
                data data = new data();
                data.setContentType(contentType);
                data.setContent(mycontent);
                data.setParms(parms);
                requestMSG.setData(data);
                requestMSG.setCode(0);
                boolean img = false;
                boolean voice = false;
                // Every src in the content, images and mp3 voice items alike, is replaced in place
                // by a display block. A voice file gets an audio block with its length in whole
                // seconds, so 12500 ms gives 12". An image is 160px wide if its size style
                // mentions width, otherwise 140px high.
                ArrayList<String> imgs = StringUtils.getImgSrc(mycontent);
                int count = 0;
                if (imgs.size() > 0) {
                    String width = "";
                    String height = "";
                    for (String img_url : imgs) {
                        if (FileUtils.getExtensionName(img_url).equals("mp3")) {
                            voice = true;
                            Uri uri = Uri.fromFile(new File(img_url));
                            MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);
                            int duration = mediaPlayer.getDuration();
                            img_url = "<div class=\"item_voice\"><audio src='" + img_url + "'/><p>" + duration / 1000 + "\"</p></div>";
                            imgs.set(count, img_url);
                            mediaPlayer.release();
                        } else {
                            img = true;
                            if (PictureUtil.getBitmapHorW(img_url).indexOf("width") >= 0) {
                                width = "160px";
                                height = "";
                            } else {
                                width = "";
                                height = "140px";
                            }
                            img_url = "<div class=\"item_pic\"><img " + "width='" + width + "' height='" + height + "' src='" + img_url + "'/></div>";
                            imgs.set(count, img_url);
                        }
                        count++;
                    }
                }
                // Splitting on "<img" puts each tag's attributes at the start of the following
                // piece. A piece whose tag ends with vp=""> takes the next source block in order,
                // followed by the text after the tag. For 'hi<img src="a" vp="">yo', "hi" and "yo"
                // are wrapped as item_content with the image block between them.
                String[] contents = mycontent.split("<img");
                String newContent = "";
                int i = 0;
                boolean b = false;
                for (String content : contents) {
                    int size = 0;
                    int istart = content.indexOf("vp=\"\">");
                    if (istart > 0) {
                        int iend = content.length();
                        size = istart + 6;
                        content = content.substring(size, iend);
                        newContent += imgs.get(i);
                        i++;
                        if (!content.equals("")) {
                            if (!b) {
                                // The first text piece that yields a non-empty summary sets parms'
                                // summary and title; later pieces do not change them.
                                b = setSummary(content);
                            }
                            newContent += "<div class=\"item_content\">" + content + "</div>";
                        }
                    } else {
                        if (!content.equals("")) {
                            if (!b) {
                                b = setSummary(content);
                            }
                            newContent += "<div class=\"item_content\">" + content + "</div>";
                        }
                    }
                }
                // For an Issue, a non-empty typed title replaces the title setSummary derived. If
                // none exists at all, the notitle text is used.
                String text = content_title.getText().toString();
                if (text != null && !text.equals("") && contentType.equals("Issue")) {
                    parms.setTitle(text);
                }
                String title = parms.getTitle();
                if ((title == null || title.equals("")) && contentType.equals("Issue")) {
                    parms.setTitle(getResources().getString(R.string.notitle));
                }
                String contentJSON = JSON.toJSONString(requestMSG);
                FileUtils.createFolders();
                // Only Issue content writes a draft file; a failed write shows a Toast and the
                // save goes on.
                if (writeDraft && contentType.equals("Issue")) {
                    String filename = ownerID + "_" + contentID + "." + contentType;
                    if (FileUtils.writeFileSdcard(PubData.DefDir_DRAFT + filename, contentJSON)) {

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_content_faild), Toast.LENGTH_LONG).show();
                    }
                }

                // Bit 0: contains images, bit 1: contains voice
                int mark = 0;
                if (img) {
                    mark = mark + 1;
                }
                if (voice) {
                    mark = mark + 2;
                }
                parms.setSummaryMark(mark);
                if (parms.getCutoffTime() != null) {
                    if (parms.getCutoffTime().equals("")) {
                    }
                }
                data data2 = new data();
                // The parts are wrapped in one item_box div. This data object replaces the first
                // and is what React Native receives.
                newContent = "<div class=\"item_box\">" + newContent + "</div>";
                data2.setContentType(contentType);
                data2.setContent(newContent);
                data2.setParms(parms);
                requestMSG.setData(data2);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                requestMSG.setCode(-1);
                requestMSG.setMessage(e.toString());
            }
            // Serialised even after an exception, when the message carries code -1 and the error
            // text instead of 0.
            requestMSGS = JSON.toJSONString(requestMSG);
            finish();
            // Each content type has its own commit event; any other type leaves Events as an empty
            // string.
            switch (contentType) {
                case "Solution":
                    Events = "SolutionEvent";
                    break;
                case "Issue":
                    Events = "IssueEvent";
                    break;
                case "PartComment":
                    Events = "PartCommentEvent";
                    break;
            }
            if (CommitOrSave) {
                MainApplication.getReactPackage().richContentModule.nativeCallRN(Events, requestMSGS);
            } else {
                MainApplication.getReactPackage().richContentModule.nativeCallRN("DraftCommentEvent", requestMSGS);
            }
        } else {
            finish();
        }
        return requestMSGS;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The back key saves a draft before the default handling runs; this path finishes the screen
     * itself.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveContent(true, false);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * For the three insert buttons it only sets press and release colours. For the record button
     * it shows the recording panel on press, and on release chooses Cancel or Ok by how far the
     * finger moved up. Returning false leaves the click and long-click listeners working.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == action_insert_voice.getId() || id == action_insert_image_Camera.getId() || id == action_insert_image.getId()) {
            IconFontTextView bt = (IconFontTextView) findViewById(id);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.insetAction_full));
                    break;
                case MotionEvent.ACTION_UP:
                    bt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.insetAction_select));
                    break;
            }
        }
        // Down keeps the start point and shows the recording title and status rows.
        if (v.getId() == R.id.voiceImg) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xDown = event.getX();
                    yDown = event.getY();

                    layout_title1.setVisibility(View.VISIBLE);
                    layout_title2.setVisibility(View.GONE);
                    layout_statue.setVisibility(View.VISIBLE);
                    imageView.setTextColor(ContextCompat.getColor(this, R.color.voicebutselect));
                    break;
                case MotionEvent.ACTION_UP:
                    yUp = event.getY();
                    // Sliding up more than 60px cancels the recording
                    if (yDown - yUp > 60) {
                        Cancel();
                    } else {
                        Ok();
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Derives parms' title and summary from one piece of HTML and returns whether the summary is
     * non-empty. For 50 characters without <br> the summary is the first 31 plus "..." and the
     * title the first 29 plus "...". When <br> exists, the title is the text before it. Any
     * exception returns false.
     */
    private boolean setSummary(String html) {
        try {
            String title = "";
            String summary = "";
            if (html.length() > 32) {
                summary = html.substring(0, 31) + "...";
                if (html.contains("<br>")) {
                    title = html.substring(0, html.indexOf("<br>"));
                } else {
                    title = html.substring(0, 29) + "...";
                }
            } else {
                if (html.contains("<br>")) {
                    title = html.substring(0, html.indexOf("<br>"));
                } else {
                    // Short text without <br> is used whole as the title after trimming.
                    title = html.replace("<br>", " ").trim();
                }
                summary = html;
            }
            parms.setTitle(title.replace("<br>", " ").trim());
            // &nbsp; turns into a space and <br> is removed before the emptiness test, so
            // markup-only text does not count as a summary.
            summary = summary.replace("<br>", " ").replace("&nbsp;", " ");
            parms.setSummary(summary.replace("<br>", "").trim());
            boolean b1 = parms.getSummary().equals("");
            return !b1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Stops and deletes voice recordings that were removed from the content
    public void clearFile(String oldContent, String newContent) {
        // Sources present before the edit but not after it. For old [a.mp3, b.jpg] and new
        // [b.jpg], only a.mp3 remains. Image files are never deleted here.
        ArrayList<String> removed = StringUtils.getImgSrc(oldContent);
        removed.removeAll(StringUtils.getImgSrc(newContent));
        for (String src : removed) {
            if (FileUtils.getExtensionName(src).equals("mp3") && vm != null) {
                JSInterface.StopVoiceByurl(src);
                FileUtils.deleteFileNoThrow(src);
            }
        }
    }

    /**
     * Enables or disables the seven tools together, shows or hides the toolbar row, and gives it
     * the active or inactive colour.
     */
    public void changeToolsEnabled(boolean b) {
        action_insert_voice.setEnabled(b);
        action_insert_image.setEnabled(b);
        action_insert_image_Camera.setEnabled(b);
        action_part.setEnabled(b);
        action_status.setEnabled(b);
        action_time.setEnabled(b);
        action_user.setEnabled(b);
        if (b) {
            utils_buttonLin.setVisibility(View.VISIBLE);
        } else {
            utils_buttonLin.setVisibility(View.GONE);
        }
        if (b) {
            changeActionBTColor(ContextCompat.getColor(getApplicationContext(), R.color.insetAction_select));
        } else {
            changeActionBTColor(ContextCompat.getColor(getApplicationContext(), R.color.insetAction_none));
        }
    }

    /**
     * Toggles the soft keyboard only when the input method reports itself active.
     */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Applies one colour to every tool, except that the part and participant buttons keep
     * selectColor while parms has any parts or participants.
     */
    public void changeActionBTColor(int color) {
        action_insert_voice.setTextColor(color);
        action_insert_image.setTextColor(color);
        action_insert_image_Camera.setTextColor(color);
        if (parms.getPartList() != null && parms.getPartList().size() > 0) {
            action_part.setTextColor(selectColor);
        } else {
            action_part.setTextColor(color);
        }
        action_status.setTextColor(color);
        action_time.setTextColor(color);
        if (parms.getParticipants() != null && parms.getParticipants().size() > 0) {
            action_user.setTextColor(selectColor);
        } else {
            action_user.setTextColor(color);
        }
    }

    /**
     * Index 1 is participants, 2 parts, 3 cutoff time and 4 importance; any other index changes
     * nothing. Only the participants case uses toast, showing it when the list is not empty.
     */
    public void changeChooseBTColor(int index, boolean toast) {
        switch (index) {
            case 2:
                if (parms.getPartList() != null && parms.getPartList().size() > 0) {
                    setTextAndColor(action_part, selectColor, R.string.icons_part_select);
                } else {
                    setTextAndColor(action_part, noneColor, R.string.icons_part);
                }
                break;
            case 4:
                if (parms.getImportance() == null || parms.getImportance().equals("")) {
                    setTextAndColor(action_status, noneColor, R.string.icons_Importance_none);
                } else {
                    // Only the one marked importance value gets the selected glyph and colour; any
                    // other non-empty value shows as unset.
                    if (parms.getImportance().equals("重要")) {
                        setTextAndColor(action_status, ContextCompat.getColor(getApplicationContext(), R.color.Importance_select), R.string.icons_Importance_select);
                    } else {
                        setTextAndColor(action_status, noneColor, R.string.icons_Importance_none);
                    }
                }
                break;
            case 3:
                if (parms.getCutoffTime() == null || parms.getCutoffTime().equals("")) {
                    setTextAndColor(action_time, noneColor, R.string.icons_time);
                } else {
                    setTextAndColor(action_time, selectColor, R.string.icons_time_select);
                }
                break;
            case 1:
                if (parms.getParticipants() == null || parms.getParticipants().size() <= 0) {
                    setTextAndColor(action_user, noneColor, R.string.icons_user);
                } else {
                    if (toast) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_user_ok), Toast.LENGTH_SHORT).show();
                    }
                    setTextAndColor(action_user, selectColor, R.string.icons_user_select);
                }
                break;
        }
    }

    /**
     * The glyph is a string resource drawn by the icon font view, so changing the text changes the
     * icon.
     */
    private void setTextAndColor(IconFontTextView bt, int color, int iconFont) {
        bt.setText(iconFont);
        bt.setTextColor(color);
    }

    /**
     * setLang runs again so the labels below come from the chosen language. Solution and
     * PartComment focus the editor and show the release label, Issue shows the title row, and
     * other types keep the default OK label.
     */
    public void setToolsVisibily() {
        setLang();
        String text = getResources().getString(R.string.action_ok);
        switch (contentType) {
            case "Solution":
                text = getString(R.string.action_release);
                mEditor.focusEditor();
                break;
            case "Issue":
                text = getString(R.string.action_ok);
                content_title.setVisibility(View.VISIBLE);
                content_titleLayout.setVisibility(View.VISIBLE);
                break;
            case "PartComment":
                text = getString(R.string.action_release);
                mEditor.focusEditor();
                break;
        }
        action_release.setText(text);
    }

    /**
     * Compression callback. Outside a batch the file is inserted now with its size style; in a
     * batch it is added to pathList and styleList, where handleSelectFromAblum's polling thread
     * counts it.
     */
    @Override
    public void onSuccess(File file) {
        if (!Batch_insertion) {
            mEditor.insertImage(file.getAbsolutePath(), "", PictureUtil.getBitmapHorW(file.getAbsolutePath()));
            KeyWordUtils.sendKey(KeyEvent.KEYCODE_DEL);
        } else {
            pathList += "^" + file.getAbsolutePath();
            styleList += "^" + PictureUtil.getBitmapHorW(file.getAbsolutePath());
        }
    }


    private void changeReleaseBTNColor() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        changeReleaseBTNColor();
    }

    @Override
    public void onMyStart() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Answers to the contacts request are forwarded to MainActivity.mQueueContacts as "1" or
            // "0".
            case PubData.ACTION_REQUEST_READCONTACT:
                // Reports the contacts answer to MainActivity's queue as "1" for granted and "0"
                // for denied.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MainActivity.mQueueContacts.add("1");
                } else {
                    MainActivity.mQueueContacts.add("0");
                }
                break;
            case PubData.REQUEST_PERMISSON_SORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs when the first permission requested under this code is granted, including
                    // RECORD_AUDIO. The draft directory moves to external storage and is created
                    // if missing.
                    PubData.DefDir_DRAFT = Environment.getExternalStorageDirectory() + File.separator + "i2wenwen" + File.separator + "draft" + File.separator;
                    File filePath = new File(PubData.DefDir_DRAFT);
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }
                }
                break;
        }
    }

    /**
     * Applies the locale from LanguageUtils to this activity's resources and stores its language
     * code under "Uselang".
     */
    private void setLang() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = LanguageUtils.GetLocale(resources);
        String lang = locale.getLanguage();
        // Languages not in mlocales fall back to the first entry of mlocales. "Uselang" gets the
        // language applied, and openAblum and the image editor read it.
        if (!MainApplication.mlocales.containsKey(lang)) {
            locale = MainApplication.mlocales.values().iterator().next();
        }
        SP.getSystemInfo().put("Uselang", locale.getLanguage());
        // From Android 4.2 setLocale is used; older versions set the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // Pushes the changed configuration into the resources, so later getString calls in this
        // activity return the chosen language.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
