// Stands in for the Facebook SDK's LikeDialog: a plain local stand-in for a host service that is not on this
// machine. Nothing is sent anywhere; showing content reports the object as liked to the registered callback.
package com.facebook.share.internal;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class LikeDialog {

    private static final int REQUEST_CODE = 64208;
    private FacebookCallback<Result> mCallback;

    public LikeDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        mCallback = callback;
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void show(LikeContent content) {
        if (mCallback != null) {
            Bundle data = new Bundle();
            data.putBoolean("object_is_liked", true);
            mCallback.onSuccess(new Result(data));
        }
    }

    public static class Result {

        private final Bundle mData;

        Result(Bundle data) {
            mData = data;
        }

        public Bundle getData() {
            return mData;
        }
    }
}
