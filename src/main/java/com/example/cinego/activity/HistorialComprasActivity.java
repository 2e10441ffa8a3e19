/*
 * Shows one user's past purchases, read once from the database in onCreate, or a shared empty
 * state when there are none. Tapping a purchase opens VentaDetalleActivity with that sale's values
 * copied into intent extras.
 */
package com.example.cinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cinego.R;
import com.example.cinego.adapter.HistorialComprasAdapter;
import com.example.cinego.database.DBHelper;
import com.example.cinego.model.Venta;
import com.example.cinego.util.EstadoVacio;

import java.util.List;

public class HistorialComprasActivity extends AppCompatActivity implements HistorialComprasAdapter.Listener {

    public static final String EXTRA_ID_USUARIO = "extra_id_usuario";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_compras);

        // A missing extra yields -1, which is passed to the query unchanged.
        int idUsuario = getIntent().getIntExtra(EXTRA_ID_USUARIO, -1);
        DBHelper dbHelper = new DBHelper(this);
        List<Venta> ventas = dbHelper.listarVentasPorUsuario(idUsuario);

        findViewById(R.id.btnVolver).setOnClickListener(v -> finish());

        View estadoVacio = findViewById(R.id.estadoVacio);
        // The empty state's action button just finishes this screen, returning to whatever opened
        // it.
        EstadoVacio.configurar(estadoVacio,
                R.drawable.ic_entrada,
                R.string.mis_compras_vacio,
                getString(R.string.mis_compras_vacio_mensaje),
                R.string.accion_ver_cartelera,
                this::finish);

        RecyclerView rvHistorial = findViewById(R.id.rvHistorial);
        rvHistorial.setLayoutManager(new LinearLayoutManager(this));
        rvHistorial.setAdapter(new HistorialComprasAdapter(ventas, this));

        // The empty state and the list always get opposite visibility, so only one of them shows.
        EstadoVacio.mostrar(estadoVacio, ventas.isEmpty());
        rvHistorial.setVisibility(ventas.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onVentaClick(Venta venta) {
        Intent intent = new Intent(this, VentaDetalleActivity.class);
        // These keys are plain literals rather than constants, so the detail screen must read
        // exactly these names. The amounts are passed as they are stored on the sale and are not
        // recomputed.
        intent.putExtra("extra_id_venta", venta.getId());
        intent.putExtra("extra_fecha", venta.getFecha());
        intent.putExtra("extra_estado", venta.getEstado());
        intent.putExtra("extra_subtotal", venta.getSubtotal());
        intent.putExtra("extra_igv", venta.getIgv());
        intent.putExtra("extra_total", venta.getTotal());
        startActivity(intent);
    }
}
