/*
 * Returns true whenever the calling process lacks the permission, meaning the check gives anything
 * other than PERMISSION_GRANTED.
 */
package com.selnera;

import android.content.Context;
import android.content.pm.PackageManager;

import compat.PermissionUtils;

public class PermissionHelper {
    public static boolean isPermissionDenied(Context context, String permission) {
        return PermissionUtils.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }
}
