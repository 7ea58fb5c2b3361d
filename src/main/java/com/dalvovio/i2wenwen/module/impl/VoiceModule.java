/*
 * Records MP3 voice clips to timestamped files and plays audio files back, notifying a RichEditor
 * and an optional listener when playback ends. start creates the recorder and begins recording,
 * then a Handler runnable counts seconds in Count and calls stop once Count reaches times. A
 * single player is kept in mediaPlayer, and playVoice releases the earlier one before creating the
 * next. start must run on a thread with a Looper, because it creates the Handler.
 */
package com.dalvovio.i2wenwen.module.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.richeditor.RichEditor;

public class VoiceModule {
    MP3Recorder mediaRecorder;
    public File recordFile;
    RichEditor mEditor;
    Runnable runnable;
    Handler handler;
    int times;
    public int Count;
    public MediaPlayer mediaPlayer;
    public String data;
    VoiceModule.OnCompletionListener onVoiceCompletionListener;


    public  void start(String FilePath, int times) {
        //创建文件名
        String time = new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.US)
                .format(new Date());
        // The name carries a yyyyMMddHHmmss timestamp and is appended directly to FilePath, so
        // FilePath needs a trailing separator.
        String fileTempName = "Voice" + time +".mp3";
        String fileName = FilePath + fileTempName;
        recordFile = new File(fileName);
        this.times = times;
        mediaRecorder = new MP3Recorder(recordFile);
        try {
            StartRecord();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is recorded, so the caller finds no recording.
            recordFile = null;
        }
    }

    private void StartRecord() throws IOException {
        if (mediaRecorder != null) {
            mediaRecorder.start();
            Count = 0;
            handler = new Handler();
           runnable = new Runnable() {
                @Override
                public void run() {
                    // The first run happens at once. With times 3, the runs at 0, 1 and 2 seconds
                    // raise Count to 3, and the run at 3 seconds stops. With times 0, recording
                    // stops immediately.
                    if (Count == times) {
                        stop();
                    } else {
                        Count++;
                        handler.postDelayed(this, 1000);
                    }
                }
            };
            runnable.run();
        }
    }

    public void stop() {
        try {
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            // The recorder is not stopped when start failed and cleared recordFile.
            if (recordFile != null && mediaRecorder != null) {
                mediaRecorder.stop();
            }

        } catch (IllegalStateException e) {
            // An IllegalStateException from the recorder is swallowed, so stop can be called more
            // than once.
            return;
        }
    }

    public VoiceModule(RichEditor richEditor) {
        mEditor = richEditor;
    }

    public VoiceModule() {

    }

    //播放声音
    public MediaPlayer playVoice(Context context, String path) {
        //使用MediaPlayer来播放资源
        // An earlier player is stopped and released first.
        stopVoice();
        try {
            // MediaPlayer.create returns null when the file cannot be opened. start then throws,
            // the error is logged and null is returned.
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(path)));

            mediaPlayer.start();//开始播放
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mEditor != null) {
                        // Posted to the editor view so that its stopVoice runs on the UI thread.
                        mEditor.post(new Runnable() {
                            @Override
                            public void run() {
                                mEditor.stopVoice();
                            }
                        });
                    }
                    if(onVoiceCompletionListener!=null){
                        onVoiceCompletionListener.voicePlayCompletion();
                    }
                }
            });

        } catch (Exception e) {
            Log.e("播放声音", e.toString());
        }
        return mediaPlayer;
    }

    //停止播放
    public void stopVoice() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                // Clearing the field lets stopVoice be called again safely and tells playVoice
                // that nothing is playing.
                mediaPlayer = null;
            }
        } catch (Exception e) {

        }
    }

    public void setOnVoiceCompletionListener(OnCompletionListener listener) {
        this.onVoiceCompletionListener = listener;
    }

    public interface OnCompletionListener {
        void voicePlayCompletion();
    }
}
