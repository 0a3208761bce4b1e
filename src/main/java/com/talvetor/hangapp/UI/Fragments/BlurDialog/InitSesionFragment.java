/*
 * Signs a user in from a blurred dialog, by email or nickname with a password, through Facebook,
 * or through Google, and can also request a password-reset email. Every sign-in path ends in a
 * Retrofit call: on success the returned User is copied into Config and the host activity is
 * recreated, and on failure a wrong-data dialog or an ErrorDialog is shown. Before each request,
 * dialogMessage stores a progress dialog in mDialog, and the callbacks later dismiss it. The
 * Facebook and Google flows both return through onActivityResult, which uses callbackManager and
 * mGoogleApiClient, and both of those are built in onCreateDialog.
 */
package com.talvetor.hangapp.UI.Fragments.BlurDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.mData.List.InitSesion;
import com.talvetor.hangapp.mData.NewResponse;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.GetToken;
import com.talvetor.hangapp.utils.NetworkManager;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Deprecated
public class InitSesionFragment extends BlurDialogFragment {

    /**
     * The two input fields: user holds either an email or a nickname, and isMail decides which
     * login endpoint it is sent to.
     */
    private EditText user, pass;
    private CardView startSesion;
    private ImageView imageCancel;
    /**
     * Inline error views that verify switches between VISIBLE and GONE; resetPass is the clickable
     * view that opens the reset flow.
     */
    private View errorCampos, errorPass, resetPass;
    /**
     * The progress dialog of the request in flight. dialogMessage replaces it before each call,
     * and the callbacks dismiss it, so it has to be set before any request is enqueued.
     */
    private MaterialDialog mDialog = null;
    /**
     * Scratch state written by the login paths. token is re-read from config on every login; name,
     * facebookMail and fbID come from the Facebook graph reply; googleID, email, uName and
     * uSurname are filled in loginFromGoogle.
     */
    private String numeroTelefono, token, uName, uSurname, fbID, email, googleID, name, facebookMail, facebookAvatar;
    private Button btn_facebook, btn_google;
    /**
     * Created in onCreateDialog and fed every activity result, so that the Facebook LoginManager
     * callback registered there gets its result.
     */
    private CallbackManager callbackManager;
    public GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult only treats a result as
     * Google's when it carries this code.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Despite the BUNDLE_KEY prefix, these two constants are the blur settings themselves,
     * returned by getBlurRadius and getDownScaleFactor.
     */
    private static final int BUNDLE_KEY_BLUR_RADIUS = 8;
    private static final float BUNDLE_KEY_DOWN_SCALE_FACTOR = 4.0f;
    private Config config;
    private GetToken getToken;

    /**
     * Fixed answers for the BlurDialogFragment policy hooks at the end of the class: no
     * RenderScript, action bar blurred, no dimming, no debug.
     */
    static final boolean DEFAULT_USE_RENDERSCRIPT = false;
    static final boolean DEFAULT_ACTION_BAR_BLUR = true;
    static final boolean DEFAULT_DIMMING_POLICY = false;
    static final boolean DEFAULT_DEBUG_POLICY = false;

    public static InitSesionFragment newInstance() {
        return new InitSesionFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Config is built on the application context, and each login later uses it to read the
        // device token and store the signed-in user.
        config = new Config(getActivity().getApplicationContext());

        getToken = new GetToken(getActivity());
        // GetToken is an AsyncTask; running it on THREAD_POOL_EXECUTOR lets it run in parallel
        // with other AsyncTasks instead of waiting on the default serial executor.
        getToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog builder = new Dialog(getActivity());
        // The no-title feature is requested before setContentView further down, because Android
        // only accepts window feature requests before content is added.
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_initsesion, null);

        user = (EditText) dialogView.findViewById(R.id.UserText);
        pass = (EditText) dialogView.findViewById(R.id.passText);
        startSesion = (CardView) dialogView.findViewById(R.id.btn_initsesion);
        imageCancel = (ImageView) dialogView.findViewById(R.id.imageCancel);
        errorCampos = dialogView.findViewById(R.id.error_campos);
        errorPass = dialogView.findViewById(R.id.error_pass);
        resetPass = dialogView.findViewById(R.id.resetPass);
        imageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A click first passes through verify; only if both fields pass does isMail pick the email
        // or the nickname endpoint.
        startSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (verify()) {
                    if (isMail()) {
                        logInFromMail(user.getText().toString(), pass.getText().toString(), view);
                    } else {
                        logInFromNick(user.getText().toString(), pass.getText().toString(), view);
                    }
                }
            }
        });
        resetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordReset();
            }
        });

        btn_facebook = (Button) dialogView.findViewById(R.id.login_facebook);
        btn_google = (Button) dialogView.findViewById(R.id.login_google);

        // The same web client id is used to ask for both a server auth code and an ID token, plus
        // the account email; handleSignInResult logs which of these came back.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // When the device is offline the dialog is simply dismissed and no login is attempted; the
        // Google button below does the same.
        btn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkManager.isOnline(getActivity().getApplicationContext())) {
                    // The fragment is passed to LoginManager so the Facebook result comes back to
                    // this fragment's onActivityResult, which forwards it to callbackManager.
                    LoginManager.getInstance().logInWithReadPermissions(InitSesionFragment.this, Arrays.asList("email", "public_profile"));
                } else {
                    dismiss();
                }
            }
        });
        btn_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkManager.isOnline(getActivity().getApplicationContext())) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    // The result arrives in onActivityResult with RC_SIGN_IN and is passed on to
                    // handleSignInResult.
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                } else {
                    dismiss();
                }
            }
        });

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.v("A", "access token received");
                Log.v("B", loginResult.getAccessToken().getUserId());
                Log.v("C", loginResult.getAccessToken().getExpires().toString());

                // After the Facebook token is obtained, a Graph "me" request fetches id, name and
                // email, and only then is the backend login started.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // The fields are read from response.getJSONObject(), not from the
                                // callback's object argument. getString throws JSONException when
                                // a key is missing, so a profile without email goes to the catch
                                // block and no login happens.
                                JSONObject obj = response.getJSONObject();
                                Log.v("LoginFacebookResponse::", "" + response);
                                try {
                                    name = obj.getString("name");
                                    facebookMail = obj.getString("email");
                                    fbID = obj.getString("id");
                                    // An empty email also stops the flow, so the backend is only
                                    // called with a non-empty Facebook mail.
                                    if (!facebookMail.equals(""))
                                        logInFacebook(fbID, name, facebookMail);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, name, email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });

        builder.setContentView(dialogView);
        // The transparent background lets the blurred screen behind the dialog show around the
        // inflated layout.
        builder.getWindow().
                setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));

        return builder;
    }

    private Boolean isMail() {
        String[] separated = user.getText().toString().split("@");
        return separated.length == 1 ? false : true;
    }

    /**
     * Prompts for an email; the input may not be empty. A valid address goes to
     * resetPasswordToApi, while an invalid one shows a notice whose OK button reopens this same
     * prompt, so the user loops until valid input or cancel.
     */
    private void passwordReset() {
        new MaterialDialog.Builder(getActivity())
                .content("Para reestablecer tu contraseña, introduce tu email:")
                .input("Email", null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                        if (isEmailValid(input.toString())) {
                            resetPasswordToApi(input.toString());
                        } else {
                            new MaterialDialog.Builder(getActivity())
                                    .content("Debes introducir un email valido")
                                    .positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            passwordReset();
                                        }
                                    })
                                    .show();
                        }
                    }
                }).show();
    }

    /**
     * Sends the reset request with a Retrofit client built just for this call. A 404 tells the
     * user the email is unknown, any other error status or a network failure shows ErrorDialog,
     * and success confirms that the mail was sent.
     */
    private void resetPasswordToApi(String email) {
        dialogMessage("Por favor, espere...");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<NewResponse> call = service.resetPass(email);
        call.enqueue(new Callback<NewResponse>() {
            @Override
            public void onResponse(Call<NewResponse> call, Response<NewResponse> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL - onResponse", "" + response.code());
                    mDialog.dismiss();
                    if (response.code() == 404) {
                        new MaterialDialog.Builder(getActivity())
                                .content("El email introducido no figura en nuestra base de datos.")
                                .positiveText(getResources().getString(R.string.ok))
                                .show();
                    } else {
                        errorDialog();
                    }
                } else {
                    mDialog.dismiss();
                    new MaterialDialog.Builder(getActivity())
                            .title("Correo enviado!")
                            .content("Se ha enviado un correo para reestablecer tu contraseña, no olvides revisar los no deseados.")
                            .positiveText(getResources().getString(R.string.ok))
                            .show();
                }
            }

            @Override
            public void onFailure(Call<NewResponse> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL - onFailure", "" + t.getCause());
                mDialog.dismiss();
                errorDialog();
            }
        });
    }

    /**
     * Email login. A 401 or a 400 counts as wrong credentials and shows wrongArgumentsDialog; any
     * other error status, or a transport failure in onFailure, shows ErrorDialog. The view
     * parameter is not read.
     */
    public void logInFromMail(String user, String pass, final View view) {
        dialogMessage(getString(R.string.init_session));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);
        // The device token is read from config at call time and sent with the "android" platform
        // string, so a token stored later by GetToken is picked up by the next attempt.
        token = config.getDeviceToken();
        Log.e("TOKEN INIT", "" + token);
        Call<InitSesion> call = service.initSesionFromMail(user, pass, "android", token);
        call.enqueue(new Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());
                    mDialog.dismiss();
                    if (response.code()==401 || response.code()== 400) { //Datos Erroneos
                        wrongArgumentsDialog();
                    } else {
                        errorDialog();
                    }
                } else {
                    // On success every user field is written into config and logged-in is set to
                    // true before recreateMainActivity, so the recreated activity starts with the
                    // new session.
                    User user = response.body().user;
                    config.setIsLogged(true);
                    config.setUserId(String.valueOf(user.getId()));
                    config.setUserNickname(user.getNickname());
                    config.setUserName(user.getName());
                    config.setUserSurname(user.getSurname());
                    config.setUserEmail(user.getEmail());
                    config.setUserAvatar(user.getAvatar());
                    config.setUserHangs(String.valueOf(user.getHangs()));
                    config.setUserScore(String.valueOf(user.getScore()));
                    config.setUserApiKey(user.getApiKey());
                    config.setUserCreatedAt(user.getCreatedAt());

                    recreateMainActivity();
                }
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
                mDialog.dismiss();
                errorDialog();
            }
        });
    }

    /**
     * Nickname login. It works like logInFromMail, except that only a 401 counts as wrong
     * credentials; a 400 here falls through to ErrorDialog.
     */
    public void logInFromNick(String user, String pass, final View view) {
        dialogMessage(getString(R.string.init_session));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);

        token = config.getDeviceToken();

        Call<InitSesion> call = service.initSesionFromNick(user, pass, "android", token);
        call.enqueue(new Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {
                if (!response.isSuccessful()) {
                    Log.e("onRespone", "" + response.code());
                    mDialog.dismiss();
                    if (response.code() == 401) { //Datos Erroneos
                        wrongArgumentsDialog();
                    } else {
                        errorDialog();
                    }
                } else {
                    User user = response.body().user;
                    config.setIsLogged(true);
                    config.setUserId(String.valueOf(user.getId()));
                    config.setUserNickname(user.getNickname());
                    config.setUserName(user.getName());
                    config.setUserSurname(user.getSurname());
                    config.setUserEmail(user.getEmail());
                    config.setUserAvatar(user.getAvatar());
                    config.setUserHangs(String.valueOf(user.getHangs()));
                    config.setUserScore(String.valueOf(user.getScore()));
                    config.setUserApiKey(user.getApiKey());
                    config.setUserCreatedAt(user.getCreatedAt());

                    recreateMainActivity();
                }
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
                mDialog.dismiss();
                errorDialog();
            }
        });
    }

    /**
     * Facebook login, keyed only by the Facebook id; name and facebookMail are taken as arguments
     * but are not sent. A 401 shows wrongArgumentsDialog, other errors show ErrorDialog, and
     * success stores the user like the other paths.
     */
    public void logInFacebook(String facebookID, String name, String facebookMail) {
        dialogMessage(getString(R.string.init_session));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);

        token = config.getDeviceToken();

        Log.e("TOKEN-LOGIN", "" + token);
        Log.e("FACEBOOKID", facebookID);

        Call<InitSesion> call = service.initSesionFromFacebook(facebookID, "android", token);
        call.enqueue(new Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());
                    mDialog.dismiss();
                    if (response.code() == 401) { //Datos Erroneos
                        wrongArgumentsDialog();
                    } else {
                        errorDialog();
                    }
                } else {
                    User user = response.body().user;
                    config.setIsLogged(true);
                    config.setUserId(String.valueOf(user.getId()));
                    config.setUserNickname(user.getNickname());
                    config.setUserName(user.getName());
                    config.setUserSurname(user.getSurname());
                    config.setUserEmail(user.getEmail());
                    config.setUserAvatar(user.getAvatar());
                    config.setUserHangs(String.valueOf(user.getHangs()));
                    config.setUserScore(String.valueOf(user.getScore()));
                    config.setUserApiKey(user.getApiKey());
                    config.setUserCreatedAt(user.getCreatedAt());

                    Log.d("LogIn", " Facebook");

                    recreateMainActivity();
                }
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
                mDialog.dismiss();
                errorDialog();
            }
        });
    }

    /**
     * Checks the two fields in order and stops at the first problem: an empty field shows
     * errorCampos and returns false; otherwise errorCampos is hidden and a password shorter than 6
     * characters shows errorPass. For example, user "ana" with pass "abc" fails at the length
     * check, and pass "abcdef" passes.
     */
    private Boolean verify() {

        if (user.length() == 0 || pass.length() == 0) {
            if (errorCampos.getVisibility() == View.GONE) {
                errorCampos.setVisibility(View.VISIBLE);
            }
            return false;
        } else {
            errorCampos.setVisibility(View.GONE);
            if (pass.length() < 6) {
                if (errorPass.getVisibility() == View.GONE) {
                    errorPass.setVisibility(View.VISIBLE);
                }
                return false;

            } else {
                errorPass.setVisibility(View.GONE);
            }
        }

        return true;
    }

    /**
     * Shown through the fragment manager with tag "error" for server errors that are not about
     * wrong credentials, and for network failures.
     */
    private void errorDialog() {
        ErrorDialog dialog = ErrorDialog.newInstance();
        dialog.show(getFragmentManager(), "error");

    }

    /**
     * Not cancelable, so the user has to press OK; the OK handler is empty, so pressing it only
     * closes the message.
     */
    private void wrongArgumentsDialog() {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.data_wrong)
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                }).show();
    }

    /**
     * Shows an indeterminate, non-cancelable progress dialog in the primary color and keeps it in
     * mDialog, so the request callbacks can dismiss it.
     */
    private void dialogMessage(String message) {
        mDialog = new MaterialDialog.Builder(getActivity())
                .content(message)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .cancelable(false)
                .progress(true, 0)
                .show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to callbackManager first, so the Facebook flow completes whatever the
        // request code; the Google branch below only runs for RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // A result code other than RESULT_OK is only logged, and the intent is still parsed;
            // the parsed result's isSuccess then decides the outcome.
            if (resultCode != Activity.RESULT_OK) {
                Log.e("Error", "Error Registro Google. Request Code: " + requestCode + "  ResultCode: " + resultCode);
            }
            Log.v("Google SingIn", "resultOK");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            handleSignInResult(result);
        }
    }

    /**
     * First logs whether the account, its id, ID token, server auth code and Account are present.
     * On success it connects the client and starts the backend login, passing the photo URL or ""
     * when there is none; a null account does nothing, and a failure is only logged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.v("handleSignInResult:", "" + result.isSuccess());
        if(result.getSignInAccount()!= null && result.getSignInAccount().getId() != null)
            Log.v("GOOGLE LOGIN A", result.getSignInAccount().getId());
        else
            Log.v("GOOGLE LOGIN A", "NULL");
        if(result.getSignInAccount()!= null && result.getSignInAccount().getIdToken() != null)
            Log.v("GOOGLE LOGIN B", "NOT NULL");
        else
            Log.v("GOOGLE LOGIN B", "NULL");
        if(result.getSignInAccount()!= null && result.getSignInAccount().getServerAuthCode()!= null)
            Log.v("GOOGLE LOGIN C", "NOT NULL");
        else
            Log.v("GOOGLE LOGIN C", "NULL");
        if(result.getSignInAccount()!= null && result.getSignInAccount().getAccount()!=null)
            Log.v("GOOGLE LOGIN D", result.getSignInAccount().getAccount().toString());
        else
            Log.v("GOOGLE LOGIN D", "NULL");

        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            mGoogleApiClient.connect();

            if (acct != null)
                if (acct.getPhotoUrl() != null)
                    loginFromGoogle(acct.getId(), acct.getDisplayName(), acct.getEmail(), acct.getPhotoUrl().toString());
                else
                    loginFromGoogle(acct.getId(), acct.getDisplayName(), acct.getEmail(), "");

        } else {
            Log.e("Error Registro Google", " Fallo al hacer registro de Google -  Hay que notificar al usuario. Result: " + result.getStatus());
        }
    }

    /**
     * Google login. The display name is split on the first space: "Ana Maria Lopez" gives uName
     * "Ana" and uSurname "Maria Lopez", and "Ana" gives an empty surname. Only the Google id is
     * sent to the backend.
     */
    private void loginFromGoogle(String googleID, String name, String email, String urlAvatar) {
        dialogMessage(getString(R.string.init_session));

        this.googleID = googleID;
        this.email = email;
        //Separo el nombre y apellido
        String[] userName = name.split(" ", 2);
        uName = userName[0];
        uSurname = userName.length > 1 ? userName[1] : "";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);
        token = config.getDeviceToken();
        Call<InitSesion> call = service.initSesionFromGoogle(googleID, "android", token);
        call.enqueue(new Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {

                // Here every unsuccessful status, not just 401, is shown as wrong data.
                if (!response.isSuccessful()) {
                    mDialog.dismiss();
                    wrongArgumentsDialog();
                } else {
                    User user = response.body().user;
                    config.setIsLogged(true);
                    config.setUserId(String.valueOf(user.getId()));
                    config.setUserNickname(user.getNickname());
                    config.setUserName(user.getName());
                    config.setUserSurname(user.getSurname());
                    config.setUserEmail(user.getEmail());
                    config.setUserAvatar(user.getAvatar());
                    config.setUserHangs(String.valueOf(user.getHangs()));
                    config.setUserScore(String.valueOf(user.getScore()));
                    config.setUserApiKey(user.getApiKey());
                    config.setUserCreatedAt(user.getCreatedAt());

                    recreateMainActivity();
                }
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                mDialog.dismiss();
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
                // On a transport failure the Google access is revoked and the user signed out
                // before the error is shown, so the next attempt starts a fresh account choice.
                logOutGoogle();
                errorDialog();
            }
        });
    }

    /**
     * The order matters: the progress dialog and this fragment are dismissed first, then the
     * activity is recreated so it reloads with the stored session.
     */
    private void recreateMainActivity() {
        mDialog.dismiss();
        dismiss();
        getActivity().recreate();
    }

    /**
     * Issues revokeAccess and signOut back to back on the same client without waiting for either;
     * both results are only logged.
     */
    public void logOutGoogle() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                Log.v("GOOGLEACCOUNT", "SIGN OUT - " + status.getStatusMessage());
            }
        });

        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Log.v("GOOGLEACCOUNT", "SIGN OUT - " + status.getStatusMessage());
                    }
                });
        Log.v("GOOGLEACCOUNT", "SIGN OUT");
    }
}
