package com.example.cinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.example.cinego.R;
import com.example.cinego.database.DBHelper;
import com.example.cinego.model.ItemCarrito;

/**
 * Ficha de detalle de una función: datos, descripción, sala, horario y elección
 * de butacas. Desde acá el usuario puede agregar la entrada al carrito.
 *
 * <p>Recibe por extras los datos de la función (origen, referencia, nombre,
 * precio, imagen, sala, horario, stock) más los textos a mostrar (categoría,
 * ficha, descripción).</p>
 */
public class FuncionDetalleActivity extends AppCompatActivity {

    // --- Entrada ---
    public static final String EXTRA_ID_USUARIO = "extra_id_usuario";
    public static final String EXTRA_ORIGEN = "extra_origen";
    public static final String EXTRA_ID_REFERENCIA = "extra_id_referencia";
    public static final String EXTRA_NOMBRE = "extra_nombre";
    public static final String EXTRA_PRECIO = "extra_precio";
    public static final String EXTRA_IMAGEN_URL = "extra_imagen_url";
    public static final String EXTRA_SALA = "extra_sala";
    public static final String EXTRA_HORARIO = "extra_horario";
    public static final String EXTRA_STOCK = "extra_stock";

    // --- Textos opcionales ---
    public static final String EXTRA_CATEGORIA = "extra_categoria";
    public static final String EXTRA_FICHA = "extra_ficha";
    public static final String EXTRA_DESCRIPCION = "extra_descripcion";

    /** Cota superior de butacas cuando no hay stock local que la limite. */
    private static final int MAX_BUTACAS_SIN_STOCK = 10;

    private DBHelper dbHelper;

    // --- Datos de la función ---
    private int idUsuario;
    private String origen;
    private int idReferencia;
    private String nombre;
    private double precio;
    private String imagenUrl;
    private String sala;
    private String horario;
    private int stock;
    private boolean esLocal;

    // --- Estado de la selección ---
    private int cantidad = 0;
    private String butacasSeleccionadas;
    private boolean agotado = false;

    // --- Vistas ---
    private Button btnSeleccionarButacas;
    private Button btnAgregarCarrito;
    private TextView tvButacasElegidas;

    /**
     * Launcher que recibe el resultado de SeleccionButacasActivity.
     * StartActivityForResult es el contrato estándar para "abrir otra Activity
     * y esperar que me devuelva un resultado".
     */
    private final ActivityResultLauncher<Intent> lanzadorSeleccionButacas =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::procesarResultadoButacas);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funcion_detalle);

        dbHelper = new DBHelper(this);
        leerExtras();
        // Only the exact string "local" counts. A null or any other origin is treated as API: it
        // never sells out and shows the API badge.
        esLocal = "local".equals(origen);

        findViewById(R.id.btnVolver).setOnClickListener(v -> finish());

        ImageView imgPoster = findViewById(R.id.imgPoster);
        TextView tvOrigen = findViewById(R.id.tvOrigen);
        TextView tvNombre = findViewById(R.id.tvNombre);
        TextView tvCategoria = findViewById(R.id.tvCategoria);
        TextView tvPrecio = findViewById(R.id.tvPrecio);
        TextView tvSalaHorario = findViewById(R.id.tvSalaHorario);
        TextView tvDescripcion = findViewById(R.id.tvDescripcion);

        btnAgregarCarrito = findViewById(R.id.btnAgregarCarrito);
        btnSeleccionarButacas = findViewById(R.id.btnSeleccionarButacas);
        tvButacasElegidas = findViewById(R.id.tvButacasElegidas);

        // Poster con placeholder y fundido de entrada.
        Glide.with(this)
                .load(imagenUrl)
                .placeholder(R.drawable.ph_poster)
                .error(R.drawable.ph_poster)
                .transition(DrawableTransitionOptions.withCrossFade(220))
                .into(imgPoster);

        tvOrigen.setText(esLocal ? R.string.badge_origen_local : R.string.badge_origen_api);
        tvOrigen.setBackgroundResource(esLocal ? R.drawable.bg_badge_local : R.drawable.bg_badge_api);

        tvNombre.setText(nombre);
        tvCategoria.setText(getIntent().getStringExtra(EXTRA_CATEGORIA));

        String ficha = getIntent().getStringExtra(EXTRA_FICHA);
        TextView tvFicha = findViewById(R.id.tvFicha);
        tvFicha.setText(ficha);
        // Hidden when the extra is null or empty, so no blank line is left.
        tvFicha.setVisibility(TextUtils.isEmpty(ficha) ? View.GONE : View.VISIBLE);

        tvPrecio.setText(getString(R.string.formato_precio, precio));
        tvDescripcion.setText(getIntent().getStringExtra(EXTRA_DESCRIPCION));

        // Sala y horario arman una sola línea, solo si están los dos.
        if (TextUtils.isEmpty(sala) || TextUtils.isEmpty(horario)) {
            tvSalaHorario.setVisibility(View.GONE);
        } else {
            tvSalaHorario.setText(getString(R.string.formato_sala_horario_detalle, sala, horario));
            tvSalaHorario.setVisibility(View.VISIBLE);
        }

        // Una función local sin stock queda agotada.
        agotado = esLocal && stock <= 0;

        // "Agregar al carrito" arranca deshabilitado: hasta no elegir butacas no hay nada que sumar.
        btnAgregarCarrito.setEnabled(false);

        // A sold-out function keeps "Agregar" disabled as well; only its label changes.
        if (agotado) {
            btnSeleccionarButacas.setEnabled(false);
            btnAgregarCarrito.setText(R.string.agotado);
        }

        btnSeleccionarButacas.setOnClickListener(v -> abrirSeleccionButacas());
        btnAgregarCarrito.setOnClickListener(v -> agregarAlCarrito());
    }

    /**
     * Lee los datos de la función; las claves ausentes toman el valor por defecto.
     */
    private void leerExtras() {
        // -1 when the extra is absent. It is copied unchanged into the cart item.
        idUsuario = getIntent().getIntExtra(EXTRA_ID_USUARIO, -1);
        origen = getIntent().getStringExtra(EXTRA_ORIGEN);
        idReferencia = getIntent().getIntExtra(EXTRA_ID_REFERENCIA, 0);
        nombre = getIntent().getStringExtra(EXTRA_NOMBRE);
        precio = getIntent().getDoubleExtra(EXTRA_PRECIO, 0.0);
        imagenUrl = getIntent().getStringExtra(EXTRA_IMAGEN_URL);
        sala = getIntent().getStringExtra(EXTRA_SALA);
        horario = getIntent().getStringExtra(EXTRA_HORARIO);
        // -1 marks a missing stock. A local function without it therefore counts as sold out,
        // since the check is stock <= 0.
        stock = getIntent().getIntExtra(EXTRA_STOCK, -1);
    }

    /**
     * Intent explícito con los datos de la función y el máximo de butacas ya
     * calculado. Local con stock: capado al stock; si no, cota superior.
     */
    private void abrirSeleccionButacas() {
        Intent intent = new Intent(this, SeleccionButacasActivity.class);
        intent.putExtra(EXTRA_ORIGEN, origen);
        intent.putExtra(EXTRA_ID_REFERENCIA, idReferencia);
        intent.putExtra(EXTRA_NOMBRE, nombre);
        intent.putExtra(EXTRA_SALA, sala);
        intent.putExtra(EXTRA_HORARIO, horario);
        intent.putExtra(EXTRA_PRECIO, precio);
        // Only a local function with positive stock caps the picker, e.g. stock 4 gives 4. API
        // functions, or a missing or zero stock, get MAX_BUTACAS_SIN_STOCK (10). Sold-out locals
        // never get here because their button is disabled.
        int maxButacas = (esLocal && stock > 0) ? stock : MAX_BUTACAS_SIN_STOCK;
        // Plain string key rather than a constant. It must stay equal to the name the receiving
        // screen reads.
        intent.putExtra("extra_max_butacas", maxButacas);
        lanzadorSeleccionButacas.launch(intent);
    }

    /** Guarda las butacas y refleja la selección en la ficha. */
    private void procesarResultadoButacas(ActivityResult resultado) {
        // A cancel or missing data keeps any earlier selection and the button state as they were.
        if (resultado.getResultCode() != RESULT_OK || resultado.getData() == null) {
            return; // usuario volvió sin confirmar
        }
        // Same here: this key must match the one the selection screen writes into its result.
        String butacas = resultado.getData().getStringExtra("extra_result_butacas");
        // An empty result is ignored as well, so a previous selection is not wiped.
        if (TextUtils.isEmpty(butacas)) {
            return;
        }
        butacasSeleccionadas = butacas;
        // Seat count is the number of comma-separated codes, e.g. "A1,A2,B5" gives 3. The empty
        // check above guarantees at least 1.
        cantidad = butacas.split(",").length;

        // The spaces after commas are for display only. butacasSeleccionadas keeps the raw
        // comma-only form stored in the cart.
        tvButacasElegidas.setText(getString(R.string.formato_butacas_elegidas, butacas.replace(",", ", ")));
        tvButacasElegidas.setVisibility(View.VISIBLE);
        btnAgregarCarrito.setEnabled(true);
    }

    private void agregarAlCarrito() {
        ItemCarrito item = new ItemCarrito();
        item.setIdUsuario(idUsuario);
        item.setOrigen(origen);
        item.setIdReferencia(idReferencia);
        item.setNombre(nombre);
        item.setPrecio(precio);
        item.setImagenUrl(imagenUrl);
        item.setCantidad(cantidad);
        item.setButacas(butacasSeleccionadas);

        // This button is enabled only after a non-empty selection, so cantidad is at least 1 and
        // butacas is non-null here.
        dbHelper.agregarAlCarrito(item);
        Toast.makeText(this, getString(R.string.item_agregado_carrito, nombre), Toast.LENGTH_SHORT).show();

        // Deja la ficha lista para otra selección sin volver atrás.
        cantidad = 0;
        butacasSeleccionadas = null;
        tvButacasElegidas.setVisibility(View.GONE);
        btnAgregarCarrito.setEnabled(false);
    }
}
