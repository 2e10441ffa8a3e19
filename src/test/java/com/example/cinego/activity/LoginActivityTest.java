/*
 * Drives LoginActivity under Robolectric. The ingresar helper types a user and password, clicks
 * the login button and returns the Intent the activity started, or null if it started none. The
 * tests use that Intent to check which home screen each role reaches and its extras. They use the
 * latest toast to check the rejection messages.
 */
package com.example.cinego.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.example.cinego.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Escribe usuario y contraseña, pulsa Ingresar y devuelve la pantalla que se abrió. */
    private static Intent ingresar(String usuario, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnIngresar).performClick();
        // getNextStartedActivity gives null when the click started no activity, which is what the
        // rejection test relies on.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void cadaRolEntraASuInicioConSuIdYNombre() {
        Intent admin = ingresar("admin", "admin123");
        assertEquals(AdminMainActivity.class.getName(), admin.getComponent().getClassName());
        assertEquals(1, admin.getIntExtra("extra_id_usuario", -1));
        assertEquals("Administrador CineGo", admin.getStringExtra("extra_nombre_usuario"));

        // Spaces around both values are expected to be ignored, so this login still reaches the
        // client screen with id 2.
        Intent cliente = ingresar(" cliente ", " cliente123 ");
        assertEquals(ClienteMainActivity.class.getName(), cliente.getComponent().getClassName());
        assertEquals(2, cliente.getIntExtra("extra_id_usuario", -1));
        assertEquals("Cliente de Prueba", cliente.getStringExtra("extra_nombre_usuario"));
    }

    @Test
    public void credencialesMalasOCampoVacioNoAbrenNada() {
        assertNull(ingresar("admin", "otra"));
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());

        // An empty password gives the empty-field message, not the wrong-credentials one, so the
        // emptiness check is expected to run before any credentials are compared.
        assertNull(ingresar("admin", ""));
        assertEquals("Completa todos los campos", ShadowToast.getTextOfLatestToast());
    }
}
