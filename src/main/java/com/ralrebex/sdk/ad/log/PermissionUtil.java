/*
 * Requests whichever of a fixed set of location, storage and phone-state permissions the activity
 * does not yet hold. requestPermissions asks findDeniedPermissions for the ungranted subset, then
 * sends it in one ActivityCompat request tagged with REQUEST_CODE.
 */
package com.ralrebex.sdk.ad.log;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionUtil {
    /**
     * The grant result comes back to the activity's onRequestPermissionsResult with this code.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Denied permissions are collected in this array's order, so the request lists them in the
     * same order.
     */
    private static final String[] PERMISSIONS =
        new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE };
    private static final String TAG = "PermisionUtil";

    public static void requestPermissions(Activity activity) {
        // Only permissions not yet granted are requested. When all are granted, no dialog is
        // shown.
        ArrayList<String> deniedPermissions = findDeniedPermissions(activity, PERMISSIONS);

        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            // One request covers every missing permission: with three of the five missing, the
            // array passed holds just those three.
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(
                    new String[deniedPermissions.size()]), REQUEST_CODE);
        }
    }

    public static ArrayList<String> findDeniedPermissions(Activity activity,
        String[] permissions) {
        ArrayList<String> deniedPermissions = new ArrayList<String>();

        for (int i = 0; i < permissions.length; i++) {
            String permisson = permissions[i];
            // Defaults to denied, so a permission whose check throws is still requested.
            int status = PackageManager.PERMISSION_DENIED;
            try {
                // The logged status is 0 for granted and -1 for denied.
                status = ActivityCompat.checkSelfPermission(activity, permisson);
                LogUtil.info(TAG, permisson + ": " + status);
            } catch (RuntimeException e) {
                LogUtil.logException(e);
            }

            if (status != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permisson);
            }
        }

        // Never null; an empty list means every given permission is granted, and an empty input
        // array also gives an empty list.
        return deniedPermissions;
    }
}
