/*
 * Wraps a Retrofit service so each screen can start one asynchronous HTTP request and receive the
 * outcome through a single RetrofitResponse callback. build() must run first: it creates a
 * Gson-backed Retrofit instance for Constants.BASE_URL and stores the generated service in
 * mRetrofitService, which every request method reads. withLoader can show a blocking progress
 * dialog before a request starts. Each request method builds one Call, enqueues it, and sends both
 * callback branches to handleOnResponse or handleOnFailure. Those handlers dismiss the dialog,
 * pass 2xx responses to onSuccess, and turn HTTP errors, cancellations and transport failures into
 * one of the integer error codes through getErrorCode.
 */
package com.talvetor.hangapp.utils.retrofit;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.DataChat;
import com.talvetor.hangapp.mData.DataProduct;
import com.talvetor.hangapp.mData.List.ApiResponse;
import com.talvetor.hangapp.mData.List.CategoryResponse;
import com.talvetor.hangapp.mData.List.InitSesion;
import com.talvetor.hangapp.mData.List.ListCategories;
import com.talvetor.hangapp.mData.List.ListChats;
import com.talvetor.hangapp.mData.List.ListMarcas;
import com.talvetor.hangapp.mData.List.ListMessages;
import com.talvetor.hangapp.mData.List.ListNotificaciones;
import com.talvetor.hangapp.mData.List.ListProducts;
import com.talvetor.hangapp.mData.List.ListaOfertas;
import com.talvetor.hangapp.mData.List.MessageResponse;
import com.talvetor.hangapp.mData.List.NewProduct;
import com.talvetor.hangapp.mData.List.UpdateResponse;
import com.talvetor.hangapp.mData.List.UserResponse;
import com.talvetor.hangapp.mData.ListUsers;
import com.talvetor.hangapp.mData.NewResponse;
import com.talvetor.hangapp.models.User;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One instance holds one service and at most one progress dialog. Every request started from the
 * same instance shares that dialog field, so a loader shown with withLoader is dismissed by
 * whichever of those requests completes first.
 */
@SuppressWarnings("unchecked")
public class RetrofitHelper {

    private static final String TAG = "RetrofitHelper";
    /**
     * Stays null until build() runs. Any request method called before build() throws a
     * NullPointerException when it dereferences this field.
     */
    private RetrofitService mRetrofitService;
    /**
     * Only showLoader assigns this field. It stays null when withLoader is never called, which is
     * why both handlers null-check it before dismissing. It is not cleared after dismissal, so
     * later requests on the same helper call dismiss on the same dialog again.
     */
    private MaterialDialog progressDialog;

    // ERROR CODES

    public static final int ERROR_CODE_OFFLINE = 1;
    /**
     * These values reach callers as the second argument of RetrofitResponse.onFailure.
     * getErrorCode maps HTTP statuses 400, 401, 403, 404 and 410 to specific codes. It uses
     * ERROR_CODE_SERVER_ERROR for every other status and for any failure that is neither a
     * cancellation nor an UnknownHostException.
     */
    public static final int ERROR_CODE_NOT_FOUND = 2;
    public static final int ERROR_CODE_FORBIDDEN = 3;
    public static final int ERROR_CODE_SERVER_ERROR = 4;
    public static final int ERROR_CODE_GONE = 5;
    public static final int ERROR_CANCELLED = 6;
    public static final int ERROR_UNAUTHORIZED = 7;
    public static final int ERROR_WRONG_ARGS = 8;
    public static final int ERROR_EMAIL_TAKEN = 9;

    /**
     * Returns this so calls chain, for example new
     * RetrofitHelper().build().withLoader(activity).getChats(key, cb). Each call builds a fresh
     * Retrofit instance and replaces the stored service. The Gson converter turns JSON bodies into
     * the model type declared on each Call.
     */
    public RetrofitHelper build() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // create() returns an implementation of the annotated interface. Its methods return
        // unexecuted Call objects, and nothing goes over the network until enqueue is called on
        // them.
        mRetrofitService = retrofit.create(RetrofitService.class);
        return this;
    }

    /**
     * Shows the dialog at once, so call it on the main thread with a live Activity, and before the
     * request method, so the spinner is up while the request runs.
     */
    public RetrofitHelper withLoader(Activity activity) {
        showLoader(activity);
        return this;
    }

    private void showLoader(Activity activity) {
        // cancelable(false) stops the back button from closing the dialog. It stays on screen
        // until a response or failure reaches one of the handlers. progress(true, 0) makes it an
        // indeterminate spinner tinted with colorPrimary.
        progressDialog = new MaterialDialog.Builder(activity)
                .widgetColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)
                .build();
        progressDialog.show();
    }

    /**
     * Assumes progressDialog is non-null. Both callers check that before calling it.
     */
    private void dismissLoader() {
        progressDialog.dismiss();
    }

    /**
     * Callers pass exactly one of response or t. handleOnResponse passes the response and a null
     * throwable, and handleOnFailure passes a null response. The code starts as SERVER_ERROR, so
     * any status not listed stays 4. For example, 500 or 409 gives 4, 404 gives 2 and 401 gives 7.
     */
    private int getErrorCode(Call call, Response response, Throwable t) {
        int errorCode = ERROR_CODE_SERVER_ERROR;
        if (response != null) {
            // Only unsuccessful responses get here, because handleOnResponse routes 2xx to
            // onSuccess first. That means this switch only ever sees error statuses.
            switch (response.code()) {
                case 400:
                    errorCode = ERROR_WRONG_ARGS;
                    break;
                case 401:
                    errorCode = ERROR_UNAUTHORIZED;
                    break;
                case 403:
                    errorCode = ERROR_CODE_FORBIDDEN;
                    break;
                case 404:
                    errorCode = ERROR_CODE_NOT_FOUND;
                    break;
                case 410:
                    errorCode = ERROR_CODE_GONE;
                    break;
            }
        } else if (call.isCanceled()) {
            // Checked before the throwable type. A cancelled call, such as one cancelled through
            // the Call that getDiscover returns, ends in onFailure and reports 6 whatever
            // exception carries the cancellation.
            errorCode = ERROR_CANCELLED;
        } else if (t instanceof UnknownHostException) {
            // UnknownHostException is thrown when the host name cannot be resolved, as happens
            // without a network. Timeouts and refused connections are other exception types, so
            // they fall through to 4.
            errorCode = ERROR_CODE_OFFLINE;
        }
        return errorCode;
    }

    /**
     * Retrofit calls onResponse for any HTTP reply, 4xx and 5xx included, so isSuccessful (status
     * 200 to 299) decides the branch. The raw Response is passed on, and callers read and cast
     * body() themselves.
     */
    private void handleOnResponse(Call call, Response response, RetrofitResponse retrofitResponse) {
        // The dialog is dismissed before the callback runs, so it closes even if the callback
        // throws.
        if (progressDialog != null) dismissLoader();
        if (response.isSuccessful())
            retrofitResponse.onSuccess(response);
        else {
            // Stays null if reading the error body fails, so onFailure can receive a null message
            // alongside a valid code.
            String error = null;
            try {
                // string() reads the whole one-shot error body. After this it cannot be read
                // again, so the text passed to onFailure is the only copy.
                error = response.errorBody().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The throwable is null on this path. That is harmless because the non-null response
            // makes getErrorCode use the status switch and never inspect the throwable.
            retrofitResponse.onFailure(error, getErrorCode(call, response, null));
        }
    }

    /**
     * Runs when no usable HTTP response exists: a transport error, a cancellation, or an exception
     * while building the request or converting the body. A Gson parse error on a 200 reply
     * therefore ends here with code 4.
     */
    private void handleOnFailure(Call call, Throwable t, RetrofitResponse retrofitResponse) {
        if (progressDialog != null) dismissLoader();
        t.printStackTrace();
        // t.toString() gives the exception class name plus its message, for example an
        // UnknownHostException text, which is paired with code 1.
        retrofitResponse.onFailure(t.toString(), getErrorCode(call, null, t));
    }


    // CHATS

    public void getChatMessages(String apikey, int chatId, final RetrofitResponse retrofitResponse) {
        // Every request method below follows the same shape: build the Call from the service, then
        // enqueue it so it runs off the main thread. On Android, Retrofit delivers callbacks on
        // the main thread, which lets the handlers touch the dialog. onSuccess here receives a
        // Response whose body is a ListMessages.
        Call<ListMessages> call = mRetrofitService.getMessage(apikey, chatId);
        call.enqueue(new Callback<ListMessages>() {
            @Override
            public void onResponse(Call<ListMessages> call, Response<ListMessages> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ListMessages> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void sendChatMessage(String apikey, int chatId, String message, final RetrofitResponse retrofitResponse) {
        // The message text is passed to the service unchanged. The body delivered to onSuccess is
        // a MessageResponse.
        Call<MessageResponse> call = mRetrofitService.sendMessage(apikey, chatId, message);
        call.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void sendOffer(String apikey, int chatId, int hangers, final RetrofitResponse retrofitResponse) {
        // hangers goes to the service as the plain int given. The callback must cast
        // response.body() to ListaOfertas.
        Call<ListaOfertas> call = mRetrofitService.createOffer(apikey, chatId, hangers);
        call.enqueue(new Callback<ListaOfertas>() {
            @Override
            public void onResponse(Call<ListaOfertas> call, Response<ListaOfertas> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ListaOfertas> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void takeIt(String apikey, int clothId, final RetrofitResponse retrofitResponse) {
        // Uses the same DataChat body type as getChat and createChat, so one callback can handle
        // all three.
        Call<DataChat> call = mRetrofitService.takeIt(apikey, clothId);
        call.enqueue(new Callback<DataChat>() {
            @Override
            public void onResponse(Call<DataChat> call, Response<DataChat> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<DataChat> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void confirmDeal(String apikey, int dealId, final RetrofitResponse retrofitResponse) {
        // Call<ResponseBody> skips Gson conversion. onSuccess receives the raw, unparsed body, and
        // the callback must read it itself if it needs the content.
        Call<ResponseBody> call = mRetrofitService.confirmDeal(apikey, dealId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void sendReview(String apikey, String clothId, String score, String comment,
                           final RetrofitResponse retrofitResponse) {
        // clothId and score are Strings passed through as given, with no numeric check in this
        // method. The success body is raw ResponseBody.
        Call<ResponseBody> call = mRetrofitService.sendReview(apikey, clothId, score, comment);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void acceptOffer(String apikey, int offerId, final RetrofitResponse retrofitResponse) {
        // Success returns an unconverted ResponseBody, just as confirmDeal and deleteDeal do.
        Call<ResponseBody> call = mRetrofitService.acceptOffer(apikey, offerId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void deleteDeal(String apikey, int dealId, final RetrofitResponse retrofitResponse) {
        // A raw ResponseBody is returned on success. Failures map to codes through the shared
        // handler, for example 404 gives ERROR_CODE_NOT_FOUND.
        Call<ResponseBody> call = mRetrofitService.deleteDeal(apikey, dealId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void getChat(String apiKey, int chatId, final RetrofitResponse retrofitResponse) {
        // Fetches one chat by id. The body type matches createChat and takeIt.
        Call<DataChat> call = mRetrofitService.getChatById(apiKey, chatId);
        call.enqueue(new Callback<DataChat>() {

            @Override
            public void onResponse(Call<DataChat> call, Response<DataChat> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<DataChat> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void createChat(String apiKey, int clothId, final RetrofitResponse retrofitResponse) {
        // Sends the clothId for a new chat. The response parses into the same DataChat type that
        // getChat returns.
        Call<DataChat> call = mRetrofitService.newChat(apiKey, clothId);
        call.enqueue(new Callback<DataChat>() {

            @Override
            public void onResponse(Call<DataChat> call, Response<DataChat> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<DataChat> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void getChats(String apiKey, final RetrofitResponse retrofitResponse) {
        // Needs only the key. The success body is a ListChats.
        Call<ListChats> call = mRetrofitService.getChats(apiKey);
        call.enqueue(new Callback<ListChats>() {

            @Override
            public void onResponse(Call<ListChats> call, Response<ListChats> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ListChats> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void updateUserAppVersion(String apiKey, String appVersion, final RetrofitResponse retrofitResponse) {
        // Only apiKey and appVersion carry values. The eight nulls fill the other updateUser
        // parameters positionally, so they must keep matching the order of that method's
        // signature.
        Call<UpdateResponse> call = mRetrofitService.updateUser(apiKey,
                null, null, null, null, null, null, null, null, appVersion);
        call.enqueue(new Callback<UpdateResponse>() {
            @Override
            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<UpdateResponse> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void getAlerts(String apiKey, int page, final RetrofitResponse retrofitResponse) {
        // Logs the requested page at verbose level. The page number is passed on unchanged.
        Log.v("getAlerts", "page: " + page);
        Call<ListNotificaciones> call = mRetrofitService.getMoreNotificaciones(apiKey, page);
        call.enqueue(new Callback<ListNotificaciones>() {

            @Override
            public void onResponse(Call<ListNotificaciones> call, Response<ListNotificaciones> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ListNotificaciones> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    // PRODUCTS

    public void getCloth(String apiKey, int clothId, final RetrofitResponse retrofitResponse) {
        // The success body is a DataProduct for the given clothId.
        Call<DataProduct> call = mRetrofitService.getProductById(apiKey, clothId);
        call.enqueue(new Callback<DataProduct>() {
            @Override
            public void onResponse(Call<DataProduct> call, Response<DataProduct> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<DataProduct> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    /**
     * The only request method that returns its Call, which lets the caller cancel it. A cancelled
     * call still reaches handleOnFailure, which dismisses any loader and reports ERROR_CANCELLED.
     */
    public Call getDiscover(String apiKey,
                            String latitude,
                            String longitude,
                            int page,
                            @Nullable Map<String, String> filters,
                            String order,
                            final RetrofitResponse retrofitResponse) {
        // Replaces a null argument with an empty map, so the service always receives a map even
        // when no filters are set.
        if (filters == null) filters = new HashMap<>();

        Call<ListProducts> call = getDiscoverCall(apiKey, latitude, longitude, page, filters, order);
        // call.request() builds the HTTP request without sending it, so the URL can be logged
        // before enqueue.
        Log.v("URL", call.request().url().toString());
        call.enqueue(new Callback<ListProducts>() {
            @Override
            public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ListProducts> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
        // Returned after enqueue, so cancelling it aborts a request that is already in flight.
        return call;
    }

    /**
     * Picks the endpoint. order "newest" wins regardless of the key and uses getInspirame.
     * Otherwise a null apiKey selects the keyless getClothes, and any key selects getDiscover. For
     * example, order null with apiKey null gives getClothes, and order "newest" with apiKey null
     * gives getInspirame.
     */
    private Call<ListProducts> getDiscoverCall(String apiKey, String latitude, String longitude, int page,
                                               @Nullable Map<String, String> filters, String order) {
        // The null check comes first so a null order is safe. equals is case-sensitive, so
        // "Newest" falls through to the key-based branches.
        if (order != null && order.equals("newest")) {
            return mRetrofitService.getInspirame(apiKey, latitude, longitude, page, filters);
        }

        if (apiKey == null)
            return mRetrofitService.getClothes(latitude, longitude, page, filters);

        return mRetrofitService.getDiscover(apiKey, latitude, longitude, page, filters);
    }

    public void deleteCloth(String apiKey, int clothId, final RetrofitResponse retrofitResponse) {
        // The success body parses into ApiResponse.
        Call<ApiResponse> call = mRetrofitService.deleteCloth(apiKey, clothId);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void postCloth(String apiKey, MultipartBody multipartBody, final RetrofitResponse retrofitResponse) {
        // The caller builds the whole multipart body, and it is sent as given. The server reply
        // parses into NewProduct.
        Call<NewProduct> call = mRetrofitService.newProduct(apiKey, multipartBody);
        call.enqueue(new Callback<NewProduct>() {
            @Override
            public void onResponse(Call<NewProduct> call, Response<NewProduct> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<NewProduct> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void updateCloth(String apiKey, int clothId, MultipartBody multipartBody, final RetrofitResponse retrofitResponse) {
        // Sends the same multipart shape as postCloth for an existing clothId, and gets the same
        // NewProduct body type back.
        Call<NewProduct> call = mRetrofitService.updateProduct(apiKey, clothId, multipartBody);
        call.enqueue(new Callback<NewProduct>() {
            @Override
            public void onResponse(Call<NewProduct> call, Response<NewProduct> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<NewProduct> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void getFavourites(String apiKey, int page, final RetrofitResponse retrofitResponse) {
        // Paged by the caller's page number. The success body is a ListProducts, the same type as
        // getDiscover.
        Call<ListProducts> call = mRetrofitService.getFavourites(apiKey, page);
        call.enqueue(new Callback<ListProducts>() {
            @Override
            public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ListProducts> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void postClothFavourite(String apiKey, int clothId, final RetrofitResponse retrofitResponse) {
        // Call<Object> lets Gson parse any JSON shape into generic maps, lists, strings and
        // numbers. Callers get no typed model back.
        Call<Object> call = mRetrofitService.postClothFavourite(apiKey, clothId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void deleteClothFavourite(String apiKey, int clothId, final RetrofitResponse retrofitResponse) {
        // Returns an untyped Object body, just as postClothFavourite does.
        Call<Object> call = mRetrofitService.deleteClothFavourite(apiKey, clothId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void visualizeCloth(int clothId, final RetrofitResponse retrofitResponse) {
        // Sends no api key, only the clothId. The success body is untyped.
        Call<Object> call = mRetrofitService.visualizeCloth(clothId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void getBrands(final RetrofitResponse retrofitResponse) {
        // Needs no key or arguments. The success body is a ListMarcas.
        Call<ListMarcas> call = mRetrofitService.getBrands();
        call.enqueue(new Callback<ListMarcas>() {
            @Override
            public void onResponse(Call<ListMarcas> call, Response<ListMarcas> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ListMarcas> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    // CATEGORIES

    public void getCategories(final RetrofitResponse retrofitResponse) {
        // Sent without a key. The success body is a ListCategories.
        Call<ListCategories> call = mRetrofitService.getCategories();
        call.enqueue(new Callback<ListCategories>() {
            @Override
            public void onResponse(Call<ListCategories> call, Response<ListCategories> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ListCategories> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void getCategory(int categoryId, final RetrofitResponse retrofitResponse) {
        // Fetches one category by id. The body is a CategoryResponse.
        Call<CategoryResponse> call = mRetrofitService.getCategory(categoryId);
        call.enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    // AUTHENTICATION

    public void loginWithFacebook(String token, String deviceToken, final RetrofitResponse retrofitResponse) {
        // The platform string "android" and Constants.APP_VERSION are fixed here, so callers
        // supply only the provider token and the device token. A successful reply parses into
        // InitSesion.
        Call<InitSesion> call = mRetrofitService.loginWithFacebook(token, "android", deviceToken, Constants.APP_VERSION);
        call.enqueue(new Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void loginWithGoogle(String token, String deviceToken, final RetrofitResponse retrofitResponse) {
        // Same argument layout and InitSesion result as loginWithFacebook, sent to the Google
        // login endpoint.
        Call<InitSesion> call = mRetrofitService.loginWithGoogle(token, "android", deviceToken, Constants.APP_VERSION);
        call.enqueue(new Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void loginWithEmail(String email, String password, String deviceToken,
                               final RetrofitResponse retrofitResponse) {
        // Email and password are passed unchanged. A wrong login comes back as an HTTP error and
        // maps through getErrorCode, for example 401 gives ERROR_UNAUTHORIZED.
        Call<InitSesion> call = mRetrofitService.loginWithEmail(email, password, "android", deviceToken, Constants.APP_VERSION);
        call.enqueue(new Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void registerEmail(String name, String email, String password, String deviceToken,
                              final RetrofitResponse retrofitResponse) {
        // Sends name, email and password with the same fixed platform and version values as the
        // logins. The result is also an InitSesion.
        Call<InitSesion> call = mRetrofitService.registerEmail(name, email, password,
                "android", deviceToken, Constants.APP_VERSION);
        call.enqueue(new Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void register(String apiKey, String nick, String codePromo, String deviceToken,
                         final RetrofitResponse retrofitResponse) {
        // Takes an existing apiKey plus nick and codePromo, and adds the fixed platform and
        // version values.
        Call<InitSesion> call = mRetrofitService.register(apiKey, nick, codePromo, "android", deviceToken, Constants.APP_VERSION);
        call.enqueue(new Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void resetPassword(String email, final RetrofitResponse retrofitResponse) {
        // Needs only the email. The success body is a NewResponse.
        Call<NewResponse> call = mRetrofitService.resetPass(email);
        call.enqueue(new Callback<NewResponse>() {
            @Override
            public void onResponse(Call<NewResponse> call, Response<NewResponse> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<NewResponse> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    // USERS

    public void getUser(String apiKey, int id, final RetrofitResponse retrofitResponse) {
        // Returns the same InitSesion type that the login methods return, so callers cast body()
        // to InitSesion.
        Call<InitSesion> call = mRetrofitService.getUser(apiKey, id);
        call.enqueue(new Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void getUserOnSaleClothes(String apiKey, int userId, int page, final RetrofitResponse retrofitResponse) {
        // Pages through one user's clothes for sale. The body is a ListProducts.
        Call<ListProducts> call = mRetrofitService.getUserOnSaleClothes(apiKey, userId, page);
        call.enqueue(new Callback<ListProducts>() {
            @Override
            public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ListProducts> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void updateUserAvatar(String apiKey, MultipartBody multipartBody, final RetrofitResponse retrofitResponse) {
        // The multipart body is built by the caller and sent unchanged. The reply parses into
        // UserResponse.
        Call<UserResponse> call = mRetrofitService.updateUserAvatar(apiKey, multipartBody);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void getLoggedUser(String apiKey, final RetrofitResponse retrofitResponse) {
        // Uses only the key to identify the user. The success body is a UserResponse.
        Call<UserResponse> call = mRetrofitService.getLoggedUser(apiKey);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void followUser(String apiKey, int userId, final RetrofitResponse retrofitResponse) {
        // The success body is a ListUsers. unfollowUser returns a User instead, so the two
        // callbacks need different casts.
        Call<ListUsers> call = mRetrofitService.userFollow(apiKey, userId);
        call.enqueue(new Callback<ListUsers>() {
            @Override
            public void onResponse(Call<ListUsers> call, Response<ListUsers> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<ListUsers> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void unfollowUser(String apiKey, int userId, final RetrofitResponse retrofitResponse) {
        // The success body parses into User, unlike the ListUsers that followUser returns.
        Call<User> call = mRetrofitService.userUnfollow(apiKey, userId);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }

    public void verifyUser(String apiKey, String phone, final RetrofitResponse retrofitResponse) {
        // Sends the phone string as given. The body is a UserResponse.
        Call<UserResponse> call = mRetrofitService.verifyUser(apiKey, phone);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                // Logs the request URL at error level on every response, successful ones included,
                // before the shared handler runs.
                Log.e("CALL", call.request().url().toString());
                handleOnResponse(call, response, retrofitResponse);
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                handleOnFailure(call, t, retrofitResponse);
            }
        });
    }
}
