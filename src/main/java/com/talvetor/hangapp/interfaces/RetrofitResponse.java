package com.talvetor.hangapp.interfaces;

import retrofit2.Response;

/**
 * Handle a Retrofit network response.
 */
public interface RetrofitResponse {
    /**
     * Response is satisfactory.
     *
     * @param response Response with the resource.
     */
    void onSuccess(Response response);

    /**
     * Failed to obtain response.
     *
     * @param errorResponse Description of the error.
     * @param errorCode     Code of the error.
     */
    void onFailure(String errorResponse, int errorCode);

}
