package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Whether runtime permissions are granted.
 */
public class PermissionUtil {

    private PermissionUtil() {
    }

    /** True when every one of the permissions is granted. */
    public static boolean checkPermissions(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
