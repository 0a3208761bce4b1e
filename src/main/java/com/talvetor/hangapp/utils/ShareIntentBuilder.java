package com.talvetor.hangapp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.talvetor.hangapp.R;

/**
 * Opens other apps to share a text. Works with the application context, so each Intent starts a
 * new task.
 */
public class ShareIntentBuilder {

    private static final String APP_URL = "http://www.clothswap.example";

    private Context mContext;

    public ShareIntentBuilder(Context context) {
        mContext = context;
    }

    /**
     * Opens the tweet page, in the Twitter app or the browser.
     */
    public void shareByTwitter(String message) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://twitter.com/intent/tweet?text=" + Utils.urlEncode(message)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Without Messenger installed a snackbar on view says so.
     */
    public void shareByMessanger(String message, View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.orca");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utils.displaySnackbar(view, mContext.getString(R.string.no_messenger_app_found));
        }
    }

    /**
     * Only mail apps answer the mailto: Intent; without one a snackbar on view says so.
     */
    public void shareByEmail(String subject, String message, View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utils.displaySnackbar(view, mContext.getString(R.string.no_mail_client_found));
        }
    }

    /**
     * Shares the app's web page through the Facebook share dialog.
     */
    public void shateByFacebook(Activity activity) {
        new ShareDialog(activity).show(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(APP_URL))
                .build());
    }
}
