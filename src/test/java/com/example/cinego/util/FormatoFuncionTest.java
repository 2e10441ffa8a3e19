/*
 * Checks how FormatoFuncion builds the Spanish date line and parses dates strictly. It also covers
 * deciding whether a showing has passed, converting between H:mm and minutes of the day, and
 * joining the ficha of a Funcion.
 */
package com.example.cinego.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.cinego.model.Funcion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatoFuncionTest {

    private static Funcion funcion(String fecha, String horario) {
        Funcion funcion = new Funcion();
        funcion.setFecha(fecha);
        funcion.setHorario(horario);
        return funcion;
    }

    @Test
    public void fechasLegiblesYFechasDanadas() {
        // 2027-05-29 is shown as sáb 29 may, with the time after a middle dot; an empty time drops
        // the dot as well.
        assertEquals("sáb 29 may · 16:30", FormatoFuncion.fechaYHora(funcion("2027-05-29", "16:30")));
        assertEquals("sáb 29 may", FormatoFuncion.fechaYHora(funcion("2027-05-29", "")));
        // Una fecha imposible no se corre al mes siguiente: se muestra solo el horario.
        assertNull(FormatoFuncion.parsear("2024-02-30"));
        assertEquals("16:30", FormatoFuncion.fechaYHora(funcion("2024-02-30", "16:30")));
    }

    @Test
    public void soloLasFechasAnterioresAHoyYaPasaron() {
        assertTrue(FormatoFuncion.yaPaso(funcion("2000-01-01", null)));
        // Today's date is not past, and a missing date never counts as past.
        assertFalse(FormatoFuncion.yaPaso(funcion(FormatoFuncion.hoy(), null)));
        assertFalse(FormatoFuncion.yaPaso(funcion(null, null)));
    }

    @Test
    public void horasComoMinutosDelDia() {
        // 9:05 gives 9 × 60 + 5 = 545, and text that is not in H:mm form gives -1.
        assertEquals(545, FormatoFuncion.minutosDelDia("9:05"));
        assertEquals(-1, FormatoFuncion.minutosDelDia("7 pm"));
        assertEquals(-1, FormatoFuncion.minutosDelDia(null));
        // Minutes wrap around the day: 1500 − 1440 = 60 gives 01:00, and −30 + 1440 = 1410 gives
        // 23:30.
        assertEquals("01:00", FormatoFuncion.horaDesdeMinutos(1500));
        assertEquals("23:30", FormatoFuncion.horaDesdeMinutos(-30));
    }

    @Test
    public void laFichaOmiteLoQueFalta() {
        Funcion funcion = funcion(null, null);
        funcion.setClasificacion("+14");
        funcion.setDuracion(95);
        funcion.setIdioma("Subtitulada");
        // Parts are joined with a middle dot and a missing part is left out, so an empty Funcion
        // gives an empty string.
        assertEquals("+14 · 95 min · Subtitulada", FormatoFuncion.ficha(funcion));
        assertEquals("", FormatoFuncion.ficha(funcion(null, null)));
    }
}
