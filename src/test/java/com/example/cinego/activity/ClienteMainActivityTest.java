/*
 * Checks the client catalogue against the local stub server: expired local functions are hidden,
 * current local ones come before the server's releases, and tapping a release opens the detail
 * screen with its data carried in intent extras.
 */
package com.example.cinego.activity;

import static com.example.cinego.Pruebas.esperar;
import static com.example.cinego.Pruebas.fila;
import static com.example.cinego.Pruebas.texto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.cinego.Pruebas;
import com.example.cinego.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClienteMainActivityTest {

    @Before
    public void setUp() throws Exception {
        // The stub must be running before the activity loads, so that its requests go to the local
        // server.
        Pruebas.iniciarStub();
    }

    @Test
    public void listaLasFuncionesVigentesYLuegoLosEstrenos() {
        // Dated in the past, so it is expected to be missing from the list.
        Pruebas.nuevaFuncion("Función pasada", "2000-01-01", "18:00", 30);
        Pruebas.nuevaFuncion("Función futura", "2099-05-29", "16:30", 30);

        Intent intent = new Intent()
                .putExtra("extra_id_usuario", 2)
                .putExtra("extra_nombre_usuario", "Cliente de Prueba");
        ClienteMainActivity actividad =
                Robolectric.buildActivity(ClienteMainActivity.class, intent).setup().get();
        assertEquals("Hola, Cliente de Prueba", texto(actividad.getWindow().getDecorView(), R.id.tvBienvenida));

        RecyclerView lista = actividad.findViewById(R.id.rvCatalogo);
        // Una función local y la primera página (20) de estrenos del servidor local.
        esperar(() -> lista.getAdapter().getItemCount() == 21);
        // Local functions are listed first, at position 0.
        assertEquals("Función futura", texto(fila(lista, 0), R.id.tvNombre));
        View estreno = fila(lista, 1);
        assertEquals("El faro de las horas perdidas", texto(estreno, R.id.tvNombre));
        // Release rows show a star score in the classification field.
        assertEquals("★ 7.4", texto(estreno, R.id.tvClasificacion));

        estreno.performClick();
        Intent detalle = shadowOf(actividad).getNextStartedActivity();
        assertEquals(FuncionDetalleActivity.class.getName(), detalle.getComponent().getClassName());
        // Releases travel with origin "api", along with the room, time and 18.0 price that the
        // list assigns them and the user id forwarded from the launch intent.
        assertEquals("api", detalle.getStringExtra(FuncionDetalleActivity.EXTRA_ORIGEN));
        assertEquals("Misterio, Drama", detalle.getStringExtra(FuncionDetalleActivity.EXTRA_CATEGORIA));
        assertEquals("Sala 2", detalle.getStringExtra(FuncionDetalleActivity.EXTRA_SALA));
        assertEquals("16:30", detalle.getStringExtra(FuncionDetalleActivity.EXTRA_HORARIO));
        assertEquals(18.0, detalle.getDoubleExtra(FuncionDetalleActivity.EXTRA_PRECIO, 0), 0.001);
        assertEquals(2, detalle.getIntExtra(FuncionDetalleActivity.EXTRA_ID_USUARIO, -1));
    }
}
