package com.brinoria.xrichtext.model;

/**
 * A voice item of the editor: its file and its length in seconds.
 */
public class VoiceData {
    private String voicePath;
    private int voicelenght;

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public int getVoicelenght() {
        return voicelenght;
    }

    public void setVoicelenght(int voicelenght) {
        this.voicelenght = voicelenght;
    }
}
