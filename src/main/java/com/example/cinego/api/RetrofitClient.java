/*
 * Keeps one lazily built Retrofit instance per backend and hands out service proxies from it. Both
 * instances use Gson and deliver callbacks through the main-thread executor. The first call to
 * each getter builds and caches its instance, and later calls reuse it, though each call still
 * creates a fresh proxy.
 */
package com.example.cinego.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Each base URL can be pointed elsewhere (a local stand-in, for example) with its system
     * property.
     */
    private static final String BASE_URL =
            System.getProperty("cinego.tmdb.url", "https://api.themoviedb.org/3/");
    private static final String DECOLECTA_BASE_URL =
            System.getProperty("cinego.decolecta.url", "https://api.decolecta.com/");
    /**
     * ItemCatalogo appends poster paths directly to this prefix, with no separator added.
     */
    public static final String TMDB_IMAGE_BASE_URL = "https://image.tmdb.org/t/p/w500";

    /**
     * Callbacks update views, so they are always delivered on the main thread, whatever platform
     * Retrofit detects.
     */
    private static final Executor HILO_PRINCIPAL = new Handler(Looper.getMainLooper())::post;

    private static Retrofit retrofit;
    private static Retrofit retrofitDecolecta;

    private RetrofitClient() {
    }

    public static ApiService getApiService() {
        if (retrofit == null) {
            // Retrofit needs the base URL to end in "/" so that relative paths such as
            // "movie/popular" resolve beneath it.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(HILO_PRINCIPAL)
                    .build();
        }
        return retrofit.create(ApiService.class);
    }

    public static DecolectaService getDecolectaService() {
        if (retrofitDecolecta == null) {
            retrofitDecolecta = new Retrofit.Builder()
                    .baseUrl(DECOLECTA_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(HILO_PRINCIPAL)
                    .build();
        }
        return retrofitDecolecta.create(DecolectaService.class);
    }
}
