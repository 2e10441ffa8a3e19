/*
 * Merges local showings (Funcion) and popular TMDb movies into one read-only catalog item that
 * views display alike. Items come only from the two factories, and each factory records the item's
 * origin. That origin decides whether stock matters, so the low-stock and sold-out checks apply
 * only to local items. API items get derived values: a fixed price, Spanish genre names, a short
 * info line, and a room and time picked from the movie id.
 */
package com.example.cinego.model;

import android.text.TextUtils;

import com.example.cinego.api.PeliculaApi;
import com.example.cinego.api.RetrofitClient;
import com.example.cinego.util.FormatoFuncion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ItemCatalogo {

    private static final String ORIGEN_LOCAL = "local";
    private static final String ORIGEN_API = "api";

    /**
     * Stock marker for API items; the stock checks require a local origin first, so this value is
     * never compared.
     */
    public static final int SIN_LIMITE_STOCK = -1;
    /**
     * A local showing with 1 to 10 tickets left counts as nearly full.
     */
    public static final int UMBRAL_POCAS_ENTRADAS = 10;

    private String origen;
    private int idReferencia;
    private String nombre;
    private String descripcion;
    private double precio;
    private String categoria;
    private String imagenUrl;
    private String sala;
    private String horario;
    private int stock;
    private String ficha;
    private String clasificacion;
    /**
     * Starts empty so getGeneros never returns null, even for a local showing with no category.
     */
    private List<String> generos = Collections.emptyList();
    private double valoracion;

    private ItemCatalogo() {
    }

    /**
     * Every API item gets this same ticket price.
     */
    private static final double PRECIO_BASE_ENTRADA_API = 18.0;

    private static final String[] SALAS_API = {"Sala 1", "Sala 2", "Sala 3", "Sala 4"};

    private static final String[] HORARIOS_API = {"14:00", "16:30", "19:00", "21:30"};

    /**
     * Maps TMDb genre ids to Spanish names; any id not listed here is dropped from an item's
     * genres.
     */
    private static final Map<Integer, String> GENEROS_TMDB = new HashMap<>();
    static {
        GENEROS_TMDB.put(28, "Acción");
        GENEROS_TMDB.put(12, "Aventura");
        GENEROS_TMDB.put(16, "Animación");
        GENEROS_TMDB.put(35, "Comedia");
        GENEROS_TMDB.put(80, "Crimen");
        GENEROS_TMDB.put(99, "Documental");
        GENEROS_TMDB.put(18, "Drama");
        GENEROS_TMDB.put(10751, "Familiar");
        GENEROS_TMDB.put(14, "Fantasía");
        GENEROS_TMDB.put(36, "Historia");
        GENEROS_TMDB.put(27, "Terror");
        GENEROS_TMDB.put(10402, "Musical");
        GENEROS_TMDB.put(9648, "Misterio");
        GENEROS_TMDB.put(10749, "Romance");
        GENEROS_TMDB.put(878, "Ciencia ficción");
        GENEROS_TMDB.put(10770, "Película de TV");
        GENEROS_TMDB.put(53, "Suspenso");
        GENEROS_TMDB.put(10752, "Bélica");
        GENEROS_TMDB.put(37, "Western");
    }

    /** Convierte una función local a un item del catálogo. */
    public static ItemCatalogo desdeFuncion(Funcion f) {
        ItemCatalogo item = new ItemCatalogo();
        item.origen = ORIGEN_LOCAL;
        item.idReferencia = f.getId();
        item.nombre = f.getNombre();
        item.descripcion = f.getDescripcion();
        item.precio = f.getPrecio();
        item.categoria = f.getCategoria();
        item.imagenUrl = f.getImagenUrl();
        item.sala = f.getSala();
        // FormatoFuncion merges date and time into one display string and falls back to the bare
        // time when the date is missing or invalid.
        item.horario = FormatoFuncion.fechaYHora(f);
        item.stock = f.getStock();
        item.ficha = FormatoFuncion.ficha(f);
        item.clasificacion = f.getClasificacion();
        // Las funciones locales pertenecen a una sola categoría: se muestra como único género.
        if (!TextUtils.isEmpty(f.getCategoria())) {
            item.generos = Collections.singletonList(f.getCategoria());
        }
        return item;
    }

    /**
     * Convierte un estreno externo (TMDb) a un item del catálogo.
     *
     * {@code idReferencia} se toma del id de TMDb.
     */
    public static ItemCatalogo desdePeliculaApi(PeliculaApi pelicula) {
        ItemCatalogo item = new ItemCatalogo();
        item.origen = ORIGEN_API;
        item.idReferencia = pelicula.getId();
        item.nombre = pelicula.getTitle();
        item.descripcion = pelicula.getOverview();
        item.precio = PRECIO_BASE_ENTRADA_API;
        // Se traducen los ids de género de TMDb a nombres, sin repetir.
        List<String> generos = new ArrayList<>();
        // A null id list leaves generos empty and categoria null.
        if (pelicula.getGenreIds() != null) {
            for (Integer id : pelicula.getGenreIds()) {
                String genero = GENEROS_TMDB.get(id);
                // Example: ids [28, 12, 28, 999] give ["Acción", "Aventura"] and categoria
                // "Acción, Aventura"; the repeated id and the unknown id are skipped.
                if (genero != null && !generos.contains(genero)) {
                    generos.add(genero);
                }
            }
        }
        item.generos = generos;
        item.categoria = generos.isEmpty() ? null : TextUtils.join(", ", generos);
        item.valoracion = pelicula.getVoteAverage();

        List<String> ficha = new ArrayList<>();
        // A vote average of 0 or less counts as no rating and is left out of ficha.
        if (item.valoracion > 0) {
            ficha.add(item.getValoracionTexto());
        }
        if (!TextUtils.isEmpty(pelicula.getReleaseDate())) {
            ficha.add("Estreno: " + pelicula.getReleaseDate());
        }
        // Joins the rating and the release date, as in "★ 8.4 · Estreno: " followed by the date;
        // with neither present, ficha is an empty string.
        item.ficha = TextUtils.join(" · ", ficha);

        // Without a poster path the item has no image URL.
        item.imagenUrl = pelicula.getPosterPath() != null
                ? RetrofitClient.TMDB_IMAGE_BASE_URL + pelicula.getPosterPath()
                : null;
        // floorMod keeps the index in 0..3 even for a negative id. For example, id 550 gives 550
        // mod 4 = 2, so "Sala 3" and "19:00". Both arrays have four entries, so each room always
        // pairs with the same time.
        item.sala = SALAS_API[Math.floorMod(pelicula.getId(), SALAS_API.length)];
        item.horario = HORARIOS_API[Math.floorMod(pelicula.getId(), HORARIOS_API.length)];
        item.stock = SIN_LIMITE_STOCK;
        return item;
    }

    public boolean esLocal() {
        return ORIGEN_LOCAL.equals(origen);
    }

    public String getOrigen() {
        return origen;
    }

    public int getIdReferencia() {
        return idReferencia;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getPrecio() {
        return precio;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getImagenUrl() {
        return imagenUrl;
    }

    public String getSala() {
        return sala;
    }

    public String getHorario() {
        return horario;
    }

    public int getStock() {
        return stock;
    }

    public String getFicha() {
        return ficha;
    }

    public String getClasificacion() {
        return clasificacion;
    }

    public List<String> getGeneros() {
        return generos;
    }

    public double getValoracion() {
        return valoracion;
    }

    /** Texto de la valoración ("★ 8.4"), o null si no hay valoración. */
    public String getValoracionTexto() {
        // Locale.ROOT forces a dot as the decimal separator, so 8.44 shows as "★ 8.4".
        return valoracion > 0
                ? String.format(Locale.ROOT, "★ %.1f", valoracion)
                : null;
    }

    /** Las funciones locales son limitadas; los estrenos externos no tienen tope de butacas. */
    public boolean quedanPocas() {
        // Examples for a local item: stock 10 is few, 11 is not, and 0 is sold out but not few.
        return esLocal() && stock > 0 && stock <= UMBRAL_POCAS_ENTRADAS;
    }

    public boolean estaAgotado() {
        // A negative stock also counts as sold out for local items, and API items are never sold
        // out.
        return esLocal() && stock <= 0;
    }
}
