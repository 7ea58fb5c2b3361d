/*
 * Checks Android runtime permissions, either one at a time against the system or all together
 * against a map of permission names to grant results.
 */
package com.dalvovio.i2wenwen.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.Map;

public class PermissionHelper {

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false at the first name whose mapped result is not PERMISSION_GRANTED (0), and true
     * for an empty array. For example, {CAMERA→0, STORAGE→-1} with [CAMERA, STORAGE] returns false
     * on STORAGE. Every name in permissions must be a key of perm, because a missing key gives
     * null and unboxing it throws NullPointerException.
     */
    public static boolean arePermissionsGranted(Map<String, Integer> perm, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (perm.get(permissions[i]) == PackageManager.PERMISSION_GRANTED)
                continue;
            else
                return false;
        }
        return true;
    }
}
