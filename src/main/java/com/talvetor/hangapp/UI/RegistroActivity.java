/*
 * Runs a sign-up screen with three routes: Facebook, Google, or a form with email and password.
 * Each social route first tries to log in with the provider's account ID. If the server does not
 * accept it, the code gathers a verified phone number through FirebaseUI, then a friend code, then
 * a nickname, and finally sends the matching register request. The form route checks its fields,
 * verifies the phone, and asks only for the nickname. The shared field servicioRegistro records
 * which route is active. Values collected in one callback (names, email, phone, nick, friend code)
 * live in fields until a later register call reads them. A successful login or registration copies
 * the returned User into Config and finishes with RESULT_OK.
 */
package com.talvetor.hangapp.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.InitSesionFragment;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.NoInternetDialog;
import com.talvetor.hangapp.mData.List.InitSesion;
import com.talvetor.hangapp.mData.List.UpdateResponse;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.EncodeImage;
import com.talvetor.hangapp.utils.NetworkManager;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registration state is spread over fields that several asynchronous callbacks and activity
 * results fill in turn. The order in which those callbacks run decides what each register request
 * sends.
 */
@Deprecated
public class RegistroActivity extends AppCompatActivity {

    /**
     * Form inputs. verify() checks their lengths and register() reads their text when it is
     * called, so edits made after phone verification are still sent.
     */
    private EditText newUser, pass, codFriend, newNameText, newSurnameText;
    /**
     * uName and uSurname come from splitting a social display name. nick is set by chooseNickname,
     * and friendCode by preguntarCodigoAmigo, which stores null when the code is left blank.
     * Several methods declare a local or parameter named name that hides the field.
     */
    private String name, uName, uSurname, nick, friendCode;
    /**
     * Filled by the background thread in onCreate and also written to Config. The network calls
     * read the token back through config.getDeviceToken(), not from this field.
     */
    private String token;
    private Context mContext;
    private Button btn_facebook, btn_google, oKButton;
    private TextView toLogin;
    private MaterialDialog mDialog;

    /**
     * Sent as "0" in every register request; no method in this class assigns either of these two
     * fields.
     */
    private String digits_token = "0";
    private String digits_secret_token = "0";

    private String sex;

    /**
     * onActivityResult finishes the activity when REQUEST_REGISTER or REQUEST_REGISTER_FACEBOOK
     * comes back with RESULT_OK.
     */
    private static final int REQUEST_REGISTER = 678;
    private static final int REQUEST_REGISTER_FACEBOOK = 456;
    private static final int REQUEST_VERIFY = 123;
    private Config config;

    //Facebook
    private CallbackManager callbackManager;
    /**
     * facebookMail and fbID come from the Facebook Graph reply, and email from the Google account.
     * numeroTelefono is set only by a successful phone verification; every register request sends
     * it and Config stores it.
     */
    private String facebookMail, email, facebookAvatar, fbID, numeroTelefono;

    //Flags para móvil
    private Boolean fromFacebook = false;
    private final static int REGISTRO_FACEBOOK = 1;
    private final static int REGISTRO_GOOGLE = 2;
    private final static int REGISTRO_HANGAPP = 3;
    private int From = REGISTRO_HANGAPP;
    /**
     * Each button sets this before starting its flow. onPhoneNumberVerificationResult,
     * chooseNickname and mostrarErrorRegistro read it to choose the next step.
     */
    private int servicioRegistro = REGISTRO_HANGAPP; //1(facebook),2(google),3(normal)

    //Google
    private static final int RC_SIGN_IN_GMAIL = 9001;
    /**
     * Request code for the FirebaseUI phone-verification screen; onActivityResult routes it to
     * onPhoneNumberVerificationResult.
     */
    private static final int RC_SIGN_IN_PHONE = 9002;
    private String googleID;
    /**
     * Built in onCreate. signIn uses it to get the Google sign-in intent, and logOutGoogle uses it
     * to revoke and sign out.
     */
    public GoogleApiClient mGoogleApiClient;

    private Toolbar toolbar;
    /**
     * sex_masc and sex_fem behave as a toggle pair wired in setGenero; toolbarLogo acts as a back
     * button.
     */
    private ImageView sex_masc, sex_fem, toolbarLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);

        mContext = this;
        config = new Config(mContext);

        toolbar = findViewById(R.id.RegisterToolbar);
        toolbarLogo = findViewById(R.id.toolbar_logo);

        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_activity_registro);
        // The title text is hidden, so the toolbar shows the logo, which goBack makes clickable.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.login_background));

        // InstanceID.getToken is a blocking network call, so it runs on its own thread. On
        // IOException the token field stays null and Config is not updated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
                try {
                    token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
                    config.setDeviceToken(token);
                    Log.e("TOKEN", token);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Facebook login results reach the callback below only because onActivityResult forwards
        // every result to this callbackManager.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Asks the Graph API for the signed-in user's id, name and email, using the
                // parameters set a few lines down. The reply arrives in onCompleted.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response){
                                // Reads the reply from response.getJSONObject() rather than from
                                // the object parameter. If any of the three keys is missing,
                                // getString throws JSONException, which is only printed, and the
                                // flow stops with no message to the user.
                                JSONObject obj = response.getJSONObject();
                                Log.v("LoginFacebookResponse::" , "" + response);
                                try {
                                    name = obj.getString("name");
                                    facebookMail = obj.getString("email");
                                    fbID = obj.getString("id");

                                    // An empty email also stops the flow here, so logInFacebook
                                    // runs only when an email is present.
                                    if (!facebookMail.equals("")){
                                        logInFacebook(fbID, name, facebookMail);
                                    }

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

            // A cancelled Facebook login leaves the user on this screen with nothing shown.
            @Override
            public void onCancel() {

            }

            // Errors are ignored in the same way as a cancel.
            @Override
            public void onError(FacebookException error) {

            }
        });

        // requestEmail() is what makes acct.getEmail() return a value in handleSignInResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        btn_facebook = findViewById(R.id.login_facebook);
        btn_google = findViewById(R.id.login_google);

        btn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route is recorded before the connectivity check, so the offline retry dialog
                // continues the same route.
                servicioRegistro = REGISTRO_FACEBOOK;
                if (NetworkManager.isOnline(getApplicationContext())) {
                    LoginManager.getInstance().logInWithReadPermissions(RegistroActivity.this, Arrays.asList("email"));
                } else {
                    noInternetDialogFacebook();
                }
            }
        });

        btn_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                servicioRegistro = REGISTRO_GOOGLE;
                // signIn() starts the Google account picker; its result returns through
                // onActivityResult with RC_SIGN_IN_GMAIL.
                if (NetworkManager.isOnline(getApplicationContext())) {
                    signIn();
                } else {
                    noInternetDialogGoogle();
                }
            }
        });

        newNameText = findViewById(R.id.newNameText);
        newSurnameText = findViewById(R.id.newSurnameText);
        newUser = findViewById(R.id.newUserText);
        pass = findViewById(R.id.passText);
        pass.clearFocus();
        codFriend = findViewById(R.id.friendCode);
        oKButton = findViewById(R.id.oKbutton);

        oKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkManager.isOnline(getApplicationContext())){
                    newUser.getText();
                    newNameText.getText();
                    newSurnameText.getText();
                    codFriend.getText();
                    pass.getText();
                    // verify() shows its own Snackbar when a check fails. On success, the form
                    // route goes to phone verification before any server request is made.
                    if(verify()){
                        servicioRegistro = REGISTRO_HANGAPP;
                        mostrarConfirmarMovil();
                    }
                } else {
                    noInternetDialogRegister();
                }
            }
        });

        toLogin = findViewById(R.id.tologin);
        toLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login dialog for users who already have an account.
                InitSesionFragment dialog = InitSesionFragment.newInstance();
                dialog.show(getFragmentManager(), "InitSesion DIALOG");
            }
        });

        setGenero();
        goBack();

    }

    /**
     * Shows the no-internet dialog, and on dismissal checks connectivity again. If still offline,
     * it shows itself again, so the loop repeats until the device is online and Facebook login
     * starts.
     */
    private void noInternetDialogFacebook(){
        NoInternetDialog dialog = NoInternetDialog.newInstance();
        dialog.show(getFragmentManager(), "noInternet");

        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if (NetworkManager.isOnline(getApplicationContext())) {
                    LoginManager.getInstance().logInWithReadPermissions(RegistroActivity.this, Arrays.asList("email"));
                } else {
                    noInternetDialogFacebook();
                }
            }
        });
    }

    /**
     * Same retry loop as the Facebook one, but it ends by starting Google sign-in.
     */
    private void noInternetDialogGoogle(){
        NoInternetDialog dialog = NoInternetDialog.newInstance();
        dialog.show(getFragmentManager(), "noInternet");

        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if (NetworkManager.isOnline(getApplicationContext())) {
                    signIn();
                } else {
                    noInternetDialogGoogle();
                }
            }
        });
    }

    /**
     * Same retry loop for the form route: once online, it re-runs verify() and, if that passes,
     * starts phone verification.
     */
    private void noInternetDialogRegister(){
        NoInternetDialog dialog = NoInternetDialog.newInstance();
        dialog.show(getFragmentManager(), "noInternet");

        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if(NetworkManager.isOnline(getApplicationContext())){
                    newUser.getText();
                    newNameText.getText();
                    newSurnameText.getText();
                    codFriend.getText();
                    pass.getText();
                    if(verify()){
                        servicioRegistro = REGISTRO_HANGAPP;
                        mostrarConfirmarMovil();
                    }
                } else {
                    noInternetDialogRegister();
                }
            }
        });
    }

    /**
     * Makes the toolbar logo behave like the back key.
     */
    private void goBack() {
        toolbarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Checks the rules in a fixed order and reports only the first one that fails. An empty field
     * shows rellenar_campos before anything else. A 4-character password with every field filled
     * and a sex chosen gives pass_short before the email is checked. Entering "a@b" with a
     * 6-character password gives user_wrong.
     */
    private Boolean verify() {

        Boolean allowed = false;

        if (newUser.length() == 0) {
            Snackbar.make(findViewById(R.id.register), R.string.rellenar_campos, Snackbar.LENGTH_LONG).show();
        } else if (newNameText.length() == 0) {
            Snackbar.make(findViewById(R.id.register), R.string.rellenar_campos, Snackbar.LENGTH_LONG).show();
        } else if (newSurnameText.length() == 0) {
            Snackbar.make(findViewById(R.id.register), R.string.rellenar_campos, Snackbar.LENGTH_LONG).show();
        } else if (pass.length() == 0) {
            Snackbar.make(findViewById(R.id.register), R.string.rellenar_campos, Snackbar.LENGTH_LONG).show();
        }else if (sex == null || sex.length() == 0){
            Snackbar.make(findViewById(R.id.register), R.string.select_sex, Snackbar.LENGTH_LONG).show();
        } else if (pass.length() < 6) {
            Snackbar.make(findViewById(R.id.register), R.string.pass_short, Snackbar.LENGTH_LONG).show();
        } else if (!isEmailValid(newUser.getText().toString())) {
            Snackbar.make(findViewById(R.id.register), R.string.user_wrong, Snackbar.LENGTH_LONG).show();
        } else {
            allowed = true;
        }

        return allowed;
    }

    /**
     * Launches FirebaseUI with the phone provider as its only option. All three routes pass
     * through here before registering, and the verified number comes back through onActivityResult
     * under RC_SIGN_IN_PHONE.
     */
    private void mostrarConfirmarMovil() {

        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(Collections.singletonList(new AuthUI.IdpConfig.Builder(AuthUI.PHONE_VERIFICATION_PROVIDER).build()))
                        .setTheme(R.style.RedTheme)
                        .build(),
                RC_SIGN_IN_PHONE);
    }

    /**
     * Loads the image at avatar, resized to 640x480, and encodes it by calling
     * EncodeImage.doInBackground directly inside the callback. The encoded string is then passed
     * to uploadAvatar.
     */
    private void downloadAvatar(final String apikey, final String avatar){
        Ion.with(this)
                .load(avatar)
                .withBitmap()
                .resize(640, 480)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {

                        String avatarEncode = new EncodeImage(result).doInBackground();
                        uploadAvatar(apikey, avatarEncode);
                    }
                });
    }

    /**
     * Sends the encoded image in a PUT request to the user endpoint, with apiKey in the
     * X-Authorization header. The callback stores the encoded string in Config on completion,
     * without reading e or result.
     */
    private void uploadAvatar(final String apiKey, final String avatar){
        Ion.with(this)
                .load("PUT", Constants.SERVER_URL + "/api/v1/user")
                .setHeader("X-Authorization", apiKey)
                .setBodyParameter("avatar", avatar)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        config.setUserAvatar(avatar);
                    }
                });
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression,
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.matches()) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Shows an indeterminate progress dialog that the user cannot cancel. It is kept in mDialog so
     * the request callbacks can dismiss it, and each call replaces the previous reference.
     */
    private void dialogMessage(String message) {
        mDialog = new MaterialDialog.Builder(this)
                .content(message)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .cancelable(false)
                .progress(true, 0)
                .show();
    }

    /**
     * Each toggle selects itself and clears the other. Tapping an already selected toggle clears
     * it and sets sex to "", which verify() rejects.
     */
    private void setGenero(){

        sex_fem = findViewById(R.id.sex_fem);
        sex_masc = findViewById(R.id.sex_masc);

        sex_fem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sex_fem.isSelected()){
                    sex_fem.setSelected(true);
                    sex_masc.setSelected(false);
                    sex= "Femenino";
                }else {
                    sex_fem.setSelected(false);
                    sex = "";
                }
            }
        });

        sex_masc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sex_masc.isSelected()){
                    sex_masc.setSelected(true);
                    sex_fem.setSelected(false);
                    sex = "Masculino";
                }else {
                    sex_masc.setSelected(false);
                    sex = "";
                }
            }
        });
    }

    /**
     * Tries to log in with the Facebook ID. An HTTP 401 means no account exists yet: the identity
     * is kept in fields, the name is split, and phone verification starts the registration path.
     * Any other failure shows the error dialog. A success copies the user into Config and finishes
     * with RESULT_OK.
     */
    public void logInFacebook(final String facebookID, final String name, final String facebookMail) {

        dialogMessage(getString(R.string.init_session));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);

        String token = config.getDeviceToken();

        Call<InitSesion> call = service.initSesionFromFacebook(facebookID, "android", token);
        call.enqueue(new retrofit2.Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {

                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code() + "");
                    if (response.code() == 401){
                        mDialog.dismiss();
                        RegistroActivity.this.facebookMail = facebookMail;
                        fbID = facebookID;
                        // A limit of 2 keeps everything after the first space as the surname. "Ana
                        // María López" gives uName "Ana" and uSurname "María López". "Ana" gives
                        // uSurname ".".
                        String[] userName = name.split(" ", 2);
                        if (userName.length >= 2){
                            uName = userName[0];
                            uSurname = userName[1];
                        }else {
                            uName = userName[0];
                            uSurname = ".";
                        }
                        mostrarConfirmarMovil();
                    } else {
                        mDialog.dismiss();
                        errorDialog();
                    }
                } else {
                    // numeroTelefono is set only after phone verification, so on a direct login it
                    // stores whatever an earlier verification left, or null.
                    User user = response.body().user;
                    config.setUserId(String.valueOf(user.getId()));
                    config.setUserNickname(user.getNickname());
                    config.setUserName(user.getName());
                    config.setUserSurname(user.getSurname());
                    config.setUserEmail(user.getEmail());
                    config.setUserAvatar(user.getAvatar());
                    config.setUserHangs(String.valueOf(user.getHangs()));
                    config.setUserScore(String.valueOf(user.getScore()));
                    config.setUserApiKey(user.getApiKey());
                    config.setUserTelephone(numeroTelefono);
                    config.setUserCreatedAt(user.getCreatedAt());
                    config.setIsLogged(true);

                    mDialog.dismiss();

                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                mDialog.dismiss();
                t.printStackTrace();
                Log.e("FAIL", t.getCause() + "");
                errorDialog();
            }
        });
    }

    /**
     * Sends values collected by earlier steps. logInFacebook supplies facebookMail, fbID, uName
     * and uSurname. Phone verification supplies numeroTelefono, preguntarCodigoAmigo supplies
     * friendCode, and chooseNickname supplies nick. The value 25 is sent as a string and, on
     * success, also stored with setAppVersion.
     */
    public void registerFromFacebook() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);

        String token = config.getDeviceToken();

        Call<InitSesion> call = service.registerFromFacebook(facebookMail, nick, uName, uSurname, numeroTelefono,
                fbID, "android", token, digits_token, digits_secret_token, friendCode, String.valueOf(25));

        call.enqueue(new retrofit2.Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {

                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code() + "");
                    // A duplicate nickname opens a dialog whose OK button calls chooseNickname.
                    // That calls this method again with the new nick, so the loop runs until the
                    // server accepts a nickname or the user cancels.
                    if (nicknameTaken(response)) {
                        mDialog.dismiss();
                        new MaterialDialog.Builder(RegistroActivity.this)
                                .content("El usuario elegido ya existe")
                                .positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        chooseNickname();

                                    }
                                })
                                .show();
                    }else {
                        // Any other unsuccessful response shows the generic error dialog.
                        errorDialog();
                    }
                } else {
                    User user = response.body().user;
                    config.setUserId(String.valueOf(user.getId()));
                    config.setUserNickname(user.getNickname());
                    config.setUserName(user.getName());
                    config.setUserSurname(user.getSurname());
                    config.setUserEmail(user.getEmail());
                    config.setUserAvatar(user.getAvatar());
                    config.setUserHangs(String.valueOf(user.getHangs()));
                    config.setUserScore(String.valueOf(user.getScore()));
                    config.setUserApiKey(user.getApiKey());
                    config.setUserTelephone(numeroTelefono);
                    config.setUserCreatedAt(user.getCreatedAt());
                    config.setIsLogged(true);
                    // Unlike the login paths, a successful registration also records the version
                    // value sent in the request.
                    config.setAppVersion(25);

                    mDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                mDialog.dismiss();
                t.printStackTrace();
                Log.e("FAIL", t.getCause() + "");
                errorDialog();
            }
        });
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN_GMAIL);
    }

    /**
     * Continues only when sign-in succeeded and an account is present; otherwise it just logs.
     * When the account has no photo, "" is passed as the avatar URL.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.v("handleSignInResult:", result.isSuccess() + "");
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            mGoogleApiClient.connect();
            if (acct != null) {
                if (acct.getPhotoUrl() != null){
                    loginFromGoogle(acct.getId(), acct.getDisplayName(), acct.getEmail(), acct.getPhotoUrl().toString());
                }else {
                    loginFromGoogle(acct.getId(), acct.getDisplayName(), acct.getEmail(), "");
                }
            }
        }
    }

    /**
     * Stores email and googleID and splits the display name before the request, so
     * registrarFromGoogle has these values if no account exists. Any unsuccessful response, not
     * only 401, is treated as "no account" and starts phone verification. A network failure signs
     * the Google account out and shows the error dialog.
     */
    private void loginFromGoogle(final String googleID, final String name, String email, String urlAvatar) {

        dialogMessage(getString(R.string.init_session));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);

        String token = config.getDeviceToken();

        this.email = email;
        this.googleID = googleID;

        // Same split as in logInFacebook: the first word becomes uName and the rest uSurname, with
        // "." used when there is a single word.
        String[] userName = name.split(" ", 2);
        if (userName.length >= 2){
            uName = userName[0];
            uSurname = userName[1];
        }else {
            uName = userName[0];
            uSurname = ".";
        }

        Call<InitSesion> call = service.initSesionFromGoogle(googleID, "android", token);
        call.enqueue(new retrofit2.Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {

                // The status code is only logged; every failure here goes to registration.
                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code() + " " + response.message());
                    empezarRegistroGoogle();
                    mDialog.dismiss();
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
                    config.setUserTelephone(numeroTelefono);
                    config.setUserCreatedAt(user.getCreatedAt());
                    config.setIsLogged(true);

                    mDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }

            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                mDialog.dismiss();
                t.printStackTrace();
                Log.e("FAIL", t.getCause() + "");
                logOutGoogle();
                errorDialog();
            }
        });
    }

    public void empezarRegistroGoogle(){
        mostrarConfirmarMovil();
    }

    /**
     * Google counterpart of registerFromFacebook: it sends email and googleID instead of the
     * Facebook pair. Failures other than a duplicate nickname also sign the Google account out.
     */
    public void registrarFromGoogle(){

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);

        String token = config.getDeviceToken();

        Call<InitSesion> call = service.registerFromGoogle(email, nick, uName, uSurname, numeroTelefono, googleID, "android", token, digits_token, digits_secret_token, friendCode, String.valueOf(25));

        call.enqueue(new retrofit2.Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {

                if (!response.isSuccessful()) {
                    mDialog.dismiss();
                    Log.e("onResponse", response.code() + " - " + response.message());
                    // The body can be read only once, so after nicknameTaken has consumed it, this
                    // branch has only the code and message left to log.
                    if (nicknameTaken(response)) {
                        new MaterialDialog.Builder(RegistroActivity.this)
                                .content("El usuario elegido ya existe")
                                .positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        chooseNickname();

                                    }
                                })
                                .show();
                    }else {
                        logOutGoogle();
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
                    config.setUserTelephone(numeroTelefono);
                    config.setUserCreatedAt(user.getCreatedAt());
                    config.setIsLogged(true);
                    config.setAppVersion(25);

                    mDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                mDialog.dismiss();
                t.printStackTrace();
                Log.e("onFailure", t.getCause() + " - " + t.getMessage());
                logOutGoogle();
                errorDialog();
            }
        });
    }

    /**
     * Matches one fixed phrase anywhere in the error body. An IOException while reading counts as
     * "not taken", which sends callers to their generic error path.
     */
    private static boolean nicknameTaken(Response<?> response) {
        try {
            return response.errorBody().string().contains("The nickname has already been taken.");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * allowEmptyInput is false, so the input callback only runs with a non-empty nickname.
     * servicioRegistro then picks the register call. Cancelling the dialog ends the flow without
     * any request.
     */
    private void chooseNickname(){

        new MaterialDialog.Builder(this)
                .content("Introduce tu Nombre de usuario")
                .input("Nombre de usuario", null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        nick = input.toString();
                        if(servicioRegistro == REGISTRO_FACEBOOK){
                            registerFromFacebook();
                        }else if(servicioRegistro == REGISTRO_GOOGLE){
                            registrarFromGoogle();
                        }else if(servicioRegistro == REGISTRO_HANGAPP){
                            register();
                        }
                    }
                })
                .cancelable(true)
                .show();

    }

    /**
     * Used only by the two social routes. The form route reads its code from the codFriend field
     * instead. A blank entry becomes null, and any answer moves on to the nickname dialog.
     */
    private void preguntarCodigoAmigo(){
        new MaterialDialog.Builder(this)
                .content("¿Tienes un Código Amigo?")
                .input("Deje en blanco si no tiene ningúno", null, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String code = input.toString();
                        if (code.isEmpty()){
                            friendCode = null;
                        }else {
                            friendCode = code;
                        }
                        chooseNickname();
                    }
                })
                .cancelable(true)
                .show();
    }

    /**
     * Revoking access and signing out are both asynchronous and issued back to back. The last log
     * line runs before either result callback.
     */
    public void logOutGoogle() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        Log.v("GOOGLEACCOUNT", "SIGN OUT - " + status.getStatusMessage());
                    }
                });
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                Log.v("GOOGLEACCOUNT", "SIGN OUT - " + status.getStatusMessage());
            }
        });

        Log.v("GOOGLEACCOUNT", "SIGN OUT");
    }

    private void errorDialog() {
        ErrorDialog dialog = ErrorDialog.newInstance();
        dialog.show(getFragmentManager(), "error");
    }

    /**
     * Splits on every space and keeps only the first two pieces. "Ana María López" gives "Ana" and
     * "María", dropping "López". A single word leaves uName and uSurname unchanged.
     */
    private void getUserName(String userName) {

        String[] separated = userName.split(" ");

        if (separated.length > 1) {
            uName = separated[0];
            uSurname = separated[1];
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every result goes to the Facebook callbackManager first. The checks that follow are separate
     * ifs on the request code, so each code reaches only its own handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN_GMAIL) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }

        if (requestCode == REQUEST_REGISTER_FACEBOOK){
            if (resultCode == RESULT_OK){
                finish();
            }
        }

        if (requestCode == REQUEST_REGISTER){
            if (resultCode == RESULT_OK){
                finish();
            }
        }
        if (requestCode == RC_SIGN_IN_PHONE) {
            onPhoneNumberVerificationResult(resultCode, data);
        }

    }

    /**
     * On success the verified number is stored. The social routes then ask for a friend code, and
     * the form route goes straight to the nickname dialog. A null response means the user left
     * verification without a result.
     */
    private void onPhoneNumberVerificationResult(int resultCode, Intent data){

        IdpResponse response = IdpResponse.fromResultIntent(data);
        if (resultCode == RESULT_OK && response != null) {
            numeroTelefono = response.getPhoneNumber();
            Log.e("PhoneNumberVerification", numeroTelefono);

            if(servicioRegistro == REGISTRO_FACEBOOK || servicioRegistro == REGISTRO_GOOGLE) {
                preguntarCodigoAmigo();
            }
            else if (servicioRegistro == REGISTRO_HANGAPP){
                chooseNickname();
            }
        } else {
            if (response == null) {
                Utils.displayGenericDialog(this, "ERROR", getString(R.string.sign_in_cancelled));
                return;
            }

            // 10: no network
            if (response.getErrorCode() == 10) {
                Utils.displayGenericDialog(this, "ERROR", getString(R.string.no_internet_connection));
                return;
            }

            // 20: unknown error
            if (response.getErrorCode() == 20) {
                Utils.displayGenericDialog(this, "ERROR", getString(R.string.unknown_error));
                return;
            }
            // Any other error code gets a generic message.
            Utils.displayGenericDialog(this, "ERROR", getString(R.string.unknown_sign_in_response));

        }
    }

    /**
     * Reads the form fields as they are when the nickname is chosen, and takes the referral code
     * from codFriend, which is "" when left blank. It shows its own progress dialog, and on
     * success stores the user like the other paths except for the avatar.
     */
    private void register(){

        dialogMessage(getString(R.string.newUserDialog));

        String name = newNameText.getText().toString();
        String surname = newSurnameText.getText().toString();
        String email = newUser.getText().toString();
        String contr = pass.getText().toString();
        String sex = this.sex;
        String phone = numeroTelefono;
        String nickname = nick;
        String referal = codFriend.getText().toString();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);

        String token = config.getDeviceToken();

        Call<InitSesion> call = service.registerUser(nickname, name, surname, contr, email, phone, sex, token, "android", digits_token,
                digits_secret_token, referal, String.valueOf(25));

        call.enqueue(new retrofit2.Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {

                if (!response.isSuccessful()) {
                    mDialog.dismiss();
                    try {

                        // The error body can only be read once
                        String errorBody = response.errorBody().string();
                        // Turns the server's field errors into dialogs.
                        mostrarErrorRegistro(errorBody);
                        Log.e("FAIL", errorBody + " - " + response.code());

                    } catch (IOException e) {
                        errorDialog();
                        e.printStackTrace();
                    }

                } else {
                    User user = response.body().user;
                    config.setUserId(String.valueOf(user.getId()));
                    config.setUserNickname(user.getNickname());
                    config.setUserName(user.getName());
                    config.setUserSurname(user.getSurname());
                    config.setUserEmail(user.getEmail());
                    config.setUserHangs(String.valueOf(user.getHangs()));
                    config.setUserScore(String.valueOf(user.getScore()));
                    config.setUserApiKey(user.getApiKey());
                    config.setUserTelephone(numeroTelefono);
                    config.setUserCreatedAt(user.getCreatedAt());
                    config.setIsLogged(true);
                    config.setAppVersion(25);

                    mDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            }
            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                mDialog.dismiss();
                t.printStackTrace();
                Log.e("FAIL", t.getCause() + "");
                errorDialog();
            }
        });
    }

    /**
     * autoDismiss(false) keeps the dialog open until the callback dismisses it, and
     * cancelable(false) means the user must enter a nickname.
     */
    private void newNickDialog(){

        new MaterialDialog.Builder(this)
                .content("Elige tu nombre de usuario")
                .input("Nombre de usuario", null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        dialog.dismiss();
                        setNewNick(input.toString());

                    }
                })
                .cancelable(false)
                .autoDismiss(false)
                .show();
    }

    /**
     * Updates the nickname of the logged-in user with the stored API key. Any unsuccessful
     * response is shown as "nickname taken" and reopens newNickDialog. On success it opens
     * MainActivity directly instead of returning a result.
     */
    private void setNewNick(final String nickname){

        dialogMessage("Configurando...");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<UpdateResponse> call = service.updateNick(config.getUserApiKey(), nickname, numeroTelefono);
        call.enqueue(new retrofit2.Callback<UpdateResponse>() {
            @Override
            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {

                if (!response.isSuccessful()) {
                    mDialog.dismiss();
                    new MaterialDialog.Builder(RegistroActivity.this)
                            .content("El usuario elegido ya existe, prueba con uno diferente")
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    newNickDialog();
                                }
                            })
                            .show();
                } else {
                    User user = response.body().user;
                    config.setIsLogged(true);
                    config.setUserNickname(user.getNickname());

                    mDialog.dismiss();
                    Intent intent = new Intent(RegistroActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<UpdateResponse> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", t.getCause() + "");
                mDialog.dismiss();
                errorDialog();
            }
        });
    }

    /**
     * Signs out of FirebaseUI when the activity is destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        AuthUI.getInstance().signOut(this);
    }

    /**
     * Expects a body shaped like {"error":{"message":{field:[texts]}}} and shows one dialog per
     * text, so several errors stack several dialogs. Tests run in order, and the first match wins.
     * For example, "The password must be at least 6 characters." contains "6" and "password" and
     * gets error_pass_short. Body text that is not JSON is only printed, and no dialog appears.
     */
    private void mostrarErrorRegistro(String message){
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject messageArray = jsonObject.getJSONObject("error")
                    .getJSONObject("message");
            Iterator<?> keys = messageArray.keys();

            while( keys.hasNext() ) {
                String key = (String)keys.next();
                JSONArray arrayM = messageArray.getJSONArray(key);
                for (int i = 0; i < arrayM.length(); i++) {
                    String mensaje = arrayM.getString(i);
                    if (mensaje.contains("telephone") && mensaje.contains("taken")){
                        // Signs out of FirebaseUI before reporting a taken phone number.
                        AuthUI.getInstance().signOut(RegistroActivity.this);
                        new MaterialDialog.Builder(this)
                                .content(R.string.error_movil_taken)
                                .positiveText(getResources().getString(R.string.ok))
                                .show();
                    }else if (mensaje.contains("Digits")){
                        new MaterialDialog.Builder(this)
                                .content(R.string.error_digits)
                                .positiveText(getResources().getString(R.string.ok))
                                .show();
                    }else if (mensaje.contains("6") && mensaje.contains("password")){
                        new MaterialDialog.Builder(this)
                                .content(R.string.error_pass_short)
                                .positiveText(getResources().getString(R.string.ok))
                                .show();
                    }else if (mensaje.contains("email") && mensaje.contains("taken")){
                        new MaterialDialog.Builder(this)
                                .content(R.string.error_mail_taken)
                                .positiveText(getResources().getString(R.string.ok))
                                .show();
                    }else if ((mensaje.contains("user") || mensaje.contains("nickname")) && mensaje.contains("taken")){
                        new MaterialDialog.Builder(this)
                                .content(R.string.error_user_taken)
                                .positiveText(getResources().getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Only the Facebook and form routes reopen the nickname
                                        // dialog here; the Google route falls to default and does
                                        // nothing.
                                        switch (servicioRegistro){
                                            case REGISTRO_FACEBOOK:{
                                                chooseNickname();
                                            }
                                            break;
                                            case REGISTRO_HANGAPP:{
                                                chooseNickname();
                                            }
                                            break;
                                            default:
                                            break;
                                        }
                                    }
                                })
                                .show();
                    }else {
                        new MaterialDialog.Builder(this)
                                .content(mensaje)
                                .positiveText(getResources().getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    }
                                })
                                .show();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onStop also signs out of FirebaseUI. onStop also runs whenever another activity fully covers
     * this one, which includes the FirebaseUI verification screen.
     */
    @Override
    public void onStop(){
        super.onStop();
        AuthUI.getInstance().signOut(this);
    }

}
