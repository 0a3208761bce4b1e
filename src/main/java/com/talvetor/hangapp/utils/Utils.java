/*
 * Stateless static helpers used across screens. Error codes from RetrofitHelper map to one of
 * three dialog kinds; image helpers chain downloadImage, an optional roundBitmap and a handler;
 * the input checks return false or null instead of throwing on bad text; the intent helpers fall
 * back when the first target app is missing.
 */
package com.talvetor.hangapp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.NoInternetDialog;
import com.talvetor.hangapp.interfaces.ImageResponseHandler;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: dialogs, images, dates and input checks.
 */
public class Utils {

    /**
     * Request code given to the Play services error dialog; its result comes back to the
     * activity's onActivityResult under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /* DIALOGS ------------------------------------------------------------------------------- */

    /**
     * Shows the dialog for an error code from RetrofitHelper. A cancelled call shows nothing.
     */
    public static void displayErrorDialog(Activity activity, int errorCode) {
        // Every listed code except ERROR_CODE_OFFLINE and ERROR_CANCELLED shows the same "ups"
        // title with a code-specific message.
        switch (errorCode) {
            case RetrofitHelper.ERROR_CODE_OFFLINE:
                // false keeps the current screen open after the dialog closes.
                displayNoInternetDialog(activity, false);
                break;
            case RetrofitHelper.ERROR_CANCELLED:
                break;
            case RetrofitHelper.ERROR_CODE_NOT_FOUND:
                displayGenericDialog(activity, activity.getString(R.string.ups), activity.getString(R.string.error_not_found));
                break;
            case RetrofitHelper.ERROR_CODE_FORBIDDEN:
                displayGenericDialog(activity, activity.getString(R.string.ups), activity.getString(R.string.error_forbidden));
                break;
            case RetrofitHelper.ERROR_CODE_GONE:
                displayGenericDialog(activity, activity.getString(R.string.ups), activity.getString(R.string.error_gone));
                break;
            case RetrofitHelper.ERROR_UNAUTHORIZED:
                displayGenericDialog(activity, activity.getString(R.string.ups), activity.getString(R.string.error_session_expired));
                break;
            case RetrofitHelper.ERROR_WRONG_ARGS:
                displayGenericDialog(activity, activity.getString(R.string.ups), activity.getString(R.string.error_wrong_data));
                break;
            // Any code not listed gets the ErrorDialog.
            default:
                displayServerErrorDialog(activity);
                break;
        }
    }

    public static void displayServerErrorDialog(Activity activity) {
        ErrorDialog dialog = ErrorDialog.newInstance();
        dialog.show(activity.getFragmentManager(), "error");
    }

    /**
     * The retry button closes the dialog only once online; with finishOnClose the screen closes
     * with it.
     */
    public static void displayNoInternetDialog(final Activity activity, final boolean finishOnClose) {
        NoInternetDialog dialog = NoInternetDialog.newInstance();
        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if (finishOnClose) activity.finish();
            }
        });
        dialog.show(activity.getFragmentManager(), "noInternet");
    }

    public static void displayGenericDialog(Activity activity, String title, String content) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * Built but not shown; the caller shows and dismisses it.
     */
    public static MaterialDialog createLoadingDialog(Activity activity) {
        // progress(true, 0) makes the bar indeterminate and cancelable(false) keeps back presses
        // and outside taps from closing it, so only the caller's dismiss ends it.
        return new MaterialDialog.Builder(activity)
                .widgetColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    public static MaterialDialog displayLoadingDialog(Activity activity) {
        MaterialDialog dialog = createLoadingDialog(activity);
        dialog.show();
        return dialog;
    }

    public static void displaySnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token belongs to the whole window, so the keyboard closes whichever
        // view inside it has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /* IMAGES -------------------------------------------------------------------------------- */

    /**
     * The handler runs on the main thread and gets null when there is no URL or the download
     * fails.
     */
    public static void downloadImage(Context context, String url, final boolean round,
                                     final ImageResponseHandler imageResponseHandler) {
        // With no URL the handler runs at once on the calling thread, before this method returns.
        if (url == null) {
            imageResponseHandler.onResponse(null);
            return;
        }
        Ion.with(context)
                .load(url)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // The exception is not passed on; the handler only sees the bitmap, and
                        // rounding is skipped when it is null.
                        imageResponseHandler.onResponse(result != null && round ? roundBitmap(result) : result);
                    }
                });
    }

    /**
     * A failed download leaves the ImageView as it was.
     */
    public static void downloadImageIntoImageView(Activity activity, String url, final ImageView imageView, boolean round) {
        downloadImage(activity, url, round, new ImageResponseHandler() {
            @Override
            public void onResponse(Bitmap imageBitmap) {
                // Keeps whatever image the view had when nothing came back.
                if (imageBitmap != null) imageView.setImageBitmap(imageBitmap);
            }
        });
    }

    /**
     * Crops the bitmap to the circle centred in it.
     */
    public static Bitmap roundBitmap(Bitmap bitmap) {
        // For a 300x200 bitmap, size is 200 and the square is cut from x = 50, y = 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader fills the circle with the square's own pixels; with size 200 it is centred at
        // (100, 100) with radius 100, touching all four sides.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /* DATA ---------------------------------------------------------------------------------- */

    /**
     * Null when the text does not match the pattern.
     */
    public static Date getDateFromString(String date, String pattern) {
        try {
            // Building a new format on each call means no instance is shared between threads; the
            // default locale decides how month and day names are read.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A coordinate is valid when it is a number other than 0 within [-180, 180]; null or text
     * that is not a number is not valid.
     */
    public static boolean isValidCoordinate(String coordinate) {
        try {
            // Double.valueOf trims spaces and reads forms such as "1e2"; "-73.98" passes, while
            // "0", "200" and "NaN" fail the check below.
            return isValidCoordinate(Double.valueOf(coordinate));
        } catch (NullPointerException | NumberFormatException e) {
            return false;
        }
    }

    public static boolean isValidCoordinate(double coordinate) {
        // A value of exactly 0 is rejected; 180 and -180 pass, 180.5 does not.
        return coordinate != 0 && Math.abs(coordinate) <= 180;
    }

    public static boolean isValidLocation(String latitude, String longitude) {
        // Short-circuits: the longitude is not parsed when the latitude fails.
        return isValidCoordinate(latitude) && isValidCoordinate(longitude);
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String urlEncode(String text) {
        try {
            // UTF-8 is always supported in Java, so the catch only satisfies the checked
            // exception; spaces become "+", and "a b&c" turns into "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /* OTHER APPS ---------------------------------------------------------------------------- */

    /**
     * Opens the video in the YouTube app, or in the browser when the app is missing.
     */
    public static void playYouTubeVideo(Activity activity, String videoId) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        }
    }

    /**
     * Same check as LocationHelper: a resolvable problem shows the Play services dialog.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS returns false, even when the dialog is shown, so the
        // caller learns of a fix only by checking again later.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * The value as the given type. Chats and clothes go between the screens of both generations,
     * so a model of the other generation is carried over through its JSON, where both agree.
     */
    public static <T> T as(Object value, Class<T> type) {
        // null casts to null and an instance of type comes back as is; anything else is written to
        // JSON and read back as type, so fields with the same JSON names carry over and the rest
        // are left unset by the JSON.
        return value == null || type.isInstance(value) ? type.cast(value) : new Gson().fromJson(new Gson().toJson(value), type);
    }
}
