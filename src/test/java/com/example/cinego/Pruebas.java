/*
 * Shared fixtures for the Robolectric tests: a local HTTP stub started once and wired into the app
 * through system properties, a polling wait that drains the main looper, helpers that force a
 * RecyclerView layout so rows can be read, and direct DBHelper inserts for functions, cart lines
 * and confirmed purchases at a fixed price of 20. Each database helper opens its own DBHelper and
 * closes it with try-with-resources.
 */
package com.example.cinego;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.example.cinego.database.DBHelper;
import com.example.cinego.model.Funcion;
import com.example.cinego.model.ItemCarrito;
import com.example.cinego.stubs.ServidorStub;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Apoyo común de las pruebas: el servidor local, esperas y datos de ejemplo. */
public final class Pruebas {

    /**
     * Null until the first start; later calls find it set and return without starting a second
     * server.
     */
    private static HttpServer stub;

    private Pruebas() {
    }

    /** Levanta una vez el servidor de stubs/ y apunta a él las URL base de RetrofitClient. */
    public static synchronized void iniciarStub() throws IOException {
        if (stub != null) return;
        // Port 0 lets the system pick a free port, so the real port is read back from the bound
        // address below.
        stub = ServidorStub.iniciar(0, Paths.get("stubs/data"));
        String base = "http://127.0.0.1:" + stub.getAddress().getPort() + "/";
        System.setProperty("cinego.tmdb.url", base + "3/");
        System.setProperty("cinego.decolecta.url", base);
    }

    /** Procesa el hilo principal hasta que se cumpla la condición (10 s como máximo). */
    public static void esperar(BooleanSupplier condicion) {
        // Ten-second deadline; the condition is checked after each idle, so one that is already
        // true returns before the deadline is tested.
        long limite = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs queued main-thread work, such as callbacks posted by background requests,
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            assertTrue("la condición no se cumplió a tiempo", System.currentTimeMillis() < limite);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Fila ya enlazada de una lista (fuerza el layout para que exista). */
    public static View fila(RecyclerView lista, int posicion) {
        // A fixed exact size of 1080 by 20000 gives the list room to bind many rows; a position
        // that is still not bound yields a null holder, and this line then throws.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 20000);
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    public static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** Pone en el carrito del usuario las butacas de una función local (S/ 20 cada una). */
    public static ItemCarrito alCarrito(int idUsuario, int idFuncion, String butacas) {
        try (DBHelper db = new DBHelper(RuntimeEnvironment.getApplication())) {
            ItemCarrito item = new ItemCarrito();
            item.setIdUsuario(idUsuario);
            item.setOrigen("local");
            item.setIdReferencia(idFuncion);
            item.setNombre("Función futura");
            item.setPrecio(20);
            // Quantity is the count of comma-separated codes: "A1,A2" gives 2.
            item.setCantidad(butacas.split(",").length);
            item.setButacas(butacas);
            db.agregarAlCarrito(item);
            return item;
        }
    }

    /** Compra, como PagoActivity, las butacas de una función con el carrito del usuario. */
    public static long comprar(int idUsuario, int idFuncion, String butacas) {
        // Trace: "A1,A2" gives subtotal 40, igv 7.2 and total 47.2; the tests treat a positive
        // returned id as a successful purchase.
        double subtotal = 20 * alCarrito(idUsuario, idFuncion, butacas).getCantidad();
        try (DBHelper db = new DBHelper(RuntimeEnvironment.getApplication())) {
            return db.confirmarCompra(idUsuario, subtotal, subtotal * 0.18, subtotal * 1.18);
        }
    }

    /** Inserta una función local y devuelve su id. */
    public static int nuevaFuncion(String nombre, String fecha, String horario, int stock) {
        Funcion funcion = new Funcion();
        funcion.setNombre(nombre);
        funcion.setPrecio(20);
        funcion.setCategoria("Drama");
        funcion.setStock(stock);
        funcion.setSala("Sala 1");
        funcion.setHorario(horario);
        funcion.setFecha(fecha);
        funcion.setDuracion(120);
        funcion.setClasificacion("APT");
        try (DBHelper db = new DBHelper(RuntimeEnvironment.getApplication())) {
            // insertarFuncion returns a long id, narrowed here to int.
            return (int) db.insertarFuncion(funcion);
        }
    }
}
