/*
 * Builds the admin home screen: greets the user with the name received in "extra_nombre_usuario"
 * and wires three buttons. Two of them open the function list and the sales history on top of this
 * screen. The third returns to login after clearing the whole task with NEW_TASK and CLEAR_TASK,
 * then finishes this activity.
 */
package com.example.cinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.cinego.R;

/** Inicio del admin: gestión de funciones, historial de ventas y cierre de sesión. */
public class AdminMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_main);

        TextView tvBienvenida = findViewById(R.id.tvBienvenida);
        // A missing extra reaches the format as null, which String.format renders as the text
        // "null".
        tvBienvenida.setText(getString(R.string.formato_bienvenida,
                getIntent().getStringExtra("extra_nombre_usuario")));

        findViewById(R.id.btnGestionarFunciones).setOnClickListener(v ->
                startActivity(new Intent(this, FuncionListActivity.class)));
        findViewById(R.id.btnHistorialVentas).setOnClickListener(v ->
                startActivity(new Intent(this, HistorialVentasActivity.class)));
        findViewById(R.id.btnCerrarSesion).setOnClickListener(v -> {
            // Igual que al ingresar: se vacía la pila para que Back no vuelva a esta pantalla.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
