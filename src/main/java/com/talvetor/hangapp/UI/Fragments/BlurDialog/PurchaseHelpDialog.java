/*
 * Shows a help popup over a blurred copy of the host screen, at least 80 percent of the visible
 * width, with a cancel icon as its only control. Closing it reaches onDismiss, and cancelling
 * reaches onCancel as well; both notify the optional Listener. setListener returns the dialog, so
 * it can be chained after newInstance.
 */
package com.talvetor.hangapp.UI.Fragments.BlurDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.talvetor.hangapp.R;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

public class PurchaseHelpDialog extends BlurDialogFragment {
    @SuppressWarnings({"InstanceVariableMayNotBeInitialized", "NonConstantFieldWithUpperCaseName"})


    private ImageView imageCancel;
    private Listener mListener;

    /**
     * Blur settings for the base class: a snapshot shrunk by a factor of 4, radius 8, action bar
     * blurred, no dimming, no RenderScript.
     */
    private static final float BUNDLE_KEY_DOWN_SCALE_FACTOR = 4f;
    private static final int BUNDLE_KEY_BLUR_RADIUS = 8;
    static final boolean DEFAULT_ACTION_BAR_BLUR = true;
    static final boolean DEFAULT_DIMMING_POLICY = false;
    static final boolean DEFAULT_USE_RENDERSCRIPT = false;
    static final boolean DEFAULT_DEBUG_POLICY = false;

    public static PurchaseHelpDialog newInstance() {
        return new PurchaseHelpDialog();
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
        // Must come before setContentView, or the platform throws.
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        // Fills the rectangle with the part of the host window visible on screen, leaving out
        // areas covered by system bars.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);


        View view = getActivity().getLayoutInflater().inflate(R.layout.purchase_help_dialog, null);

        // A visible width of 1080 px gives a minimum width of 864 px; the cast drops any fraction.
        view.setMinimumWidth((int)(displayRectangle.width() * 0.8f));

        imageCancel = (ImageView) view.findViewById(R.id.imageCancel);
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchaseHelpDialog.this.dismiss();
            }
        });

        builder.setContentView(view);

        // A transparent window background lets only the help layout show above the blur.
        builder.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));

        return builder;
    }

    /**
     * Returns this, so newInstance().setListener(l) still yields the dialog to show.
     */
    public PurchaseHelpDialog setListener(Listener someListener) {
        mListener = someListener;
        return this;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mListener != null) {
            mListener.dismissListener();
        }
    }

    /**
     * Cancelling also dismisses, so a back press or an outside tap calls dismissListener twice,
     * once from here and once from onDismiss.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(mListener != null) {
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


    public interface Listener {
        void dismissListener();
    }
}
