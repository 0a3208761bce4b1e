/*
 * Stand-in for the PermissionHelper library: asks for the permissions through the framework and
 * reports the answer from onRequestPermissionsResult. A denial the user can no longer be asked
 * about (no rationale to show) is reported as denied by the system.
 */
package com.master.permissionhelper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

public class PermissionHelper {
    private Activity mActivity;
    private Fragment mFragment;
    private final String[] mPermissions;
    private final int mRequestCode;
    private PermissionCallback mCallback;

    public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
        mActivity = activity;
        mPermissions = permissions;
        mRequestCode = requestCode;
    }

    public PermissionHelper(Fragment fragment, String[] permissions, int requestCode) {
        mFragment = fragment;
        mPermissions = permissions;
        mRequestCode = requestCode;
    }

    public void request(PermissionCallback callback) {
        mCallback = callback;
        Activity activity = mActivity != null ? mActivity : mFragment.getActivity();
        for (String permission : mPermissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if (mActivity != null) {
                    ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode);
                } else {
                    mFragment.requestPermissions(mPermissions, mRequestCode);
                }
                return;
            }
        }
        callback.onPermissionGranted();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode || mCallback == null) return;
        boolean denied = grantResults.length == 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                boolean rationale = mActivity != null
                        ? ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])
                        : mFragment.shouldShowRequestPermissionRationale(permissions[i]);
                if (!rationale) {
                    mCallback.onPermissionDeniedBySystem();
                    return;
                }
            }
        }
        if (denied) mCallback.onPermissionDenied(); else mCallback.onPermissionGranted();
    }

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();

        void onPermissionDeniedBySystem();
    }
}
