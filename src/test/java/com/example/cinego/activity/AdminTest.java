/*
 * Robolectric tests for the admin side: the home screen's navigation and logout, the function form
 * through create, edit and delete, its validation and its room-conflict check, and the sales
 * history. Form helpers fill text fields and drive the real date and time pickers, then read
 * results straight from DBHelper rather than through the screens. Each screen is built directly
 * from an intent, because Robolectric records started activities instead of launching them.
 */
package com.example.cinego.activity;

import static com.example.cinego.Pruebas.fila;
import static com.example.cinego.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cinego.Pruebas;
import com.example.cinego.R;
import com.example.cinego.database.DBHelper;
import com.example.cinego.model.Funcion;
import com.example.cinego.util.FormatoFuncion;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Inicio del admin, gestión de funciones e historial de ventas. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    /**
     * Clicks a button and returns the class name of the activity it started; nothing actually
     * opens, and a click that starts nothing makes getNextStartedActivity return null, so this
     * throws.
     */
    private static String iniciado(Activity desde, int boton) {
        desde.findViewById(boton).performClick();
        return shadowOf(desde).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void elInicioAbreCadaPantallaYCierraSesion() {
        // The welcome text is built from the name passed in this extra, giving "Hola, " followed
        // by it.
        Activity inicio = Robolectric.buildActivity(AdminMainActivity.class, new Intent()
                .putExtra("extra_nombre_usuario", "Administrador CineGo")).setup().get();
        assertEquals("Hola, Administrador CineGo", texto(inicio.getWindow().getDecorView(), R.id.tvBienvenida));
        assertEquals(FuncionListActivity.class.getName(), iniciado(inicio, R.id.btnGestionarFunciones));
        assertEquals(HistorialVentasActivity.class.getName(), iniciado(inicio, R.id.btnHistorialVentas));
        assertEquals(LoginActivity.class.getName(), iniciado(inicio, R.id.btnCerrarSesion));
        // Logout both opens LoginActivity and finishes the home screen.
        assertTrue(inicio.isFinishing());
    }

    private static void llenar(Activity form, int id, String valor) {
        EditText campo = form.findViewById(id);
        // Dropdown fields take setText with filtering off, so the value is set without opening the
        // suggestion list.
        if (campo instanceof MaterialAutoCompleteTextView) {
            ((MaterialAutoCompleteTextView) campo).setText(valor, false);
        } else {
            campo.setText(valor);
        }
    }

    /** Fecha de hoy y la hora dada, elegidas con los selectores del formulario. */
    private static void elegirFechaYHora(FuncionFormActivity form, int hora, int minuto) {
        // Confirming the date picker without changing it keeps its default, which the create test
        // expects to be today.
        form.findViewById(R.id.etFecha).performClick();
        // Idling lets the fragment transaction that shows the picker run, so findFragmentByTag can
        // find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fecha = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("selector_fecha");
        fecha.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        form.findViewById(R.id.etHorario).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The time picker is set directly and then confirmed with its OK button, as a user would
        // do.
        MaterialTimePicker reloj = (MaterialTimePicker) form.getSupportFragmentManager().findFragmentByTag("selector_horario");
        reloj.setHour(hora);
        reloj.setMinute(minuto);
        reloj.getDialog().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FuncionFormActivity formularioLleno(String nombre, String sala, int hora, int minuto) {
        FuncionFormActivity form = Robolectric.buildActivity(FuncionFormActivity.class).setup().get();
        llenar(form, R.id.etNombre, nombre);
        // The comma decimal is deliberate: the create test expects it stored as 25.5.
        llenar(form, R.id.etPrecio, "25,50");
        llenar(form, R.id.etStock, "40");
        llenar(form, R.id.etDuracion, "120");
        llenar(form, R.id.actvCategoria, "Drama");
        llenar(form, R.id.actvClasificacion, "APT");
        llenar(form, R.id.actvFormato, "2D");
        llenar(form, R.id.actvIdioma, "Subtitulada");
        llenar(form, R.id.actvSala, sala);
        elegirFechaYHora(form, hora, minuto);
        return form;
    }

    private static List<Funcion> funciones() {
        try (DBHelper db = new DBHelper(RuntimeEnvironment.getApplication())) {
            return db.listarFunciones();
        }
    }

    @Test
    public void unaFuncionSeCreaSeEditaYSeElimina() {
        FuncionFormActivity form = formularioLleno("Noche de estreno", "Sala 2", 20, 30);
        // A valid save finishes the form; the test expects the new row to be the only one, so
        // get(0) reads it.
        form.findViewById(R.id.btnGuardar).performClick();
        assertTrue(form.isFinishing());
        Funcion guardada = funciones().get(0);
        assertEquals(FormatoFuncion.hoy(), guardada.getFecha());
        assertEquals("20:30", guardada.getHorario());
        assertEquals(25.5, guardada.getPrecio(), 0.001);

        Activity lista = Robolectric.buildActivity(FuncionListActivity.class).setup().get();
        RecyclerView rv = lista.findViewById(R.id.rvFunciones);
        assertEquals("Noche de estreno", texto(fila(rv, 0), R.id.tvNombre));
        // Editing goes through the intent the list started, so the form opens with the stored
        // values, such as Sala 2.
        fila(rv, 0).findViewById(R.id.btnEditar).performClick();
        Intent editar = shadowOf(lista).getNextStartedActivity();
        FuncionFormActivity edicion = Robolectric.buildActivity(FuncionFormActivity.class, editar).setup().get();
        assertEquals("Sala 2", texto(edicion.getWindow().getDecorView(), R.id.actvSala));
        llenar(edicion, R.id.etNombre, "Noche de gala");
        // Only the name changes; the other fields keep their loaded values and the save still
        // finishes the form.
        edicion.findViewById(R.id.btnGuardar).performClick();
        assertTrue(edicion.isFinishing());
        assertEquals("Noche de gala", funciones().get(0).getNombre());

        // A fresh list is built so that it reads the renamed row from the database.
        lista = Robolectric.buildActivity(FuncionListActivity.class).setup().get();
        rv = lista.findViewById(R.id.rvFunciones);
        assertEquals("Noche de gala", texto(fila(rv, 0), R.id.tvNombre));
        // Delete asks for confirmation; the positive button of the latest dialog confirms it, and
        // the idle lets the list refresh to its empty state.
        fila(rv, 0).findViewById(R.id.btnEliminar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(funciones().isEmpty());
        assertEquals(View.VISIBLE, lista.findViewById(R.id.tvListaVacia).getVisibility());
    }

    @Test
    public void unFormularioVacioMarcaCadaCampoObligatorio() {
        // Una sala propia ya usada en la BD se suma a las del recurso, al final.
        try (DBHelper db = new DBHelper(RuntimeEnvironment.getApplication())) {
            // nuevaFuncion stores it in Sala 1; the update moves it to a room that is not among
            // the resource's rooms, which the adapter check below needs.
            Funcion vip = db.obtenerFuncion(Pruebas.nuevaFuncion("VIP", "2099-01-01", "18:00", 10));
            vip.setSala("Sala VIP");
            db.actualizarFuncion(vip);
        }
        FuncionFormActivity form = Robolectric.buildActivity(FuncionFormActivity.class).setup().get();
        ListAdapter salas = ((MaterialAutoCompleteTextView) form.findViewById(R.id.actvSala)).getAdapter();
        assertEquals("Sala 1", salas.getItem(0));
        assertEquals("Sala VIP", salas.getItem(salas.getCount() - 1));

        // Saving an empty form must flag every required field and insert nothing.
        form.findViewById(R.id.btnGuardar).performClick();
        int[] obligatorios = {R.id.tilNombre, R.id.tilPrecio, R.id.tilStock, R.id.tilCategoria,
                R.id.tilClasificacion, R.id.tilDuracion, R.id.tilFormato, R.id.tilIdioma,
                R.id.tilSala, R.id.tilFecha, R.id.tilHorario};
        for (int id : obligatorios) {
            assertTrue(((TextInputLayout) form.findViewById(id)).getError().length() > 0);
        }
        // The image URL is optional, so it gets no error.
        assertNull(((TextInputLayout) form.findViewById(R.id.tilImagenUrl)).getError());
        // Only the VIP function made above remains.
        assertEquals(1, funciones().size());
    }

    @Test
    public void otraFuncionEnLaMismaSalaRespetaElMargenDeLimpieza() {
        // 19:00 a 21:00; con 15 minutos de limpieza la sala queda libre desde las 21:15.
        Pruebas.nuevaFuncion("Existente", FormatoFuncion.hoy(), "19:00", 30);
        // Trace: the existing show starts at 19:00 and nuevaFuncion gives it 120 minutes, so it
        // ends at 21:00; a start of 21:10 falls inside the extra 15 minutes, so it is refused and
        // the error names the occupying show.
        FuncionFormActivity choque = formularioLleno("Nueva", "Sala 1", 21, 10);
        choque.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Sala 1 ya está ocupada de 19:00 a 21:00 por «Existente»",
                ((TextInputLayout) choque.findViewById(R.id.tilHorario)).getError().toString());
        // A refused save leaves the count at 1.
        assertEquals(1, funciones().size());

        // 21:15 is exactly the first free minute, so this boundary start is accepted.
        FuncionFormActivity libre = formularioLleno("Nueva", "Sala 1", 21, 15);
        libre.findViewById(R.id.btnGuardar).performClick();
        assertEquals(2, funciones().size());
    }

    @Test
    public void elHistorialDeVentasMuestraClienteYTotal() {
        // With no sales yet, the empty message is shown.
        Activity vacio = Robolectric.buildActivity(HistorialVentasActivity.class).setup().get();
        assertEquals(View.VISIBLE, vacio.findViewById(R.id.tvHistorialVacio).getVisibility());

        // One seat at 20 gives subtotal 20, igv 3.6 and total 23.6, shown as S/ 23.60 for the
        // buyer with id 2.
        Pruebas.comprar(2, Pruebas.nuevaFuncion("Función futura", "2099-05-29", "16:30", 5), "A1");
        Activity historial = Robolectric.buildActivity(HistorialVentasActivity.class).setup().get();
        assertEquals(View.GONE, historial.findViewById(R.id.tvHistorialVacio).getVisibility());
        View venta = fila(historial.findViewById(R.id.rvVentas), 0);
        // The row shows the customer's name rather than the id.
        assertEquals("Cliente de Prueba", texto(venta, R.id.tvCliente));
        assertEquals("S/ 23.60", texto(venta, R.id.tvTotal));
    }
}
