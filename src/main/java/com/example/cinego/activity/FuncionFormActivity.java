package com.example.cinego.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.cinego.R;
import com.example.cinego.database.DBHelper;
import com.example.cinego.model.Funcion;
import com.example.cinego.util.FormatoFuncion;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Formulario para crear y editar funciones (con validación completa).
 *
 * <p>El horario de cada función pertenece a la <strong>fecha</strong> en que
 * se proyecta. Al editar se acepta la fecha original aunque ya haya pasado.
 */
public class FuncionFormActivity extends AppCompatActivity {

    /** Si se proporciona con valor != -1, se edita esa función en vez de crear una. */
    public static final String EXTRA_ID_FUNCION = "extra_id_funcion";
    /**
     * This marks "not editing"; new functions are saved with id 0 instead.
     */
    private static final int SIN_ID = -1;

    private static final int NOMBRE_MIN      = 2;
    private static final int NOMBRE_MAX      = 100;
    private static final double PRECIO_MIN   = 1;
    private static final double PRECIO_MAX   = 200;
    private static final int DURACION_MIN    = 30;
    private static final int DURACION_MAX    = 300;

    /** Hora con la que se abre el selector si aún no hay horario. */
    private static final int HORA_POR_DEFECTO = 19;
    /** Duración asumida cuando una función no tiene una registrada. */
    private static final int DURACION_POR_DEFECTO = 120;
    /** Margen de limpieza exigido entre dos funciones de una misma sala. */
    private static final int MINUTOS_LIMPIEZA = 15;

    /** Espera tras la última tecla antes de recargar la vista previa. */
    private static final long ESPERA_VISTA_PREVIA_MS = 600L;
    /** Clave para conservar la fecha elegida tras una rotación. */
    private static final String ESTADO_FECHA = "estado_fecha";

    // --- Campos de texto / editables ---
    private EditText etNombre;
    private EditText etDescripcion;
    private EditText etPrecio;
    private EditText etImagenUrl;
    private EditText etStock;
    private EditText etDuracion;
    private EditText etFecha;
    private EditText etHorario;

    // --- Dropdowns (MaterialAutoCompleteTextView heredan de EditText) ---
    private MaterialAutoCompleteTextView actvCategoria;
    private MaterialAutoCompleteTextView actvClasificacion;
    private MaterialAutoCompleteTextView actvFormato;
    private MaterialAutoCompleteTextView actvIdioma;
    private MaterialAutoCompleteTextView actvSala;

    // --- Vista previa del póster ---
    private ImageView imgVistaPrevia;
    private ProgressBar progresoVistaPrevia;

    // --- TextInputLayouts (para mostrar errores Material-style) ---
    private TextInputLayout tilNombre, tilPrecio, tilStock, tilCategoria, tilImagenUrl;
    private TextInputLayout tilClasificacion, tilDuracion, tilFormato, tilIdioma, tilSala;
    private TextInputLayout tilFecha, tilHorario;

    private DBHelper dbHelper;

    /** Fecha elegida, en el formato de almacenamiento yyyy-MM-dd. */
    private String fechaSeleccionada;
    /** Fecha original de la función que se edita (para decidir si ya pasó). */
    private String fechaOriginal;

    /** Guarda el retardo del auto-refresh para cancelarlo si la Activity muere. */
    private final Handler manejadorVistaPrevia = new Handler(Looper.getMainLooper());
    private final Runnable cargarVistaPrevia = this::actualizarVistaPrevia;
    private int idFuncionEditando = SIN_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funcion_form);

        dbHelper = new DBHelper(this);

        View btnVolver = findViewById(R.id.btnVolver);
        btnVolver.setOnClickListener(v -> finish());

        TextView tvTitulo = findViewById(R.id.tvTituloForm);

        // TextInputLayouts
        tilNombre        = findViewById(R.id.tilNombre);
        tilPrecio        = findViewById(R.id.tilPrecio);
        tilStock         = findViewById(R.id.tilStock);
        tilCategoria     = findViewById(R.id.tilCategoria);
        tilImagenUrl     = findViewById(R.id.tilImagenUrl);
        tilClasificacion = findViewById(R.id.tilClasificacion);
        tilDuracion      = findViewById(R.id.tilDuracion);
        tilFormato       = findViewById(R.id.tilFormato);
        tilIdioma        = findViewById(R.id.tilIdioma);
        tilSala          = findViewById(R.id.tilSala);
        tilFecha         = findViewById(R.id.tilFecha);
        tilHorario       = findViewById(R.id.tilHorario);

        // Campos de texto
        etNombre      = findViewById(R.id.etNombre);
        etDescripcion = findViewById(R.id.etDescripcion);
        etPrecio      = findViewById(R.id.etPrecio);
        etImagenUrl   = findViewById(R.id.etImagenUrl);
        etStock       = findViewById(R.id.etStock);
        etDuracion    = findViewById(R.id.etDuracion);
        etFecha       = findViewById(R.id.etFecha);
        etHorario     = findViewById(R.id.etHorario);

        // Dropdowns
        actvCategoria     = findViewById(R.id.actvCategoria);
        actvClasificacion = findViewById(R.id.actvClasificacion);
        actvFormato       = findViewById(R.id.actvFormato);
        actvIdioma        = findViewById(R.id.actvIdioma);
        actvSala          = findViewById(R.id.actvSala);

        imgVistaPrevia       = findViewById(R.id.imgVistaPrevia);
        progresoVistaPrevia  = findViewById(R.id.progresoVistaPrevia);

        Button btnGuardar = findViewById(R.id.btnGuardar);

        // Los <string-array> dan las opciones base; además se mezclan con
        // los valores ya usados en BD para que un dato antiguo (p. ej. una
        // categoría propia) no se pierda.
        actvCategoria.setSimpleItems(opciones(R.array.categorias_funcion, "categoria"));
        actvSala.setSimpleItems(opciones(R.array.salas_cine, "sala"));
        actvClasificacion.setSimpleItems(R.array.clasificaciones_funcion);
        actvFormato.setSimpleItems(R.array.formatos_funcion);
        actvIdioma.setSimpleItems(R.array.idiomas_funcion);

        // Fecha y horario se eligen con selectores (no se teclean): evita
        // formatos inválidos como “las 7 de la tarde”.
        etFecha.setOnClickListener(v -> abrirSelectorFecha());
        etHorario.setOnClickListener(v -> abrirSelectorHorario());

        // Borrar el error cuando el usuario empieza a corregir el campo
        // (UX: si no, el mensaje rojo quedaría colgado aunque el dato ya esté bien)
        limpiarErrorAlEditar(etNombre, tilNombre);
        limpiarErrorAlEditar(etPrecio, tilPrecio);
        limpiarErrorAlEditar(etStock, tilStock);
        limpiarErrorAlEditar(etDuracion, tilDuracion);
        limpiarErrorAlEditar(actvCategoria, tilCategoria);
        limpiarErrorAlEditar(actvClasificacion, tilClasificacion);
        limpiarErrorAlEditar(actvFormato, tilFormato);
        limpiarErrorAlEditar(actvIdioma, tilIdioma);
        limpiarErrorAlEditar(actvSala, tilSala);
        limpiarErrorAlEditar(etFecha, tilFecha);
        limpiarErrorAlEditar(etHorario, tilHorario);

        // Vista previa con *debounce*: no recargamos en cada tecla, sino
        // ~600 ms después de que el usuario deje de escribir, y cancelamos
        // recargas pendientes en cada cambio (anti-parpadeo + menos tráfico).
        etImagenUrl.addTextChangedListener(new TextWatcherSimple(() -> {
            tilImagenUrl.setError(null);
            // Removing before posting restarts the wait on every keystroke, so only the last text
            // is loaded, 600 ms after typing stops. This also runs when precargarFuncion fills the
            // field with setText.
            manejadorVistaPrevia.removeCallbacks(cargarVistaPrevia);
            manejadorVistaPrevia.postDelayed(cargarVistaPrevia, ESPERA_VISTA_PREVIA_MS);
        }));

        // ¿Editando o creando?
        idFuncionEditando = getIntent().getIntExtra(EXTRA_ID_FUNCION, SIN_ID);
        if (idFuncionEditando != SIN_ID) {
            tvTitulo.setText(R.string.titulo_editar_funcion);
            Funcion f = dbHelper.obtenerFuncion(idFuncionEditando);
            if (f != null) {
                // fechaOriginal is set even after a rotation, so the past-date exemption survives
                // it; the fields themselves are filled only on a fresh start. If the function is
                // not found, the form stays empty but keeps the edit id, so saving takes the
                // update path.
                fechaOriginal = f.getFecha();
                // Si se gira la pantalla, los campos ya conservan lo del usuario.
                if (savedInstanceState == null) precargarFuncion(f);
            }
        } else {
            tvTitulo.setText(R.string.titulo_nueva_funcion);
        }

        // Tras una rotación solo restauramos la fecha (los TextView se
        // reconstruyen solos); el resto del formulario no se toca.
        if (savedInstanceState != null) {
            // This must come after the edit branch. On a fresh start the bundle is null and the
            // date set by precargarFuncion stays; after a rotation the saved date takes over.
            fechaSeleccionada = savedInstanceState.getString(ESTADO_FECHA);
        }

        btnGuardar.setOnClickListener(v -> guardar());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ESTADO_FECHA, fechaSeleccionada);
    }

    @Override
    protected void onDestroy() {
        // A pending preview load must not run after the Activity is destroyed, because it touches
        // its views and Glide rejects a destroyed Activity.
        manejadorVistaPrevia.removeCallbacks(cargarVistaPrevia);
        super.onDestroy();
    }

    /** Opciones de un dropdown: las del recurso + las ya usadas en BD (sin duplicados). */
    private String[] opciones(int recurso, String campo) {
        // LinkedHashSet keeps the resource values first, in their order, and appends database
        // values not already present. Matching is exact, so a value that differs only in case or
        // spacing appears twice.
        Set<String> todas = new LinkedHashSet<>(
                Arrays.asList(getResources().getStringArray(recurso)));
        todas.addAll(dbHelper.listarValoresUsados(campo));
        return todas.toArray(new String[0]);
    }

    /** Carga en el formulario los datos de la función que se va a editar. */
    private void precargarFuncion(Funcion f) {
        etNombre.setText(f.getNombre());
        etDescripcion.setText(f.getDescripcion());
        // Inglés siempre (Locale.US): en un locale que usa coma decimal el
        // campo de precio mostraría "2,50" y provocaría un error de formato.
        etPrecio.setText(String.format(java.util.Locale.US, "%.2f", f.getPrecio()));
        // setText fires the URL watcher, so editing schedules a poster preview for the stored URL.
        etImagenUrl.setText(f.getImagenUrl());
        etStock.setText(String.valueOf(f.getStock()));
        // A duration of 0 or less leaves the field empty, so the user must enter one before
        // saving.
        if (f.getDuracion() > 0) {
            etDuracion.setText(String.valueOf(f.getDuracion()));
        }
        // With filter false, the text is set without opening the suggestion list filtered by it.
        actvCategoria.setText(f.getCategoria(), false);
        actvClasificacion.setText(f.getClasificacion(), false);
        actvFormato.setText(f.getFormato(), false);
        actvIdioma.setText(f.getIdioma(), false);
        actvSala.setText(f.getSala(), false);
        establecerFecha(f.getFecha());
        etHorario.setText(f.getHorario());
    }

    /** Fija la fecha: BD (yyyy-MM-dd) para guardar, y legible para mostrar. */
    private void establecerFecha(String fecha) {
        fechaSeleccionada = fecha;
        // If the stored date cannot be parsed, the field shows nothing, but fechaSeleccionada
        // still holds the raw value, which validation then compares as a string.
        java.util.Date d = FormatoFuncion.parsear(fecha);
        // Sin el punto de las abreviaturas.
        etFecha.setText(d != null
                ? new java.text.SimpleDateFormat("EEE d MMM yyyy",
                              java.util.Locale.forLanguageTag("es-PE"))
                      .format(d).replace(".", "")
                : "");
    }

    /**
     * Selector de fecha. Solo se ofrecen fechas de hoy en adelante: una
     * función no puede proyectarse en un día ya pasado.
     */
    private void abrirSelectorFecha() {
        java.text.SimpleDateFormat bd = new java.text.SimpleDateFormat(
                "yyyy-MM-dd", java.util.Locale.ROOT);
        // MaterialDatePicker works with UTC-midnight milliseconds, so both parsing and formatting
        // use UTC. Formatting in a zone west of UTC would shift the chosen day back by one.
        bd.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

        long seleccion = MaterialDatePicker.todayInUtcMilliseconds();
        if (fechaSeleccionada != null) {
            try {
                // The picker opens on the stored date instead of today.
                seleccion = bd.parse(fechaSeleccionada).getTime();
            } catch (java.text.ParseException | NullPointerException ignorada) {
                // Fecha guardada inválida: se abre en hoy, sin bloquear.
            }
        }

        MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
                .setTitleText(R.string.titulo_selector_fecha)
                .setSelection(seleccion)
                .setCalendarConstraints(new CalendarConstraints.Builder()
                        .setValidator(DateValidatorPointForward.now())
                        .build())
                .build();
        // The chosen milliseconds are written back as yyyy-MM-dd, which is the form guardar
        // compares and stores.
        picker.addOnPositiveButtonClickListener(millis ->
                establecerFecha(bd.format(new java.util.Date(millis))));
        picker.show(getSupportFragmentManager(), "selector_fecha");
    }

    /** Timepicker de 24 h. Si ya había horario, lo precarga. */
    private void abrirSelectorHorario() {
        int actuales = FormatoFuncion.minutosDelDia(etHorario.getText().toString());
        // minutosDelDia gives a negative value when the field is empty or unreadable, and then the
        // picker opens at 19:00. Otherwise the value is split, e.g. 1170 becomes hour 19 and
        // minute 30.
        int hora   = actuales >= 0 ? actuales / 60 : HORA_POR_DEFECTO;
        int minuto = actuales >= 0 ? actuales % 60 : 0;
        MaterialTimePicker picker = new MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setHour(hora).setMinute(minuto)
                .setTitleText(R.string.titulo_selector_horario)
                .build();
        // The time is turned into minutes of the day and formatted back; for example, 21:15
        // becomes 21 * 60 + 15 = 1275.
        picker.addOnPositiveButtonClickListener(v ->
                etHorario.setText(FormatoFuncion.horaDesdeMinutos(
                        picker.getHour() * 60 + picker.getMinute())));
        picker.show(getSupportFragmentManager(), "selector_horario");
    }

    // =====================================================================
    //  VISTA PREVIA DEL PÓSTER
    // =====================================================================

    /**
     * Carga la URL del póster en la vista previa.
     *
     * <p>No se descarga a mano: Glide solo necesita recibir la carga en el
     * hilo principal —él la ejecuta en segundo plano, con caché de memoria
     * y de disco— y el {@link RequestListener} nos avisa del resultado
     * (momento justo para quitar el spinner).
     */
    private void actualizarVistaPrevia() {
        String url = etImagenUrl.getText().toString().trim();
        // Restablece el helper base por si un intento fallido anterior lo cambió
        tilImagenUrl.setHelperText(getString(R.string.ayuda_imagen_url));

        if (!esUrlValida(url)) {
            progresoVistaPrevia.setVisibility(View.GONE);
            // This cancels any load still in flight, so a late result cannot replace the
            // placeholder.
            Glide.with(this).clear(imgVistaPrevia);
            imgVistaPrevia.setImageResource(R.drawable.ph_poster);
            return;
        }

        // The spinner is hidden again in whichever listener callback fires.
        progresoVistaPrevia.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.ph_poster)
                .error(R.drawable.ph_poster)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirst) {
                        progresoVistaPrevia.setVisibility(View.GONE);
                        tilImagenUrl.setHelperText(getString(R.string.aviso_imagen_no_carga));
                        return false; // false = dejar que Glide pinte el .error()
                    }

                    @Override
                    public boolean onResourceReady(Drawable res, Object model,
                                                   Target<Drawable> target, DataSource ds, boolean isFirst) {
                        progresoVistaPrevia.setVisibility(View.GONE);
                        return false; // false = dejar que Glide pinte el recurso
                    }
                })
                .into(imgVistaPrevia);
    }

    /** Una URL es válida si empieza por http(s) y tiene forma de URL web. */
    private static boolean esUrlValida(String url) {
        return (url.startsWith("http://") || url.startsWith("https://"))
                && Patterns.WEB_URL.matcher(url).matches();
    }

    // =====================================================================
    //  VALIDACIÓN
    // =====================================================================

    private void guardar() {
        String nombre      = etNombre.getText().toString().trim();
        String descripcion = etDescripcion.getText().toString().trim();
        // A comma becomes a dot, so a price typed as "2,50" parses as 2.50. Input with both
        // separators, such as "1.000,50", becomes "1.000.50" and fails with a format error.
        String precioStr   = etPrecio.getText().toString().trim()
                                     .replace(',', '.');
        String categoria   = actvCategoria.getText().toString().trim();
        String imagenUrl   = etImagenUrl.getText().toString().trim();
        String stockStr    = etStock.getText().toString().trim();
        String duracionStr = etDuracion.getText().toString().trim();
        String clasificacion = actvClasificacion.getText().toString().trim();
        String formato     = actvFormato.getText().toString().trim();
        String idioma      = actvIdioma.getText().toString().trim();
        String sala        = actvSala.getText().toString().trim();
        String horario     = etHorario.getText().toString().trim();

        // Estado acumulado de la validación: cualquier error lo deja en false.
        boolean todoValido = true;

        // --- Nombre ---
        if (nombre.isEmpty()) {
            todoValido = marcarError(tilNombre,
                    getString(R.string.error_campo_obligatorio));
        } else if (nombre.length() < NOMBRE_MIN || nombre.length() > NOMBRE_MAX) {
            todoValido = marcarError(tilNombre,
                    getString(R.string.error_nombre_longitud, NOMBRE_MIN, NOMBRE_MAX));
        }

        // --- URL de imagen (opcional, pero si está debe ser válida) ---
        if (!imagenUrl.isEmpty() && !esUrlValida(imagenUrl)) {
            todoValido = marcarError(tilImagenUrl,
                    getString(R.string.error_url_invalida));
        }

        // --- Categoría ---
        if (categoria.isEmpty()) {
            todoValido = marcarError(tilCategoria,
                    getString(R.string.error_seleccion_categoria));
        }

        // --- Clasificación ---
        if (clasificacion.isEmpty()) {
            todoValido = marcarError(tilClasificacion,
                    getString(R.string.error_seleccion_clasificacion));
        }

        // --- Duración (obligatoria dentro de un rango realista) ---
        int duracion = 0;
        if (duracionStr.isEmpty()) {
            todoValido = marcarError(tilDuracion,
                    getString(R.string.error_campo_obligatorio));
        } else {
            try {
                duracion = Integer.parseInt(duracionStr);
                if (duracion < DURACION_MIN || duracion > DURACION_MAX) {
                    todoValido = marcarError(tilDuracion,
                            getString(R.string.error_duracion_rango,
                                    DURACION_MIN, DURACION_MAX));
                }
            } catch (NumberFormatException e) {
                todoValido = marcarError(tilDuracion,
                        getString(R.string.error_stock_formato));
            }
        }

        // --- Formato ---
        if (formato.isEmpty()) {
            todoValido = marcarError(tilFormato,
                    getString(R.string.error_seleccion_formato));
        }

        // --- Idioma ---
        if (idioma.isEmpty()) {
            todoValido = marcarError(tilIdioma,
                    getString(R.string.error_seleccion_idioma));
        }

        // --- Sala ---
        if (sala.isEmpty()) {
            todoValido = marcarError(tilSala,
                    getString(R.string.error_seleccion_sala));
        }

        // --- Fecha (de hoy en adelante; al editar, la original vale aunque sea pasada) ---
        if (TextUtils.isEmpty(fechaSeleccionada)) {
            todoValido = marcarError(tilFecha, getString(R.string.error_seleccion_fecha));
        } else if (fechaSeleccionada.compareTo(FormatoFuncion.hoy()) < 0
                && !fechaSeleccionada.equals(fechaOriginal)) {
            // This branch runs when the chosen date is before today. The string comparison orders
            // by date only because yyyy-MM-dd is fixed-width and zero-padded. fechaOriginal is
            // null when creating, so a past date is always rejected then; when editing, only the
            // exact original date is exempt.
            todoValido = marcarError(tilFecha, getString(R.string.error_fecha_pasada));
        }

        // --- Horario (obligatorio; viene siempre del selector → "HH:MM") ---
        if (horario.isEmpty()) {
            todoValido = marcarError(tilHorario,
                    getString(R.string.error_seleccion_horario));
        }

        // --- Precio ---
        // BigDecimal evita los errores clásicos de precisión del double
        // (0.1+0.2=0.30000000000000004): validamos el dinero en decimal y
        // luego pasamos al double del modelo.
        double precio = 0;
        if (precioStr.isEmpty()) {
            todoValido = marcarError(tilPrecio,
                    getString(R.string.error_campo_obligatorio));
        } else {
            try {
                // BigDecimal throws NumberFormatException on text like "abc", which is caught
                // below. precio is set even when the value is later rejected, but it is used only
                // after all checks pass.
                BigDecimal precioBd = new BigDecimal(precioStr);
                precio = precioBd.doubleValue();
                // stripTrailingZeros lets "2.50" (scale 1) and "10.00" (scale -1) through, while
                // "2.505" (scale 3) is rejected. The range test below uses the double and is
                // reached only once the scale is at most two.
                if (precioBd.stripTrailingZeros().scale() > 2) {
                    todoValido = marcarError(tilPrecio,
                            getString(R.string.error_precio_decimales));
                } else if (precio < PRECIO_MIN || precio > PRECIO_MAX) {
                    todoValido = marcarError(tilPrecio,
                            getString(R.string.error_precio_rango, PRECIO_MIN, PRECIO_MAX));
                }
            } catch (NumberFormatException e) {
                todoValido = marcarError(tilPrecio,
                        getString(R.string.error_precio_formato));
            }
        }

        // --- Stock / capacidad de la sala ---
        // Al EDITAR, las butacas ya reservadas cuentan contra la capacidad:
        // el stock no puede superar las butacas que quedan libres. Un error
        // no interrumpe la validación: se acumulan todos y se pintan juntos.
        int capacidad = SeleccionButacasActivity.CAPACIDAD_SALA;
        if (idFuncionEditando != SIN_ID) {
            capacidad -= dbHelper.obtenerButacasOcupadas(
                    "local", idFuncionEditando).size();
        }
        int stock = 0;
        if (stockStr.isEmpty()) {
            todoValido = marcarError(tilStock,
                    getString(R.string.error_campo_obligatorio));
        } else {
            try {
                stock = Integer.parseInt(stockStr);
                // Stock must be between 1 and the remaining capacity, inclusive; the error message
                // shows that upper bound.
                if (stock < 1 || stock > capacidad) {
                    todoValido = marcarError(tilStock,
                            getString(R.string.error_stock_rango, capacidad));
                }
            } catch (NumberFormatException e) {
                todoValido = marcarError(tilStock,
                        getString(R.string.error_stock_formato));
            }
        }

        // --- Conflicto de sala: dos películas no pueden usar la misma sala a la
        //     misma hora. Solo se consulta la BD si todo lo anterior es válido.
        if (todoValido) {
            // This runs only when every other check passed, so a clash message never appears next
            // to other field errors and the database is not queried for invalid input.
            String choque = buscarChoqueEnSala(sala, fechaSeleccionada, horario, duracion);
            if (choque != null) todoValido = marcarError(tilHorario, choque);
        }

        if (!todoValido) {
            Toast.makeText(this, R.string.error_revisa_campos, Toast.LENGTH_SHORT).show();
            return;
        }

        // --- Construir el objeto Funcion ---
        Funcion funcion = new Funcion();
        // An id of 0 marks a new row for the insert; an edit keeps its existing id.
        funcion.setId(idFuncionEditando == SIN_ID ? 0 : idFuncionEditando);
        funcion.setNombre(nombre);
        funcion.setDescripcion(descripcion);
        funcion.setPrecio(precio);
        funcion.setCategoria(categoria);
        // An empty URL is stored as null, not as an empty string.
        funcion.setImagenUrl(TextUtils.isEmpty(imagenUrl) ? null : imagenUrl);
        funcion.setStock(stock);
        funcion.setSala(sala);
        funcion.setHorario(horario);
        funcion.setFecha(fechaSeleccionada);
        funcion.setDuracion(duracion);
        funcion.setClasificacion(clasificacion);
        funcion.setFormato(formato);
        funcion.setIdioma(idioma);

        boolean ok;
        if (idFuncionEditando == SIN_ID) {
            // An insert result of -1 counts as failure. The update must report at least one row
            // changed, so an id that no longer exists also counts as failure.
            ok = dbHelper.insertarFuncion(funcion) != -1;
        } else {
            ok = dbHelper.actualizarFuncion(funcion) > 0;
        }

        if (ok) {
            Toast.makeText(this, R.string.funcion_guardada, Toast.LENGTH_SHORT).show();
            // The form closes only on success; on failure it stays open with the user's input
            // intact.
            finish();
        } else {
            Toast.makeText(this, R.string.error_funcion_guardar, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Devuelve un mensaje de error si el hueco (sala + fecha + horario + duración) ya lo
     * ocupa otra película, o {@code null} si la sala está libre.
     */
    private String buscarChoqueEnSala(String sala, String fecha, String horario, int duracion) {
        // This is reached only after every field has validated, so horario is non-empty and
        // duracion lies within DURACION_MIN..DURACION_MAX. finNuevo is the start plus that length,
        // in minutes.
        int inicioNuevo = FormatoFuncion.minutosDelDia(horario);
        int finNuevo = inicioNuevo + duracion;
        // idFuncionEditando is passed through as it is, which is SIN_ID when creating. Only the
        // first clash found is reported.
        for (Funcion otra : dbHelper.listarFuncionesEnSalaYFecha(sala, fecha, idFuncionEditando)) {
            int inicioOtra = FormatoFuncion.minutosDelDia(otra.getHorario());
            if (inicioOtra < 0) continue; // horario corrupto: no bloquear por eso
            // Sin duración registrada se asume la estándar.
            int duracionOtra = otra.getDuracion() > 0 ? otra.getDuracion() : DURACION_POR_DEFECTO;
            // Two shows clash if they overlap once the cleaning gap is added to both ends, so
            // starting exactly at the end of the margin is allowed. Example: the other show starts
            // at 19:00 (1140) and lasts 120 minutes, so it ends at 1260. A new show at 21:15
            // (1275) passes because 1275 < 1260 + 15 is false, while one at 21:10 (1270) clashes.
            // The same margin applies when the new show ends before the other starts.
            int finOtra = inicioOtra + duracionOtra;
            // Chocan si se solapan incluyendo el margen de limpieza
            if (inicioNuevo < finOtra + MINUTOS_LIMPIEZA && inicioOtra < finNuevo + MINUTOS_LIMPIEZA) {
                // The message shows the other show's start and end times without the cleaning
                // margin.
                return getString(R.string.error_sala_ocupada, sala,
                        FormatoFuncion.horaDesdeMinutos(inicioOtra),
                        FormatoFuncion.horaDesdeMinutos(finOtra),
                        otra.getNombre());
            }
        }
        return null;
    }

    /** Pinta el mensaje en su campo y devuelve false (para encadenar validaciones). */
    private boolean marcarError(TextInputLayout til, String mensaje) {
        til.setError(mensaje);
        return false;
    }

    /**
     * Cuando el usuario empieza a corregir un campo, borra el error de su
     * {@code til} asociado.
     */
    private void limpiarErrorAlEditar(TextView campo, TextInputLayout til) {
        campo.addTextChangedListener(new TextWatcherSimple(() -> til.setError(null)));
    }

    // =====================================================================
    //  TEXTWATCHER SIMPLE (PRIVADO)
    // =====================================================================

    /**
     * TextWatcher reducido a lo útil aquí: una sola acción (que recibe en el
     * constructor) que se ejecuta DESPUÉS de cada cambio de texto.
     */
    private static class TextWatcherSimple implements TextWatcher {
        private final Runnable alCambiar;

        TextWatcherSimple(Runnable alCambiar) {
            this.alCambiar = alCambiar;
        }

        @Override public void beforeTextChanged(CharSequence s, int i, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int i, int before, int count) {}
        /**
         * Only afterTextChanged acts, and it fires for programmatic setText as well as for typing.
         */
        @Override public void afterTextChanged(Editable s) { alCambiar.run(); }
    }
}
