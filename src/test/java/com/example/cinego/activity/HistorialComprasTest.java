/*
 * Tests the client's purchase history: a purchase made through the helpers appears as a row with
 * its state, total and timestamp, and opens a detail screen with the amounts and seats, while an
 * empty history hides the list and offers an action that closes the screen.
 */
package com.example.cinego.activity;

import static com.example.cinego.Pruebas.fila;
import static com.example.cinego.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.cinego.Pruebas;
import com.example.cinego.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Mis compras y el detalle de una compra. */
@RunWith(RobolectricTestRunner.class)
public class HistorialComprasTest {

    /**
     * Opens the history for the given user id, passed through the activity's own extra.
     */
    private static Activity historial(int idUsuario) {
        return Robolectric.buildActivity(HistorialComprasActivity.class, new Intent()
                .putExtra(HistorialComprasActivity.EXTRA_ID_USUARIO, idUsuario)).setup().get();
    }

    @Test
    public void unaCompraConfirmadaSeListaYAbreSuDetalle() {
        // Two seats at 20 give subtotal 40, igv 7.20 and total 47.20, the figures asserted below.
        Pruebas.comprar(2, Pruebas.nuevaFuncion("Función futura", "2099-05-29", "16:30", 5), "A1,A2");
        Activity compras = historial(2);
        View fila = fila(compras.findViewById(R.id.rvHistorial), 0);
        assertEquals("confirmada", texto(fila, R.id.tvEstado));
        assertEquals("S/ 47.20", texto(fila, R.id.tvTotal));
        // The date is expected as year-month-day, then hours and minutes, with no seconds.
        assertTrue(texto(fila, R.id.tvFecha).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        // Tapping a row starts the detail screen, which is built here from the recorded intent.
        fila.performClick();
        Intent intent = shadowOf(compras).getNextStartedActivity();
        Activity detalle = Robolectric.buildActivity(VentaDetalleActivity.class, intent).setup().get();
        View raiz = detalle.getWindow().getDecorView();
        assertEquals("Venta N.º 1", texto(raiz, R.id.tvNumeroVenta));
        assertEquals("S/ 40.00", texto(raiz, R.id.tvSubtotal));
        assertEquals("S/ 7.20", texto(raiz, R.id.tvIgv));
        assertEquals("S/ 47.20", texto(raiz, R.id.tvTotal));
        View linea = fila(detalle.findViewById(R.id.rvDetalle), 0);
        assertEquals("Butacas: A1, A2", texto(linea, R.id.tvButacas));
        assertEquals("Función futura", texto(linea, R.id.tvNombre));
    }

    @Test
    public void sinComprasMuestraElEstadoVacioQueCierraLaPantalla() {
        // User 2 has no purchases in this test, so the empty state shows.
        Activity compras = historial(2);
        assertEquals(View.GONE, compras.findViewById(R.id.rvHistorial).getVisibility());
        assertEquals(View.VISIBLE, compras.findViewById(R.id.estadoVacio).getVisibility());
        compras.findViewById(R.id.btnVacioAccion).performClick();
        assertTrue(compras.isFinishing());
    }
}
