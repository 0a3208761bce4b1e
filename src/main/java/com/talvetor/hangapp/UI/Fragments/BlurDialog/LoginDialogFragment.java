/*
 * Shows a login prompt over a blurred copy of the host screen, filled with a welcome text and a
 * message passed in through the fragment arguments. Creating the dialog also starts a GetToken
 * task. The cancel icon closes the prompt and runs the optional CloseListener, while the
 * registration button closes it and opens LoginActivity. Helper methods show a progress dialog, a
 * server error dialog, or a NoInternetDialog that reopens this prompt when it closes.
 * onActivityResult restarts the host activity after a successful activation request.
 */
package com.talvetor.hangapp.UI.Fragments.BlurDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.LoginActivity;
import com.talvetor.hangapp.utils.CloseListener;
import com.talvetor.hangapp.utils.GetToken;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

public class LoginDialogFragment extends BlurDialogFragment {
    private ImageView imageCancel;
    private MaterialDialog mDialog;

    private Config config;
    private Button registroBoton;
    private GetToken getToken;

    /**
     * Blur settings read by BlurDialogFragment: a snapshot shrunk by a factor of 4, radius 8,
     * action bar blurred, no dimming, no RenderScript.
     */
    private static final float BUNDLE_KEY_DOWN_SCALE_FACTOR = 4f;
    private static final int BUNDLE_KEY_BLUR_RADIUS = 8;
    static final boolean DEFAULT_ACTION_BAR_BLUR = true;
    static final boolean DEFAULT_DIMMING_POLICY = false;
    static final boolean DEFAULT_USE_RENDERSCRIPT = false;
    static final boolean DEFAULT_DEBUG_POLICY = false;

    /**
     * Request codes checked in onActivityResult. A result is acted on only when both the code and
     * RESULT_OK match.
     */
    private static final int REQUEST_ACTIVATE = 123;
    private static final int REQUEST_REGISTER = 999;

    private String welcomeMsg;
    private String message;
    private TextView dialogMsg;

	private CloseListener closeListener;
    
    private boolean mResetMenu = false;

	/**
	 * Set in onAttach and used for its fragment manager when showing follow-up dialogs.
	 */
	private FragmentActivity myContext;

    /**
     * The texts travel in the arguments under the keys WELCOME and MESSAGE, which onCreateDialog
     * reads back. A fragment created without these arguments has null from getArguments, and
     * onCreateDialog then throws.
     */
    public static LoginDialogFragment newInstance(String welcomeMsg, String message) {
        LoginDialogFragment fragment = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putString("MESSAGE",message);
        args.putString("WELCOME",welcomeMsg);
        fragment.setArguments(args);
        return fragment;
    }

    public static LoginDialogFragment newInstance(String welcomeMsg, String message,boolean resetMenu) {
        LoginDialogFragment fragment = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putString("MESSAGE", message);
        args.putString("WELCOME",welcomeMsg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a FragmentActivity; any other host makes attaching
        // throw ClassCastException.
        myContext=(FragmentActivity) activity;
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
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_login2, null);
        Bundle args = getArguments();
        config = new Config(getActivity().getApplicationContext());
        getToken = new GetToken(getActivity());
        // Runs on the shared thread pool, so it is not queued behind other AsyncTasks on the
        // default serial executor. It starts again each time the dialog is created, for example
        // after a rotation.
        getToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        welcomeMsg = args.getString("WELCOME");
        message = args.getString("MESSAGE");
        dialogMsg = (TextView) view.findViewById(R.id.dialog_msg);
        imageCancel = (ImageView) view.findViewById(R.id.imageCancel);
        registroBoton = (Button) view.findViewById(R.id.registrate);
        dialogMsg.setText(message);
        TextView welcomeMsgView = (TextView)view.findViewById(R.id.welcome);
        // Loaded from the app assets on every creation. A missing asset file makes createFromAsset
        // throw.
        Typeface tf = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),"SensaBrush.otf");
        welcomeMsgView.setText(welcomeMsg);
        welcomeMsgView.setTypeface(tf);

        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close callback runs only for this icon, not for back presses or outside
                // taps.
                LoginDialogFragment.this.dismiss();

				if (closeListener!=null)
				{
					closeListener.onCloseListener();
				}
            }
        });

        registroBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginDialogFragment.this.dismiss();
                // A plain start, not for a result, so nothing comes back to this fragment from
                // LoginActivity.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });



        builder.setContentView(view);


        builder.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));


        return builder;
    }

    private void noInternetDialog(){
        NoInternetDialog noInternetDialog = NoInternetDialog.newInstance();
        // The listener is attached after show. This works because NoInternetDialog reads its
        // listener only when it closes.
        noInternetDialog.show(myContext.getFragmentManager(), "noInternet");
        noInternetDialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                // Any closing of the no-internet dialog, including its cancel icon, shows a fresh
                // prompt with the same texts. The new instance has no CloseListener.
                LoginDialogFragment loginFragment = LoginDialogFragment.newInstance(welcomeMsg, message);
                loginFragment.show(myContext.getFragmentManager(),"login");

            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK) {
            Log.v("DIALOG","resultOK");

        }

        if (requestCode == REQUEST_ACTIVATE && resultCode == Activity.RESULT_OK) {
            Log.e("ACT", "RECREATE!!!");
            // Restarts the host by finishing it and starting its own launch intent again.
            Intent intent = getActivity().getIntent();
            getActivity().finish();
            startActivity(intent);
        }
    }

    private void dialogMessage(String message) {
        // Kept in mDialog so it can be dismissed later. Users cannot cancel it.
        mDialog = new MaterialDialog.Builder(getActivity())
                .content(message)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .cancelable(false)
                .progress(true, 0)
                .show();
    }

    private void errorDialog() {

        // Not cancelable, so back presses and outside taps leave it open, and the OK button is the
        // user's way out.
        new MaterialDialog.Builder(getActivity())
                .content(R.string.serverError)
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

                    }
                })
                .show();
    }

    /**
     * Only the cancel icon's handler in onCreateDialog invokes this callback.
     */
    public void setActionAtClose(CloseListener callback){
		this.closeListener = callback;
	}
    

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel does not reach closeListener; it only runs the base class handling.
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v("AA", "HEREEEEEEEEEEE");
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

    public interface DismissListener {
    }
}
