/*
 * A bottom-anchored, full-width DialogFragment for recording voice through vm and reporting the
 * outcome to a ChooseListener. Pressing the mic button starts vm recording when permissions allow.
 * A long press switches to the recording look and starts a once-a-second timer that shows vm.Count
 * as minutes and seconds until it reaches times. The release, or the Ok and Cancel buttons, pick
 * the result. STATE records which result was sent, so onDismiss can report Cancel for a dialog
 * closed any other way.
 */
package com.dalvovio.i2wenwen.activitys;

import android.Manifest;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovio.i2wenwen.MainActivity;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.module.ChooseListener;
import com.dalvovio.i2wenwen.module.impl.VoiceModule;

/**
 * This is a bottom-sheet dialog for hold-to-record. Releasing sends the recording, and releasing
 * after sliding up more than 60px cancels it. vm must be set before the dialog is shown, jsondata
 * and the listener before the user touches the button.
 */
public class voiceDialogActivity extends DialogFragment implements View.OnClickListener, DialogInterface.OnDismissListener,View.OnLongClickListener,View.OnTouchListener {
    private TextView tv_ok, tv_Cancel;
    public IconFontTextView imageView;
    private LinearLayout layout_title1, layout_title2, layout_statue;
    private TextView tv_title;
    private TextView tv_time;
    private ChooseListener listener;
    /**
     * -1 while undecided, 0 after Ok and 1 after Cancel; it is set before dismiss so onDismiss
     * sees it.
     */
    private int STATE = -1;
    private float xDown, yDown, yUp;
    private boolean isLongClickModule =false;
    private boolean isLongClicking=false;
    /**
     * Shared with the caller: this dialog resets Count and recordFile, reads both, and sets data
     * on each recording start.
     */
    public VoiceModule vm;
    public String jsondata;
    /**
     * Limit compared with vm.Count: the timer stops rescheduling and shows the time-out title once
     * Count reaches it.
     */
    private int times;
    private String DefDir;




    /**
     * DefDir and times are kept only for vm.start, which is called on each press of the mic
     * button.
     */
    public static voiceDialogActivity newInstance(String DefDir, int times) {
        voiceDialogActivity voiceDialog = new voiceDialogActivity();
        voiceDialog.DefDir = DefDir;
        voiceDialog.times = times;
        return voiceDialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Window placement runs here, once the dialog exists: anchored to the bottom, full width,
        // content height.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams wl = window.getAttributes();

        wl.gravity = Gravity.BOTTOM;
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        window.setAttributes(wl);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dropping the title has to come before the dialog's content is set, which happens after
        // this view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.activity_voice_dialog, container);
        tv_ok = (TextView) rootView.findViewById(R.id.tv_ok);
        tv_Cancel = (TextView) rootView.findViewById(R.id.tv_Cancel);
        imageView = (IconFontTextView) rootView.findViewById(R.id.voiceImg);
        layout_title1 = (LinearLayout) rootView.findViewById(R.id.layout_title1);
        layout_title2 = (LinearLayout) rootView.findViewById(R.id.layout_title2);
        layout_statue = (LinearLayout) rootView.findViewById(R.id.layout_statue);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_time = (TextView) rootView.findViewById(R.id.tv_statue);
        // Each dialog starts with no recording: Ok before one is made is too short, and Cancel
        // deletes only this dialog's recording.
        vm.Count = 0;
        vm.recordFile = null;

        imageView.setOnLongClickListener(this);
        imageView.setOnTouchListener(this);
        imageView.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_Cancel.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                listener.Ok();
                // Setting STATE before dismiss keeps onDismiss from also reporting Cancel.
                STATE = 0;
                resetView();
                dismiss();
                break;
            case R.id.tv_Cancel:
                listener.Cancel();
                STATE = 1;
                resetView();
                dismiss();
                break;
        }
    }


    public void setListener(ChooseListener listener) {
        this.listener = listener;
    }

    /**
     * 当dialog消失且未确认或取消时,视为取消
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (STATE == -1) {
            // The listener is needed here too, so it must be set even for a dialog closed without
            // any touch.
            listener.Cancel();
        }
    }


    /**
     * Returns to the idle look; INVISIBLE keeps title1's space in the layout, while GONE removes
     * the status row.
     */
    private void resetView() {
        tv_title.setText(getResources().getString(R.string.voice_title1));
        layout_title1.setVisibility(View.INVISIBLE);
        layout_title2.setVisibility(View.VISIBLE);
        layout_statue.setVisibility(View.GONE);
        imageView.setTextColor(ContextCompat.getColor(getActivity(), R.color.voicebutNull));
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.voiceImg) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Permission requests are asynchronous. On a touch without both permissions
                    // already granted, recording does not start and only the request is shown, for
                    // both at once: a second request while one is pending would be dropped.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PubData.REQUEST_PERMISSON_SORAGE);
                    }
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Recording starts only here, and jsondata is handed to vm right after
                        // each start.
                        vm.start(DefDir, times);
                        xDown = event.getX();
                        // The press position is stored for the slide distance measured at release;
                        // only yDown takes part in it.
                        yDown = event.getY();
                        vm.data=jsondata;
                    }
                    break;
                // Release ends the dialog once a recording started. For example, down at y=300
                // and up at y=230 is a 70px upward slide, which is over 60 and cancels. Any
                // smaller move confirms.
                case MotionEvent.ACTION_UP:
                    // The long-press flags are cleared whenever they were set, before the outcome
                    // is checked.
                    if(isLongClickModule){
                        isLongClickModule=false;
                        isLongClicking=false;
                    }
                    // No recording started (permissions were still being asked): the dialog stays.
                    if (vm.recordFile == null) {
                        resetView();
                        break;
                    }
                    yUp = event.getY();
                    if (yDown - yUp > 60) {
                        listener.Cancel();
                        STATE = 1;
                    } else {
                        listener.Ok();
                        STATE = 0;
                    }
                    resetView();
                    dismiss();
                    break;
            }
        }

        // Returning false leaves the event unconsumed, so the long-click and click listeners on
        // this view still fire; onLongClick depends on that.
        return false;
    }

    /**
     * True when the finger stayed within 10px on both axes for at least longPressTime ms: moves of
     * 8 and 6 after 600ms with a 500ms limit give true.
     */
    private boolean isLongPressed(float x, float y, float x1, float y1, long time, long time1, long longPressTime) {
        float xx = Math.abs(x1 - x);
        float yy = Math.abs(y1 - y);

        /**
         * 如果我们按下的位置在一个非常小的范围内移动,我们就认为没有移动, 也足以应对那些手抖的人
         */
        if (xx <= 10 && yy <= 10) {
            //判断时间是否满足条件
            if (time1 - time >= longPressTime) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Uses MainActivity's static vibrator, which must already be set, for a 100ms pulse.
        MainActivity.vibrator.vibrate(100);
        imageView.setTextColor(ContextCompat.getColor(getActivity(), R.color.voicebutselect));
        layout_title1.setVisibility(View.VISIBLE);
        layout_title2.setVisibility(View.GONE);
        layout_statue.setVisibility(View.VISIBLE);

        // Created on the UI thread, so the runnable can update the views.
        final Handler handler = new Handler();
       final  Runnable runnable = new Runnable() {
            @Override
            public void run() {
           // The timer ends with the dialog.
           if (!isAdded()) {
               return;
           }
           // For Count 75: m=1 and temp=15, "015" is trimmed to "15" and shown as "1:15". For
           // Count 7 the text is "07", shown as "0:07".
           int temp = vm.Count;
                   int m=0;
                   if(vm.Count>=60){
                       m=vm.Count/60;
                       temp=vm.Count%60;
                   }
                   String s="0"+temp ;
                   if(s.length()>2){
                       s=s.substring(1);
                   }
                   String S=m+":"+s;
                   //vm.Count//录音进度
                   tv_time.setText(S);
            // Rescheduling stops once the limit is reached, leaving the final count and the
            // time-out title.
            if(vm.Count>=times){
                tv_title.setText(getResources().getString(R.string.voice_timeOut));
            }else{
                handler.postDelayed(this, 1000);
            }
            }
        };
   // The first tick runs at once, so the count shows without a one-second wait.
   runnable.run();


        // Not consuming the long click lets the view's release handling go on; onClick has no case
        // for the mic button.
        return false;

    }

}
