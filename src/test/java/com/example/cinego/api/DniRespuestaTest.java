/*
 * Parses the snake_case JSON of the DNI lookup with Gson. It checks that getNombreCompleto trims
 * and collapses spaces, title-cases each word, and skips a blank part. It also checks that an
 * empty instance gives an empty string.
 */
package com.example.cinego.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class DniRespuestaTest {

    @Test
    public void elNombreCompletoSeCapitalizaYOmiteLasPartesVacias() {
        DniRespuesta respuesta = new Gson().fromJson("{\"first_name\":\"  JUAN  carlos\","
                + "\"first_last_name\":\"ÑAUPARI\",\"second_last_name\":\" \","
                + "\"document_number\":\"12345678\"}", DniRespuesta.class);
        assertEquals("Juan Carlos Ñaupari", respuesta.getNombreCompleto());
        assertEquals("", new DniRespuesta().getNombreCompleto());
    }
}
