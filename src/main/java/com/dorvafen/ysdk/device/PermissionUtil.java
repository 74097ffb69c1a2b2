/*
 * Checks whether the context holds every permission in requiredPermissions, answering false at the
 * first one not granted.
 */
package com.dorvafen.ysdk.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class PermissionUtil {

    public static boolean hasRequiredPermissions(Context context) {
        // An empty list would return true, since the loop never runs.
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.e("PermissionUtil", "PERMISSION GRANTED");
                return false;
            }
        }
        Log.e("PermissionUtil", "HAS PERMISSION");
        return true;
    }

    /**
     * This array is public, static and not final, so callers can change the set that
     * hasRequiredPermissions checks.
     */
    public static String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN
    };

}
