/*
 * Shows a blurred, title-less dialog whose button looks up a fixed product and then opens the chat
 * about it. A click starts a chain of requests: getCloth loads the product, which leads to
 * createChat when it has no chat id or to getChat when it has one. Both end in openChat, which
 * dismisses the dialog and starts ChatActivity. Each step checks getActivity(), so a reply that
 * arrives after the fragment detached goes no further, and each failure shows an error dialog for
 * the HTTP code. Dismissing or cancelling notifies an optional Listener.
 */
package com.talvetor.hangapp.UI.Fragments.BlurDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.ChatActivity;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.DataChat;
import com.talvetor.hangapp.mData.DataProduct;
import com.talvetor.hangapp.models.Chat;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

import retrofit2.Response;

public class CoffeeTimeDialog extends BlurDialogFragment implements View.OnClickListener {
    /**
     * Created in onCreateDialog, so it is set before any button can be clicked; onClick reads the
     * user's API key from it.
     */
    private Config config;
    /**
     * Blur the action bar as well.
     */
    final static boolean DEFAULT_ACTION_BAR_BLUR = true;

    /**
     * Down scale factor of the blurred image.
     */
    private final static float BUNDLE_KEY_DOWN_SCALE_FACTOR = 4.0f;

    /**
     * Blur radius
     */
    private final static int BUNDLE_KEY_BLUR_RADIUS = 8;

    /**
     * Dim the blurred view.
     */
    final static boolean DEFAULT_DIMMING_POLICY = false;

    /**
     * RenderScript for blur.
     */
    final static boolean DEFAULT_USE_RENDERSCRIPT = false;

    /**
     * Debug policy enabled or not.
     */
    final static boolean DEFAULT_DEBUG_POLICY = false;
    /**
     * Optional; when it is null, dismiss and cancel notify no one. It is read only at dismiss
     * time, so it may be set after show().
     */
    private Listener mListener;

    public static CoffeeTimeDialog newInstance(){
        CoffeeTimeDialog dialogFragment=new CoffeeTimeDialog();
        return dialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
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
        // Must come before setContentView, because Android throws when a window feature is
        // requested after content is added.
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View dialogView=getActivity().getLayoutInflater().inflate(R.layout.popup_coffee_time, null);
        // Both views route to this class's onClick, which tells them apart by id.
        dialogView.findViewById(R.id.imageCancel).setOnClickListener(this);
        dialogView.findViewById(R.id.btOpenCoffeeTime).setOnClickListener(this);
        builder.setContentView(dialogView);
        builder.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
        config=new Config(getActivity());
        return builder;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imageCancel:
                dismiss();
                break;
            case R.id.btOpenCoffeeTime:
                // Passes the fixed product id 292 with the stored API key. The outcome arrives
                // later through the callbacks, and the dialog stays open until openChat dismisses
                // it.
                getCloth(config.getUserApiKey(),292);
                break;
        }
    }

    /**
     * Fetches an existing chat by id and hands it to openChat. openChat does its own detached
     * check, so onSuccess needs none.
     */
    private void getChat(final String apiKey,int chatId){
        new RetrofitHelper()
                .withLoader(getActivity())
                .build()
                .getChat(apiKey, chatId, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        DataChat dataChat = (DataChat)response.body();
                        openChat(dataChat.getChat());
                    }

                    @Override
                    public void onFailure(String error, int code) {
                        if (getActivity() == null) return;
                        Utils.displayErrorDialog(getActivity(), code);
                    }
                });
    }

    /**
     * Asks the server to create a chat for the product, then opens it. On failure the error is
     * logged before the detached check, so it is logged even when no dialog can be shown.
     */
    private void createChat(final String apiKey,final int clothId){
        new RetrofitHelper()
                .withLoader(getActivity())
                .build()
                .createChat(apiKey, clothId, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        DataChat dataChat = (DataChat)response.body();
                        openChat(dataChat.getChat());
                    }
                    @Override
                    public void onFailure(String error,int code) {
                        Log.e("ERR",error);
                        if (getActivity() == null) return;
                        Utils.displayErrorDialog(getActivity(), code);
                    }
                });
    }

    /**
     * First step of the chain; clothId is kept so createChat can reuse it. Worked case: a product
     * with chatId 0 or -1 leads to createChat(apiKey, 292), and one with chatId 57 leads to
     * getChat(apiKey, 57).
     */
    private void getCloth(final String apiKey,final int clothId){
        new RetrofitHelper()
                .withLoader(getActivity())
                .build()
                .getCloth(apiKey, clothId, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        // Returns early when detached, so no follow-up request is made for a
                        // screen that is gone.
                        if (getActivity() == null) return;
                        DataProduct dataProduct = (DataProduct)response.body();
                        Cloth cloth=dataProduct.getProduct();
                        // Reuse the existing chat if there is one, otherwise start a new one
                        if(cloth.getChatId()==-1||cloth.getChatId()==0){
                            createChat(apiKey,clothId);
                        } else{
                            getChat(apiKey, cloth.getChatId());
                        }

                    }

                    @Override
                    public void onFailure(String error,int code) {
                        if (getActivity() == null) return;
                        Utils.displayErrorDialog(getActivity(), code);
                    }
                });
    }


    /**
     * Passes the previous activity as MainActivity's class string so the chat screen knows where
     * to go back. A reply that arrives after the dialog left its screen opens nothing.
     */
    private void openChat(Chat chat){
        if (getActivity() == null) return;
        Intent intent=new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("KEY_CHAT_EXTRA",chat);
        // Class.toString() yields the text "class com.talvetor.hangapp.MainActivity", with the
        // "class " prefix; this is the value the chat screen receives.
        intent.putExtra("KEY_PREVIOUS_ACTIVITY", MainActivity.class.toString());
        // Dismissing here fires onDismiss, and so the Listener, before ChatActivity starts.
        dismiss();
        startActivity(intent);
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

    /**
     * Set a listener to be called when dismiss.
     */
    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Runs for every dismissal, including the one in openChat and the close icon.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.dismissListener();
        }
    }

    /**
     * Dialog.cancel also dismisses the dialog, so a cancel reaches both this method and onDismiss,
     * and the listener is called twice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.dismissListener();
        }
    }

    /**
     * Listener for the Dialog.
     */
    public interface Listener {
        /**
         * Single callback with no arguments, invoked from both onDismiss and onCancel.
         */
        void dismissListener();
    }
}
