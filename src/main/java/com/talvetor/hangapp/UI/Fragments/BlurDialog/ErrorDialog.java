/*
 * Shows an error popup over a blurred copy of the host screen; its only control is a cancel icon
 * that closes it. Whenever the dialog closes, whether by that icon, a back press or an outside
 * tap, onDismiss passes the event to the optional Listener through dismissListener. The listener
 * lives only in a field, so it is set with setListener after newInstance and is lost if the
 * platform recreates the fragment.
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

public class ErrorDialog extends BlurDialogFragment {
    @SuppressWarnings({"InstanceVariableMayNotBeInitialized", "NonConstantFieldWithUpperCaseName"})


    private ImageView imageCancel;
    private Listener mListener;

    /**
     * Blur settings returned by the overrides below: a snapshot shrunk by a factor of 4, blur
     * radius 8, action bar blurred, no dimming, no RenderScript.
     */
    private static final float BUNDLE_KEY_DOWN_SCALE_FACTOR = 4f;
    private static final int BUNDLE_KEY_BLUR_RADIUS = 8;
    static final boolean DEFAULT_ACTION_BAR_BLUR = true;
    static final boolean DEFAULT_DIMMING_POLICY = false;
    static final boolean DEFAULT_USE_RENDERSCRIPT = false;
    static final boolean DEFAULT_DEBUG_POLICY = false;

    public static ErrorDialog newInstance() {
        return new ErrorDialog();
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
        // Must come before setContentView, which adds the window content.
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.error_dialog, null);

        imageCancel = (ImageView) view.findViewById(R.id.imageCancel);
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorDialog.this.dismiss();
            }
        });

        builder.setContentView(view);

        // A transparent window background leaves only the error layout visible above the blur.
        builder.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));

        return builder;
    }

    public void setListener(Listener someListener) {
        mListener = someListener;
    }

    /**
     * The null check lets the dialog be shown without any listener.
     */
    private void dismissListener() {
        if (mListener != null) {
            mListener.dismissListener();
        }
    }


    /**
     * There is no onCancel override here. A cancel still ends in onDismiss, so the listener hears
     * each closing exactly once.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissListener();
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


    public interface Listener {
        void dismissListener();
    }
}
