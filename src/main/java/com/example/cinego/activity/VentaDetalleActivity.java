/*
 * Shows one sale. The header and amounts come straight from the intent extras, while the lines are
 * loaded through DBHelper.listarDetalleVenta using the sale id. Nothing is recomputed here, so the
 * amounts are whatever the caller sent, or 0 when an extra is missing.
 */
package com.example.cinego.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cinego.R;
import com.example.cinego.adapter.DetalleVentaAdapter;
import com.example.cinego.database.DBHelper;

/** Detalle de una compra: sus datos, sus líneas con butacas y los importes. */
public class VentaDetalleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venta_detalle);

        // HistorialComprasActivity envía el id como int.
        int idVenta = getIntent().getIntExtra("extra_id_venta", -1);

        findViewById(R.id.btnVolver).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvNumeroVenta)).setText(
                getString(R.string.formato_numero_venta, idVenta));
        ((TextView) findViewById(R.id.tvFecha)).setText(getIntent().getStringExtra("extra_fecha"));
        ((TextView) findViewById(R.id.tvEstado)).setText(getIntent().getStringExtra("extra_estado"));
        ((TextView) findViewById(R.id.tvSubtotal)).setText(getString(R.string.formato_precio,
                getIntent().getDoubleExtra("extra_subtotal", 0)));
        ((TextView) findViewById(R.id.tvIgv)).setText(getString(R.string.formato_precio,
                getIntent().getDoubleExtra("extra_igv", 0)));
        ((TextView) findViewById(R.id.tvTotal)).setText(getString(R.string.formato_precio,
                getIntent().getDoubleExtra("extra_total", 0)));

        RecyclerView rvDetalle = findViewById(R.id.rvDetalle);
        rvDetalle.setLayoutManager(new LinearLayoutManager(this));
        // The lines are read once in onCreate and are not refreshed while the screen stays open.
        rvDetalle.setAdapter(new DetalleVentaAdapter(new DBHelper(this).listarDetalleVenta(idVenta)));
    }
}
