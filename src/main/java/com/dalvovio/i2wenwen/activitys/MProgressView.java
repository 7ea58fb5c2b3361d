/*
 * A ProgressBar whose three constructors call an empty init and whose onDraw only calls the
 * superclass, so it draws as a plain ProgressBar.
 */
package com.dalvovio.i2wenwen.activitys;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MProgressView extends ProgressBar {

    public MProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MProgressView(Context context) {
        super(context);
        init();
    }

    /**
     * synchronized mirrors ProgressBar's own onDraw declaration.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void init() {
    }

}
