/*
 * Checks a permission against this process's own pid and uid through Context.checkPermission,
 * returning PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package compat;

import android.content.Context;
import android.os.Process;

/**
 * Permission lookups for the calling process.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
