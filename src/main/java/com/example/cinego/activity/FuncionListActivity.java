/*
 * Lists every showtime from the database in a RecyclerView and lets an administrator add, edit or
 * delete them. The adapter reports edit and delete taps back through its Listener callbacks, which
 * this activity implements. The adapter holds the same list object as this activity, so reloads
 * refill that list in place. The list is reloaded in onResume, so it is current on first display
 * and again after returning from the form.
 */
package com.example.cinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cinego.R;
import com.example.cinego.adapter.FuncionAdminAdapter;
import com.example.cinego.database.DBHelper;
import com.example.cinego.model.Funcion;

import java.util.ArrayList;
import java.util.List;

public class FuncionListActivity extends AppCompatActivity implements FuncionAdminAdapter.Listener {

    private DBHelper dbHelper;
    /**
     * The adapter gets this exact list, so it must be changed in place; final stops it from being
     * replaced with a list the adapter never sees.
     */
    private final List<Funcion> funciones = new ArrayList<>();
    private FuncionAdminAdapter adapter;
    private TextView tvListaVacia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funcion_list);

        dbHelper = new DBHelper(this);

        findViewById(R.id.btnVolver).setOnClickListener(v -> finish());
        tvListaVacia = findViewById(R.id.tvListaVacia);

        RecyclerView rvFunciones = findViewById(R.id.rvFunciones);
        rvFunciones.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FuncionAdminAdapter(funciones, this);
        rvFunciones.setAdapter(adapter);

        Button btnNueva = findViewById(R.id.btnNuevaFuncion);
        btnNueva.setOnClickListener(v ->
                startActivity(new Intent(this, FuncionFormActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up rows added or edited in
        // FuncionFormActivity once the user comes back.
        cargarFunciones();
    }

    private void cargarFunciones() {
        // Clear and addAll keep the shared list object, and notifyDataSetChanged redraws all rows
        // because any number of rows may have changed.
        funciones.clear();
        funciones.addAll(dbHelper.listarFunciones());
        adapter.notifyDataSetChanged();
        tvListaVacia.setVisibility(funciones.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEditar(Funcion funcion) {
        Intent intent = new Intent(this, FuncionFormActivity.class);
        // Only the id is passed; the new-function button opens the same form without this extra.
        intent.putExtra(FuncionFormActivity.EXTRA_ID_FUNCION, funcion.getId());
        startActivity(intent);
    }

    @Override
    public void onEliminar(Funcion funcion) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirmar_eliminar_titulo)
                .setMessage(getString(R.string.confirmar_eliminar_mensaje, funcion.getNombre()))
                .setPositiveButton(R.string.accion_confirmar, (dialog, which) -> {
                    // Deletion runs only after confirmation, since the negative button's null
                    // listener just closes the dialog. The whole list is then reloaded rather than
                    // one row being removed.
                    dbHelper.eliminarFuncion(funcion.getId());
                    Toast.makeText(this, R.string.funcion_eliminada, Toast.LENGTH_SHORT).show();
                    cargarFunciones();
                })
                .setNegativeButton(R.string.accion_cancelar, null)
                .show();
    }
}
