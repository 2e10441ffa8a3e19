/*
 * Reads the sales summaries once in onCreate and shows them in a list, or an empty-history label
 * when there are none; it has no listener and never reloads.
 */
package com.example.cinego.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cinego.R;
import com.example.cinego.adapter.VentaAdapter;
import com.example.cinego.database.DBHelper;
import com.example.cinego.model.VentaResumen;

import java.util.List;

public class HistorialVentasActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_ventas);

        DBHelper dbHelper = new DBHelper(this);
        // Loaded only once, so sales made while this screen stays open do not appear until it is
        // opened again.
        List<VentaResumen> ventas = dbHelper.listarVentasResumen();

        findViewById(R.id.btnVolver).setOnClickListener(v -> finish());

        TextView tvHistorialVacio = findViewById(R.id.tvHistorialVacio);

        RecyclerView rvVentas = findViewById(R.id.rvVentas);
        rvVentas.setLayoutManager(new LinearLayoutManager(this));
        rvVentas.setAdapter(new VentaAdapter(ventas));

        // The label and the list get opposite visibility, so exactly one of them shows.
        tvHistorialVacio.setVisibility(ventas.isEmpty() ? View.VISIBLE : View.GONE);
        rvVentas.setVisibility(ventas.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
