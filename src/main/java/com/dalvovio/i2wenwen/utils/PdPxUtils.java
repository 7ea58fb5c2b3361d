/*
 * Converts pixels to dp, rounding half up: 45 px at density 3.0 gives 15.
 */
package com.dalvovio.i2wenwen.utils;

import android.content.Context;

public class PdPxUtils {
    public static int Px2Dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
