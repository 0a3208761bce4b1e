/*
 * Shows a no-connection popup over a blurred copy of the host screen, with a cancel icon and a
 * try-again text. The cancel icon always closes it. Try again asks NetworkManager.isOnline, using
 * the activity saved in onAttach, and closes the popup only when that reports a connection. Every
 * closing reaches onDismiss, which tells the optional Listener, so a caller cannot tell a
 * successful retry from a cancel.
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
import android.widget.TextView;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.utils.NetworkManager;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

public class NoInternetDialog extends BlurDialogFragment {
    @SuppressWarnings({"InstanceVariableMayNotBeInitialized", "NonConstantFieldWithUpperCaseName"})


    private ImageView imageCancel;
    private Listener mListener;
    /**
     * Saved in onAttach for the try-again check, which runs later on a tap.
     */
    private Activity mActivity;
    private TextView tryAgain;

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

    public static NoInternetDialog newInstance() {
        return new NoInternetDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog builder = new Dialog(getActivity());
        // Must precede setContentView, or the platform throws.
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.no_internet_dialog, null);

        imageCancel = (ImageView) view.findViewById(R.id.imageCancel);
        tryAgain = (TextView)view.findViewById(R.id.tryAgain);
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoInternetDialog.this.dismiss();
            }
        });
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While offline the tap is ignored, and the dialog stays open with no further
                // feedback.
                boolean internet = NetworkManager.isOnline(mActivity);
                if(internet) {
                    NoInternetDialog.this.dismiss();
                }
            }
        });

        builder.setContentView(view);

        // A transparent window background lets only the popup layout show above the blur.
        builder.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));

        return builder;
    }

    /**
     * Can be called before or after show, because the field is read only at dismissal.
     */
    public void setListener(Listener someListener) {
        mListener = someListener;
    }


    /**
     * Tells the listener, when one is set; a dialog recreated after a configuration change has none.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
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
