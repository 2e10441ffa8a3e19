/*
 * Checks that SeguridadPassword.evaluar rates a password by its length together with its character
 * classes, and that esAceptable accepts levels from MEDIA upward.
 */
package com.example.cinego.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.cinego.util.SeguridadPassword.Nivel;

import org.junit.Test;

public class SeguridadPasswordTest {

    @Test
    public void elNivelSumaLongitudYClasesDeCaracteres() {
        assertEquals(Nivel.VACIA, SeguridadPassword.evaluar(""));
        // With all four character classes, 7 characters rate DEBIL while 10 rate MUY_FUERTE; eight
        // lower-case letters are DEBIL and one added digit makes them MEDIA.
        assertEquals(Nivel.DEBIL, SeguridadPassword.evaluar("Ab1!xyz"));
        assertEquals(Nivel.DEBIL, SeguridadPassword.evaluar("abcdefgh"));
        assertEquals(Nivel.MEDIA, SeguridadPassword.evaluar("abcdefgh1"));
        // Twelve characters with only two classes reach FUERTE.
        assertEquals(Nivel.FUERTE, SeguridadPassword.evaluar("abcdefghijk1"));
        assertEquals(Nivel.MUY_FUERTE, SeguridadPassword.evaluar("Abcdefgh1!"));
    }

    @Test
    public void seAceptaDesdeMedia() {
        assertFalse(SeguridadPassword.esAceptable(Nivel.DEBIL));
        assertTrue(SeguridadPassword.esAceptable(Nivel.MEDIA));
    }
}
