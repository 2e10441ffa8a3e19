/*
 * Exercises RegistroActivity end to end. It covers the DNI lookup that fills the name and the
 * per-field validation messages. It also covers the hand-off to OtpActivity with the normalized
 * address and the OTP result that creates the account. setUp calls Pruebas.iniciarStub before
 * building the activity in every test. The first test ends by logging in through a fresh
 * LoginActivity to show the account was actually stored.
 */
package com.example.cinego.activity;

import static com.example.cinego.Pruebas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.cinego.Pruebas;
import com.example.cinego.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistroActivityTest {

    private RegistroActivity registro;

    @Before
    public void setUp() throws Exception {
        Pruebas.iniciarStub();
        registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
    }

    private EditText campo(int id) {
        return registro.findViewById(id);
    }

    @Test
    public void elDniLlenaElNombreYElCorreoVerificadoCreaLaCuenta() {
        campo(R.id.etDni).setText("12345678");
        registro.findViewById(R.id.btnBuscarDni).performClick();
        // The name is read only after esperar sees the field filled, because the lookup does not
        // complete within the click itself.
        esperar(() -> campo(R.id.etNombre).length() > 0);
        assertEquals("Juan Carlos Perez Quispe", campo(R.id.etNombre).getText().toString());

        campo(R.id.etUsuario).setText("cliente");
        // The address is typed with surrounding spaces and mixed case; the extra passed to
        // OtpActivity is expected trimmed and lower-cased.
        campo(R.id.etCorreo).setText(" Juan.Perez@Gmail.com ");
        campo(R.id.etTelefono).setText("987654321");
        campo(R.id.etPassword).setText("Cine2026!");
        registro.findViewById(R.id.btnRegistrar).performClick();
        // cliente is an account that already exists, so registration stops at the username check
        // and no OTP screen is started.
        assertEquals("Ese usuario ya existe", campo(R.id.etUsuario).getError().toString());
        assertNull(shadowOf(registro).getNextStartedActivity());

        campo(R.id.etUsuario).setText("juanp");
        registro.findViewById(R.id.btnRegistrar).performClick();
        Intent otp = shadowOf(registro).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("juan.perez@gmail.com", otp.getStringExtra(OtpActivity.EXTRA_CORREO));

        // Simulates OtpActivity returning RESULT_OK for the same address. Only then is the account
        // expected to be created and the form closed.
        shadowOf(registro).receiveResult(otp, Activity.RESULT_OK,
                new Intent().putExtra(OtpActivity.EXTRA_CORREO, "juan.perez@gmail.com"));
        assertEquals("Cuenta creada. Ya puedes ingresar.", ShadowToast.getTextOfLatestToast());
        assertTrue(registro.isFinishing());

        // Reaching ClienteMainActivity with the new credentials shows that the account was saved
        // with the client role and with the password as typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsuario)).setText("juanp");
        ((EditText) login.findViewById(R.id.etPassword)).setText("Cine2026!");
        login.findViewById(R.id.btnIngresar).performClick();
        assertEquals(ClienteMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unDniDesconocidoDejaElNombreParaEscribirlo() {
        campo(R.id.etDni).setText("99999999");
        registro.findViewById(R.id.btnBuscarDni).performClick();
        // Waits for any toast, since an unknown DNI produces a message and leaves the name empty.
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No se encontró el DNI; escribe tu nombre", ShadowToast.getTextOfLatestToast());
        assertEquals(0, campo(R.id.etNombre).length());
    }

    @Test
    public void cadaCampoInvalidoTieneSuMensaje() {
        // Each following click fixes the field that failed before. The messages therefore show the
        // order of the checks: DNI length, then Gmail address, then password strength.
        campo(R.id.etDni).setText("1234567");
        campo(R.id.etNombre).setText("Ana Soto");
        campo(R.id.etUsuario).setText("ana");
        campo(R.id.etCorreo).setText("ana@hotmail.com");
        campo(R.id.etTelefono).setText("987654321");
        // abcdefgh is rated DEBIL, which is below the accepted MEDIA level, so it fails last.
        campo(R.id.etPassword).setText("abcdefgh");
        registro.findViewById(R.id.btnRegistrar).performClick();
        assertEquals("El DNI debe tener 8 dígitos", campo(R.id.etDni).getError().toString());

        campo(R.id.etDni).setText("40718253");
        registro.findViewById(R.id.btnRegistrar).performClick();
        assertEquals("Ingresa un correo @gmail.com válido", campo(R.id.etCorreo).getError().toString());

        campo(R.id.etCorreo).setText("ana@gmail.com");
        registro.findViewById(R.id.btnRegistrar).performClick();
        assertEquals("La contraseña es muy débil", campo(R.id.etPassword).getError().toString());
        // None of the three failed attempts started the OTP screen.
        assertNull(shadowOf(registro).getNextStartedActivity());
    }
}
