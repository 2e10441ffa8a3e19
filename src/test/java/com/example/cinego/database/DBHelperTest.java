/*
 * Tests DBHelper against the Robolectric application context. It covers registration and login,
 * purchase confirmation against stock and seats, and the query for other showings in a room on a
 * date. It also covers upgrading older databases. Each test creates its own DBHelper, and tearDown
 * closes it. The upgrade tests first write a bare cinego.db with an old user_version, so that
 * opening the helper runs its upgrade path.
 */
package com.example.cinego.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.cinego.Pruebas;
import com.example.cinego.model.Funcion;
import com.example.cinego.model.Usuario;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final Context contexto = RuntimeEnvironment.getApplication();
    private DBHelper db;

    @After
    public void tearDown() {
        // db stays null when a test fails before creating the helper.
        if (db != null) db.close();
    }

    @Test
    public void registrarClienteYEntrarConUsuarioOCorreo() {
        db = new DBHelper(contexto);
        long id = db.registrarCliente("Ana Soto", "ana", "Clave2026!", "ana@gmail.com", "987654321", "40718253");
        assertTrue(id > 0);
        assertTrue(db.existeUsuario("ana") && db.existeCorreo("ana@gmail.com") && db.existeDni("40718253"));

        // Login by address ignores the case of the address but compares the password exactly, so
        // the lower-cased password returns null.
        Usuario porCorreo = db.validarLogin("ANA@gmail.com", "Clave2026!");
        assertEquals(id, porCorreo.getId());
        assertFalse(porCorreo.esAdmin());
        assertNull(db.validarLogin("ana@gmail.com", "clave2026!"));
        assertTrue(db.validarLogin("admin", "admin123").esAdmin());
        // Las claves no quedan en texto plano en la base de datos.
        for (String[] cuenta : new String[][]{{"ana", "Clave2026!"}, {"admin", "admin123"}}) {
            try (Cursor cursor = db.getReadableDatabase().rawQuery(
                    "SELECT password FROM usuarios WHERE usuario = ?", new String[]{cuenta[0]})) {
                assertTrue(cursor.moveToFirst());
                // contains is checked rather than equality, so a stored value that merely embeds
                // the typed password also fails.
                assertFalse(cursor.getString(0).contains(cuenta[1]));
            }
        }

        // El mismo DNI con otro usuario se rechaza entero: no queda un usuario sin perfil.
        assertEquals(-1, db.registrarCliente("Otra", "otra", "Clave2026!", "otra@gmail.com", "9", "40718253"));
        assertFalse(db.existeUsuario("otra"));
        // A username that is already taken also gives -1, even with a new DNI and a new address.
        assertEquals(-1, db.registrarCliente("Ana", "ana", "x", "nueva@gmail.com", "9", "11111111"));
    }

    @Test
    public void confirmarCompraVendeLasButacasYVaciaElCarrito() {
        db = new DBHelper(contexto);
        // User 2 is the cliente account; confirming before anything was put in the cart gives -1.
        assertEquals(-1, db.confirmarCompra(2, 0, 0, 0));

        int idFuncion = Pruebas.nuevaFuncion("Función", "2099-01-01", "18:00", 10);
        long idVenta = Pruebas.comprar(2, idFuncion, "C3,C4,C5");
        assertTrue(idVenta > 0);
        // The showing was created with 10 seats, so selling three leaves 7.
        assertEquals(7, db.obtenerFuncion(idFuncion).getStock());
        // Occupied seats are listed per source: the sale appears under "local" and not under
        // "api".
        assertEquals(Arrays.asList("C3", "C4", "C5"), db.obtenerButacasOcupadas("local", idFuncion));
        assertTrue(db.obtenerButacasOcupadas("api", idFuncion).isEmpty());
        assertTrue(db.listarCarrito(2).isEmpty());
        // The single detail row totals 60 for the three seats.
        assertEquals(60, db.listarDetalleVenta((int) idVenta).get(0).getSubtotal(), 0.001);
        // The sale total is 18 percent above the subtotal: 60 × 1.18 = 70.8.
        assertEquals(70.8, db.listarVentasResumen().get(0).getTotal(), 0.001);
    }

    @Test
    public void lasFuncionesEnSalaYFechaExcluyenLaQueSeEdita() {
        db = new DBHelper(contexto);
        int primera = Pruebas.nuevaFuncion("Primera", "2099-01-01", "18:00", 10);
        Pruebas.nuevaFuncion("Segunda", "2099-01-01", "14:00", 10);
        Pruebas.nuevaFuncion("Otro día", "2099-01-02", "14:00", 10);
        // With -1 nothing is excluded, so both showings on 2099-01-01 are returned. Passing
        // primera leaves only Segunda, while the showing on the next day never appears.
        assertEquals(2, db.listarFuncionesEnSalaYFecha("Sala 1", "2099-01-01", -1).size());
        assertEquals("Segunda", db.listarFuncionesEnSalaYFecha("Sala 1", "2099-01-01", primera).get(0).getNombre());
        // All three showings share one room, so the distinct values list it once.
        assertEquals(Arrays.asList("Sala 1"), db.listarValoresUsados(DBHelper.COL_FUNCION_SALA));
        // Deleting one showing returns 1, after which it can no longer be read.
        assertEquals(1, db.eliminarFuncion(primera));
        assertNull(db.obtenerFuncion(primera));
    }

    @Test
    public void actualizarDesdeLaVersion3ConservaLosDatos() {
        // Esquema de la versión 3: sin correo, sin fecha ni ficha de la función y sin DNI.
        SQLiteDatabase v3 = contexto.openOrCreateDatabase("cinego.db", Context.MODE_PRIVATE, null);
        v3.execSQL("CREATE TABLE usuarios (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT NOT NULL, "
                + "usuario TEXT NOT NULL UNIQUE, password TEXT NOT NULL, rol TEXT NOT NULL)");
        v3.execSQL("CREATE TABLE funciones (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT NOT NULL, "
                + "descripcion TEXT, precio REAL NOT NULL, categoria TEXT, imagen_url TEXT, "
                + "stock INTEGER NOT NULL DEFAULT 0, sala TEXT, horario TEXT, id_proveedor INTEGER)");
        v3.execSQL("CREATE TABLE clientes (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id_usuario INTEGER NOT NULL UNIQUE, telefono TEXT, direccion TEXT)");
        v3.execSQL("INSERT INTO usuarios (nombre, usuario, password, rol) VALUES ('Vieja', 'vieja', 'v123', 'cliente')");
        // At user_version 3 the helper is expected to upgrade in place. The plain password v123
        // stays usable, and the DNI, correo, fecha and duracion columns become available.
        v3.setVersion(3);
        v3.close();

        db = new DBHelper(contexto);
        assertNotNull(db.validarLogin("vieja", "v123"));
        assertTrue(db.registrarCliente("Nuevo", "nuevo", "x", "nuevo@gmail.com", "9", "12345678") > 0);
        Funcion funcion = new Funcion();
        funcion.setNombre("Con fecha");
        funcion.setFecha("2099-01-01");
        funcion.setDuracion(90);
        // The insert succeeds and the fecha value reads back, which shows the upgraded funciones
        // table gained these columns.
        long id = db.insertarFuncion(funcion);
        assertEquals("2099-01-01", db.obtenerFuncion((int) id).getFecha());
    }

    @Test
    public void antesDeLaVersion3SeRecreaConLosUsuariosDePrueba() {
        SQLiteDatabase v2 = contexto.openOrCreateDatabase("cinego.db", Context.MODE_PRIVATE, null);
        v2.execSQL("CREATE TABLE usuarios (id INTEGER PRIMARY KEY, usuario TEXT)");
        // Below version 3 the database is rebuilt, so the cliente test account exists again.
        v2.setVersion(2);
        v2.close();

        db = new DBHelper(contexto);
        assertNotNull(db.validarLogin("cliente", "cliente123"));
    }
}
