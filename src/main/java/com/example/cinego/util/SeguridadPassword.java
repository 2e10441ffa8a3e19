/*
 * Rates password strength on five levels and stores passwords as salted PBKDF2 hashes. generarHash
 * draws a fresh random salt on each call and returns salt and hash together. coincide splits that
 * value and derives again with the stored salt, so both methods depend on the same derivar
 * settings.
 */
package com.example.cinego.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class SeguridadPassword {

    /**
     * A shorter non-empty password is rated DEBIL whatever it contains.
     */
    public static final int LONGITUD_MINIMA = 8;

    // Stored passwords are PBKDF2 hashes with a random salt per account.
    private static final int ITERACIONES = 120_000;
    private static final int BYTES_SAL = 16;
    private static final int BITS_HASH = 256;
    private static final SecureRandom ALEATORIO = new SecureRandom();

    public enum Nivel {
        VACIA,
        DEBIL,
        MEDIA,
        FUERTE,
        MUY_FUERTE
    }

    private SeguridadPassword() {
    }

    /**
     * The score starts at 1 and gains one each for a length of 12 or more, both letter cases, a
     * digit, and any other non-space character. For example, "abcdefgh" scores 1 (DEBIL),
     * "cinego123" scores 2 (MEDIA), and "CineGo#123abc" scores 5 (MUY_FUERTE).
     */
    public static Nivel evaluar(String clave) {
        if (clave == null || clave.isEmpty()) {
            return Nivel.VACIA;
        }
        if (clave.length() < LONGITUD_MINIMA) {
            return Nivel.DEBIL;
        }
        boolean tieneMinuscula = false;
        boolean tieneMayuscula = false;
        boolean tieneNumero = false;
        boolean tieneSimbolo = false;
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
        // Accepts MEDIA and above, relying on the enum's declaration order.
        return nivel.compareTo(Nivel.MEDIA) >= 0;
    }

    /** Returns "salt:hash" in Base64, the form kept in the database instead of the password. */
    public static String generarHash(String clave) {
        byte[] sal = new byte[BYTES_SAL];
        ALEATORIO.nextBytes(sal);
        // With 16 salt bytes and a 256-bit hash, the result is 24 + 1 + 44 = 69 characters.
        return Base64.encodeToString(sal, Base64.NO_WRAP) + ":"
                + Base64.encodeToString(derivar(clave, sal), Base64.NO_WRAP);
    }

    /** Whether the password matches a value made by generarHash. */
    public static boolean coincide(String clave, String guardado) {
        // guardado must have the "salt:hash" form; Base64 output never contains ':', so the split
        // yields the two parts.
        String[] partes = guardado.split(":");
        byte[] esperado = Base64.decode(partes[1], Base64.NO_WRAP);
        // MessageDigest.isEqual compares the full arrays and returns false when the lengths
        // differ.
        return MessageDigest.isEqual(esperado, derivar(clave, Base64.decode(partes[0], Base64.NO_WRAP)));
    }

    private static byte[] derivar(String clave, byte[] sal) {
        try {
            // PBKDF2WithHmacSHA1 exists on every supported API level (minSdk 24).
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(clave.toCharArray(), sal, ITERACIONES, BITS_HASH))
                    .getEncoded();
        } catch (GeneralSecurityException e) {
            // A missing algorithm becomes an unchecked exception, so callers need no checked
            // handling.
            throw new IllegalStateException(e);
        }
    }
}
