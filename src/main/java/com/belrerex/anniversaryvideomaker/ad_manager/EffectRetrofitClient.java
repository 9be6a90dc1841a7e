/*
 * Caches one Retrofit-backed Api for the config endpoint and rebuilds it whenever
 * ApiClient.baseUrl differs from the address it was built with. getInstance is synchronized, so
 * concurrent callers get one instance per address. getMyApi then returns the interface whose data
 * call posts the encrypted form field.
 */
package com.belrerex.anniversaryvideomaker.ad_manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import api.ApiClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit client for the config call. Uses the shared server address (ApiClient.baseUrl) and is
 * rebuilt when that setting changes; callbacks run on the main thread.
 */
public class EffectRetrofitClient {
    private static EffectRetrofitClient instance;

    private final String baseUrl;
    private final Api myApi;

    private EffectRetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // No converter factory is added, so only Retrofit's built-in converters apply; that is why
        // the reply is typed as a raw ResponseBody.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Each callback is posted onto the main looper, which lets callers update
                        // views directly inside their Retrofit callbacks.
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
        myApi = retrofit.create(Api.class);
    }

    public static synchronized EffectRetrofitClient getInstance() {
        // Compares against the address as stored before the slash was added, so it matches
        // ApiClient.baseUrl exactly as that setting holds it.
        if (instance == null || !instance.baseUrl.equals(ApiClient.baseUrl)) {
            instance = new EffectRetrofitClient(ApiClient.baseUrl);
        }
        return instance;
    }

    public Api getMyApi() {
        return myApi;
    }

    public interface Api {
        /**
         * Field "data" = EffectEasyAES text of the request JSON; the reply body is EffectEasyAES
         * text of the ad model JSON.
         */
        @FormUrlEncoded
        @POST("config")
        Call<ResponseBody> data(@Field("data") String encrypted);
    }
}
