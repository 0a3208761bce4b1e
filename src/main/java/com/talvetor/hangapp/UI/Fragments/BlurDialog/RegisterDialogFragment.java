/*
 * Shows a registration form as a dialog over a blurred background, checks its fields locally, and
 * sends them as JSON to the server's register endpoint through Ion. The sign-up button runs
 * verify, then getUserName, then register. getUserName fills the name and surname fields, which
 * register then reads. register opens the progress dialog kept in mDialog, and every branch of the
 * response callback closes it. On success the callback copies the returned profile into Config and
 * opens MainActivity. On failure it shows an error label or the server error dialog. Closing or
 * cancelling the form also opens MainActivity.
 */
package com.talvetor.hangapp.UI.Fragments.BlurDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class RegisterDialogFragment extends BlurDialogFragment {

    /**
     * Radius used the blur the background.
     */
    private static final int BUNDLE_KEY_BLUR_RADIUS = 8;

    /**
     * Down scale factor used the blur the background.
     */
    private static final float BUNDLE_KEY_DOWN_SCALE_FACTOR = 4f;

    /**
     * Default actionBar blur policy used the blur the background.
     */
    static final boolean DEFAULT_ACTION_BAR_BLUR = true;

    /**
     * Default dimming policy used the blur the background.
     */
    static final boolean DEFAULT_DIMMING_POLICY = false;

    /**
     * Default renderScript policy used the blur the background.
     */
    static final boolean DEFAULT_USE_RENDERSCRIPT = false;

    /**
     * Default debug policy used the blur the background.
     */
    static final boolean DEFAULT_DEBUG_POLICY = false;


    /**
     * Error labels in the form layout. verify and the register callback switch each one between
     * VISIBLE and GONE to show which check failed.
     */
    private View errorCampos,errorEmail,errorPass,errorAlreadyMail;
    /**
     * Set from the full-name field by getUserName and sent in the request. On a successful
     * response they are overwritten with the server's values.
     */
    private String name,surname;
    /**
     * Filled only from the "data" object of a successful register response, as strings.
     */
    private String ID, apiKey, followers, followed, rating, avatar, hangs, email;

    /**
     * Creates a new instance of RegisterDialogFragment.
     */
    public static RegisterDialogFragment newInstance() {
        RegisterDialogFragment f = new RegisterDialogFragment();
        return f;
    }

    private ImageView imageCancel;
    private EditText userName,user, pass, codFriend;
    private Button startSesion;

    private MaterialDialog mDialog;

    private Config config;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The register callback writes the new user's login state and profile into this Config, so
        // it must exist before the form can be submitted.
        config = new Config(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        // The view is inflated without a parent because the MaterialDialog builder hosts it as its
        // custom view.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_register, null);

        userName = (EditText) v.findViewById(R.id.UserNameText);
        user = (EditText) v.findViewById(R.id.UserText);
        pass = (EditText) v.findViewById(R.id.passText);
        codFriend = (EditText) v.findViewById(R.id.friendCode);
        startSesion = (Button) v.findViewById(R.id.btn_initsesion);
        imageCancel = (ImageView) v.findViewById(R.id.imageCancel);
        errorCampos = v.findViewById(R.id.error_campos);
        errorEmail = v.findViewById(R.id.error_email);
        errorPass = v.findViewById(R.id.error_pass);
        errorAlreadyMail = v.findViewById(R.id.error_alreadyMail);


        // The close icon dismisses the form and then starts MainActivity, the same destination as
        // onCancel.
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                Intent intent = new Intent(getActivity(),MainActivity.class);
                startActivity(intent);
            }
        });


        startSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUserName must run before register, because register copies the name and
                // surname fields into the request body.
                if(verify()) {
                    getUserName();
                    register(getActivity().getApplicationContext());
                }
            }
        });

        // The second argument is MaterialDialogs' wrapInScrollView flag, so the form is not
        // wrapped in a scroll view.
        builder.customView(v, false);

        // builder.show() builds and displays the dialog, and that same instance is returned as the
        // fragment's Dialog.
        return builder.show();
    }

    /**
     * Splits on single spaces and keeps at most two parts. "Ana Maria Lopez" gives name "Ana" and
     * surname "Maria", and the third word is dropped. "Ana" gives surname "". "Ana  Lopez" with
     * two spaces splits into "Ana", "", "Lopez", so the surname is "".
     */
    private void getUserName(){
        String userNameFull = userName.getText().toString();
        String[] name = userNameFull.split(" ");
        this.name = name[0];
        this.surname = name.length > 1 ? name[1] : "";
    }

    public void register(final Context mContext){


        // The progress dialog is created before the request is sent, so mDialog is set by the time
        // the callback dismisses it.
        dialogMessage(getString(R.string.newUserDialog));
        JsonObject json = new JsonObject();
        json.addProperty("email",user.getText().toString());
        json.addProperty("name",name);
        json.addProperty("surname",surname);
        json.addProperty("password",pass.getText().toString());
        json.addProperty("telephone","5550000000");
        json.addProperty("device","android");
        json.addProperty("device_token","test");

        // Posts the JSON body to the register path under Constants.SERVER_URL and parses the reply
        // as a JsonObject.
        Ion.with(this)
                .load(Constants.SERVER_URL + "/api/v1/auth/register")
                .setJsonObjectBody(json )
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.v("Register", "" + result);
                        // A null result, as when the request fails, closes the progress dialog and
                        // shows the generic server error dialog.
                        if (result == null) {
                            mDialog.dismiss();
                            errorDialog();
                            return;
                        }
                        // An error whose message object has an "email" key shows the
                        // address-already-used label; any other error, a plain message included,
                        // shows the server error dialog. Both close the progress dialog.
                        if (result.has("error")) {

                            if (result.get("error").getAsJsonObject().get("message").isJsonObject()
                                    && result.get("error").getAsJsonObject().get("message").getAsJsonObject().has("email")) {

                                    // The label is only switched on here. verify does not hide it,
                                    // so it stays visible until a later success hides it.
                                    if (errorAlreadyMail.getVisibility() == View.GONE) {
                                        errorAlreadyMail.setVisibility(View.VISIBLE);
                                    }
                                mDialog.dismiss();
                            } else {
                                mDialog.dismiss();
                                errorDialog();
                            }
                        } else {
                            try {
                                // Hides any address-already-used label left over from an earlier
                                // attempt.
                                errorAlreadyMail.setVisibility(View.GONE);
                                // A JSON null for hangs is stored as "0" and a JSON null for
                                // avatar as "". The later fields have no such check.
                                if (result.getAsJsonObject("data").get("hangs").isJsonNull()) {
                                    Log.v("Hangs", "null");
                                    hangs = "0";
                                } else {
                                    Log.v("Hangs", "notnull");
                                    hangs = result.getAsJsonObject("data").get("hangs").getAsString();
                                }
                                if (result.getAsJsonObject("data").get("avatar").isJsonNull()) {
                                    avatar = "";
                                } else {
                                    avatar = result.getAsJsonObject("data").get("avatar").getAsString();
                                }
                                // A missing key, where get returns null, or a JSON null read with
                                // getAsString throws here. The catch below then closes the
                                // progress dialog and shows the server error dialog.
                                ID = result.getAsJsonObject("data").get("id").getAsString();
                                name = result.getAsJsonObject("data").get("name").getAsString();
                                surname = result.getAsJsonObject("data").get("surname").getAsString();
                                email = result.getAsJsonObject("data").get("email").getAsString();
                                followers = result.getAsJsonObject("data").get("followers").getAsString();
                                apiKey = result.getAsJsonObject("data").get("apiKey").getAsString();
                                followed = result.getAsJsonObject("data").get("followed").getAsString();
                                rating = result.getAsJsonObject("data").get("score").getAsString();


                                config.setIsLogged(true);
                                config.setUserId(ID);
                                config.setUserName(name);
                                // setUserNickname is called only when nickname is not JSON null.
                                // Otherwise Config is not asked to change it.
                                if (!result.getAsJsonObject("data").get("nickname").isJsonNull())
                                    config.setUserNickname(result.getAsJsonObject("data").get("nickname").getAsString());
                                config.setUserSurname(surname);
                                config.setUserAvatar(avatar);
                                config.setUserHangs(hangs);
                                config.setUserScore(rating);
                                config.setUserApiKey(apiKey);

                                // The intent is built with the context passed into register, but
                                // it is started through the fragment.
                                Intent intent = new Intent(mContext,MainActivity.class);
                                startActivity(intent);
                                mDialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                mDialog.dismiss();
                                errorDialog();
                            }
                        }
                    }
                });
    }
    /**
     * Runs its checks in order and stops at the first failure, showing that check's label and
     * returning false. First it requires that the email, password and full-name fields are all
     * non-empty. Then the password needs at least 6 characters. Then the email must match
     * isEmailValid. A passing check hides its own label. For example, a 5-character password shows
     * errorPass and the email is never checked.
     */
    private Boolean verify(){

        if(user.length()!=0 && pass.length()!=0&& userName.length()!=0){
            errorCampos.setVisibility(View.GONE);

                if(pass.length()<6){
                    if(errorPass.getVisibility()==View.GONE)
                        errorPass.setVisibility(View.VISIBLE);
                    return false;
                }
                else {
                    errorPass.setVisibility(View.GONE);
                    if(!isEmailValid(user.getText().toString())){
                        if(errorEmail.getVisibility()==View.GONE)
                            errorEmail.setVisibility(View.VISIBLE);
                        return false;
                    }
                    else{
                        errorEmail.setVisibility(View.GONE);
                        return true;
                    }
                }

        }
        else{
            if(errorCampos.getVisibility()==View.GONE)
                errorCampos.setVisibility(View.VISIBLE);
            return false;
        }


    }

    /**
     * Shows a non-cancelable message whose OK button does nothing beyond closing it.
     */
    private void errorDialog() {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.serverError)
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {}
                })
                .show();
    }

    /**
     * Shows a non-cancelable indeterminate progress dialog and stores it in mDialog for the
     * register callback to close.
     */
    private void dialogMessage(String message) {
        mDialog = new MaterialDialog.Builder(getActivity())
                .content(message)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .cancelable(false)
                .progress(true, 0)
                .show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        super.onCancel(dialog);


        // A cancel, such as a back press, leads to MainActivity in the same way as the close icon.
        Intent intent = new Intent(getActivity(),MainActivity.class);
        startActivity(intent);

    }

    public static boolean isEmailValid(String email)
    {
        boolean isValid = false;

        String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);


    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected float getDownScaleFactor() {
        // BlurDialogFragment reads these overrides to configure the background blur: a downscale
        // factor of 4 and a radius of 8.
        return BUNDLE_KEY_DOWN_SCALE_FACTOR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getBlurRadius() {
        return BUNDLE_KEY_BLUR_RADIUS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isActionBarBlurred() {
        // The action bar is blurred too, with no dimming, no RenderScript and no blur debug
        // output.
        return (DEFAULT_ACTION_BAR_BLUR);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isDimmingEnable() {
        return (DEFAULT_DIMMING_POLICY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isRenderScriptEnable() {
        return (DEFAULT_USE_RENDERSCRIPT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isDebugEnable() {
        return (DEFAULT_DEBUG_POLICY);
    }
}
