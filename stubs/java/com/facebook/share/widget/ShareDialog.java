// Stands in for the Facebook SDK's ShareDialog: a plain local stand-in for a host service that is not on this
// machine. Nothing is posted anywhere; showing content reports a successful share to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static final int REQUEST_CODE = 64207;
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<ShareLinkContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void show(ShareLinkContent content) {
        if (mCallback != null) {
            mCallback.onSuccess(new Sharer.Result());
        }
    }
}
