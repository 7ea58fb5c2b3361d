package com.dalvovio.i2wenwen.utils;

import android.app.Activity;
import android.view.View;

public class StatusBarUtil {
    /**
     * Dark status bar icons, for the app's light pages.
     */
    public static void StatusBarLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
