/*
 * Shows a dialog with a take-it button and a cancel image over a transparent window background.
 * The button calls the listener's onTakeIt and then dismisses; cancel only dismisses.
 */
package com.talvetor.hangapp.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.talvetor.hangapp.R;

public class TakeItDialog extends Dialog implements View.OnClickListener {

    private View mView;
    /**
     * Supplied at construction and called with no null check, so it must be non-null for the
     * take-it button to work.
     */
    private OnTakeItListener mOnTakeItListener;

    public TakeItDialog(@NonNull Context context, OnTakeItListener onTakeItListener) {
        super(context);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_drawable));
        mView = getLayoutInflater().inflate(R.layout.custom_takeit, null);
        mOnTakeItListener = onTakeItListener;
        mView.findViewById(R.id.btn_takeit).setOnClickListener(this);
        mView.findViewById(R.id.imageCancel).setOnClickListener(this);
        setContentView(mView);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageCancel:
                dismiss();
                break;

            case R.id.btn_takeit:
                takeItAction();
                break;
        }
    }

    /**
     * The listener runs before dismiss, so it is called while the dialog is still showing.
     */
    private void takeItAction() {
        mOnTakeItListener.onTakeIt();
        dismiss();
    }

    public interface OnTakeItListener {
        void onTakeIt();
    }
}
