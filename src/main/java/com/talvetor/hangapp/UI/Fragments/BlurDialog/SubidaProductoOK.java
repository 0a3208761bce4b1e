/*
 * Shows a confirmation popup over a blurred background, using an untitled plain Dialog with a
 * transparent window background and the popup layout as its content. The close icon dismisses it.
 * An optional Listener, attached with the chainable setListener after newInstance, is told through
 * dismissListener when the dialog is dismissed or cancelled. The blur settings match the register
 * dialog.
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

import com.talvetor.hangapp.R;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

public class SubidaProductoOK extends BlurDialogFragment {

    private static final int BUNDLE_KEY_BLUR_RADIUS = 8;
    private static final float BUNDLE_KEY_DOWN_SCALE_FACTOR = 4f;

    static final boolean DEFAULT_ACTION_BAR_BLUR = true;
    static final boolean DEFAULT_DIMMING_POLICY = false;
    static final boolean DEFAULT_USE_RENDERSCRIPT = false;
    static final boolean DEFAULT_DEBUG_POLICY = false;

    /**
     * May stay null if setListener is never called, so every use checks for null first.
     */
    private Listener mListener;

    private ImageView imageCancel;

    public static SubidaProductoOK newInstance( ) {
        SubidaProductoOK f = new SubidaProductoOK();
        return f;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog builder = new Dialog(getActivity());
        // requestFeature has to run before setContentView, because Android rejects window feature
        // requests once content has been added.
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        View v = getActivity().getLayoutInflater().inflate(R.layout.popup_subida_prod_ok, null);



        imageCancel = (ImageView) v.findViewById(R.id.imageCancel);

        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        builder.setContentView(v);
        // The transparent window background lets only the layout's own drawing cover the blurred
        // screen behind it.
        builder.getWindow().setBackgroundDrawable
        (getResources().getDrawable(R.drawable.transparent_drawable));

        return builder;


    }

    public SubidaProductoOK setListener(Listener listener) {
        mListener = listener;
        // Returning this lets a caller write newInstance().setListener(listener) in one
        // expression.
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs for every dismissal, including the close icon, which calls dismiss().
        if (mListener != null) {
            mListener.dismissListener();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, such as a back press, also reaches the listener.
        if (mListener != null) {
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
        return (DEFAULT_ACTION_BAR_BLUR);
    }

    @Override
    protected boolean isDimmingEnable() {
        return (DEFAULT_DIMMING_POLICY);
    }

    @Override
    protected boolean isRenderScriptEnable() {
        return (DEFAULT_USE_RENDERSCRIPT);
    }

    @Override
    protected boolean isDebugEnable() {
        return (DEFAULT_DEBUG_POLICY);
    }

    /**
     * The single callback used to notify the host that the popup has closed.
     */
    public interface Listener {
        public void dismissListener();
    }
}
