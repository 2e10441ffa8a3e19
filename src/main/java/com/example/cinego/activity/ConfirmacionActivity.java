/*
 * Shows the sale number and total received from the payment flow and offers two exits, each of
 * which finishes this screen. One opens the purchase history for the same user, and the other
 * brings the existing catalog back to the top of the stack.
 */
package com.example.cinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.cinego.R;

/** Compra confirmada: número de venta y total, con salida a Mis compras o a la cartelera. */
public class ConfirmacionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmacion);

        int idUsuario = getIntent().getIntExtra("extra_id_usuario", -1);
        String nombreUsuario = getIntent().getStringExtra("extra_nombre_usuario");
        // PagoActivity lo envía como long.
        long idVenta = getIntent().getLongExtra("extra_id_venta", -1);

        TextView tvNumeroVenta = findViewById(R.id.tvNumeroVenta);
        tvNumeroVenta.setText(getString(R.string.formato_numero_venta, idVenta));
        TextView tvTotal = findViewById(R.id.tvTotal);
        tvTotal.setText(getString(R.string.formato_precio,
                getIntent().getDoubleExtra("extra_total", 0)));

        findViewById(R.id.btnVerCompras).setOnClickListener(v -> {
            Intent intent = new Intent(this, HistorialComprasActivity.class);
            intent.putExtra(HistorialComprasActivity.EXTRA_ID_USUARIO, idUsuario);
            startActivity(intent);
            finish();
        });
        findViewById(R.id.btnVolverCartelera).setOnClickListener(v -> {
            // CLEAR_TOP vuelve a la cartelera ya abierta y cierra las pantallas de la compra.
            Intent intent = new Intent(this, ClienteMainActivity.class);
            intent.putExtra("extra_id_usuario", idUsuario);
            intent.putExtra("extra_nombre_usuario", nombreUsuario);
            // SINGLE_TOP hands the intent to the catalog instance already running instead of
            // recreating it, so its TMDb list is kept, while its onResume still reloads the local
            // functions.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        });
    }
}
