/*
 * Builds a Branch short link for a cloth item or a user profile and sends a localized message
 * containing it to one share target. The constructor fixes the target and a public
 * BranchUniversalObject. shareCloth or shareUser fill that object's title, description, image and
 * TYPE/ID metadata and record an analytics event through MainApp. generateUrl then shows a loading
 * dialog and asks Branch for the short URL asynchronously. Its callback builds the message with
 * generateMessage and routes it through share to the matching intent or SDK dialog.
 */
package com.talvetor.hangapp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.models.User;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class BranchHelper {

    public static final String TAG = "BranchHelper";

    public enum ShareType {
        SHARE_GENERIC,
        SHARE_ON_FACEBOOK,
        SHARE_ON_MESSENGER,
        SHARE_ON_WHATSAPP,
        SHARE_ON_EMAIL,
        SHARE_ON_TWITTER
    }

    /**
     * These keys and values are stored as link metadata, so whoever opens the link can tell
     * whether it points to a cloth or a user, and with which id.
     */
    public static final String SHARE_TYPE_KEY = "TYPE";
    public static final String SHARE_TYPE_CLOTH = "CLOTH";

    public static final String SHARE_TYPE_USER = "USER";

    public static final String SHARE_ID_KEY = "ID";

    /**
     * Only picks the message wording when users share their own profile; the link metadata still
     * says USER.
     */
    private static final String SHARE_TYPE_OWN_USER = "SHARE_TYPE_OWN_USER";

    private Activity mActivity;

    private ShareType mShareType;

    /**
     * shareCloth and shareUser both write their fields and metadata into this single object.
     */
    private BranchUniversalObject mBranchUniversalObject;

    public BranchHelper(Activity activity, ShareType shareType) {
        mActivity = activity;
        mShareType = shareType;

        mBranchUniversalObject = new BranchUniversalObject()
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
    }

    /**
     * The cloth must have at least one image, because the first image's 250x250 thumbnail becomes
     * the link preview.
     */
    public void shareCloth(final Cloth cloth) {

        ((MainApp) mActivity.getApplication()).trackEvent("Compartir Producto");

        mBranchUniversalObject
                .setTitle(cloth.getName())
                .setContentDescription(cloth.getDescription())
                .setContentImageUrl(cloth.getImages().get(0).getThumbnailUrl("-thumbnail(250x250)"));

        mBranchUniversalObject.addContentMetadata(SHARE_TYPE_KEY, SHARE_TYPE_CLOTH);
        mBranchUniversalObject.addContentMetadata(SHARE_ID_KEY, String.valueOf(cloth.getId()));

        generateUrl(SHARE_TYPE_CLOTH);
    }

    public void shareUser(final User user) {

        mBranchUniversalObject
                .setTitle(user.getName())
                .setContentDescription(user.getBiography())
                .setContentImageUrl(user.getAvatarThumbnailUrl("-thumbnail(250x250)"));

        mBranchUniversalObject.addContentMetadata(SHARE_TYPE_KEY, SHARE_TYPE_USER);
        mBranchUniversalObject.addContentMetadata(SHARE_ID_KEY, String.valueOf(user.getId()));

        // The metadata is the same either way. Only the message text and the tracked event differ
        // when isAuth, checked with the current Config, says this user is the signed-in account.
        if (user.isAuth(new Config(mActivity))) {
            generateUrl(SHARE_TYPE_OWN_USER);
            ((MainApp) mActivity.getApplication()).trackEvent("Compartir Perfil");
        } else {
            generateUrl(SHARE_TYPE_USER);
            ((MainApp) mActivity.getApplication()).trackEvent("Compartir Usuario");
        }
    }

    /**
     * The dialog is dismissed in the callback before the error check, so it closes on both success
     * and failure. On error only a log line is written and nothing is shared. Default
     * LinkProperties are used.
     */
    private void generateUrl(final String type) {

        // Mostrar cargar mientras se genera la URL
        final MaterialDialog loadingDialog = Utils.createLoadingDialog(mActivity);
        loadingDialog.show();

        final LinkProperties linkProperties = new LinkProperties();
        mBranchUniversalObject.generateShortUrl(mActivity, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {

                loadingDialog.dismiss();

                if (error != null) {
                    Log.e(TAG, error.getMessage());
                } else {
                    // type is always one of the three constants passed by shareCloth or shareUser,
                    // so generateMessage finds a case.
                    String finalMessage = generateMessage(type, url);
                    share(finalMessage, url);
                }
            }
        });
    }

    private void share(String message, String url) {

        // Every ShareType value has a case, so each created link goes to exactly one target.
        switch (mShareType) {
            case SHARE_GENERIC:
                genericShare(message);
                break;
            case SHARE_ON_EMAIL:
                shareOnEmail(message);
                break;
            case SHARE_ON_FACEBOOK:
                shareOnFacebook(message, url);
                break;
            case SHARE_ON_MESSENGER:
                shareOnMessenger(message);
                break;
            case SHARE_ON_TWITTER:
                shareOnTwitter(message, url);
                break;
            case SHARE_ON_WHATSAPP:
                shareOnWhatsApp(message);
                break;
        }
    }

    /**
     * Formats the matching string resource with the URL as its argument; any other type leaves the
     * result null.
     */
    private String generateMessage(String type, String url) {

        String finalMessage = null;

        switch (type) {
            case SHARE_TYPE_CLOTH:
                finalMessage = mActivity.getString(R.string.share_cloth_message, url);
                break;
            case SHARE_TYPE_USER:
                finalMessage = mActivity.getString(R.string.share_user_message, url);
                break;
            case SHARE_TYPE_OWN_USER:
                finalMessage = mActivity.getString(R.string.share_own_user_message, url);
                break;
        }

        return finalMessage;
    }

    private void genericShare(String message) {

        // Crear el intent para el menu de compartir de Android
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Se agrega el texto y la URL
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        // Se coloca el tipo de compartir (en este caso se comparte un texto)
        sendIntent.setType("text/plain");

        // createChooser makes the app picker appear every time, titled with share_with.
        mActivity.startActivity(Intent.createChooser(sendIntent, mActivity.getString(R.string.share_with)));
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits handlers to mail apps. The subject is fixed, and the
     * message goes in the body. When no app can handle it, a dialog explains this instead of the
     * exception escaping.
     */
    private void shareOnEmail(String message) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, "HangApp");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setData(Uri.parse("mailto:"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mActivity.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Utils.displayGenericDialog(mActivity, mActivity.getString(R.string.ups),
                    mActivity.getString(R.string.no_mail_client_found));
        }
    }

    /**
     * The message goes in as the quote and the link as the content URL; the Facebook SDK's
     * ShareDialog decides how they are presented.
     */
    private void shareOnFacebook(String message, String url) {

        // TODO Checar el caso en que no tenga instalada la APP de FB

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote(message)
                .setContentUrl(Uri.parse(url))
                .build();

        new ShareDialog(mActivity).show(content);
    }

    /**
     * Both parts are URL-encoded, so spaces or & in the message cannot break the query string. If
     * several matching activities come from packages starting with com.twitter, the last one in
     * the list is used. With none, the URL opens in any app that handles it, such as a browser.
     */
    private void shareOnTwitter(String message, String url) {

        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                Utils.urlEncode(message), Utils.urlEncode(url));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

        // Narrow down to official Twitter app, if available:
        List<ResolveInfo> matches = mActivity.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                intent.setPackage(info.activityInfo.packageName);
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mActivity.startActivity(intent);
    }

    /**
     * Targets the Messenger package directly. If it is not installed, startActivity throws and an
     * explanatory dialog is shown instead.
     */
    private void shareOnMessenger(String message) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.facebook.orca");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            Utils.displayGenericDialog(mActivity, mActivity.getString(R.string.ups),
                    mActivity.getString(R.string.no_messenger_app_found));
        }
    }

    /**
     * Compartir por WhatsApp
     */
    private void shareOnWhatsApp(String message) {
        // Crear un intent con acción de envio.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Este es el tipo del mensaje que vamos a enviar
        sendIntent.setType("text/plain");
        // Aquí decimos explícitamente que se quiere mandar el mensaje por WhatsApp
        sendIntent.setPackage("com.whatsapp");
        // Agregamos el texto y la URL.
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            // Comprobar primero que el dispositivo tenga una versión
            // calificada de WhatsApp.
            // Esto se demuestra si ninguna excepción se produce.
            mActivity.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            // Si el dispositivo no tiene instalada una versión calificada de WhatsApp
            // esta Excepción será lanzada, de ser la excepción lanzada se muestra un error.
            Utils.displayGenericDialog(mActivity, mActivity.getString(R.string.ups),
                    mActivity.getString(R.string.no_whatsapp_app_found));
        }
    }
}
