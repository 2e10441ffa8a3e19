/*
 * Gson target for a DNI lookup reply, mapping snake_case JSON keys to fields and rebuilding a
 * title-case display name from the three name parts.
 */
package com.example.cinego.api;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class DniRespuesta {

    @SerializedName("first_name")
    private String nombres;

    @SerializedName("first_last_name")
    private String apellidoPaterno;

    @SerializedName("second_last_name")
    private String apellidoMaterno;

    @SerializedName("document_number")
    private String numeroDocumento;

    /**
     * Joins the names, then the paternal and the maternal surname, splitting on runs of whitespace
     * and capitalizing each word. Null or blank parts are skipped, so a reply with no name data
     * yields "". Example: "ANA  LUZ", "DE LA CRUZ" and null give "Ana Luz De La Cruz".
     */
    public String getNombreCompleto() {
        StringBuilder nombreCompleto = new StringBuilder();
        String[] partes = {nombres, apellidoPaterno, apellidoMaterno};
        for (String parte : partes) {
            if (parte == null || parte.trim().isEmpty()) {
                continue;
            }
            for (String palabra : parte.trim().split("\\s+")) {
                if (nombreCompleto.length() > 0) {
                    nombreCompleto.append(' ');
                }
                String palabraMinuscula = palabra.toLowerCase(Locale.forLanguageTag("es-PE"));
                nombreCompleto.append(Character.toUpperCase(palabraMinuscula.charAt(0)))
                        .append(palabraMinuscula.substring(1));
            }
        }
        return nombreCompleto.toString();
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }
}
