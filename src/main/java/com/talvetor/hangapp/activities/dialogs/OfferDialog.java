/*
 * Takes an offer in hangers for a Cloth and shows the user's hanger balance from Config. Sending
 * requires non-empty text. On the user's own cloth any amount is accepted; on anyone else's cloth
 * the amount may not exceed the balance. A snackbar explains each rejection. Every dismissal,
 * including the one after a successful send, calls OnSendListener.onDismiss.
 */
package com.talvetor.hangapp.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.models.Cloth;

public class OfferDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private View            mView;
    private EditText        mEtHangers;
    private Config          mConfig;
    private Cloth           mCloth;
    private OnSendListener  mOnSendListener;

    /**
     * onSend receives the parsed amount. onDismiss fires on every close, after onSend when an
     * offer was sent.
     */
    public interface OnSendListener {
        void onSend(int hangers);
        void onDismiss();
    }

    public OfferDialog(@NonNull Context context, Cloth cloth, OnSendListener onSendListener) {

        super(context);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_drawable));
        mView = getLayoutInflater().inflate(R.layout.custom_contraoferta, null);

        mConfig = new Config(context);
        mCloth  = cloth;
        mOnSendListener = onSendListener;

        mEtHangers = (EditText) mView.findViewById(R.id.txtContraOferta);
        ((TextView) mView.findViewById(R.id.hangers)).setText(mConfig.getUserHangs());
        mView.findViewById(R.id.btn_send).setOnClickListener(this);
        mView.findViewById(R.id.imageCancel).setOnClickListener(this);

        // The dialog listens to its own dismissal so it can forward it to mOnSendListener.
        setOnDismissListener(this);

        setContentView(mView);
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
        // Runs for the cancel image, a successful send and any other dismissal alike.
        mOnSendListener.onDismiss();
    }

    private void sendAction() {

        if (mEtHangers.getText().length() > 0) {

            // The owner check comes first, so the balance limit applies only to other users'
            // cloths. For example, with a balance of 10, entering 15 on someone else's cloth shows
            // not_enough_hangers, while on the user's own cloth it is sent.
            if (mCloth.isMine(mConfig.getUserId())) {
                mOnSendListener.onSend(Integer.valueOf(mEtHangers.getText().toString()));
                dismiss();
            }
            else if (Integer.valueOf(mEtHangers.getText().toString()) <= Integer.valueOf(mConfig.getUserHangs())) {
                mOnSendListener.onSend(Integer.valueOf(mEtHangers.getText().toString()));
                dismiss();
            }
            else
                displayDialogSnackBar(R.string.not_enough_hangers);
        }
        else
            displayDialogSnackBar(R.string.enter_hangers_amount);
    }

    private void displayDialogSnackBar(int stringId) {

        // Anchored to the dialog's content view so the message appears inside the dialog window.
        Snackbar snackBar = Snackbar.make(mView, stringId, Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackBar.getView();
        layout.setBackgroundResource(R.drawable.background_snackbar_rounded);
        snackBar.show();
    }
}
