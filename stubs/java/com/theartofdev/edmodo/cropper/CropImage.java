/*
 * Stand-in for the Android-Image-Cropper library: CropImage.activity(uri)...start(activity) opens
 * CropImageActivity, which crops the image to the aspect ratio, fits it inside the requested size and
 * returns the file's Uri under CROP_IMAGE_ACTIVITY_REQUEST_CODE. The frame colours are not drawn.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_RESULT = "result";
    static final String EXTRA_SIZE = "size";
    static final String EXTRA_ASPECT = "aspect";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * A null data throws here, unlike the library, which returns null for it.
     */
    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    public static class ActivityBuilder {
        private final Intent mIntent = new Intent();

        private ActivityBuilder(Uri uri) {
            mIntent.putExtra(EXTRA_SOURCE, uri);
        }

        /**
         * The options are ignored and the image is always fitted inside the size, unlike the
         * library, which resizes as the chosen option says.
         */
        public ActivityBuilder setRequestedSize(int width, int height, CropImageView.RequestSizeOptions options) {
            mIntent.putExtra(EXTRA_SIZE, new int[]{width, height});
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            mIntent.putExtra(EXTRA_ASPECT, new int[]{x, y});
            return this;
        }

        public ActivityBuilder setBorderLineColor(int color) {
            return this;
        }

        public ActivityBuilder setBorderCornerColor(int color) {
            return this;
        }

        public ActivityBuilder setGuidelinesColor(int color) {
            return this;
        }

        public void start(Activity activity) {
            mIntent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(mIntent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri mUri;

        ActivityResult(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }
    }
}
