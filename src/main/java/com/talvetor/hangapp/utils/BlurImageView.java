package com.talvetor.hangapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Image view that shows a preview first (a given bitmap, or else the thumbnail blurred) and then
 * the full image once it has downloaded.
 */
public class BlurImageView extends AppCompatImageView {
  private boolean mFullImageShown;

  public BlurImageView(Context context) {
    super(context);
  }

  public BlurImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setFullImageByUrl(Bitmap previewImage, String thumbnailUrl, String fullImageUrl) {
    mFullImageShown = false;
    if (previewImage != null) {
      setImageBitmap(previewImage);
    } else {
      Ion.with(getContext()).load(thumbnailUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
        @Override
        public void onCompleted(Exception e, Bitmap thumbnail) {
          // The thumbnail may arrive after the full image; it never replaces it.
          if (e == null && thumbnail != null && !mFullImageShown) {
            setImageBitmap(blur(thumbnail));
          }
        }
      });
    }
    Ion.with(getContext()).load(fullImageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
      @Override
      public void onCompleted(Exception e, Bitmap fullImage) {
        if (e == null && fullImage != null) {
          mFullImageShown = true;
          setImageBitmap(fullImage);
        }
      }
    });
  }

  /**
   * Shrinking to a quarter and letting the view stretch it back with filtering blurs the image.
   */
  private static Bitmap blur(Bitmap bitmap) {
    return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 4),
        Math.max(1, bitmap.getHeight() / 4), true);
  }
}
