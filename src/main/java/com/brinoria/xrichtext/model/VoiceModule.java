/*
 * Builds a time-stamped file name for a recording and plays audio files through one MediaPlayer at
 * a time. An optional listener is told when playback finishes. playVoice calls stopVoice first, so
 * any held player is stopped and released before a new one is made. stopVoice does nothing when no
 * player is held.
 */
package com.brinoria.xrichtext.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceModule {

    /**
     * Set by start, which only creates the File object and records nothing.
     */
    public File recordFile;
    public  String data ;

    MediaPlayer mediaPlayer;


    public void start(String filePath) {
        // The name is Voice, then the current time as digits down to the second, then .mp3. Two
        // calls within the same second give the same name.
        String fileName = "Voice" +  new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".mp3";
        // The path is joined without a separator, so filePath must end with one.
        filePath = filePath + fileName;
        recordFile = new File(filePath);

    }



    public MediaPlayer playVoice(Context context, String playPath) {
        // An earlier player is stopped and released first.
        stopVoice();
        try {
            File file = new File(playPath);

            // MediaPlayer.create returns null when the file cannot be prepared. The start call
            // then throws, the catch logs it, and null is returned.
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));

            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (onVoiceCompletionListener != null) {
                        onVoiceCompletionListener.voicePlayCompletion();
                    }
                }
            });
        } catch (Exception e) {

            Log.e("播放声音", e.toString());
        }
        return mediaPlayer;
    }


    public void stopVoice() {

        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();

                // Cleared so that a later stopVoice or playVoice does not touch the released
                // player.
                mediaPlayer = null;
            }
        } catch (Exception e) {
        }

    }


    /**
     * Optional; it is checked for null on each completion.
     */
    OnCompletionListener onVoiceCompletionListener;

    public void setOnVoiceCompletionListener(OnCompletionListener onVoiceCompletionListener) {

        this.onVoiceCompletionListener = onVoiceCompletionListener;
    }


    public interface OnCompletionListener {

        public void voicePlayCompletion();
    }


}
