/*
 * Runs OtpActivity against a GreenMail SMTPS server that each test starts on a free port. The test
 * points the mail.smtp.host and mail.smtp.port system properties at that server before the
 * activity is built. It reads the six-digit code from the subject of the received message. It then
 * submits a wrong code to check the remaining-attempts message. Finally it submits the real code
 * to check that the activity returns RESULT_OK with the same address.
 */
package com.example.cinego.activity;

import static com.example.cinego.Pruebas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.cinego.R;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** El código viaja por SMTPS a GreenMail, en esta máquina, con el TLS de la JVM. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OtpActivityTest {

    private GreenMail correo;

    @Before
    public void setUp() {
        // dynamicPort picks a free port so that repeated runs do not clash, and with
        // authentication disabled the sender is accepted without logging in.
        correo = new GreenMail(ServerSetupTest.SMTPS.dynamicPort())
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        correo.start();
        // These must be set before the activity is built, because the message is sent as a result
        // of creating the activity; the test never clicks a send button.
        System.setProperty("mail.smtp.host", "localhost");
        System.setProperty("mail.smtp.port", String.valueOf(correo.getSmtps().getPort()));
    }

    @After
    public void tearDown() {
        // Stops the server after every test, so each test gets a fresh server with an empty inbox.
        correo.stop();
    }

    @Test
    public void elCodigoDelCorreoVerificaLaDireccion() throws Exception {
        Activity otp = Robolectric.buildActivity(OtpActivity.class, new Intent()
                .putExtra(OtpActivity.EXTRA_CORREO, "juan.perez@gmail.com")).setup().get();
        View progreso = otp.findViewById(R.id.progresoOtp);
        // Waiting also for the progress view to become GONE ensures the activity has finished the
        // send before a code is typed.
        esperar(() -> correo.getReceivedMessages().length == 1 && progreso.getVisibility() == View.GONE);
        Matcher codigo = Pattern.compile("\\d{6}").matcher(correo.getReceivedMessages()[0].getSubject());
        assertTrue(codigo.find());

        EditText etCodigo = otp.findViewById(R.id.etCodigo);
        // Picks a code that can never equal the sent one: 000000, unless that was the code sent,
        // in which case 111111.
        etCodigo.setText(codigo.group().equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btnVerificar).performClick();
        // One failed attempt leaves 4, so five attempts are allowed in total.
        assertEquals("Código incorrecto. Intentos restantes: 4", etCodigo.getError().toString());

        etCodigo.setText(codigo.group());
        otp.findViewById(R.id.btnVerificar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        assertEquals("juan.perez@gmail.com",
                shadowOf(otp).getResultIntent().getStringExtra(OtpActivity.EXTRA_CORREO));
    }
}
