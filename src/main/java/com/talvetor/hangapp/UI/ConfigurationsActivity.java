/*
 * Shows a settings screen with an up arrow, a log-out card and a button that resets the app-intro
 * flag. The log-out card appears only when the stored Config reports the user as logged in.
 * Tapping the card opens a yes/no dialog, and only the positive answer reaches onClose. onClose
 * clears the stored configuration, logs out of Facebook, sets result code 206 and finishes the
 * activity so the calling screen can react.
 */
package com.talvetor.hangapp.UI;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.utils.Utils;
import com.facebook.login.LoginManager;

public class ConfigurationsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Config config;
    private CardView cerrarSesion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurations);

        toolbar = (Toolbar) findViewById(R.id.ToolbarConfig);
        setSupportActionBar(toolbar);

        // Must follow setSupportActionBar so that the up arrow and the hidden title apply to the
        // toolbar taken from the layout.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        config = new Config(getApplicationContext());

        cerrarSesion = (CardView) findViewById(R.id.cerrarSesion);
        // Visibility is chosen once, at creation, so a change in login state while this screen is
        // open is not reflected.
        if(!config.getIsLogged()){
            cerrarSesion.setVisibility(View.GONE);
        }else{
            cerrarSesion.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the card is hidden; a GONE view receives no taps, so
        // no extra check is needed.
        closeSession();

        findViewById(R.id.btnActivateAppIntro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored flag changes here; as the snackbar says, the tutorial shows
                // again later on the Descubre screen.
                config.setAppIntroDisplayed(false);
                Utils.displaySnackbar(findViewById(android.R.id.content), "Se volverá a mostrar el tutorial cuando accedas a la pantalla de Descubre.");
            }
        });
    }

    private void closeSession(){
        cerrarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogClose();
            }
        });
    }

    private void dialogClose(){
        new MaterialDialog.Builder(this)
                .content(R.string.closeSession)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onClose();
                    }
                })
                .show();
    }

    /**
     * The result code is set before finish so that the caller receives it along with the closed
     * session.
     */
    private void onClose(){
        config.clearConfiguration();
        LoginManager session = LoginManager.getInstance();
        session.logOut();
        setResult(206);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back key, so this path sets no result code.
                onBackPressed();
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }
}
