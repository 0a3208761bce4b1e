/*
 * Shows one help or social page inside a WebView, chosen by the integer extra "webviewHelp" (1 to
 * 7), with a matching toolbar title. setUp reads the choice into From and wires a client that
 * reports load errors in a Snackbar. It also wires a chrome client that drives the progress bar,
 * then loads the page. While loading, the title reads "Cargando..."; once progress reaches 100 the
 * bars are hidden and the title is set again from From. The value-to-title mapping therefore
 * appears twice and must stay the same in both places.
 */
package com.talvetor.hangapp.UI.ayudas;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.R;

public class DefaultHelp extends AppCompatActivity {
    private WebView webview;
    //indica que pagina de ayuda se debe cargar.

    private int From;

    private TextView toolbarTitle;
    private View progressView;

    //referenciar al progreso de carga desplegable.
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_help);
        //asignacion del toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.helpToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setUp();
    }

    private void setUp()
    {
        From = getIntent().getExtras().getInt("webviewHelp");
        webview = (WebView) findViewById(R.id.webview);

        //asignamos la clase textview del Toolbar
        toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        //asignamos la referencia al progressView.
        progressView = findViewById(R.id.progressView);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // JavaScript runs for the loaded pages, but scripts may not open windows on their own.
        webview.getSettings().setJavaScriptEnabled(true);
        //instanciamos el progressbar
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // asignamos un WebviewCLient
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The WebView's error description is shown briefly over the root view; loading is
                // not retried.
                Snackbar.make(findViewById(R.id.defaultHelp), description, Snackbar.LENGTH_SHORT).show();
            }
        });

        webview.setWebChromeClient(new WebChromeClient(){

            //progressChanged donde se manda el progresso de la carga a la barra.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Every progress update resets the title, so a later navigation inside the page
                // shows "Cargando..." again until it reaches 100.
                toolbarTitle.setText("Cargando...");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);

                //esto es si se finaliza completamente en las cargas, ocultar las barras desplegables (Progress)
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);

                    if (From == 1) {
                        toolbarTitle.setText(R.string.TermOfUse);
                    }
                    if (From == 2) {
                        toolbarTitle.setText(R.string.policy);

                    }
                    if (From == 3) {
                        toolbarTitle.setText(R.string.security);

                    }
                    if (From == 4) {
                        toolbarTitle.setText(R.string.Rules);

                    }
                    if (From == 5) {
                        toolbarTitle.setText(R.string.facebook);

                    }
                    if (From == 6) {
                        toolbarTitle.setText(R.string.Instagram);

                    }
                    if (From == 7) {
                        toolbarTitle.setText(R.string.Use);

                    }

                }


            }
        });



        // The title is set immediately as well, before any progress arrives; the first progress
        // update replaces it with the loading text.
        if (From == 1) {
            webview.loadUrl(Constants.SERVER_URL + "/terminos-de-uso/");
            //cambiamos el textview por el titulo que tendra la barra de herramientas
            toolbarTitle.setText(R.string.TermOfUse);

        }
        if (From == 2) {
            webview.loadUrl(Constants.SERVER_URL + "/politica-de-privacidad/");
            toolbarTitle.setText(R.string.policy);

        }
        if (From == 3) {
            webview.loadUrl(Constants.SERVER_URL + "/consejos-de-seguridad/");
            toolbarTitle.setText(R.string.security);

        }
        if (From == 4) {
            webview.loadUrl(Constants.SERVER_URL + "/reglas-de-convivencia/");
            toolbarTitle.setText(R.string.Rules);

        }
        if (From == 5) {
            webview.loadUrl("http://touch.facebook.com/tradeapp/");
            toolbarTitle.setText(R.string.facebook);
        }
        if (From == 6) {
            webview.loadUrl("https://instagram.com/tradeapp/");
            toolbarTitle.setText(R.string.Instagram);

        }
        if (From == 7) {
            webview.loadUrl(Constants.SERVER_URL + "/");
            toolbarTitle.setText(R.string.Use);

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is consumed here, by acting like Back; every other item is
        // passed to the superclass.
        boolean isFromToolbar = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                isFromToolbar = true;
                onBackPressed();
                break;
            default:
                break;
        }

        return isFromToolbar || super.onOptionsItemSelected(item);
    }
}
