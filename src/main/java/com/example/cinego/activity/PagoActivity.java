/*
 * A simulated payment step. It takes the user and the amounts from the intent, checks that a
 * holder name and four card digits were entered, and shows a loading overlay for
 * DURACION_PROCESO_MS. It then calls DBHelper.confirmarCompra. On success it opens
 * ConfirmacionActivity with the new sale id. On failure it hides the overlay and shows a message
 * that depends on whether the cart is now empty.
 */
package com.example.cinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.example.cinego.R;
import com.example.cinego.database.DBHelper;
import com.example.cinego.util.PasosCompra;

/** Pago simulado (sin integración bancaria). */
public class PagoActivity extends AppCompatActivity {

    public static final String EXTRA_ID_USUARIO = "extra_id_usuario";
    public static final String EXTRA_NOMBRE_USUARIO = "extra_nombre_usuario";
    public static final String EXTRA_SUBTOTAL = "extra_subtotal";
    public static final String EXTRA_IGV = "extra_igv";
    public static final String EXTRA_TOTAL = "extra_total";

    /**
     * The length of the simulated processing pause; no work is done during it.
     */
    private static final long DURACION_PROCESO_MS = 1200L;

    private DBHelper dbHelper;
    private int idUsuario;
    private String nombreUsuario;
    private double subtotal;
    private double igv;
    private double total;

    private EditText etTitular;
    private EditText etUltimosDigitos;
    private View layoutCargandoPago;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago);
        PasosCompra.marcar(this, PasosCompra.PAGO);

        dbHelper = new DBHelper(this);
        // Missing extras yield -1 for the user and 0 for the amounts. The amounts are passed to
        // confirmarCompra as received and are not recalculated here.
        idUsuario = getIntent().getIntExtra(EXTRA_ID_USUARIO, -1);
        nombreUsuario = getIntent().getStringExtra(EXTRA_NOMBRE_USUARIO);
        subtotal = getIntent().getDoubleExtra(EXTRA_SUBTOTAL, 0);
        igv = getIntent().getDoubleExtra(EXTRA_IGV, 0);
        total = getIntent().getDoubleExtra(EXTRA_TOTAL, 0);

        findViewById(R.id.btnVolver).setOnClickListener(v -> finish());
        TextView tvTotalAPagar = findViewById(R.id.tvTotalAPagar);
        // Only the total is shown; the subtotal and IGV are kept just to be stored with the sale.
        tvTotalAPagar.setText(getString(R.string.formato_precio, total));

        etTitular = findViewById(R.id.etTitular);
        etUltimosDigitos = findViewById(R.id.etUltimosDigitos);
        layoutCargandoPago = findViewById(R.id.layoutCargandoPago);

        Button btnConfirmarPago = findViewById(R.id.btnConfirmarPago);
        btnConfirmarPago.setOnClickListener(v -> confirmarPago());
    }

    private void confirmarPago() {
        String titular = etTitular.getText().toString().trim();
        String digitos = etUltimosDigitos.getText().toString().trim();

        if (TextUtils.isEmpty(titular) || TextUtils.isEmpty(digitos)) {
            Toast.makeText(this, R.string.error_campos_vacios, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is checked here; after trimming it must be exactly 4.
        if (digitos.length() != 4) {
            Toast.makeText(this, R.string.error_digitos_invalidos, Toast.LENGTH_SHORT).show();
            return;
        }

        mostrarPantallaCarga();

        // Posting to the main looper runs registrarVenta on the UI thread once the delay has
        // passed.
        new Handler(Looper.getMainLooper()).postDelayed(this::registrarVenta,
                DURACION_PROCESO_MS);
    }

    private void mostrarPantallaCarga() {
        ImageView imgCargandoPago = findViewById(R.id.imgCargandoPago);
        Glide.with(this).load(R.drawable.anim_splash_logo).into(imgCargandoPago);
        layoutCargandoPago.setVisibility(View.VISIBLE);
    }

    private void registrarVenta() {
        // If the user left during the delay, no sale is recorded.
        if (isFinishing()) return;

        long idVenta = dbHelper.confirmarCompra(idUsuario, subtotal, igv, total);
        // -1 means no sale was recorded: the cart was empty, or one of its seats was sold in the
        // meantime.
        if (idVenta == -1) {
            layoutCargandoPago.setVisibility(View.GONE);
            // The cart is read again to tell the two failure causes apart.
            Toast.makeText(this, dbHelper.listarCarrito(idUsuario).isEmpty()
                    ? R.string.error_carrito_vacio : R.string.error_butacas_ocupadas, Toast.LENGTH_SHORT).show();
            return;
        }

        // finish() after starting the confirmation screen keeps back from returning to this
        // payment screen.
        Intent intent = new Intent(this, ConfirmacionActivity.class);
        intent.putExtra(EXTRA_ID_USUARIO, idUsuario);
        intent.putExtra(EXTRA_NOMBRE_USUARIO, nombreUsuario);
        // Sent as a long because confirmarCompra returns a long id.
        intent.putExtra("extra_id_venta", idVenta);
        intent.putExtra(EXTRA_TOTAL, total);
        startActivity(intent);
        finish();
    }
}
