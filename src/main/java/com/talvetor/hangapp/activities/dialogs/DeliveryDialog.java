/*
 * Asks the user to confirm a delivery with a checkbox before notifying the caller. The send button
 * calls OnDeliveryListener.onDeliveryConfirmed and closes only when the box is ticked. Otherwise
 * it shows a rounded snackbar and stays open. The cancel image closes without calling the
 * listener.
 */
package com.talvetor.hangapp.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;

import com.talvetor.hangapp.R;

public class DeliveryDialog extends Dialog implements View.OnClickListener {

    private View                mView;
    private CheckBox            mCbDeliveryConfirmation;
    private OnDeliveryListener  mOnDeliveryListener;

    /**
     * Implemented by the caller. It is called once per successful send, just before the dialog
     * closes.
     */
    public interface OnDeliveryListener {
        void onDeliveryConfirmed();
    }

    public DeliveryDialog(@NonNull Context context, OnDeliveryListener onDeliveryListener) {

        super(context);

        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_drawable));

        mView = getLayoutInflater().inflate(R.layout.custom_momento_entrega, null);

        mOnDeliveryListener = onDeliveryListener;
        mCbDeliveryConfirmation = (CheckBox) mView.findViewById(R.id.checkBox);
        mView.findViewById(R.id.btn_send).setOnClickListener(this);
        mView.findViewById(R.id.imageCancel).setOnClickListener(this);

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
                deliveryAction();
                break;
        }
    }

    private void deliveryAction() {
        if (mCbDeliveryConfirmation.isChecked())
        {
            // The listener runs before dismiss, while the dialog is still showing.
            mOnDeliveryListener.onDeliveryConfirmed();
            dismiss();
        }
        else
            displayDialogSnackBar(R.string.delivery_confirmation_required);
    }

    private void displayDialogSnackBar(int stringId) {

        // Anchored to the dialog's own content view, so the message appears inside the dialog
        // window rather than behind it in the activity.
        Snackbar snackBar = Snackbar.make(mView, stringId, Snackbar.LENGTH_LONG);
        // The cast exposes the snackbar's layout so its default background can be replaced with
        // the rounded drawable.
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackBar.getView();
        layout.setBackgroundResource(R.drawable.background_snackbar_rounded);
        snackBar.show();
    }
}
