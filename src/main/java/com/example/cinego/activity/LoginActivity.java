/*
 * Signs a user in: it checks that both fields are filled, asks DBHelper to match the credentials,
 * and opens the admin or client main screen depending on the user's role. The user's id and name
 * go along as extras, and the task is cleared so the login screen is not left behind it.
 */
package com.example.cinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.cinego.R;
import com.example.cinego.database.DBHelper;
import com.example.cinego.model.Usuario;

public class LoginActivity extends AppCompatActivity {

    private DBHelper dbHelper;

    private EditText etUsuario;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        dbHelper = new DBHelper(this);

        etUsuario = findViewById(R.id.etUsuario);
        etPassword = findViewById(R.id.etPassword);
        Button btnIngresar = findViewById(R.id.btnIngresar);
        TextView tvIrRegistro = findViewById(R.id.tvIrRegistro);

        btnIngresar.setOnClickListener(v -> intentarLogin());

        tvIrRegistro.setOnClickListener(v ->
                startActivity(new Intent(this, RegistroActivity.class)));
    }

    private void intentarLogin() {
        // Both values are trimmed, so leading or trailing spaces in the password are dropped
        // before it is checked.
        String usuario = etUsuario.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(usuario) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.error_campos_vacios, Toast.LENGTH_SHORT).show();
            return;
        }

        // Null means no user matched, and the same generic error is shown whichever of the two
        // fields was wrong.
        Usuario logueado = dbHelper.validarLogin(usuario, password);
        if (logueado == null) {
            Toast.makeText(this, R.string.error_credenciales, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent;
        if (logueado.esAdmin()) {
            intent = new Intent(this, AdminMainActivity.class);
        } else {
            intent = new Intent(this, ClienteMainActivity.class);
        }
        // The key literals match the EXTRA_ID_USUARIO and EXTRA_NOMBRE_USUARIO values used by the
        // purchase screens.
        intent.putExtra("extra_id_usuario", logueado.getId());
        intent.putExtra("extra_nombre_usuario", logueado.getNombre());
        // CLEAR_TASK with NEW_TASK empties the back stack, so pressing back on the main screen
        // does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
