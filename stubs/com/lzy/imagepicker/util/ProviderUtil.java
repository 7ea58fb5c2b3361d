/* Replacement for lzy ImagePicker's ProviderUtil (not served): the app's FileProvider authority. */
package com.lzy.imagepicker.util;

import android.content.Context;

public class ProviderUtil {
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }
}
