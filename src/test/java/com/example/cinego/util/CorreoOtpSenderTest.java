/*
 * Checks the static helpers of CorreoOtpSender. esGmailValido accepts only gmail.com addresses,
 * ignoring surrounding spaces and letter case, and enmascarar hides most of the local part for
 * display.
 */
package com.example.cinego.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CorreoOtpSenderTest {

    @Test
    public void soloSeAceptanDireccionesGmail() {
        assertTrue(CorreoOtpSender.esGmailValido(" Juan.Perez@GMAIL.com "));
        assertFalse(CorreoOtpSender.esGmailValido("juan@hotmail.com"));
        // A leading dot is rejected, as is a 65-character local part and null; normalizar turns
        // null into an empty string.
        assertFalse(CorreoOtpSender.esGmailValido(".juan@gmail.com"));
        assertFalse(CorreoOtpSender.esGmailValido("a" + "b".repeat(64) + "@gmail.com"));
        assertFalse(CorreoOtpSender.esGmailValido(null));
        assertEquals("", CorreoOtpSender.normalizar(null));
    }

    @Test
    public void laDireccionSeMuestraEnmascarada() {
        // juan.perez keeps its first two letters and masks the other 8, while a two-letter local
        // part is shown unchanged.
        assertEquals("ju********@gmail.com", CorreoOtpSender.enmascarar("juan.perez@gmail.com"));
        assertEquals("ab@gmail.com", CorreoOtpSender.enmascarar("ab@gmail.com"));
    }
}
