package com.example.cinego.util;

public final class SeguridadPassword {

    public static final int LONGITUD_MINIMA = 8;

    public enum Nivel {
        VACIA,
        DEBIL,
        MEDIA,
        FUERTE,
        MUY_FUERTE
    }

    private SeguridadPassword() {
    }

    public static Nivel evaluar(String clave) {
        if (clave == null || clave.isEmpty()) {
            return Nivel.VACIA;
        }
        // Anything shorter than 8 characters is DEBIL, whatever characters it uses.
        if (clave.length() < LONGITUD_MINIMA) {
            return Nivel.DEBIL;
        }
        boolean tieneMinuscula = false;
        boolean tieneMayuscula = false;
        boolean tieneNumero = false;
        boolean tieneSimbolo = false;
        // Each character counts toward only the first class it matches, and whitespace counts
        // toward none.
        for (int i = 0; i < clave.length(); i++) {
            char caracter = clave.charAt(i);
            if (Character.isLowerCase(caracter)) {
                tieneMinuscula = true;
            } else if (Character.isUpperCase(caracter)) {
                tieneMayuscula = true;
            } else if (Character.isDigit(caracter)) {
                tieneNumero = true;
            } else if (!Character.isWhitespace(caracter)) {
                tieneSimbolo = true;
            }
        }
        // Meeting the minimum length is worth 1 point. For example, "abcdefgh1" scores 2 (MEDIA),
        // and "Abcdefgh1!" scores 4 (MUY_FUERTE).
        int puntaje = 1;
        if (clave.length() >= 12) {
            puntaje++;
        }
        if (tieneMinuscula && tieneMayuscula) {
            puntaje++;
        }
        if (tieneNumero) {
            puntaje++;
        }
        if (tieneSimbolo) {
            puntaje++;
        }
        if (puntaje <= 1) {
            return Nivel.DEBIL;
        }
        if (puntaje == 2) {
            return Nivel.MEDIA;
        }
        if (puntaje == 3) {
            return Nivel.FUERTE;
        }
        return Nivel.MUY_FUERTE;
    }

    public static boolean esAceptable(Nivel nivel) {
        // This depends on the enum's declaration order: MEDIA and every level declared after it
        // are accepted.
        return nivel.compareTo(Nivel.MEDIA) >= 0;
    }
}
