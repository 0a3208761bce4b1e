/*
 * Signs a user in with email and password against the auth endpoint and copies the returned
 * profile into Config. The button handler first runs verify, which checks the fields locally and
 * shows a Snackbar for the first problem it finds. Only when verify passes does logIn open a
 * blocking progress dialog, post a JSON body with Ion, and handle the reply in a callback. An
 * "error" key in the reply gives a "wrong data" Snackbar; otherwise the profile fields are stored
 * and MainActivity is started. Any exception while reading the reply closes the progress dialog
 * and shows an error dialog instead.
 */
package com.talvetor.hangapp.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class LoginActivity extends AppCompatActivity {

    private EditText userText;
    private Button logButton;
    private EditText passText;
    private Toolbar toolbar;
    private MaterialDialog mDialog;
    private Config config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_old);
        config = new Config(this);
        toolbar = (Toolbar) findViewById(R.id.LoginToolbar);
        userText = (EditText) findViewById(R.id.UserText);
        passText = (EditText) findViewById(R.id.PassLogText);
        logButton = (Button) findViewById(R.id.log_button);
        setSupportActionBar(toolbar);
        setTitle("Login");


        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userText.getText();
                passText.getText();
                // No network request is made unless every local check passes.
                if (verify()){
                    logIn(getApplicationContext());
                }
            }
        });
    }

    private Boolean verify(){

        Boolean verificacion;

        // The checks run in a fixed order and stop at the first failure, so only one message is
        // shown; for example, an empty email reports "fill in fields" even if the password is also
        // too short, and a 5-character password reports pass_short before the email format is
        // looked at.
        if (userText.length() == 0 || passText.length() == 0) {
            Snackbar.make(this.findViewById(R.id.Layoutlogin), R.string.rellenar_campos, Snackbar.LENGTH_LONG).show();

            verificacion = false;
        }else if(passText.length()<6){
            Snackbar.make(this.findViewById(R.id.Layoutlogin), R.string.pass_short, Snackbar.LENGTH_LONG).show();

            verificacion = false;

        }else if (!isEmailValid(userText.getText().toString())){
            Snackbar.make(this.findViewById(R.id.Layoutlogin), R.string.email_wrong, Snackbar.LENGTH_LONG).show();

            verificacion = false;
        }else{
            verificacion = true;
        }

        return verificacion;
    }

    public void logIn(final Context context) {


        dialogMessage(getString(R.string.init_session));



        // The request body carries the typed credentials plus fixed device values: "android" as
        // the device and "test" as the device token.
        JsonObject json = new JsonObject();
        json.addProperty("email",userText.getText().toString());
        json.addProperty("password",passText.getText().toString());
        json.addProperty("device", "android");
        json.addProperty("device_token","test");
        Ion.with(this)
                .load(
                        Constants.SERVER_URL + "/api/v1/auth/login"
                ).setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        try{

                            // The server's error signal is the presence of an "error" key,
                            // whatever its value; the progress dialog is dismissed here because
                            // the else branch dismisses it only after navigating.
                            if (result.has("error")){
                                mDialog.dismiss();
                                Snackbar.make(findViewById(R.id.Layoutlogin), R.string.data_wrong, Snackbar.LENGTH_LONG).show();
                            }else {
                                Log.v("LOGINUSER", "login ok");

                                // Each field is read with getAsString, so a missing key throws on
                                // the null from get; that exception is handled by the catch below
                                // and ends in errorDialog.
                                String ID = result.getAsJsonObject("data").get("id").getAsString();
                                String name = result.getAsJsonObject("data").get("name").getAsString();
                                String surname = result.getAsJsonObject("data").get("surname").getAsString();
                                String mail = result.getAsJsonObject("data").get("email").getAsString();
                                String hangs = result.getAsJsonObject("data").get("hangs").getAsString();
                                String followers = result.getAsJsonObject("data").get("followers").getAsString();
                                String apiKey = result.getAsJsonObject("data").get("apiKey").getAsString();
                                String createdAt = result.getAsJsonObject("data").get("created_at").getAsString();

                                String avatar;
                                // Avatar is the only field checked for JSON null, because Gson's
                                // JsonNull throws on getAsString; a null avatar is stored as an
                                // empty string, and MisTruequesActivity treats that value as "no
                                // avatar".
                                if (!result.getAsJsonObject("data").get("avatar").isJsonNull()) {
                                    avatar = result.getAsJsonObject("data").get("avatar").getAsString();
                                }else{
                                    avatar = "";
                                }

                                String followed = result.getAsJsonObject("data").get("followed").getAsString();
                                String rating = result.getAsJsonObject("data").get("score").getAsString();


                                // The logged-in flag and the API key written here are what later
                                // screens read, for example the API key that InviteFriendActivity
                                // sends with its referral request.
                                config.setIsLogged(true);
                                config.setUserId(ID);
                                config.setUserName(name);
                                if (!result.getAsJsonObject("data").get("nickname").isJsonNull())
                                    config.setUserNickname(result.getAsJsonObject("data").get("nickname").getAsString());
                                config.setUserSurname(surname);
                                config.setUserEmail(mail);
                                config.setUserAvatar(avatar);
                                config.setUserHangs(hangs);
                                config.setUserScore(rating);
                                config.setUserApiKey(apiKey);
                                config.setUserCreatedAt(createdAt);

                                //si el login es exitoso se lanza al MainActivity
                                Intent intent = new Intent(context,MainActivity.class);
                                // MainActivity is started without calling finish, so this screen
                                // stays on the back stack under it.
                                startActivity(intent);
                                mDialog.dismiss();
                            }

                        }catch (Exception exception){

                            // This catch is the single failure path for the response, for missing
                            // or malformed fields and for any other exception thrown while reading
                            // the reply.
                            mDialog.dismiss();
                            exception.printStackTrace();
                            errorDialog();
                        }

                    }
                });
    }
    public static boolean isEmailValid(String email)
    {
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

    private void errorDialog(){
        MaterialDialog.Builder mMaterialDialog = new MaterialDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.error_dialog,null);

        mMaterialDialog.customView(view, false);

        mMaterialDialog.dismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mMaterialDialog.show();
    }


    /**
     * mDialog must be set here before the request starts, because the callback dismisses it on
     * every path.
     */
    private void dialogMessage(String message){
        mDialog = new MaterialDialog.Builder(this).content(message)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .cancelable(false)
                .progress(true,0).show();
    }
}
