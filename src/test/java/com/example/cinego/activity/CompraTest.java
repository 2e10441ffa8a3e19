/*
 * Drives the purchase flow across activities by hand: each screen is built from the intent the
 * previous one started, and results are fed back with receiveResult, since Robolectric records
 * rather than launches activities. Sales, stock, occupied seats and the cart are then checked
 * straight through DBHelper. The other tests cover a seat sold from another cart, removing the
 * last cart item, and the limits on seats and card digits.
 */
package com.example.cinego.activity;

import static com.example.cinego.Pruebas.fila;
import static com.example.cinego.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.example.cinego.Pruebas;
import com.example.cinego.R;
import com.example.cinego.database.DBHelper;
import com.example.cinego.model.ItemCarrito;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Compra completa: butacas, carrito, pago y confirmación. */
@RunWith(RobolectricTestRunner.class)
public class CompraTest {

    /**
     * Finds a seat by the text of its grid cell and fails the test if no cell carries that code.
     */
    private static View butaca(Activity selector, String codigo) {
        GridLayout grid = selector.findViewById(R.id.gridButacas);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (codigo.contentEquals(((TextView) grid.getChildAt(i)).getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no existe la butaca " + codigo);
    }

    /**
     * Detail intent for a local function for user 2 at 20 per seat; the stock extra caps how many
     * seats can be picked.
     */
    private static Intent detalleLocal(int idFuncion, int stock) {
        return new Intent()
                .putExtra(FuncionDetalleActivity.EXTRA_ID_USUARIO, 2)
                .putExtra(FuncionDetalleActivity.EXTRA_ORIGEN, "local")
                .putExtra(FuncionDetalleActivity.EXTRA_ID_REFERENCIA, idFuncion)
                .putExtra(FuncionDetalleActivity.EXTRA_NOMBRE, "Función futura")
                .putExtra(FuncionDetalleActivity.EXTRA_PRECIO, 20.0)
                .putExtra(FuncionDetalleActivity.EXTRA_SALA, "Sala 1")
                .putExtra(FuncionDetalleActivity.EXTRA_HORARIO, "vie 29 may · 16:30")
                .putExtra(FuncionDetalleActivity.EXTRA_STOCK, stock);
    }

    private static void pagar(Activity pago, String digitos) {
        ((EditText) pago.findViewById(R.id.etTitular)).setText("Cliente de Prueba");
        ((EditText) pago.findViewById(R.id.etUltimosDigitos)).setText(digitos);
        // Confirming starts the payment; the tests then advance the clock before checking the
        // outcome.
        pago.findViewById(R.id.btnConfirmarPago).performClick();
    }

    @Test
    public void dosButacasDeUnaFuncionLocalSeCompranYQuedanOcupadas() {
        int idFuncion = Pruebas.nuevaFuncion("Función futura", "2099-05-29", "16:30", 5);
        FuncionDetalleActivity detalle =
                Robolectric.buildActivity(FuncionDetalleActivity.class, detalleLocal(idFuncion, 5)).setup().get();
        View btnAgregar = detalle.findViewById(R.id.btnAgregarCarrito);
        // Adding to the cart stays disabled until seats have been chosen.
        assertFalse(btnAgregar.isEnabled());

        detalle.findViewById(R.id.btnSeleccionarButacas).performClick();
        Intent pedido = shadowOf(detalle).getNextStartedActivity();
        // The seat limit passed to the selector equals the function's stock of 5.
        assertEquals(5, pedido.getIntExtra("extra_max_butacas", 0));
        Activity selector = Robolectric.buildActivity(SeleccionButacasActivity.class, pedido).setup().get();
        butaca(selector, "A1").performClick();
        butaca(selector, "A2").performClick();
        selector.findViewById(R.id.btnConfirmarButacas).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        Intent elegidas = shadowOf(selector).getResultIntent();
        assertEquals("A1,A2", elegidas.getStringExtra("extra_result_butacas"));

        // Delivers the selector's result back to the detail screen as if the selector had
        // returned, which enables the add button.
        shadowOf(detalle).receiveResult(pedido, Activity.RESULT_OK, elegidas);
        assertTrue(btnAgregar.isEnabled());
        btnAgregar.performClick();

        Activity carrito = Robolectric.buildActivity(CarritoActivity.class, new Intent()
                .putExtra("extra_id_usuario", 2)
                .putExtra("extra_nombre_usuario", "Cliente de Prueba")).setup().get();
        View item = fila(carrito.findViewById(R.id.rvCarrito), 0);
        assertEquals("Función futura", texto(item, R.id.tvNombre));
        assertEquals("Butacas: A1, A2", texto(item, R.id.tvButacas));
        // Trace: two seats at 20 give 40; 40 × 0.18 = 7.20 igv, for a total of 47.20.
        assertEquals("S/ 7.20", texto(carrito.getWindow().getDecorView(), R.id.tvIgv));
        assertEquals("S/ 47.20", texto(carrito.getWindow().getDecorView(), R.id.tvTotal));
        carrito.findViewById(R.id.btnPagar).performClick();
        Intent alPago = shadowOf(carrito).getNextStartedActivity();
        assertEquals(47.2, alPago.getDoubleExtra(PagoActivity.EXTRA_TOTAL, 0), 0.001);

        Activity pago = Robolectric.buildActivity(PagoActivity.class, alPago).setup().get();
        pagar(pago, "4242");
        // Advances the main looper by 1200 ms so that delayed payment work runs before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent confirmacion = shadowOf(pago).getNextStartedActivity();
        assertEquals(ConfirmacionActivity.class.getName(), confirmacion.getComponent().getClassName());

        try (DBHelper db = new DBHelper(RuntimeEnvironment.getApplication())) {
            assertEquals(1, db.listarVentasPorUsuario(2).size());
            // Stock drops by the seats sold: 5 − 2 = 3.
            assertEquals(3, db.obtenerFuncion(idFuncion).getStock());
            assertEquals(Arrays.asList("A1", "A2"), db.obtenerButacasOcupadas("local", idFuncion));
            // The paid items leave the cart.
            assertTrue(db.listarCarrito(2).isEmpty());
        }
        Activity fin = Robolectric.buildActivity(ConfirmacionActivity.class, confirmacion).setup().get();
        // The first sale recorded in this test is numbered 1.
        assertEquals("Venta N.º 1", texto(fin.getWindow().getDecorView(), R.id.tvNumeroVenta));

        // Reopening the selector with the same request shows the sold seats disabled and the rest
        // free.
        Activity otraVez = Robolectric.buildActivity(SeleccionButacasActivity.class, pedido).setup().get();
        assertFalse(butaca(otraVez, "A1").isEnabled());
        assertFalse(butaca(otraVez, "A2").isEnabled());
        assertTrue(butaca(otraVez, "A3").isEnabled());
    }

    @Test
    public void unaButacaYaVendidaDesdeOtroCarritoNoSeVendeDosVeces() {
        int idFuncion = Pruebas.nuevaFuncion("Función futura", "2099-05-29", "16:30", 5);
        // User 2 holds A1 in the cart, and the helper then completes user 1's purchase of the same
        // seat, so user 2's payment below conflicts.
        Pruebas.alCarrito(2, idFuncion, "A1");
        // Otro usuario paga antes la misma butaca.
        assertTrue(Pruebas.comprar(1, idFuncion, "A1") > 0);

        Activity pago = Robolectric.buildActivity(PagoActivity.class, new Intent()
                .putExtra(PagoActivity.EXTRA_ID_USUARIO, 2)).setup().get();
        pagar(pago, "4242");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // No confirmation screen starts; a toast explains that the seats are taken.
        assertNull(shadowOf(pago).getNextStartedActivity());
        assertEquals(pago.getString(R.string.error_butacas_ocupadas), ShadowToast.getTextOfLatestToast());
        try (DBHelper db = new DBHelper(RuntimeEnvironment.getApplication())) {
            assertTrue(db.listarVentasPorUsuario(2).isEmpty());
            // Only user 1's seat is deducted: 5 − 1 = 4, so the failed payment changed no stock.
            assertEquals(4, db.obtenerFuncion(idFuncion).getStock());
            // The failed payment leaves user 2's cart line in place.
            assertEquals(1, db.listarCarrito(2).size());
        }
    }

    @Test
    public void quitarLaUnicaEntradaDejaElCarritoVacioYSinPago() {
        try (DBHelper db = new DBHelper(RuntimeEnvironment.getApplication())) {
            // An api item with no price or seats is enough to make the cart non-empty.
            ItemCarrito item = new ItemCarrito();
            item.setIdUsuario(2);
            item.setOrigen("api");
            item.setNombre("Estreno");
            item.setCantidad(1);
            db.agregarAlCarrito(item);
        }
        Activity carrito = Robolectric.buildActivity(CarritoActivity.class, new Intent()
                .putExtra("extra_id_usuario", 2)).setup().get();
        assertTrue(carrito.findViewById(R.id.btnPagar).isEnabled());
        fila(carrito.findViewById(R.id.rvCarrito), 0).findViewById(R.id.btnQuitar).performClick();
        // Removing the only line shows the empty state and disables payment.
        assertEquals(View.VISIBLE, carrito.findViewById(R.id.estadoVacio).getVisibility());
        assertFalse(carrito.findViewById(R.id.btnPagar).isEnabled());
    }

    @Test
    public void elSelectorRespetaSuLimiteYElPagoPideCuatroDigitos() {
        // The selector is opened with only an origin and a limit of 1 seat.
        Activity selector = Robolectric.buildActivity(SeleccionButacasActivity.class, new Intent()
                .putExtra(FuncionDetalleActivity.EXTRA_ORIGEN, "local")
                .putExtra("extra_max_butacas", 1)).setup().get();
        // Confirming with nothing chosen shows a toast and keeps the screen open.
        selector.findViewById(R.id.btnConfirmarButacas).performClick();
        assertEquals("Elige al menos una butaca", ShadowToast.getTextOfLatestToast());
        assertFalse(selector.isFinishing());

        butaca(selector, "B1").performClick();
        // A second pick exceeds the limit of 1 and is refused with a toast, so B1 stays the only
        // choice.
        butaca(selector, "B2").performClick();
        assertEquals("Solo puedes elegir hasta 1 butacas", ShadowToast.getTextOfLatestToast());
        selector.findViewById(R.id.btnConfirmarButacas).performClick();
        assertEquals("B1", shadowOf(selector).getResultIntent().getStringExtra("extra_result_butacas"));

        Activity pago = Robolectric.buildActivity(PagoActivity.class, new Intent()
                .putExtra(PagoActivity.EXTRA_ID_USUARIO, 2)).setup().get();
        // Three digits are rejected at once, and even after the clock is advanced no confirmation
        // starts.
        pagar(pago, "123");
        assertEquals(pago.getString(R.string.error_digitos_invalidos), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertNull(shadowOf(pago).getNextStartedActivity());
    }
}
