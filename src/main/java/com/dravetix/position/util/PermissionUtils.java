package com.dravetix.position.util;

import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * True when every result is granted; false for an empty array.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
