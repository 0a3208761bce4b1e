/*
 * An AsyncTask that decodes a Base64 image off the main thread and shows it in an ImageView.
 */
package com.talvetor.hangapp.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class DecodeImage extends AsyncTask<Void, Void, Bitmap> {

    private String image;
    private ImageView imageView;

    public DecodeImage(String image, ImageView imageView) {
        this.image = image;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return ImageBase64.decodeBase64(image);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
