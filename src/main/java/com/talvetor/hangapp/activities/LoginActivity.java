/*
 * Handles sign-in for the login screen, where the user chooses email login or registration,
 * Facebook or Google. Social logins produce a provider token, which is sent to the backend through
 * RetrofitHelper together with a device token. Every backend success goes to handleLoginResult,
 * which either completes the login and closes the screen or shows a final registration step and
 * keeps the returned user in mFirstStepUser. registerSecondStepAction then sends the nickname and
 * promotion code under that user's API key. The device token is read from mConfig, and when it is
 * null it is fetched with GetToken behind a loading dialog before each call.
 */
package com.talvetor.hangapp.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.adapters.EmailLoginPagerAdapter;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.InitSesion;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.GetToken;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.talvetor.hangapp.views.WrapContentViewPager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.florent37.expectanim.ExpectAnim;
import com.github.florent37.expectanim.core.Expectations;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import retrofit2.Response;

/**
 * Inherits mConfig and the click-listener role from MainAppCompatActivity, and registers itself as
 * the listener of every clickable view in setClickListeners.
 */
public class LoginActivity extends MainAppCompatActivity {

    public static final String TAG = "LoginActivity";

    //Google Sign In
    private static final int GOOGLE_LOGIN_REQUEST = 1001;

    //Facebook Callback
    private CallbackManager mCallbackManager;

    //View Pager Animations
    private ExpectAnim loginMarkerAnimation;
    private ExpectAnim registerMarkerAnimation;

    //First Step Register User
    private User mFirstStepUser;

    //View Pager
    private WrapContentViewPager mViewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Registered before any button can be clicked, so a Facebook result arriving in
        // onActivityResult already has a receiver.
        registerFacebookLoginCallback();

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends "Login" as both a screen view and an event each time the activity resumes.
        track("Login");
    }

    @Override
    public void onClick(View view) {

        // The base onClick has an empty body, so all routing happens in the switch below.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.tvEmailLogin:
                withEmailLoginAction();
                break;
            case R.id.bLoginFacebook:
                loginWithFacebookAction();
                break;
            case R.id.bLoginGoogle:
                loginWithGoogleAction();
                break;
            case R.id.bRegisterEmail:
                withEmailRegisterAction();
                break;
            case R.id.tvEmailLoginFormTitle:
                // Title taps scroll the pager smoothly, and onPageScrolled moves the markers
                // during the scroll.
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.tvEmailRegisterFormTitle:
                mViewPager.setCurrentItem(1, true);
                break;
            case R.id.bRegisterSecondStepAction:
                registerSecondStepAction();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded before the result code is checked, because Facebook results reach their
        // callback only through the callback manager.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled, so a cancelled Google sign-in returns with no
        // message.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GOOGLE_LOGIN_REQUEST:
                    handleGoogleLoginResult(data);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackButtonViewVisibility();
    }

    /**
     * Back first closes the email panel and restores the main choice panel. When the final
     * registration step is showing, the email panel is already gone, so back falls through to the
     * default behaviour.
     */
    private void handleBackButtonViewVisibility() {
        if (findViewById(R.id.rlLoginEmailView).getVisibility() == View.VISIBLE) {
            findViewById(R.id.rlLoginEmailView).setVisibility(View.GONE);
            findViewById(R.id.rlLoginMainView).setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs in onCreate, so mViewPager and both marker animations exist before any click handler
     * uses them.
     */
    private void initView() {
        setClickListeners();

        initViewPager();

        setTermsConditionsTextLinks();

        initRegisterNicknameTextChangeListener();
    }

    private void setTermsConditionsTextLinks() {
        TextView tvTermsAndConditions = (TextView) findViewById(R.id.tvLoginTermsAndConditions);
        // LinkMovementMethod makes links inside the terms text respond to taps.
        tvTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setClickListeners() {
        findViewById(R.id.tvEmailLogin).setOnClickListener(this);
        findViewById(R.id.bRegisterEmail).setOnClickListener(this);
        findViewById(R.id.bLoginFacebook).setOnClickListener(this);
        findViewById(R.id.bLoginGoogle).setOnClickListener(this);
        findViewById(R.id.tvEmailLoginFormTitle).setOnClickListener(this);
        findViewById(R.id.tvEmailRegisterFormTitle).setOnClickListener(this);
        findViewById(R.id.bRegisterSecondStepAction).setOnClickListener(this);
    }

    private void initViewPager() {
        mViewPager = (WrapContentViewPager) findViewById(R.id.vpEmailLoginForms);

        // Page 0 holds the login form and page 1 the register form, matching the indexes used by
        // the title and email action handlers.
        mViewPager.setAdapter(new EmailLoginPagerAdapter(this));
        mViewPager.setCurrentItem(0);

        initMarkerAnimations();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A position of 0 with a non-zero offset means a drag between login and register.
                // For an offset of 0.3, (0.3 − 1) % 1 gives −0.7, so the login marker gets 0.7 and
                // the register marker gets 0.3. The two markers therefore cross-fade in position
                // as the drag nears page 1. A zero offset, which happens once a page has settled,
                // leaves the last percents in place.
                if (position == 0) {
                    if (positionOffset != 0) {
                        loginMarkerAnimation.setPercent(Math.abs((positionOffset - 1) % 1));
                        registerMarkerAnimation.setPercent(positionOffset);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Both show animations are built first, and then each marker is pushed off the bottom at once,
     * so neither marker is visible until an email action or a page drag sets a percent.
     */
    private void initMarkerAnimations() {
        loginMarkerAnimation = generateShowAnimation(findViewById(R.id.ivLoginFormIndicator));
        registerMarkerAnimation = generateShowAnimation(findViewById(R.id.ivRegisterFormIndicator));

        hideFormMarker(findViewById(R.id.ivLoginFormIndicator));
        hideFormMarker(findViewById(R.id.ivRegisterFormIndicator));
    }

    /**
     * Swaps the main panel for the email panel and shows the login marker fully. The register
     * marker keeps whatever percent it last had.
     */
    private void withEmailLoginAction() {
        findViewById(R.id.rlLoginMainView).setVisibility(View.GONE);
        findViewById(R.id.rlLoginEmailView).setVisibility(View.VISIBLE);

        loginMarkerAnimation.setPercent(1);
        mViewPager.setCurrentItem(0);
    }

    private void withEmailRegisterAction() {
        findViewById(R.id.rlLoginMainView).setVisibility(View.GONE);
        findViewById(R.id.rlLoginEmailView).setVisibility(View.VISIBLE);

        registerMarkerAnimation.setPercent(1);
        mViewPager.setCurrentItem(1);
    }

    //Facebook Login

    private void loginWithFacebookAction() {
        // Requests the email and public_profile read permissions. The outcome comes back through
        // mCallbackManager to the callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    private void loginWithGoogleAction() {
        // requestIdToken with the web client id makes the result carry an ID token, and
        // loginWithGoogle later sends that token to the backend. requestEmail also asks for the
        // account's email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // A new client is built on every tap and is used only to obtain the sign-in intent. The
        // result returns under GOOGLE_LOGIN_REQUEST.
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), GOOGLE_LOGIN_REQUEST);
    }

    private void registerFacebookLoginCallback() {

        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only success continues, passing the access token string to the backend login.
                // Cancel and error do nothing visible.
                loginWithFacebook(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    private void handleGoogleLoginResult(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

        // When the result has no account, nothing is shown and the user stays on the main panel.
        if (result.getSignInAccount() != null) {
            loginWithGoogle(result.getSignInAccount().getIdToken());
        }
    }

    private void loginWithFacebook(final String accessToken) {

        // When mConfig already has a device token, the backend call is made at once. Otherwise
        // GetToken runs on the thread pool, and the call is made from its onTokenReady with the
        // token it delivers, after the loading dialog is dismissed.
        String deviceToken = mConfig.getDeviceToken();

        if (deviceToken != null) {
            loginWithFacebookCall(accessToken, deviceToken);
        } else {
            final MaterialDialog loadingDialog = Utils.displayLoadingDialog(this);

            new GetToken(this, new GetToken.OnTokenReadyListener() {
                @Override
                public void onTokenReady(String token) {
                    loadingDialog.dismiss();
                    loginWithFacebookCall(accessToken, token);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void loginWithFacebookCall(String accessToken, String deviceToken) {

        // A fresh helper is built for each call. On success the body is cast to InitSesion and its
        // user goes to handleLoginResult, and on failure a dialog is shown for the returned code.
        RetrofitHelper retrofitInstance = new RetrofitHelper();

        retrofitInstance.withLoader(this).build()
                .loginWithFacebook(accessToken, deviceToken, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        handleLoginResult(((InitSesion) response.body()).user);
                    }

                    @Override
                    public void onFailure(String errorResponse, int code) {
                        Utils.displayErrorDialog(LoginActivity.this, code);
                    }
                });
    }

    /**
     * Shared by the Facebook, Google and second-step registration calls. A non-null nickname means
     * the account is complete, so the user is logged in against mConfig, the discover reload flag
     * is set, and the screen closes. Otherwise both panels are hidden and the final step is shown.
     * If a second-step reply still lacks a nickname, the final step simply stays visible with the
     * newer user stored.
     */
    public void handleLoginResult(User user) {
        if (user.getNickname() != null) {
            user.login(mConfig);
            mConfig.setNeedReloadDiscover(true);
            finish();
        } else {
            findViewById(R.id.rlLoginEmailView).setVisibility(View.GONE);
            findViewById(R.id.rlLoginMainView).setVisibility(View.GONE);
            findViewById(R.id.llRegisterFinalStepMainView).setVisibility(View.VISIBLE);

            mFirstStepUser = user;
        }
    }

    //Login With Google

    private void loginWithGoogle(final String idToken) {

        String deviceToken = mConfig.getDeviceToken();

        if (deviceToken != null) {
            loginWithGoogleCall(idToken, deviceToken);
        } else {
            final MaterialDialog loadingDialog = Utils.displayLoadingDialog(this);

            new GetToken(this, new GetToken.OnTokenReadyListener() {
                @Override
                public void onTokenReady(String token) {
                    loadingDialog.dismiss();
                    loginWithGoogleCall(idToken, token);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void loginWithGoogleCall(String idToken, String deviceToken) {
        RetrofitHelper retrofitInstance = new RetrofitHelper();

        retrofitInstance.withLoader(this).build()
                .loginWithGoogle(idToken, deviceToken, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        handleLoginResult(((InitSesion) response.body()).user);
                    }

                    @Override
                    public void onFailure(String errorResponse, int code) {
                        Utils.displayErrorDialog(LoginActivity.this, code);
                    }
                });
    }

    //View Pager Indicator Animations

    private ExpectAnim generateShowAnimation(View markerView) {
        // Targets the marker's original layout position. The animation is never started; callers
        // seek it with setPercent.
        return new ExpectAnim()
                .expect(markerView)
                .toBe(Expectations.atItsOriginalPosition())
                .toAnimation();
    }

    private void hideFormMarker(View markerView) {
        // Builds a throwaway animation to just off the bottom edge and jumps it to 100%, so the
        // marker moves immediately without playing.
        new ExpectAnim()
                .expect(markerView)
                .toBe(Expectations.outOfScreen(Gravity.BOTTOM))
                .toAnimation().setPercent(1);
    }

    /**
     * Errors left over from an earlier attempt are cleared from both fields before the fields are
     * read. The promotion code is sent as typed, including empty.
     */
    private void registerSecondStepAction() {

        if (mFirstStepUser != null) {

            hideInputError((TextInputLayout) findViewById(R.id.tilRegisterNickname));
            hideInputError((TextInputLayout) findViewById(R.id.tilRegisterPromotionCode));

            final String nickname = ((AppCompatEditText) findViewById(R.id.acetRegisterNickname)).getText().toString();
            final String promotionCode = ((AppCompatEditText) findViewById(R.id.acetRegisterPromotionCode)).getText().toString();
            // The API key of the user from the first step identifies which account the nickname
            // completes.
            final String apiKey = mFirstStepUser.getApiKey();

            String deviceToken = mConfig.getDeviceToken();

            if (deviceToken != null) {
                registerSecondStepCall(apiKey, nickname, promotionCode, deviceToken);
            } else {
                final MaterialDialog loadingDialog = Utils.displayLoadingDialog(this);

                new GetToken(this, new GetToken.OnTokenReadyListener() {
                    @Override
                    public void onTokenReady(String token) {
                        loadingDialog.dismiss();
                        registerSecondStepCall(apiKey, nickname, promotionCode, token);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Reaching the final step without a stored first-step user shows the generic server
            // error dialog instead of sending anything.
            Utils.displayServerErrorDialog(this);
        }
    }

    private void registerSecondStepCall(String apiKey, String nickname, String promotionCode, String deviceToken) {

        RetrofitHelper retrofitInstance = new RetrofitHelper();

        retrofitInstance.withLoader(this).build()
                .register(apiKey, nickname, promotionCode, deviceToken, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        handleLoginResult(((InitSesion) response.body()).user);
                    }

                    @Override
                    public void onFailure(String errorResponse, int code) {
                        // Failures go to a dedicated handler rather than the generic dialog, so
                        // field-specific messages can be shown.
                        handleRegisterSecondStepError(errorResponse, code);
                    }
                });
    }

    private void handleRegisterSecondStepError(String errorResponse, int code) {

        // Code 8: server-side validation error with field details in the body
        if (errorResponse != null && code == RetrofitHelper.ERROR_WRONG_ARGS) {

            // Expects a body shaped like {"error":{"message":{...}}}. The keys are checked in the
            // order nickname, promotion_code, device_token, and the first match wins. For example,
            // a message holding both nickname and promotion_code marks only the nickname field.
            JsonParser parser = new JsonParser();
            JsonObject errorJson = parser.parse(errorResponse).getAsJsonObject();
            JsonObject errorBodyJson = errorJson.getAsJsonObject("error");
            JsonObject errorMessageJson = errorBodyJson.getAsJsonObject("message");

            // Logs the whole message object before deciding which error to show.
            Log.e(TAG, errorMessageJson.toString());

            if (errorMessageJson.get("nickname") != null) {
                displayInputError((TextInputLayout) findViewById(R.id.tilRegisterNickname), "Este nickname ya existe, prueba con otro.");
            } else if (errorMessageJson.get("promotion_code") != null) {
                displayInputError((TextInputLayout) findViewById(R.id.tilRegisterPromotionCode), "El código secreto no es válido.");
            } else if (errorMessageJson.get("device_token") != null) {
                Utils.displayGenericDialog(this, "Ups..", "Ha habido un problema con el token del dispositivo.");
            } else {
                // A code-8 body with none of the three known keys falls back to the dialog for the
                // code.
                Utils.displayErrorDialog(this, code);
            }
        } else {
            Utils.displayErrorDialog(this, code);
        }
    }

    private void initRegisterNicknameTextChangeListener() {
        AppCompatEditText acetRegisterNickname = (AppCompatEditText) findViewById(R.id.acetRegisterNickname);

        acetRegisterNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The second-step button is enabled only while the nickname has at least one
                // character, and clearing the field disables it again.
                findViewById(R.id.bRegisterSecondStepAction).setEnabled(charSequence.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void displayInputError(TextInputLayout textInputLayout, String message) {
        // Error display is enabled before the message is set. hideInputError reverses both steps
        // and passes a null message.
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(message);
    }

    private void hideInputError(TextInputLayout textInputLayout) {
        textInputLayout.setErrorEnabled(false);
        textInputLayout.setError(null);
    }
}
