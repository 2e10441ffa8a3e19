package com.example.cinego.util;

import android.text.TextUtils;

import com.example.cinego.model.Funcion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conversión de las fechas y horas de una función (almacenadas como texto en la base de datos)
 * a la forma en la que el usuario las lee.
 */
public final class FormatoFuncion {

    /** Formato en el que viene la fecha desde la base de datos. */
    public static final String PATRON_FECHA_BD = "yyyy-MM-dd";

    /** Idioma de las fechas que ve el usuario ("sáb 29 may"). */
    private static final Locale ESPANOL = Locale.forLanguageTag("es-PE");

    private FormatoFuncion() {
    }

    /** Fecha de hoy exactamente en el formato en el que las funciones guardan la fecha. */
    public static String hoy() {
        // Locale.ROOT keeps the digits ASCII, so the result compares directly with stored dates.
        return new SimpleDateFormat(PATRON_FECHA_BD, Locale.ROOT).format(new Date());
    }

    /** Convierte el texto guardado en la base de datos a una fecha real; null si está dañado. */
    public static Date parsear(String fechaBd) {
        if (TextUtils.isEmpty(fechaBd)) {
            return null;
        }
        try {
            SimpleDateFormat formatoBd = new SimpleDateFormat(PATRON_FECHA_BD, Locale.ROOT);
            // Non-lenient parsing makes an impossible date such as "2024-02-30" return null
            // instead of rolling over into March.
            formatoBd.setLenient(false);
            return formatoBd.parse(fechaBd);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Fecha legible ("sáb 29 may") o null si no hay una fecha válida. */
    public static String fechaCorta(String fechaBd) {
        Date fecha = parsear(fechaBd);
        return fecha == null ? null
                : new SimpleDateFormat("EEE d MMM", ESPANOL).format(fecha).replace(".", "");
    }

    /** Fecha y hora unidas ("sáb 29 may · 16:30"). Cae al simple horario si no hay fecha válida. */
    public static String fechaYHora(Funcion funcion) {
        String fecha = fechaCorta(funcion.getFecha());
        if (fecha == null) {
            // Sin fecha válida se muestra solo el horario.
            return funcion.getHorario();
        }
        // When horario is empty, only the date is shown.
        return TextUtils.isEmpty(funcion.getHorario()) ? fecha : fecha + " · " + funcion.getHorario();
    }

    /**
     * Datos técnicos de la función unidos con "·": clasificación, duración, formato e idioma,
     * omitiendo los que no existan.
     */
    public static String ficha(Funcion funcion) {
        List<String> piezas = new ArrayList<>();
        if (!TextUtils.isEmpty(funcion.getClasificacion())) {
            piezas.add(funcion.getClasificacion());
        }
        if (funcion.getDuracion() > 0) {
            piezas.add(funcion.getDuracion() + " min");
        }
        if (!TextUtils.isEmpty(funcion.getFormato())) {
            piezas.add(funcion.getFormato());
        }
        if (!TextUtils.isEmpty(funcion.getIdioma())) {
            piezas.add(funcion.getIdioma());
        }
        return TextUtils.join(" · ", piezas);
    }

    /**
     * True si la fecha de la función ya pasó. Como la fecha se compara igual que se guarda
     * (yyyy-MM-dd), el orden alfabético coincide con el cronológico y no hace falta convertir fechas.
     */
    public static boolean yaPaso(Funcion funcion) {
        // A missing fecha never counts as past. Today's date is not past either, because the
        // comparison is strict.
        return !TextUtils.isEmpty(funcion.getFecha())
                && funcion.getFecha().compareTo(hoy()) < 0;
    }

    // =========================================================================
    // HORAS COMO MINUTOS DEL DÍA
    // -------------------------------------------------------------------------
    // Comparar "14:00" con "9:05" como texto da el orden equivocado. Como
    // minutos desde medianoche, las horas se comparan y suman como números.
    // =========================================================================

    /** Pasa "HH:mm" a minutos desde medianoche; -1 si la hora no tiene un formato reconocible. */
    public static int minutosDelDia(String hora) {
        // Hours with one or two digits are accepted, but the ranges are not checked: "9:05" gives
        // 545, and "25:70" gives 1570.
        if (hora == null || !hora.matches("\\d{1,2}:\\d{2}")) {
            return -1;
        }
        String[] partes = hora.split(":");
        return Integer.parseInt(partes[0]) * 60 + Integer.parseInt(partes[1]);
    }

    /** Pasa minutos desde medianoche a "HH:mm". Admite valores mayores a 23:59 (cruce de día). */
    public static String horaDesdeMinutos(int minutos) {
        // Wraps into a single day. For example, 1500 gives "01:00" and -30 gives "23:30".
        int total = Math.floorMod(minutos, 24 * 60);
        return String.format(Locale.ROOT, "%02d:%02d", total / 60, total % 60);
    }
}
