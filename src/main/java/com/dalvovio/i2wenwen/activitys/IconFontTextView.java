package com.dalvovio.i2wenwen.activitys;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A tool button of the editors and the voice dialog, labelled with its R.string icons_* word.
 */
public class IconFontTextView extends AppCompatTextView {
    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
