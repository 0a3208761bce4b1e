/*
 * Wraps the PermissionHelper library to request runtime permissions from an Activity or Fragment,
 * collapsing its three outcomes into one boolean callback, and offers ready-made permission groups
 * plus a static check of whether permissions are already granted.
 */
package com.talvetor.hangapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.master.permissionhelper.PermissionHelper;

public class PermissionsHelper {

    private PermissionHelper mPermissionHelper;

    /**
     * Ready-made groups for the varargs parameters of the constructors and hasPermissions.
     */
    public static String[] LOCATION_PERMISSION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static String[] STORAGE_PERMISSION = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static String[] CAMERA_PERMISSION = {
            Manifest.permission.CAMERA
    };

    public PermissionsHelper(Activity activity, String... permissions) {
        // Both constructors use request code 100 for the permission request.
        mPermissionHelper = new PermissionHelper(activity, permissions, 100);
    }

    public PermissionsHelper(Fragment fragment, String... permissions) {
        mPermissionHelper = new PermissionHelper(fragment, permissions, 100);
    }

    public void request(final PermissionCallback permissionCallback) {
        Log.v("request", "HERE");

        mPermissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                permissionCallback.onAction(true);
            }

            @Override
            public void onPermissionDenied() {
                permissionCallback.onAction(false);
            }

            // A system denial is reported as false, the same as an ordinary denial, so callers
            // cannot tell the two apart.
            @Override
            public void onPermissionDeniedBySystem() {
                permissionCallback.onAction(false);
            }
        });
    }

    /**
     * Returns true below Android M, where permissions are granted at install, and also when
     * context or permissions is null; otherwise it returns false as soon as any one permission is
     * not granted, so an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public PermissionHelper getHelper() {
        return mPermissionHelper;
    }

    public interface PermissionCallback {
        void onAction(boolean action);
    }
}
