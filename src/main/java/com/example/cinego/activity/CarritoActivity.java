/*
 * Shows the cart of the user whose id arrives in "extra_id_usuario", works out subtotal, 18 % IGV
 * and total, and hands them to PagoActivity. onCreate only wires the views and an adapter over the
 * shared items list. Every onResume rebuilds that list from DBHelper, so the cart is fresh after
 * returning from payment or after removing an entry. The amounts are kept in fields so irAPagar
 * sends exactly what is on screen.
 */
package com.example.cinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cinego.R;
import com.example.cinego.adapter.CarritoAdapter;
import com.example.cinego.database.DBHelper;
import com.example.cinego.model.ItemCarrito;
import com.example.cinego.util.EstadoVacio;
import com.example.cinego.util.PasosCompra;

import java.util.ArrayList;
import java.util.List;

/** Carrito del cliente: sus entradas, los importes con IGV y el paso al pago. */
public class CarritoActivity extends AppCompatActivity implements CarritoAdapter.Listener {

    /** IGV de Perú: 18 % sobre el subtotal. */
    private static final double TASA_IGV = 0.18;

    private DBHelper dbHelper;
    /**
     * This is -1 when the extra is missing, and it is passed as is to listarCarrito and to the
     * payment screen.
     */
    private int idUsuario;
    private String nombreUsuario;
    private double subtotal;
    private double igv;
    private double total;

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place, never
     * replaced.
     */
    private final List<ItemCarrito> items = new ArrayList<>();
    private CarritoAdapter adapter;
    private RecyclerView rvCarrito;
    private View estadoVacio;
    private TextView tvSubtotal;
    private TextView tvIgv;
    private TextView tvTotal;
    private Button btnPagar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrito);
        PasosCompra.marcar(this, PasosCompra.CARRITO);

        dbHelper = new DBHelper(this);
        idUsuario = getIntent().getIntExtra("extra_id_usuario", -1);
        nombreUsuario = getIntent().getStringExtra("extra_nombre_usuario");

        findViewById(R.id.btnVolver).setOnClickListener(v -> finish());
        tvSubtotal = findViewById(R.id.tvSubtotal);
        tvIgv = findViewById(R.id.tvIgv);
        tvTotal = findViewById(R.id.tvTotal);
        btnPagar = findViewById(R.id.btnPagar);
        btnPagar.setOnClickListener(v -> irAPagar());

        estadoVacio = findViewById(R.id.estadoVacio);
        // The empty state's action only finishes this screen, returning to whichever screen opened
        // the cart.
        EstadoVacio.configurar(estadoVacio, R.drawable.ic_entrada, R.string.carrito_vacio,
                getString(R.string.carrito_vacio_mensaje), R.string.accion_ver_cartelera,
                this::finish);

        rvCarrito = findViewById(R.id.rvCarrito);
        rvCarrito.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CarritoAdapter(items, this);
        rvCarrito.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cargarCarrito();
    }

    private void cargarCarrito() {
        items.clear();
        items.addAll(dbHelper.listarCarrito(idUsuario));
        adapter.notifyDataSetChanged();

        // The total is reset before summing because cargarCarrito runs on every resume and after
        // each removal.
        subtotal = 0;
        for (ItemCarrito item : items) {
            subtotal += item.getSubtotal();
        }
        // Example: items of 12.00 and 8.00 give subtotal 20.00, IGV 3.60 and total 23.60. The
        // amounts are doubles and are not rounded here.
        igv = subtotal * TASA_IGV;
        total = subtotal + igv;
        tvSubtotal.setText(getString(R.string.formato_precio, subtotal));
        tvIgv.setText(getString(R.string.formato_precio, igv));
        tvTotal.setText(getString(R.string.formato_precio, total));

        // Un carrito vacío muestra su estado vacío y no deja pasar al pago.
        EstadoVacio.mostrar(estadoVacio, items.isEmpty());
        rvCarrito.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        btnPagar.setEnabled(!items.isEmpty());
    }

    @Override
    public void onQuitar(ItemCarrito item) {
        // The line is deleted by the cart line's own id, then everything is reloaded so the list
        // and the amounts stay in step.
        dbHelper.eliminarItemCarrito(item.getId());
        cargarCarrito();
    }

    /**
     * Nothing is recomputed here. The extras carry the last values from cargarCarrito, and the
     * disabled button keeps this from running on an empty cart.
     */
    private void irAPagar() {
        Intent intent = new Intent(this, PagoActivity.class);
        intent.putExtra(PagoActivity.EXTRA_ID_USUARIO, idUsuario);
        intent.putExtra(PagoActivity.EXTRA_NOMBRE_USUARIO, nombreUsuario);
        intent.putExtra(PagoActivity.EXTRA_SUBTOTAL, subtotal);
        intent.putExtra(PagoActivity.EXTRA_IGV, igv);
        intent.putExtra(PagoActivity.EXTRA_TOTAL, total);
        startActivity(intent);
    }
}
