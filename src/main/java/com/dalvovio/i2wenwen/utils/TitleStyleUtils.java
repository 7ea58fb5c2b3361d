/*
 * Gives an activity a white status bar with dark icons above it.
 */
package com.dalvovio.i2wenwen.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class TitleStyleUtils {
    /**
     * A white status bar above the app's light pages.
     */
    public static void setStatusBar(Activity activity) {
        // The window must draw the system bar backgrounds itself for setStatusBarColor to take
        // effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.WHITE);
        StatusBarUtil.StatusBarLightMode(activity);
    }
}
