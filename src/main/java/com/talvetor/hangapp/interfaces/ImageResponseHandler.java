package com.talvetor.hangapp.interfaces;

import android.graphics.Bitmap;

/**
 * Handler for an image response.
 */
public interface ImageResponseHandler {
    /**
     * Called when an image response is received.
     *
     * @param imageBitmap Bitmap containing the image.
     */
    void onResponse(Bitmap imageBitmap);

}
