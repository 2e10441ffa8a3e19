/*
 * Generates a random 6-digit code, sends it through CorreoOtpSender, and checks what the user
 * types against it. A match returns RESULT_OK with the email. The current code, its expiry, the
 * failed-attempt count and the last send time live in fields and are saved and restored with the
 * instance state. All times use SystemClock.elapsedRealtime. A code is accepted only if it arrives
 * before expiry and within MAX_INTENTOS tries. A countdown timer keeps the resend link disabled
 * for ESPERA_REENVIO_MS after each successful send.
 */
package com.example.cinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.cinego.R;
import com.example.cinego.util.CorreoOtpSender;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

/** Verificación de correo mediante un código de 6 dígitos enviado por correo. */
public class OtpActivity extends AppCompatActivity {

    public static final String EXTRA_CORREO = "extra_correo";
    public static final String EXTRA_MOTIVO = "extra_motivo";

    private static final int LONGITUD_CODIGO = 6;
    /**
     * After this many wrong entries the code is discarded and a new one must be sent.
     */
    private static final int MAX_INTENTOS = 5;
    /**
     * Los mismos minutos de vigencia que anuncia el correo, en milisegundos.
     */
    private static final long VIGENCIA_MS = CorreoOtpSender.MINUTOS_VIGENCIA * 60 * 1000L;
    /**
     * The minimum gap between successful sends, counted from ultimoEnvio.
     */
    private static final long ESPERA_REENVIO_MS = 60_000L;

    private static final String ESTADO_CODIGO = "estado_codigo";
    private static final String ESTADO_EXPIRA = "estado_expira";
    private static final String ESTADO_INTENTOS = "estado_intentos";
    private static final String ESTADO_ULTIMO_ENVIO = "estado_ultimo_envio";

    private static final SecureRandom ALEATORIO = new SecureRandom();

    private String correo;
    private String motivo;
    /**
     * Null means there is no usable code: none sent yet, or it was used, expired or locked after
     * too many failures.
     */
    private String codigoVigente;
    /**
     * expiraEn and ultimoEnvio are elapsedRealtime timestamps, not wall-clock times.
     */
    private long expiraEn;
    private int intentosFallidos;
    private long ultimoEnvio;

    private EditText etCodigo;
    private Button btnVerificar;
    private TextView tvReenviar;
    private ProgressBar progreso;
    private CountDownTimer temporizadorReenvio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        correo = getIntent().getStringExtra(EXTRA_CORREO);
        motivo = getIntent().getStringExtra(EXTRA_MOTIVO);
        // With no address there is nothing to verify, so the screen closes without setting a
        // result.
        if (correo == null) {
            finish();
            return;
        }
        if (motivo == null) motivo = getString(R.string.otp_motivo_registro);

        findViewById(R.id.btnVolver).setOnClickListener(v -> finish());
        TextView tvDestino = findViewById(R.id.tvDestino);
        tvDestino.setText(getString(
                R.string.otp_enviado_a, CorreoOtpSender.enmascarar(correo)));

        etCodigo = findViewById(R.id.etCodigo);
        btnVerificar = findViewById(R.id.btnVerificar);
        tvReenviar = findViewById(R.id.tvReenviar);
        progreso = findViewById(R.id.progresoOtp);

        btnVerificar.setOnClickListener(v -> verificar());
        tvReenviar.setOnClickListener(v -> enviarNuevoCodigo());

        // Returns before any code is generated or sent, leaving only the blocking dialog.
        if (!CorreoOtpSender.estaConfigurado()) {
            mostrarErrorConfiguracion();
            return;
        }

        // Only a fresh start sends a code. After recreation the saved code and counters are
        // restored, and the countdown resumes from the saved send time instead of starting over.
        if (savedInstanceState == null) {
            enviarNuevoCodigo();
        } else {
            codigoVigente = savedInstanceState.getString(ESTADO_CODIGO);
            expiraEn = savedInstanceState.getLong(ESTADO_EXPIRA);
            intentosFallidos = savedInstanceState.getInt(ESTADO_INTENTOS);
            ultimoEnvio = savedInstanceState.getLong(ESTADO_ULTIMO_ENVIO);
            iniciarEsperaReenvio();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ESTADO_CODIGO, codigoVigente);
        outState.putLong(ESTADO_EXPIRA, expiraEn);
        outState.putInt(ESTADO_INTENTOS, intentosFallidos);
        outState.putLong(ESTADO_ULTIMO_ENVIO, ultimoEnvio);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they do not touch the views after this activity is destroyed.
        if (temporizadorReenvio != null) temporizadorReenvio.cancel();
        super.onDestroy();
    }

    private void enviarNuevoCodigo() {
        // nextInt(1_000_000) gives 0 to 999999, and %06d pads it with zeros, so 4217 becomes
        // "004217" and every code has LONGITUD_CODIGO digits.
        String codigo = String.format(Locale.ROOT, "%06d", ALEATORIO.nextInt(1_000_000));
        mostrarCargando(true);
        CorreoOtpSender.enviarCodigo(correo, codigo, motivo, new CorreoOtpSender.Callback() {
            @Override
            public void onEnviado() {
                // The send may finish after the screen closed, and then it is ignored. The new
                // code replaces the old one only once it was actually sent.
                if (isFinishing() || isDestroyed()) return;
                codigoVigente = codigo;
                // A new code also resets the failed-attempt count to 0, and its expiry and the
                // resend wait start from this moment.
                expiraEn = SystemClock.elapsedRealtime() + VIGENCIA_MS;
                intentosFallidos = 0;
                ultimoEnvio = SystemClock.elapsedRealtime();
                mostrarCargando(false);
                etCodigo.setText("");
                Toast.makeText(OtpActivity.this, R.string.otp_codigo_enviado, Toast.LENGTH_SHORT).show();
                iniciarEsperaReenvio();
            }

            @Override
            public void onError(String mensaje) {
                if (isFinishing() || isDestroyed()) return;
                mostrarCargando(false);
                // After a failed send the resend link is enabled at once; no wait applies because
                // ultimoEnvio was not updated.
                tvReenviar.setEnabled(true);
                tvReenviar.setText(R.string.otp_reenviar);
                Toast.makeText(OtpActivity.this,
                        getString(R.string.otp_error_envio, mensaje), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void verificar() {
        String ingresado = etCodigo.getText().toString().trim();
        // A wrong length is rejected before any other check and does not count as a failed
        // attempt.
        if (ingresado.length() != LONGITUD_CODIGO) {
            etCodigo.setError(getString(R.string.otp_error_longitud, LONGITUD_CODIGO));
            return;
        }
        if (codigoVigente == null) {
            Toast.makeText(this, R.string.otp_error_sin_codigo, Toast.LENGTH_SHORT).show();
            return;
        }
        // An expired code is discarded, so later tries report that no code exists until a new one
        // is sent.
        if (SystemClock.elapsedRealtime() > expiraEn) {
            codigoVigente = null;
            Toast.makeText(this, R.string.otp_error_expirado, Toast.LENGTH_LONG).show();
            return;
        }
        // MessageDigest.isEqual compares all the bytes of both strings.
        if (!MessageDigest.isEqual(ingresado.getBytes(StandardCharsets.US_ASCII),
                codigoVigente.getBytes(StandardCharsets.US_ASCII))) {
            // The count starts at 0: four wrong entries show 4, 3, 2 and 1 tries left, and the
            // fifth reaches 5 and discards the code.
            if (++intentosFallidos >= MAX_INTENTOS) {
                codigoVigente = null;
                Toast.makeText(this, R.string.otp_error_bloqueado, Toast.LENGTH_LONG).show();
            } else {
                etCodigo.setError(getString(
                        R.string.otp_error_incorrecto, MAX_INTENTOS - intentosFallidos));
            }
            return;
        }
        // Clearing the code keeps it from being accepted a second time.
        codigoVigente = null;
        Intent resultado = new Intent();
        resultado.putExtra(EXTRA_CORREO, correo);
        setResult(RESULT_OK, resultado);
        finish();
    }

    private void iniciarEsperaReenvio() {
        if (temporizadorReenvio != null) temporizadorReenvio.cancel();
        // For example, a send at 100000 ms with now at 130000 ms leaves 30000 ms. A zero or
        // negative result enables resending at once.
        long restante = (ultimoEnvio + ESPERA_REENVIO_MS) - SystemClock.elapsedRealtime();
        if (restante <= 0) {
            tvReenviar.setEnabled(true);
            tvReenviar.setText(R.string.otp_reenviar);
            return;
        }
        tvReenviar.setEnabled(false);
        temporizadorReenvio = new CountDownTimer(restante, 1_000L) {
            @Override
            public void onTick(long milisegundos) {
                // Rounding up shows 30 for 29400 ms left, so the number shown never falls below
                // the true wait.
                tvReenviar.setText(getString(R.string.otp_reenviar_en,
                        (int) Math.ceil(milisegundos / 1_000.0)));
            }

            @Override
            public void onFinish() {
                tvReenviar.setEnabled(true);
                tvReenviar.setText(R.string.otp_reenviar);
            }
        }.start();
    }

    /**
     * Turning loading off does not re-enable resending here; onEnviado and onError each decide
     * that.
     */
    private void mostrarCargando(boolean cargando) {
        progreso.setVisibility(cargando ? View.VISIBLE : View.GONE);
        btnVerificar.setEnabled(!cargando);
        if (cargando) {
            tvReenviar.setEnabled(false);
            tvReenviar.setText(R.string.otp_enviando);
        }
    }

    /**
     * The dialog cannot be cancelled, so OK, which finishes the screen, is the only way out.
     */
    private void mostrarErrorConfiguracion() {
        btnVerificar.setEnabled(false);
        tvReenviar.setEnabled(false);
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.otp_titulo_sin_configurar)
                .setMessage(R.string.otp_mensaje_sin_configurar)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .show();
    }
}
