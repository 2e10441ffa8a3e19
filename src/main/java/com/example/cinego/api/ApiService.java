/*
 * Retrofit declaration of the TMDb popular-movies request: one paged GET whose JSON Gson turns
 * into a TmdbMovieResponse.
 */
package com.example.cinego.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    @GET("movie/popular")
    Call<TmdbMovieResponse> obtenerPeliculasPopulares(
            @Query("api_key") String apiKey,
            @Query("language") String language,
            @Query("page") int page
    );
}
