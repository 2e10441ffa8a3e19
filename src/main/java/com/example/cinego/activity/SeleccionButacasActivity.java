/*
 * Draws an 8 by 10 grid of seat buttons for one function and disables the seats DBHelper reports
 * as sold for that origin and reference id. The user can toggle up to maxButacas seats, and the
 * selection lives in elegidas. Each toggle repaints only the touched button and refreshes the
 * counter. Confirming returns RESULT_OK with the seat codes, while leaving through back or
 * btnVolver sets no result, which the caller receives as canceled.
 */
package com.example.cinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.cinego.R;
import com.example.cinego.database.DBHelper;
import com.example.cinego.util.PasosCompra;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Mapa de la sala: las butacas vendidas se ven ocupadas y no se pueden elegir. Devuelve las
 * elegidas en "extra_result_butacas", separadas por comas ("A1,A2").
 */
public class SeleccionButacasActivity extends AppCompatActivity {

    private static final int FILAS = 8;
    private static final int BUTACAS_POR_FILA = 10;
    /** Butacas de una sala: filas A..H con 10 butacas cada una. */
    public static final int CAPACIDAD_SALA = FILAS * BUTACAS_POR_FILA;

    /**
     * This limit comes from "extra_max_butacas" and is 1 if that extra is absent. Only additions
     * are checked against it.
     */
    private int maxButacas;
    /** LinkedHashSet: las butacas se devuelven en el orden en que se eligieron. */
    private final Set<String> elegidas = new LinkedHashSet<>();
    private TextView tvSeleccion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccion_butacas);
        PasosCompra.marcar(this, PasosCompra.BUTACAS);

        String origen = getIntent().getStringExtra(FuncionDetalleActivity.EXTRA_ORIGEN);
        int idReferencia = getIntent().getIntExtra(FuncionDetalleActivity.EXTRA_ID_REFERENCIA, 0);
        maxButacas = getIntent().getIntExtra("extra_max_butacas", 1);

        findViewById(R.id.btnVolver).setOnClickListener(v -> finish());
        TextView tvNombre = findViewById(R.id.tvNombre);
        tvNombre.setText(getIntent().getStringExtra(FuncionDetalleActivity.EXTRA_NOMBRE));
        TextView tvSalaHorario = findViewById(R.id.tvSalaHorario);
        tvSalaHorario.setText(getString(R.string.formato_sala_horario_detalle,
                getIntent().getStringExtra(FuncionDetalleActivity.EXTRA_SALA),
                getIntent().getStringExtra(FuncionDetalleActivity.EXTRA_HORARIO)));
        tvSeleccion = findViewById(R.id.tvSeleccion);

        // The seats are copied into a HashSet so each of the 80 contains checks below takes
        // constant time.
        Set<String> ocupadas = new HashSet<>(
                new DBHelper(this).obtenerButacasOcupadas(origen, idReferencia));
        GridLayout gridButacas = findViewById(R.id.gridButacas);
        // Ten columns make the GridLayout wrap after every row, so buttons added row by row land
        // in their seat positions.
        gridButacas.setColumnCount(BUTACAS_POR_FILA);
        for (int fila = 0; fila < FILAS; fila++) {
            for (int numero = 1; numero <= BUTACAS_POR_FILA; numero++) {
                // The row index becomes a letter and the number is appended: fila 0 with numero 1
                // gives "A1", and fila 7 with numero 10 gives "H10". These codes are what get
                // compared with the occupied ones.
                String codigo = (char) ('A' + fila) + String.valueOf(numero);
                Button butaca = new Button(this);
                butaca.setText(codigo);
                // Both minimum widths are cleared so that ten buttons can fit across one row.
                butaca.setMinWidth(0);
                butaca.setMinimumWidth(0);
                // The enabled state is set before pintar because pintar reads it to pick the
                // occupied color. Disabled buttons also ignore clicks.
                butaca.setEnabled(!ocupadas.contains(codigo));
                butaca.setOnClickListener(v -> alternar(butaca, codigo));
                pintar(butaca, codigo);
                gridButacas.addView(butaca);
            }
        }
        actualizarSeleccion();

        findViewById(R.id.btnConfirmarButacas).setOnClickListener(v -> confirmar());
    }

    private void alternar(Button butaca, String codigo) {
        // remove returns true when the seat was already chosen, which deselects it; otherwise it
        // is a new choice and is checked against the limit. Example: with maxButacas 2 and A1, A2
        // chosen, tapping A3 shows the error and changes nothing, while tapping A1 frees it.
        if (!elegidas.remove(codigo)) {
            if (elegidas.size() >= maxButacas) {
                Toast.makeText(this, getString(R.string.error_max_butacas, maxButacas),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            elegidas.add(codigo);
        }
        pintar(butaca, codigo);
        actualizarSeleccion();
    }

    /** Libre, elegida u ocupada: cada estado con su color. */
    private void pintar(Button butaca, String codigo) {
        // Occupied takes precedence over chosen, and chosen seats use brand_red.
        int color = !butaca.isEnabled() ? R.color.butaca_ocupada
                : elegidas.contains(codigo) ? R.color.brand_red : R.color.butaca_libre;
        butaca.setBackgroundColor(ContextCompat.getColor(this, color));
    }

    private void actualizarSeleccion() {
        tvSeleccion.setText(getString(R.string.formato_butacas_seleccion, elegidas.size(), maxButacas));
    }

    private void confirmar() {
        if (elegidas.isEmpty()) {
            Toast.makeText(this, R.string.error_sin_butacas, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent resultado = new Intent();
        // Example: choosing B4 and then A1 returns "B4,A1", following the insertion order kept by
        // elegidas.
        resultado.putExtra("extra_result_butacas", TextUtils.join(",", elegidas));
        setResult(RESULT_OK, resultado);
        finish();
    }
}
