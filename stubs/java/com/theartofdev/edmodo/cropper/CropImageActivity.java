/*
 * Stand-in for the Android-Image-Cropper library's crop screen: decodes the picked image, cuts the
 * centre to the aspect ratio, scales it down to fit inside the requested size, writes it to a cache
 * file and returns that file's Uri. Any failure returns RESULT_CANCELED.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try (InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int[] aspect = intent.getIntArrayExtra(CropImage.EXTRA_ASPECT);
            if (aspect != null) {
                int w = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspect[0] / aspect[1]);
                int h = w * aspect[1] / aspect[0];
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            }
            int[] size = intent.getIntArrayExtra(CropImage.EXTRA_SIZE);
            if (size != null) {
                float scale = Math.min(1f, Math.min(size[0] / (float) bitmap.getWidth(), size[1] / (float) bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
