/*
 * Collects the client's sign-up data, can fill the name from a DNI lookup through RetrofitClient's
 * Decolecta service, and validates everything before asking OtpActivity to verify the email. The
 * account is created only in procesarResultadoOtp. That method reads the form fields again at that
 * moment and takes the email from OtpActivity's result, so any edits made in between are what get
 * stored. On success the screen finishes and returns to the screen that opened it.
 */
package com.example.cinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.cinego.R;
import com.example.cinego.api.DniRespuesta;
import com.example.cinego.api.RetrofitClient;
import com.example.cinego.database.DBHelper;
import com.example.cinego.util.CorreoOtpSender;
import com.example.cinego.util.SeguridadPassword;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registro de clientes: el nombre se completa consultando el DNI y la cuenta se crea solo después
 * de verificar el correo con el código de OtpActivity.
 */
public class RegistroActivity extends AppCompatActivity {

    private static final String TOKEN_DECOLECTA = "YOUR_DECOLECTA_TOKEN";
    /**
     * The pattern means exactly eight digits. String.matches must match the whole string, so
     * "1234567" and "123456789" both fail.
     */
    private static final String PATRON_DNI = "\\d{8}";

    private DBHelper dbHelper;

    private EditText etDni;
    private EditText etNombre;
    private EditText etUsuario;
    private EditText etCorreo;
    private EditText etTelefono;
    private EditText etPassword;
    private TextView tvSeguridadPassword;

    /** La cuenta se crea cuando OtpActivity devuelve RESULT_OK con el correo verificado. */
    private final ActivityResultLauncher<Intent> lanzadorOtp =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::procesarResultadoOtp);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);

        dbHelper = new DBHelper(this);

        findViewById(R.id.btnVolver).setOnClickListener(v -> finish());
        etDni = findViewById(R.id.etDni);
        etNombre = findViewById(R.id.etNombre);
        etUsuario = findViewById(R.id.etUsuario);
        etCorreo = findViewById(R.id.etCorreo);
        etTelefono = findViewById(R.id.etTelefono);
        etPassword = findViewById(R.id.etPassword);
        tvSeguridadPassword = findViewById(R.id.tvSeguridadPassword);

        // El nivel de la contraseña se muestra mientras se escribe.
        String[] niveles = getResources().getStringArray(R.array.niveles_password);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int i, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int i, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // The level's ordinal picks the entry in niveles_password, so that array needs one
                // label per level, in the same order, or the index goes out of bounds.
                tvSeguridadPassword.setText(
                        niveles[SeguridadPassword.evaluar(s.toString().trim()).ordinal()]);
            }
        });

        findViewById(R.id.btnBuscarDni).setOnClickListener(v -> buscarDni());
        findViewById(R.id.btnRegistrar).setOnClickListener(v -> registrar());
    }

    private void buscarDni() {
        // This is the same eight-digit check used on submit, done before any network call.
        String dni = etDni.getText().toString().trim();
        if (!dni.matches(PATRON_DNI)) {
            etDni.setError(getString(R.string.error_dni_invalido));
            return;
        }
        // The token is sent with a "Bearer " prefix in front of it.
        RetrofitClient.getDecolectaService().consultarDni("Bearer " + TOKEN_DECOLECTA, dni)
                .enqueue(new Callback<DniRespuesta>() {
                    @Override
                    public void onResponse(@NonNull Call<DniRespuesta> call,
                                           @NonNull Response<DniRespuesta> response) {
                        // An unsuccessful status or a missing body yields an empty name, which is
                        // handled the same as a DNI that was not found.
                        String nombre = response.isSuccessful() && response.body() != null
                                ? response.body().getNombreCompleto() : "";
                        // Si no se encuentra, el nombre queda para escribirlo a mano.
                        if (nombre.isEmpty()) {
                            avisar(R.string.error_dni_no_encontrado);
                        } else {
                            etNombre.setText(nombre);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<DniRespuesta> call, @NonNull Throwable t) {
                        avisar(R.string.error_dni_no_encontrado);
                    }
                });
    }

    private void registrar() {
        String dni = etDni.getText().toString().trim();
        String nombre = etNombre.getText().toString().trim();
        String usuario = etUsuario.getText().toString().trim();
        // The email goes through CorreoOtpSender.normalizar instead of trim, and that normalized
        // value is what gets checked, looked up and sent to OtpActivity.
        String correo = CorreoOtpSender.normalizar(etCorreo.getText().toString());
        String telefono = etTelefono.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        // Checks run in this order and stop at the first failure, showing its error on the
        // matching field. The three database lookups come last, so they only run on well-formed
        // input.
        if (TextUtils.isEmpty(dni) || TextUtils.isEmpty(nombre) || TextUtils.isEmpty(usuario)
                || TextUtils.isEmpty(correo) || TextUtils.isEmpty(telefono)
                || TextUtils.isEmpty(password)) {
            avisar(R.string.error_campos_vacios);
            return;
        }
        if (!dni.matches(PATRON_DNI)) {
            etDni.setError(getString(R.string.error_dni_invalido));
            return;
        }
        if (!CorreoOtpSender.esGmailValido(correo)) {
            etCorreo.setError(getString(R.string.error_correo_gmail));
            return;
        }
        // The password is graded by SeguridadPassword.evaluar and rejected unless esAceptable
        // accepts that level.
        if (!SeguridadPassword.esAceptable(SeguridadPassword.evaluar(password))) {
            etPassword.setError(getString(R.string.error_password_debil));
            return;
        }
        if (dbHelper.existeUsuario(usuario)) {
            etUsuario.setError(getString(R.string.error_usuario_existe));
            return;
        }
        if (dbHelper.existeCorreo(correo)) {
            etCorreo.setError(getString(R.string.error_correo_existe));
            return;
        }
        if (dbHelper.existeDni(dni)) {
            etDni.setError(getString(R.string.error_dni_existe));
            return;
        }

        Intent intent = new Intent(this, OtpActivity.class);
        intent.putExtra(OtpActivity.EXTRA_CORREO, correo);
        intent.putExtra(OtpActivity.EXTRA_MOTIVO, getString(R.string.otp_motivo_registro));
        lanzadorOtp.launch(intent);
    }

    private void procesarResultadoOtp(ActivityResult resultado) {
        // Cancelling, going back or any other non-OK result leaves the form filled in, so the user
        // can try again.
        if (resultado.getResultCode() != RESULT_OK || resultado.getData() == null) {
            return; // correo sin verificar: no se crea la cuenta
        }
        // Every field except the email is reread here and not revalidated. The email is the one
        // OtpActivity returned as verified.
        long idUsuario = dbHelper.registrarCliente(
                etNombre.getText().toString().trim(),
                etUsuario.getText().toString().trim(),
                etPassword.getText().toString().trim(),
                resultado.getData().getStringExtra(OtpActivity.EXTRA_CORREO),
                etTelefono.getText().toString().trim(),
                etDni.getText().toString().trim());
        // -1 is the failure value checked here, and in that case the user stays on the form.
        if (idUsuario == -1) {
            avisar(R.string.error_registro);
            return;
        }
        avisar(R.string.registro_exitoso);
        // Vuelve al login, que abrió esta pantalla.
        finish();
    }

    private void avisar(int mensaje) {
        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
    }
}
