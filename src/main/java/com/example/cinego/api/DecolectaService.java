/*
 * Retrofit declaration of a DNI lookup; the caller passes the full Authorization header value, and
 * the document number goes in the query.
 */
package com.example.cinego.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface DecolectaService {

    @GET("v1/reniec/dni")
    Call<DniRespuesta> consultarDni(@Header("Authorization") String authorization,
                                    @Query("numero") String numero);
}
