/*
 * Shows the non-cancelable closing screen of the intro, with links to three YouTube videos and a
 * YouTube channel. Every click goes through onClick. The cancel image and the go text both
 * dismiss. Each video view passes its own fixed video id to Utils.playYouTubeVideo. The bottom
 * image opens the channel in the YouTube app. The dialog registers itself as its own dismiss
 * listener, but that callback has an empty body.
 */
package com.talvetor.hangapp.activities.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.utils.Utils;

public class AppIntroLastDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private AppCompatActivity mActivity;

    public AppIntroLastDialog(@NonNull AppCompatActivity activity) {
        super(activity);

        setCancelable(false);

        mActivity = activity;

        // getWindow() is checked here before the background is made transparent.
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.transparent_drawable));

        View view = getLayoutInflater().inflate(R.layout.dialog_app_intro_last, null);
        view.findViewById(R.id.tvGo).setOnClickListener(this);
        view.findViewById(R.id.ivAppIntroLastBottom).setOnClickListener(this);
        view.findViewById(R.id.imageCancel).setOnClickListener(this);
        view.findViewById(R.id.vAppIntroLastVideo1).setOnClickListener(this);
        view.findViewById(R.id.vAppIntroLastVideo2).setOnClickListener(this);
        view.findViewById(R.id.vAppIntroLastVideo3).setOnClickListener(this);

        // Routes dismissal to onDismiss below, which does nothing, so closing this dialog notifies
        // no one.
        setOnDismissListener(this);

        setContentView(view);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.imageCancel:
                dismiss();
                break;
            // Each video case differs only in the id string handed to playYoutubeVideo.
            case R.id.vAppIntroLastVideo1:
                playYoutubeVideo("mLZt3DD5yeQ");
                break;
            case R.id.vAppIntroLastVideo2:
                playYoutubeVideo("owDgPdWW7us");
                break;
            case R.id.vAppIntroLastVideo3:
                playYoutubeVideo("rJrpaDsvcwc");
                break;
            case R.id.ivAppIntroLastBottom:
                openYoutubeChannel();
                break;
            case R.id.tvGo:
                dismiss();
                break;
        }

    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    private void openYoutubeChannel() {
        // Setting the package makes Android resolve the view intent only against the YouTube app.
        // If no activity there handles it, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.google.android.youtube");
        intent.setData(Uri.parse("https://www.youtube.com/channel/UCexampleChannel00000000"));
        mActivity.startActivity(intent);
    }

    /**
     * Delegates to Utils with the host activity as the context that starts playback.
     */
    private void playYoutubeVideo(String id) {
        Utils.playYouTubeVideo(mActivity, id);
    }
}
