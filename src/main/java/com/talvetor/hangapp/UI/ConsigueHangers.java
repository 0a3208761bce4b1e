/*
 * Lets the user earn hangers by liking a Facebook page or by sharing a video link, then asks the
 * server to apply the matching promotion. onCreate wires two buttons to a like dialog and a share
 * dialog. Each dialog has its own CallbackManager, and the request code of each dialog is stored.
 * Results come back through onActivityResult, which routes them by request code to the matching
 * manager. The success callbacks call applyPromotionCode, which shows a blocking progress dialog
 * and sends the code with the user's API key. It then stores the returned hang count or shows an
 * error dialog.
 */
package com.talvetor.hangapp.UI;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.mData.List.UserResponse;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.internal.LikeContent;
import com.facebook.share.internal.LikeDialog;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConsigueHangers extends AppCompatActivity {

    CallbackManager callbackManagerLike;
    CallbackManager callbackManagerVideo;
    LikeDialog likeDialog;
    ShareDialog shareDialogVideo;
    /**
     * Both codes start at 0 and are replaced with the dialogs' real request codes inside the
     * configure methods that onCreate calls.
     */
    int SHARE_VIDEO_CODE = 0;
    int FACEBOOK_LIKE_CODE = 0;
    private Config config;
    private MaterialDialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consigue_hangers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.ToolbarCH);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageButton botonFacebook = (ImageButton) findViewById(R.id.boton_facebook);
        botonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seguirEnFacebook();
            }
        });

        ImageButton botonCompartirVideo = (ImageButton) findViewById(R.id.boton_video);
        botonCompartirVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compartirVideoEnFacebook();
            }
        });

        // Must run during onCreate, before any tap, because the click handlers use
        // shareDialogVideo and likeDialog, which are created here.
        this.configurarCompartirFacebook();
        this.configureLikeDialog();
        config = new Config(this);

        // Built once and reused by every promotion request; cancelable(false) means the back key
        // cannot dismiss it while the request runs.
        mDialog = new MaterialDialog.Builder(this)
                .content(R.string.applying_promotion)
                .cancelable(false)
                .progress(true, 0)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .build();
    }

    private void compartirVideoEnFacebook() {
        // If the device cannot show a link share dialog, the tap does nothing and no promotion is
        // requested.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(getString(R.string.url_video_youtube)))
                    .build();
            shareDialogVideo.show(content);
        }
    }

    private void seguirEnFacebook() {
        LikeContent content = new LikeContent.Builder()
                .setObjectId("349243208770275")
                .build();
        likeDialog.show(content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Result code 5 is set only on the toolbar up path; the hardware back key leaves
                // the default result in place.
                setResult(5);
                onBackPressed();
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainApp) getApplication()).trackScreenView("Consigue Hangers");
        ((MainApp) getApplication()).trackEvent("Consigue Hangers");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each manager receives only results that carry its own dialog's request code, so a share
        // result does not reach the like callback.
        if(requestCode == SHARE_VIDEO_CODE) {
            callbackManagerVideo.onActivityResult(requestCode, resultCode, data);
        }
        if(requestCode == FACEBOOK_LIKE_CODE) {
            callbackManagerLike.onActivityResult(requestCode, resultCode, data);
        }


    }

    private void configurarCompartirFacebook() {
        callbackManagerVideo = CallbackManager.Factory.create();
        shareDialogVideo = new ShareDialog(this);
        shareDialogVideo.registerCallback(callbackManagerVideo, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("Facebook", "Publicacion video con exito");
                // The promotion is requested only on success; cancel and error apply nothing.
                applyPromotionCode("SHARE_VIDEO_IN_FACEBOOK");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("Facebook", "Publicacion ERROR " + error.getLocalizedMessage());
            }
        });
        SHARE_VIDEO_CODE = shareDialogVideo.getRequestCode();
    }

    private void configureLikeDialog() {
        callbackManagerLike = CallbackManager.Factory.create();
        likeDialog = new LikeDialog(this);
        likeDialog.registerCallback(callbackManagerLike, new FacebookCallback<LikeDialog.Result>() {
            @Override
            public void onSuccess(LikeDialog.Result result) {
                Bundle likeResult = result.getData();
                // A successful dialog result is not enough on its own. The promotion is requested
                // only when the returned bundle reports the object as liked, so closing the dialog
                // without liking grants nothing.
                if (likeResult.getBoolean("object_is_liked")) {
                    applyPromotionCode("FOLLOW_IN_FACEBOOK");
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("Facebook", "Publicacion ERROR " + error.getLocalizedMessage());
            }
        });
        FACEBOOK_LIKE_CODE = likeDialog.getRequestCode();
    }

    private void applyPromotionCode(String promotionCode) {
        mDialog.show();

        // A new Retrofit instance and a new OkHttp client are built for every request, pointed at
        // Constants.BASE_URL, with Gson conversion.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<ResponseBody> call = service.applyPromotion(config.getUserApiKey(), promotionCode);
        // Retrofit on Android delivers these callbacks on the main thread, which lets them dismiss
        // and show dialogs directly.
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mDialog.dismiss();
                // Only an exact 200 counts as success, so a 201 or 204 falls through to the error
                // dialog even though isSuccessful is true.
                if (response.isSuccessful() && response.code() == 200) {
                    Log.v("DONE", response.code() + " - " + response.body().toString());
                    // The body stream is parsed into UserResponse, and only the user's hang count
                    // is kept, stored as text; for example, a count of 12 is saved as "12".
                    UserResponse userResponse = new Gson().fromJson(response.body().charStream(), UserResponse.class);
                    config.setUserHangs(String.valueOf(userResponse.user.getHangs()));
                } else {
                    Log.e("onResponse", response.code() + " - " + response.message());
                    promotionErrorDialog();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures end the same way as non-200 answers: the progress dialog is
                // dismissed and the invalid-promotion message is shown.
                mDialog.dismiss();
                t.printStackTrace();
                Log.e("onFailure", "" + t.getCause());
                promotionErrorDialog();
            }
        });
    }

    /**
     * A dismissable dialog with a single accept button and no callback, used only to inform the
     * user.
     */
    private void promotionErrorDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.invalid_promotion)
                .positiveText("Aceptar")
                .cancelable(true)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .show();
    }
}
