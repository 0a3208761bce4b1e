/*
 * Collects a star rating and a comment. The send button reports them to OnRatedListener without
 * closing the dialog. Every dismissal calls the listener's onDismiss. The listener is set after
 * construction and is optional; each call is skipped while it is null.
 */
package com.talvetor.hangapp.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;

import com.talvetor.hangapp.R;
import com.github.ornolfr.ratingview.RatingView;

public class RatingDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private EditText        mEtComment;
    private RatingView      mRatingView;
    private View            mView;
    private OnRatedListener mOnRatedListener;

    /**
     * onRated receives the rounded star count and the comment text. onDismiss fires on every
     * close.
     */
    public interface OnRatedListener {
        void onRated(int rating, String comment);
        void onDismiss();
    }

    public RatingDialog(@NonNull Context context) {
        super(context);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_drawable));
        mView = getLayoutInflater().inflate(R.layout.custom_rating, null);
        mRatingView = (RatingView) mView.findViewById(R.id.ratingView);
        mEtComment = (EditText) mView.findViewById(R.id.txtOpinion);
        mView.findViewById(R.id.btn_send).setOnClickListener(this);
        mView.findViewById(R.id.imageCancel).setOnClickListener(this);
        // The dialog listens to its own dismissal so it can forward it to the optional listener.
        setOnDismissListener(this);
        setContentView(mView);
    }

    public void setOnRateListener(OnRatedListener onRatedListener) {
        mOnRatedListener = onRatedListener;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.imageCancel:
                dismiss();
                break;
            case R.id.btn_send:
                sendAction();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mOnRatedListener != null)
            mOnRatedListener.onDismiss();
    }

    private void sendAction() {
        if (mOnRatedListener != null)
            mOnRatedListener.onRated(Math.round(mRatingView.getRating()), mEtComment.getText().toString());
    }
}
