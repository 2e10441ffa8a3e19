/*
 * Builds the client's home catalog from two sources: locally stored functions that are still
 * upcoming, and TMDb's popular movies. Each source fills its own list, and mostrarCatalogo joins
 * both into the list the adapter reads, with the local functions first. Local functions are reread
 * on every onResume, while TMDb is queried only once in onCreate, so the estrenos list survives
 * returns from the purchase screens. A tapped item sends all its fields, plus the user id, to
 * FuncionDetalleActivity.
 */
package com.example.cinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cinego.R;
import com.example.cinego.adapter.CatalogoAdapter;
import com.example.cinego.api.PeliculaApi;
import com.example.cinego.api.RetrofitClient;
import com.example.cinego.api.TmdbMovieResponse;
import com.example.cinego.database.DBHelper;
import com.example.cinego.model.Funcion;
import com.example.cinego.model.ItemCatalogo;
import com.example.cinego.util.FormatoFuncion;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inicio del cliente: cartelera con las funciones locales vigentes y, debajo, los estrenos
 * populares de TMDb.
 */
public class ClienteMainActivity extends AppCompatActivity implements CatalogoAdapter.Listener {

    private static final String TMDB_API_KEY = "YOUR_TMDB_API_KEY";
    /**
     * This is the language requested from TMDb for titles and overviews.
     */
    private static final String IDIOMA_TMDB = "es-ES";

    private DBHelper dbHelper;
    /**
     * This is -1 when the login extra is missing, and it is forwarded unchanged to the cart, the
     * purchase history and the detail screen.
     */
    private int idUsuario;
    private String nombreUsuario;

    /** Locales y estrenos se guardan aparte: al volver solo se recargan las locales. */
    private final List<ItemCatalogo> locales = new ArrayList<>();
    private final List<ItemCatalogo> estrenos = new ArrayList<>();
    /**
     * This is the only list the adapter reads, and mostrarCatalogo rebuilds it from the other two.
     */
    private final List<ItemCatalogo> items = new ArrayList<>();
    private CatalogoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_main);

        dbHelper = new DBHelper(this);
        idUsuario = getIntent().getIntExtra("extra_id_usuario", -1);
        nombreUsuario = getIntent().getStringExtra("extra_nombre_usuario");

        TextView tvBienvenida = findViewById(R.id.tvBienvenida);
        tvBienvenida.setText(getString(R.string.formato_bienvenida, nombreUsuario));

        RecyclerView rvCatalogo = findViewById(R.id.rvCatalogo);
        rvCatalogo.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CatalogoAdapter(items, this);
        rvCatalogo.setAdapter(adapter);

        // The cart gets both the user id and the name, and it later forwards the name to payment.
        findViewById(R.id.btnCarrito).setOnClickListener(v -> {
            Intent intent = new Intent(this, CarritoActivity.class);
            intent.putExtra("extra_id_usuario", idUsuario);
            intent.putExtra("extra_nombre_usuario", nombreUsuario);
            startActivity(intent);
        });
        findViewById(R.id.btnMisCompras).setOnClickListener(v -> {
            Intent intent = new Intent(this, HistorialComprasActivity.class);
            intent.putExtra(HistorialComprasActivity.EXTRA_ID_USUARIO, idUsuario);
            startActivity(intent);
        });
        // Returns to login with the task cleared, so Back cannot reach this session's screens.
        findViewById(R.id.btnCerrarSesion).setOnClickListener(v -> {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });

        // cargarEstrenos is called only here, so the TMDb request runs once per activity instance
        // and a failed request is not retried.
        cargarEstrenos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // El stock cambia tras una compra, así que las funciones locales se releen al volver.
        cargarLocales();
    }

    private void cargarLocales() {
        locales.clear();
        // Functions for which FormatoFuncion.yaPaso returns true are left out of the catalog.
        for (Funcion funcion : dbHelper.listarFunciones()) {
            if (!FormatoFuncion.yaPaso(funcion)) {
                locales.add(ItemCatalogo.desdeFuncion(funcion));
            }
        }
        // The catalog is redrawn with the current estrenos, which may still be empty if TMDb has
        // not answered yet.
        mostrarCatalogo();
    }

    /** La llamada se encola: Retrofit la hace en segundo plano y responde en el hilo principal. */
    private void cargarEstrenos() {
        // The key, the language and page 1 are the request parameters, so only the first page of
        // popular movies is ever shown.
        RetrofitClient.getApiService()
                .obtenerPeliculasPopulares(TMDB_API_KEY, IDIOMA_TMDB, 1)
                .enqueue(new Callback<TmdbMovieResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<TmdbMovieResponse> call,
                                           @NonNull Response<TmdbMovieResponse> response) {
                        // Sin respuesta válida se queda solo la cartelera local.
                        if (!response.isSuccessful() || response.body() == null
                                || response.body().getResults() == null) {
                            avisarErrorEstrenos();
                            return;
                        }
                        // The list is cleared before adding, so a repeated response never
                        // duplicates entries.
                        estrenos.clear();
                        for (PeliculaApi pelicula : response.body().getResults()) {
                            estrenos.add(ItemCatalogo.desdePeliculaApi(pelicula));
                        }
                        mostrarCatalogo();
                    }

                    @Override
                    public void onFailure(@NonNull Call<TmdbMovieResponse> call, @NonNull Throwable t) {
                        // Network or parsing failures land here, and the local functions already
                        // shown stay as they are.
                        avisarErrorEstrenos();
                    }
                });
    }

    private void avisarErrorEstrenos() {
        Toast.makeText(this, R.string.error_cargar_estrenos, Toast.LENGTH_SHORT).show();
    }

    /** Primero las funciones locales y luego los estrenos. */
    private void mostrarCatalogo() {
        // Example: 3 local functions and 20 estrenos give 23 rows, with the locals at positions 0
        // to 2. notifyDataSetChanged redraws every row because the whole list is replaced.
        items.clear();
        items.addAll(locales);
        items.addAll(estrenos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(ItemCatalogo item) {
        // Each field travels as its own extra. EXTRA_ORIGEN and EXTRA_ID_REFERENCIA tell the
        // detail screen which source and which record the item came from, and fields an item lacks
        // are sent as whatever its getters return.
        Intent intent = new Intent(this, FuncionDetalleActivity.class);
        intent.putExtra(FuncionDetalleActivity.EXTRA_ID_USUARIO, idUsuario);
        intent.putExtra(FuncionDetalleActivity.EXTRA_ORIGEN, item.getOrigen());
        intent.putExtra(FuncionDetalleActivity.EXTRA_ID_REFERENCIA, item.getIdReferencia());
        intent.putExtra(FuncionDetalleActivity.EXTRA_NOMBRE, item.getNombre());
        intent.putExtra(FuncionDetalleActivity.EXTRA_PRECIO, item.getPrecio());
        intent.putExtra(FuncionDetalleActivity.EXTRA_IMAGEN_URL, item.getImagenUrl());
        intent.putExtra(FuncionDetalleActivity.EXTRA_SALA, item.getSala());
        intent.putExtra(FuncionDetalleActivity.EXTRA_HORARIO, item.getHorario());
        intent.putExtra(FuncionDetalleActivity.EXTRA_STOCK, item.getStock());
        intent.putExtra(FuncionDetalleActivity.EXTRA_CATEGORIA, item.getCategoria());
        intent.putExtra(FuncionDetalleActivity.EXTRA_FICHA, item.getFicha());
        intent.putExtra(FuncionDetalleActivity.EXTRA_DESCRIPCION, item.getDescripcion());
        startActivity(intent);
    }
}
