/*
 * An AsyncTask that Base64-encodes a bitmap as PNG off the main thread.
 */
package com.talvetor.hangapp.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class EncodeImage extends AsyncTask<Void, Void, String> {

    private Bitmap bitmap;

    public EncodeImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String doInBackground(Void... params) {
        String image = null;
        try {
            // PNG is lossless, so Android ignores the quality value of 80. Any exception is
            // printed, and the task then yields null.
            image = ImageBase64.encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 80);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    protected void onPostExecute(String s) {

    }
}
