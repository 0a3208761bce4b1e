/*
 * Shows a delete confirmation popup over a blurred copy of the host screen and reports the user's
 * choice through Listener. onCreateDialog builds a Dialog with no title from the
 * popup_delete_product layout and sends the cancel icon and both text buttons to onClick. Only the
 * delete button calls deleteClothListener. Every way of closing the dialog reaches onDismiss,
 * which calls dismissListener. The listener is held only in a field, so it is set with setListener
 * after newInstance.
 */
package com.talvetor.hangapp.UI.Fragments.BlurDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

public class DeleteProductDialog extends BlurDialogFragment implements View.OnClickListener {

    @SuppressWarnings({"InstanceVariableMayNotBeInitialized", "NonConstantFieldWithUpperCaseName"})

    private ImageView imageCancel;
    private Listener mListener;
    private Config config;
    private MaterialDialog progressDialog;

    /**
     * BlurDialogFragment reads these through the overrides below. The background snapshot is
     * shrunk by this factor before blurring (a 1080 px wide screen becomes 270 px) and is then
     * blurred with radius 8. The action bar is included, and dimming and RenderScript are off.
     */
    private static final float BUNDLE_KEY_DOWN_SCALE_FACTOR = 4f;
    private static final int BUNDLE_KEY_BLUR_RADIUS = 8;
    static final boolean DEFAULT_ACTION_BAR_BLUR = true;
    static final boolean DEFAULT_DIMMING_POLICY = false;
    static final boolean DEFAULT_USE_RENDERSCRIPT = false;
    static final boolean DEFAULT_DEBUG_POLICY = false;

    public static DeleteProductDialog newInstance() {
        return new DeleteProductDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog builder = new Dialog(getActivity());
        // A window feature must be requested before setContentView adds content, or the platform
        // throws.
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Inflated with no parent, so the layout's root layout parameters are not applied and the
        // dialog window decides the size.
        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_delete_product, null);


        view.findViewById(R.id.imageCancel).setOnClickListener(this);

        view.findViewById(R.id.tvDeleteProduct).setOnClickListener(this);

        view.findViewById(R.id.tvNotDeleteProduct).setOnClickListener(this);

        builder.setContentView(view);

        // A transparent window background lets only the layout's own shapes show above the blurred
        // backdrop.
        builder.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));

        config = new Config(getActivity());


        // An indeterminate spinner that back presses cannot close once shown. Building it does not
        // display it.
        progressDialog = new MaterialDialog.Builder(getActivity())
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)
                .build();

        return builder;
    }

    @Override
    public void onClick(View v) {
        // The cancel icon and the "not delete" text only close the dialog. The delete text closes
        // it and also notifies the listener.
        switch (v.getId()) {

            case R.id.imageCancel:
                dismiss();
                break;

            case R.id.tvNotDeleteProduct:
                dismiss();
                break;

            case R.id.tvDeleteProduct:
                dismiss();
                // A dialog recreated after a configuration change has no listener.
                if(mListener!=null) {
                    mListener.deleteClothListener();
                }
                break;
        }
    }

    public void setListener(Listener someListener) {
        mListener = someListener;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mListener!=null) {
            mListener.dismissListener();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(mListener!=null) {
            mListener.dismissListener();
        }
    }


    @Override
    protected float getDownScaleFactor() {
        return BUNDLE_KEY_DOWN_SCALE_FACTOR;
    }

    @Override
    protected int getBlurRadius() {
        return BUNDLE_KEY_BLUR_RADIUS;
    }

    @Override
    protected boolean isActionBarBlurred() {
        return DEFAULT_ACTION_BAR_BLUR;
    }

    @Override
    protected boolean isDimmingEnable() {
        return DEFAULT_DIMMING_POLICY;
    }

    @Override
    protected boolean isRenderScriptEnable() {
        return DEFAULT_USE_RENDERSCRIPT;
    }

    @Override
    protected boolean isDebugEnable() {
        return DEFAULT_DEBUG_POLICY;
    }


    /**
     * Implemented by the caller. dismissListener follows any closing, and deleteClothListener
     * follows only the delete button.
     */
    public interface Listener {
        void dismissListener();

        void deleteClothListener();
    }


}
