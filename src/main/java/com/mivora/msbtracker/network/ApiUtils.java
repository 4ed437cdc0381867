package com.mivora.msbtracker.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUtils {

    /**
     * Where the API is served.
     */
    public static String baseUrl = "http://localhost:8080/";

    public static APIService getAPIService() {
        // Callbacks are posted to the main thread, as Retrofit does on a phone, so the screens can
        // show what they get.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(APIService.class);
    }
}
