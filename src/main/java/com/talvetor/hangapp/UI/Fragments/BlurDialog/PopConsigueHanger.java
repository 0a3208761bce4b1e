/*
 * Shows a promotional popup over a blurred copy of the host screen, with a cancel icon and a
 * button that opens ConsigueHangers. That activity is started from the fragment for a result, so
 * its return lands in this fragment's onActivityResult, which closes the popup. Any closing
 * notifies the optional Listener from onDismiss, and a cancel also notifies it from onCancel.
 */
package com.talvetor.hangapp.UI.Fragments.BlurDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.ConsigueHangers;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

public class PopConsigueHanger extends BlurDialogFragment {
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
 /**
  * Request code passed with the ConsigueHangers launch. onActivityResult does not compare against
  * it.
  */
 static final int RESUL_POP_HANG=2342;
    
    public static PopConsigueHanger newInstance() {
        return new PopConsigueHanger();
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
        // Must come before setContentView adds the window content.
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    
        View view = getActivity().getLayoutInflater().inflate(R.layout.pop_hangers, null);
    
        imageCancel= (ImageView) view.findViewById(R.id.imageCancel);
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopConsigueHanger.this.dismiss();
            }
        });
    
        builder.setContentView(view);
    
        // A transparent window background lets only the popup layout show above the blur.
        builder.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));

    Button boton_quiero=(Button)view.findViewById(R.id.quieroHang);
        boton_quiero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(getActivity(), ConsigueHangers.class);
                // Started through the fragment rather than the activity, so the result is routed
                // back to this fragment.
                startActivityForResult( intent,RESUL_POP_HANG);
            }
        });
        return builder;
    }
    
    public void setListener(Listener someListener) {
        mListener = someListener;
    }
    
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener!=null) {
            mListener.dismissListener();
        }
    }
    
    /**
     * A cancel also dismisses, so a back press or an outside tap reaches both handlers and the
     * listener hears dismissListener twice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener!=null) {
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

    /**
     * Closes the popup for any returned result, whatever the request or result code. A
     * RESULT_CANCELED return from ConsigueHangers also closes it.
     */
    @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
           dismiss();
    }
}
