/*
 * Shows a blurred, title-less dialog that offers two paths: sign-in closes this dialog and opens
 * InitSesionFragment through the same fragment manager, and the register card closes it and starts
 * RegistroActivity for a result. A close icon just dismisses. The view fields are filled in
 * onCreateDialog and used only by the click listeners wired there. The blur settings come from
 * fixed constants returned by the overridden library hooks, not from arguments.
 */
package com.talvetor.hangapp.UI.Fragments.BlurDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.RegistroActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

public class ChooseDialogFragment extends BlurDialogFragment implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code matched in onActivityResult to pick out the RegistroActivity reply; any other
     * code is passed over.
     */
    private static final int REQUEST_REGISTER=999;
    private TextView dialogMsg;
    private ImageView imageCancel;
    private View initSesion;
    private CardView btn_register;

    /**
     * Down scale factor of the blurred image.
     */
    private final static float BUNDLE_KEY_DOWN_SCALE_FACTOR = 4.0f;

    /**
     * Blur radius
     */
    private final static int BUNDLE_KEY_BLUR_RADIUS = 8;

    /**
     * Blur the action bar as well.
     */
    final static boolean DEFAULT_ACTION_BAR_BLUR = true;

    /**
     * Dim the blurred view.
     */
    final static boolean DEFAULT_DIMMING_POLICY = false;

    /**
     * RenderScript for blur.
     */
    final static boolean DEFAULT_USE_RENDERSCRIPT = false;

    /**
     * Debug policy enabled or not.
     */
    final static boolean DEFAULT_DEBUG_POLICY = false;

    /**
     * Sets no arguments bundle; every setting comes from the class constants.
     */
    public static ChooseDialogFragment newInstance() {
        ChooseDialogFragment frag = new ChooseDialogFragment();
        return frag;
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
        // The no-title feature must be requested before setContentView, because Android throws
        // when a window feature is requested after content has been added.
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the XML root has no parent to resolve its layout
        // attributes against.
        View dialogView=getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_choose, null);
        dialogMsg = (TextView) dialogView.findViewById(R.id.dialog_msg);
        imageCancel = (ImageView) dialogView.findViewById(R.id.imageCancel);
        initSesion = dialogView.findViewById(R.id.initSesionLayout);
        btn_register = (CardView) dialogView.findViewById(R.id.btn_register);

        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        initSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog first, then shows the sign-in dialog on the same fragment
                // manager under the tag "InitSesion DIALOG".
                dismiss();
                InitSesionFragment dialog= InitSesionFragment.newInstance();
                dialog.show(getFragmentManager(),"InitSesion DIALOG" );
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent=new Intent(getActivity(), RegistroActivity.class);
                // Started from the fragment, not the activity, so the reply is routed to this
                // class's onActivityResult with REQUEST_REGISTER.
                startActivityForResult(intent,REQUEST_REGISTER);
            }
        });


        builder.setContentView(dialogView);
        // A transparent window background means only the inflated layout is drawn over the blurred
        // screen.
        builder.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
        return builder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a REQUEST_REGISTER reply with RESULT_OK does anything, and that is a verbose log;
        // cancelled or other results are ignored.
        if(requestCode==REQUEST_REGISTER){
            if (resultCode == Activity.RESULT_OK) {
                Log.v("DIALOG","resultOK");
            }
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * The library reads these hooks to configure the blur. Each returns a constant, so every
     * instance blurs the same way: downscale 4, radius 8, action bar included, no dimming, no
     * RenderScript, no debug.
     */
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


    // *** GOOGLE SIGN IN *** //
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
