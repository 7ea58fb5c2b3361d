/*
 * A LinearLayout that holds one VoiceData reference, set and read through its accessors. It adds
 * no layout or drawing of its own, and its constructors only pass through to LinearLayout.
 */
package com.brinoria.xrichtext;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brinoria.xrichtext.model.VoiceData;

public class VoiceLinearLayout extends LinearLayout {
    /**
     * Null until setVoiceData is called.
     */
    private VoiceData voiceData;

    public VoiceLinearLayout(Context context) {
        super(context);
    }

    public VoiceLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VoiceData getVoiceData() {
        return voiceData;
    }

    public void setVoiceData(VoiceData voiceData) {
        this.voiceData = voiceData;
    }
}
