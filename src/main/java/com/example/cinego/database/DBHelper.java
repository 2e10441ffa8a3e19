/*
 * Stores the cinema app's data in one SQLite database and maps its rows to the model classes. The
 * schema covers users, providers, showings (funciones), client profiles, employees, the cart,
 * sales, sale lines and sold seats. It is created in onCreate and migrated step by step in
 * onUpgrade. Accounts come from registrarCliente and are checked by validarLogin; cart rows added
 * by agregarAlCarrito are turned by confirmarCompra into a venta, its detalle rows and seat rows,
 * all in one transaction. Each public method opens the shared database itself through
 * getReadableDatabase or getWritableDatabase, and foreign keys are enforced on every connection.
 */
package com.example.cinego.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.cinego.model.DetalleVenta;
import com.example.cinego.model.Funcion;
import com.example.cinego.model.ItemCarrito;
import com.example.cinego.model.Usuario;
import com.example.cinego.model.Venta;
import com.example.cinego.model.VentaResumen;
import com.example.cinego.util.SeguridadPassword;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * SQLiteOpenHelper calls onConfigure on every open, then onCreate if the file has no schema yet,
 * or onUpgrade when the stored version is lower than DB_VERSION.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cinego.db";
    /**
     * Raising this number makes onUpgrade run on existing installs. Its migration steps are keyed
     * on versions 4 to 7, so a schema change must be added both there and in onCreate.
     */
    private static final int DB_VERSION = 7;

    /**
     * The SQL in onCreate is built from these constants, but the CHECK clauses spell out the rol
     * and origen column names literally, so renaming one of those constants alone would break the
     * CREATE statements.
     */
    public static final String TABLA_USUARIOS = "usuarios";
    public static final String COL_USUARIO_ID = "id";
    public static final String COL_USUARIO_NOMBRE = "nombre";
    public static final String COL_USUARIO_USUARIO = "usuario";
    public static final String COL_USUARIO_PASSWORD = "password";
    public static final String COL_USUARIO_ROL = "rol";
    public static final String COL_USUARIO_CORREO = "correo";

    public static final String TABLA_PROVEEDORES = "proveedores";
    public static final String COL_PROVEEDOR_ID = "id";
    public static final String COL_PROVEEDOR_NOMBRE = "nombre";
    public static final String COL_PROVEEDOR_CONTACTO = "contacto";
    public static final String COL_PROVEEDOR_TELEFONO = "telefono";

    public static final String TABLA_FUNCIONES = "funciones";
    public static final String COL_FUNCION_ID = "id";
    public static final String COL_FUNCION_NOMBRE = "nombre";
    public static final String COL_FUNCION_DESCRIPCION = "descripcion";
    public static final String COL_FUNCION_PRECIO = "precio";
    public static final String COL_FUNCION_CATEGORIA = "categoria";
    public static final String COL_FUNCION_IMAGEN_URL = "imagen_url";
    public static final String COL_FUNCION_STOCK = "stock";
    public static final String COL_FUNCION_SALA = "sala";
    public static final String COL_FUNCION_HORARIO = "horario";
    public static final String COL_FUNCION_FECHA = "fecha";
    public static final String COL_FUNCION_DURACION = "duracion";
    public static final String COL_FUNCION_CLASIFICACION = "clasificacion";
    public static final String COL_FUNCION_FORMATO = "formato";
    public static final String COL_FUNCION_IDIOMA = "idioma";
    public static final String COL_FUNCION_ID_PROVEEDOR = "id_proveedor";

    public static final String TABLA_CLIENTES = "clientes";
    public static final String COL_CLIENTE_ID = "id";
    public static final String COL_CLIENTE_ID_USUARIO = "id_usuario";
    public static final String COL_CLIENTE_TELEFONO = "telefono";
    public static final String COL_CLIENTE_DIRECCION = "direccion";
    public static final String COL_CLIENTE_DNI = "dni";

    public static final String TABLA_EMPLEADOS = "empleados";
    public static final String COL_EMPLEADO_ID = "id";
    public static final String COL_EMPLEADO_NOMBRE = "nombre";
    public static final String COL_EMPLEADO_CARGO = "cargo";
    public static final String COL_EMPLEADO_TELEFONO = "telefono";
    public static final String COL_EMPLEADO_ID_USUARIO = "id_usuario";

    public static final String TABLA_CARRITO = "carrito";
    public static final String COL_CARRITO_ID = "id";
    public static final String COL_CARRITO_ID_USUARIO = "id_usuario";
    public static final String COL_CARRITO_ORIGEN = "origen";
    public static final String COL_CARRITO_ID_REFERENCIA = "id_referencia";
    public static final String COL_CARRITO_NOMBRE = "nombre";
    public static final String COL_CARRITO_PRECIO = "precio";
    public static final String COL_CARRITO_IMAGEN_URL = "imagen_url";
    public static final String COL_CARRITO_CANTIDAD = "cantidad";
    public static final String COL_CARRITO_BUTACAS = "butacas";

    public static final String TABLA_VENTAS = "ventas";
    public static final String COL_VENTA_ID = "id";
    public static final String COL_VENTA_ID_USUARIO = "id_usuario";
    public static final String COL_VENTA_FECHA = "fecha";
    public static final String COL_VENTA_SUBTOTAL = "subtotal";
    public static final String COL_VENTA_IGV = "igv";
    public static final String COL_VENTA_TOTAL = "total";
    public static final String COL_VENTA_ESTADO = "estado";

    public static final String TABLA_DETALLE_VENTA = "detalle_venta";
    public static final String COL_DETALLE_ID = "id";
    public static final String COL_DETALLE_ID_VENTA = "id_venta";
    public static final String COL_DETALLE_ORIGEN = "origen";
    public static final String COL_DETALLE_ID_REFERENCIA = "id_referencia";
    public static final String COL_DETALLE_NOMBRE = "nombre";
    public static final String COL_DETALLE_PRECIO_UNITARIO = "precio_unitario";
    public static final String COL_DETALLE_CANTIDAD = "cantidad";
    public static final String COL_DETALLE_SUBTOTAL = "subtotal";
    public static final String COL_DETALLE_BUTACAS = "butacas";

    /**
     * Holds one row per sold seat. The UNIQUE key on (origen, id_referencia, codigo_butaca) makes
     * a second insert of the same seat for the same showing fail, which confirmarCompra relies on
     * to reject double sales.
     */
    public static final String TABLA_BUTACAS_OCUPADAS = "butacas_ocupadas";
    public static final String COL_BUTACA_ID = "id";
    public static final String COL_BUTACA_ORIGEN = "origen";
    public static final String COL_BUTACA_ID_REFERENCIA = "id_referencia";
    public static final String COL_BUTACA_CODIGO = "codigo_butaca";
    public static final String COL_BUTACA_ID_VENTA = "id_venta";

    /**
     * Nothing is opened here; the file is created or upgraded on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // SQLite leaves foreign keys off by default. Enabling them here, before onCreate and
        // onUpgrade run, makes any insert with a missing usuario or venta id fail, and insert then
        // returns -1.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // usuario is unique and required. correo is unique but may be null, and SQLite lets
        // several NULLs share a UNIQUE column. rol only accepts 'cliente' or 'admin'.
        db.execSQL("CREATE TABLE " + TABLA_USUARIOS + " (" +
                COL_USUARIO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_USUARIO_NOMBRE + " TEXT NOT NULL, " +
                COL_USUARIO_USUARIO + " TEXT NOT NULL UNIQUE, " +
                COL_USUARIO_PASSWORD + " TEXT NOT NULL, " +
                COL_USUARIO_ROL + " TEXT NOT NULL CHECK(rol IN ('cliente','admin')), " +
                COL_USUARIO_CORREO + " TEXT UNIQUE)");

        db.execSQL("CREATE TABLE " + TABLA_PROVEEDORES + " (" +
                COL_PROVEEDOR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_PROVEEDOR_NOMBRE + " TEXT NOT NULL, " +
                COL_PROVEEDOR_CONTACTO + " TEXT, " +
                COL_PROVEEDOR_TELEFONO + " TEXT)");

        // id_proveedor is a nullable foreign key that valoresDesdeFuncion never writes, so rows
        // saved through this class keep it null. stock and duracion default to 0.
        db.execSQL("CREATE TABLE " + TABLA_FUNCIONES + " (" +
                COL_FUNCION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_FUNCION_NOMBRE + " TEXT NOT NULL, " +
                COL_FUNCION_DESCRIPCION + " TEXT, " +
                COL_FUNCION_PRECIO + " REAL NOT NULL, " +
                COL_FUNCION_CATEGORIA + " TEXT, " +
                COL_FUNCION_IMAGEN_URL + " TEXT, " +
                COL_FUNCION_STOCK + " INTEGER NOT NULL DEFAULT 0, " +
                COL_FUNCION_SALA + " TEXT, " +
                COL_FUNCION_HORARIO + " TEXT, " +
                COL_FUNCION_ID_PROVEEDOR + " INTEGER, " +
                COL_FUNCION_FECHA + " TEXT, " +
                COL_FUNCION_DURACION + " INTEGER NOT NULL DEFAULT 0, " +
                COL_FUNCION_CLASIFICACION + " TEXT, " +
                COL_FUNCION_FORMATO + " TEXT, " +
                COL_FUNCION_IDIOMA + " TEXT, " +
                "FOREIGN KEY(" + COL_FUNCION_ID_PROVEEDOR + ") REFERENCES " + TABLA_PROVEEDORES + "(" + COL_PROVEEDOR_ID + "))");

        // The UNIQUE on id_usuario allows at most one client profile per user. dni is unique when
        // present, and NULL dni values do not collide.
        db.execSQL("CREATE TABLE " + TABLA_CLIENTES + " (" +
                COL_CLIENTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_CLIENTE_ID_USUARIO + " INTEGER NOT NULL UNIQUE, " +
                COL_CLIENTE_TELEFONO + " TEXT, " +
                COL_CLIENTE_DIRECCION + " TEXT, " +
                COL_CLIENTE_DNI + " TEXT UNIQUE, " +
                "FOREIGN KEY(" + COL_CLIENTE_ID_USUARIO + ") REFERENCES " + TABLA_USUARIOS + "(" + COL_USUARIO_ID + "))");

        db.execSQL("CREATE TABLE " + TABLA_EMPLEADOS + " (" +
                COL_EMPLEADO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_EMPLEADO_NOMBRE + " TEXT NOT NULL, " +
                COL_EMPLEADO_CARGO + " TEXT, " +
                COL_EMPLEADO_TELEFONO + " TEXT, " +
                COL_EMPLEADO_ID_USUARIO + " INTEGER, " +
                "FOREIGN KEY(" + COL_EMPLEADO_ID_USUARIO + ") REFERENCES " + TABLA_USUARIOS + "(" + COL_USUARIO_ID + "))");

        // origen is limited to 'local' or 'api'. id_referencia has no foreign key, because for
        // 'api' items it is an id from outside this database. butacas holds seat codes joined by
        // commas, which confirmarCompra splits.
        db.execSQL("CREATE TABLE " + TABLA_CARRITO + " (" +
                COL_CARRITO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_CARRITO_ID_USUARIO + " INTEGER NOT NULL, " +
                COL_CARRITO_ORIGEN + " TEXT NOT NULL CHECK(origen IN ('local','api')), " +
                COL_CARRITO_ID_REFERENCIA + " INTEGER NOT NULL, " +
                COL_CARRITO_NOMBRE + " TEXT NOT NULL, " +
                COL_CARRITO_PRECIO + " REAL NOT NULL, " +
                COL_CARRITO_IMAGEN_URL + " TEXT, " +
                COL_CARRITO_CANTIDAD + " INTEGER NOT NULL DEFAULT 1, " +
                COL_CARRITO_BUTACAS + " TEXT, " +
                "FOREIGN KEY(" + COL_CARRITO_ID_USUARIO + ") REFERENCES " + TABLA_USUARIOS + "(" + COL_USUARIO_ID + "))");

        // confirmarCompra writes fecha as yyyy-MM-dd HH:mm text. Because the fields run from
        // largest to smallest, sorting the text as in listarVentasResumen also sorts by time.
        db.execSQL("CREATE TABLE " + TABLA_VENTAS + " (" +
                COL_VENTA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_VENTA_ID_USUARIO + " INTEGER NOT NULL, " +
                COL_VENTA_FECHA + " TEXT NOT NULL, " +
                COL_VENTA_SUBTOTAL + " REAL NOT NULL, " +
                COL_VENTA_IGV + " REAL NOT NULL, " +
                COL_VENTA_TOTAL + " REAL NOT NULL, " +
                COL_VENTA_ESTADO + " TEXT NOT NULL, " +
                "FOREIGN KEY(" + COL_VENTA_ID_USUARIO + ") REFERENCES " + TABLA_USUARIOS + "(" + COL_USUARIO_ID + "))");

        // Each line copies the name and unit price at the moment of sale and has no link to
        // funciones. Later edits or deletions of a showing therefore do not change past sales.
        db.execSQL("CREATE TABLE " + TABLA_DETALLE_VENTA + " (" +
                COL_DETALLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_DETALLE_ID_VENTA + " INTEGER NOT NULL, " +
                COL_DETALLE_ORIGEN + " TEXT NOT NULL, " +
                COL_DETALLE_ID_REFERENCIA + " INTEGER NOT NULL, " +
                COL_DETALLE_NOMBRE + " TEXT NOT NULL, " +
                COL_DETALLE_PRECIO_UNITARIO + " REAL NOT NULL, " +
                COL_DETALLE_CANTIDAD + " INTEGER NOT NULL, " +
                COL_DETALLE_SUBTOTAL + " REAL NOT NULL, " +
                COL_DETALLE_BUTACAS + " TEXT, " +
                "FOREIGN KEY(" + COL_DETALLE_ID_VENTA + ") REFERENCES " + TABLA_VENTAS + "(" + COL_VENTA_ID + "))");

        db.execSQL("CREATE TABLE " + TABLA_BUTACAS_OCUPADAS + " (" +
                COL_BUTACA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_BUTACA_ORIGEN + " TEXT NOT NULL CHECK(origen IN ('local','api')), " +
                COL_BUTACA_ID_REFERENCIA + " INTEGER NOT NULL, " +
                COL_BUTACA_CODIGO + " TEXT NOT NULL, " +
                COL_BUTACA_ID_VENTA + " INTEGER, " +
                "UNIQUE(" + COL_BUTACA_ORIGEN + ", " + COL_BUTACA_ID_REFERENCIA + ", " + COL_BUTACA_CODIGO + "), " +
                "FOREIGN KEY(" + COL_BUTACA_ID_VENTA + ") REFERENCES " + TABLA_VENTAS + "(" + COL_VENTA_ID + "))");

        // Seeding runs inside onCreate, so it also happens again after the pre-version-3 rebuild
        // in onUpgrade, because that path calls onCreate.
        insertarDatosDePrueba(db);
    }

    /**
     * Seeds one admin and one client account, both with hashed passwords. Only the client account
     * gets a row in clientes.
     */
    private void insertarDatosDePrueba(SQLiteDatabase db) {
        ContentValues admin = new ContentValues();
        admin.put(COL_USUARIO_NOMBRE, "Administrador CineGo");
        admin.put(COL_USUARIO_USUARIO, "admin");
        admin.put(COL_USUARIO_PASSWORD, SeguridadPassword.generarHash("admin123"));
        admin.put(COL_USUARIO_ROL, "admin");
        db.insert(TABLA_USUARIOS, null, admin);

        ContentValues cliente = new ContentValues();
        cliente.put(COL_USUARIO_NOMBRE, "Cliente de Prueba");
        cliente.put(COL_USUARIO_USUARIO, "cliente");
        cliente.put(COL_USUARIO_PASSWORD, SeguridadPassword.generarHash("cliente123"));
        cliente.put(COL_USUARIO_ROL, "cliente");
        // The returned row id becomes the profile's id_usuario. If this insert failed, it would be
        // -1, and the foreign key would then reject the profile insert.
        long idCliente = db.insert(TABLA_USUARIOS, null, cliente);

        // Perfil de cliente enlazado con el usuario de prueba.
        ContentValues perfilCliente = new ContentValues();
        perfilCliente.put(COL_CLIENTE_ID_USUARIO, idCliente);
        perfilCliente.put(COL_CLIENTE_TELEFONO, "999999999");
        perfilCliente.put(COL_CLIENTE_DIRECCION, "Sin direccion registrada");
        db.insert(TABLA_CLIENTES, null, perfilCliente);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For stored versions 3 and up the steps add up: from 4 the <5, <6 and <7 blocks all run;
        // from 6 only the <7 block runs. Anything older falls through to the destructive rebuild
        // below.
        if (oldVersion >= 3) {
            if (oldVersion < 4) {
                // SQLite cannot add a column with a UNIQUE constraint through ALTER TABLE, so the
                // column is added plain and uniqueness comes from a separate unique index.
                db.execSQL("ALTER TABLE " + TABLA_USUARIOS + " ADD COLUMN " + COL_USUARIO_CORREO + " TEXT");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_usuarios_correo ON " + TABLA_USUARIOS + "(" + COL_USUARIO_CORREO + ")");
            }
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE " + TABLA_FUNCIONES + " ADD COLUMN " + COL_FUNCION_FECHA + " TEXT");
                // SQLite only accepts ADD COLUMN ... NOT NULL when a non-null default is given, so
                // the DEFAULT 0 is required here.
                db.execSQL("ALTER TABLE " + TABLA_FUNCIONES + " ADD COLUMN " + COL_FUNCION_DURACION + " INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLA_FUNCIONES + " ADD COLUMN " + COL_FUNCION_CLASIFICACION + " TEXT");
                db.execSQL("ALTER TABLE " + TABLA_FUNCIONES + " ADD COLUMN " + COL_FUNCION_FORMATO + " TEXT");
                db.execSQL("ALTER TABLE " + TABLA_FUNCIONES + " ADD COLUMN " + COL_FUNCION_IDIOMA + " TEXT");
            }
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE " + TABLA_CLIENTES + " ADD COLUMN " + COL_CLIENTE_DNI + " TEXT");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_clientes_dni ON " + TABLA_CLIENTES + "(" + COL_CLIENTE_DNI + ")");
            }
            // This step runs once, when moving from a version below 7, and treats every stored
            // password as plain text. Each value is replaced by its hash, matched on the row id.
            if (oldVersion < 7) {
                // Las claves guardadas en texto plano pasan a guardarse como hash.
                try (Cursor cursor = db.query(TABLA_USUARIOS, new String[]{COL_USUARIO_ID, COL_USUARIO_PASSWORD},
                        null, null, null, null, null)) {
                    // Rows are updated while the cursor is still open on the same table. Each
                    // update changes only the password column of the row already read.
                    while (cursor.moveToNext()) {
                        ContentValues valores = new ContentValues();
                        valores.put(COL_USUARIO_PASSWORD, SeguridadPassword.generarHash(cursor.getString(1)));
                        db.update(TABLA_USUARIOS, valores, COL_USUARIO_ID + " = ?", new String[]{cursor.getString(0)});
                    }
                }
            }
            // Returning here keeps the incremental path from falling into the drop-and-recreate
            // code below.
            return;
        }
        // Versiones anteriores a 3: se recrea todo el esquema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_BUTACAS_OCUPADAS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_DETALLE_VENTA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_VENTAS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_CARRITO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_EMPLEADOS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_CLIENTES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_FUNCIONES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_PROVEEDORES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_USUARIOS);
        onCreate(db);
    }

    public Usuario validarLogin(String usuarioOCorreo, String password) {
        // Permite ingresar con el nombre de usuario o con el correo registrado; la clave se
        // compara con el hash guardado.
        try (Cursor cursor = getReadableDatabase().query(TABLA_USUARIOS, null,
                COL_USUARIO_USUARIO + " = ? OR " + COL_USUARIO_CORREO + " = ?",
                new String[]{usuarioOCorreo, usuarioOCorreo.toLowerCase(Locale.ROOT)}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (SeguridadPassword.coincide(password,
                        cursor.getString(cursor.getColumnIndexOrThrow(COL_USUARIO_PASSWORD)))) {
                    return usuarioDesdeCursor(cursor);
                }
            }
            return null;
        }
    }

    // Construye un Usuario (incluido el correo) desde la fila actual del cursor.
    private Usuario usuarioDesdeCursor(Cursor cursor) {
        // The returned Usuario carries the stored password hash, not the typed password.
        Usuario usuario = new Usuario(
                cursor.getInt(cursor.getColumnIndexOrThrow(COL_USUARIO_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(COL_USUARIO_NOMBRE)),
                cursor.getString(cursor.getColumnIndexOrThrow(COL_USUARIO_USUARIO)),
                cursor.getString(cursor.getColumnIndexOrThrow(COL_USUARIO_PASSWORD)),
                cursor.getString(cursor.getColumnIndexOrThrow(COL_USUARIO_ROL)));
        usuario.setCorreo(cursor.getString(cursor.getColumnIndexOrThrow(COL_USUARIO_CORREO)));
        return usuario;
    }

    /**
     * Exact, case-sensitive comparison against the stored correo; true when at least one row
     * matches.
     */
    public boolean existeCorreo(String correo) {
        try (Cursor cursor = getReadableDatabase().query(TABLA_USUARIOS, new String[]{COL_USUARIO_ID},
                COL_USUARIO_CORREO + " = ?", new String[]{correo}, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }

    /**
     * Checks the clientes table, where dni lives, not usuarios.
     */
    public boolean existeDni(String dni) {
        try (Cursor cursor = getReadableDatabase().query(TABLA_CLIENTES, new String[]{COL_CLIENTE_ID},
                COL_CLIENTE_DNI + " = ?", new String[]{dni}, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }

    /**
     * Case-sensitive exact match on usuario, the same column validarLogin compares without
     * changing case.
     */
    public boolean existeUsuario(String usuario) {
        try (Cursor cursor = getReadableDatabase().query(TABLA_USUARIOS, new String[]{COL_USUARIO_ID},
                COL_USUARIO_USUARIO + " = ?", new String[]{usuario}, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }

    // Crea la cuenta del usuario y, en la misma transaccion, su perfil en la
    // tabla clientes. Devuelve el id del nuevo usuario o -1 si fallo.
    public long registrarCliente(String nombre, String usuario, String password, String correo, String telefono, String dni) {
        // Both inserts share one transaction. Any early return -1 skips setTransactionSuccessful,
        // so endTransaction rolls back. For example, a duplicate DNI leaves no orphan user row
        // behind.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues valoresUsuario = new ContentValues();
            valoresUsuario.put(COL_USUARIO_NOMBRE, nombre);
            valoresUsuario.put(COL_USUARIO_USUARIO, usuario);
            valoresUsuario.put(COL_USUARIO_PASSWORD, SeguridadPassword.generarHash(password));
            valoresUsuario.put(COL_USUARIO_ROL, "cliente");
            valoresUsuario.put(COL_USUARIO_CORREO, correo);
            long idUsuario = db.insert(TABLA_USUARIOS, null, valoresUsuario);
            // insert returns -1 when the UNIQUE constraint on usuario or correo is violated.
            if (idUsuario == -1) return -1;

            ContentValues valoresCliente = new ContentValues();
            valoresCliente.put(COL_CLIENTE_ID_USUARIO, idUsuario);
            valoresCliente.put(COL_CLIENTE_TELEFONO, telefono);
            valoresCliente.put(COL_CLIENTE_DNI, dni);
            if (db.insert(TABLA_CLIENTES, null, valoresCliente) == -1) return -1;

            db.setTransactionSuccessful();
            return idUsuario;
        } finally {
            db.endTransaction();
        }
    }

    // Convierte una Funcion a ContentValues y viceversa desde un cursor.
    private ContentValues valoresDesdeFuncion(Funcion funcion) {
        // id is left out, so insert lets AUTOINCREMENT assign it and update never changes the key.
        // id_proveedor is also left out.
        ContentValues valores = new ContentValues();
        valores.put(COL_FUNCION_NOMBRE, funcion.getNombre());
        valores.put(COL_FUNCION_DESCRIPCION, funcion.getDescripcion());
        valores.put(COL_FUNCION_PRECIO, funcion.getPrecio());
        valores.put(COL_FUNCION_CATEGORIA, funcion.getCategoria());
        valores.put(COL_FUNCION_IMAGEN_URL, funcion.getImagenUrl());
        valores.put(COL_FUNCION_STOCK, funcion.getStock());
        valores.put(COL_FUNCION_SALA, funcion.getSala());
        valores.put(COL_FUNCION_HORARIO, funcion.getHorario());
        valores.put(COL_FUNCION_FECHA, funcion.getFecha());
        valores.put(COL_FUNCION_DURACION, funcion.getDuracion());
        valores.put(COL_FUNCION_CLASIFICACION, funcion.getClasificacion());
        valores.put(COL_FUNCION_FORMATO, funcion.getFormato());
        valores.put(COL_FUNCION_IDIOMA, funcion.getIdioma());
        return valores;
    }

    private Funcion funcionDesdeCursor(Cursor cursor) {
        // Expects every funciones column in the cursor; getColumnIndexOrThrow throws if a query
        // projected only some of them.
        Funcion funcion = new Funcion();
        funcion.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COL_FUNCION_ID)));
        funcion.setNombre(cursor.getString(cursor.getColumnIndexOrThrow(COL_FUNCION_NOMBRE)));
        funcion.setDescripcion(cursor.getString(cursor.getColumnIndexOrThrow(COL_FUNCION_DESCRIPCION)));
        funcion.setPrecio(cursor.getDouble(cursor.getColumnIndexOrThrow(COL_FUNCION_PRECIO)));
        funcion.setCategoria(cursor.getString(cursor.getColumnIndexOrThrow(COL_FUNCION_CATEGORIA)));
        funcion.setImagenUrl(cursor.getString(cursor.getColumnIndexOrThrow(COL_FUNCION_IMAGEN_URL)));
        funcion.setStock(cursor.getInt(cursor.getColumnIndexOrThrow(COL_FUNCION_STOCK)));
        funcion.setSala(cursor.getString(cursor.getColumnIndexOrThrow(COL_FUNCION_SALA)));
        funcion.setHorario(cursor.getString(cursor.getColumnIndexOrThrow(COL_FUNCION_HORARIO)));
        funcion.setFecha(cursor.getString(cursor.getColumnIndexOrThrow(COL_FUNCION_FECHA)));
        funcion.setDuracion(cursor.getInt(cursor.getColumnIndexOrThrow(COL_FUNCION_DURACION)));
        funcion.setClasificacion(cursor.getString(cursor.getColumnIndexOrThrow(COL_FUNCION_CLASIFICACION)));
        funcion.setFormato(cursor.getString(cursor.getColumnIndexOrThrow(COL_FUNCION_FORMATO)));
        funcion.setIdioma(cursor.getString(cursor.getColumnIndexOrThrow(COL_FUNCION_IDIOMA)));
        return funcion;
    }

    public long insertarFuncion(Funcion funcion) {
        // Returns the new row id, or -1 if the insert failed, for example when nombre is null.
        return getWritableDatabase().insert(TABLA_FUNCIONES, null, valoresDesdeFuncion(funcion));
    }

    public int actualizarFuncion(Funcion funcion) {
        // Matches on funcion.getId() and returns the number of rows changed, which is 0 when that
        // id does not exist.
        return getWritableDatabase().update(TABLA_FUNCIONES, valoresDesdeFuncion(funcion),
                COL_FUNCION_ID + " = ?", new String[]{String.valueOf(funcion.getId())});
    }

    public int eliminarFuncion(int id) {
        // No foreign key points at funciones, so the delete always goes through. Cart, sale and
        // seat rows that refer to this id in id_referencia are left in place.
        return getWritableDatabase().delete(TABLA_FUNCIONES,
                COL_FUNCION_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public Funcion obtenerFuncion(int id) {
        try (Cursor cursor = getReadableDatabase().query(TABLA_FUNCIONES, null,
                COL_FUNCION_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            // Returns null when no row has this id.
            return cursor.moveToFirst() ? funcionDesdeCursor(cursor) : null;
        }
    }

    // Valores distintos y no vacios de una columna de funciones, en orden ascendente.
    public List<String> listarValoresUsados(String columna) {
        List<String> valores = new ArrayList<>();
        // The column name is pasted into the SQL text, not bound, so callers pass one of the
        // COL_FUNCION_ constants. With distinct set, the values null, "Sala 1", "  " and "Sala 1"
        // give just ["Sala 1"].
        try (Cursor cursor = getReadableDatabase().query(true, TABLA_FUNCIONES,
                new String[]{columna},
                columna + " IS NOT NULL AND TRIM(" + columna + ") <> ''",
                null, null, null, columna + " ASC", null)) {
            while (cursor.moveToNext()) {
                valores.add(cursor.getString(0));
            }
        }
        return valores;
    }

    // Funciones que ya usan una sala en una fecha, sin contar la funcion indicada.
    public List<Funcion> listarFuncionesEnSalaYFecha(String sala, String fecha, int excluirIdFuncion) {
        List<Funcion> funciones = new ArrayList<>();
        // Excluding the showing's own id lets an edited showing be checked against the others
        // without matching itself. Passing 0 excludes nothing, since AUTOINCREMENT ids start at 1.
        // horario is ordered as text.
        try (Cursor cursor = getReadableDatabase().query(TABLA_FUNCIONES, null,
                COL_FUNCION_SALA + " = ? AND " + COL_FUNCION_FECHA + " = ? AND " + COL_FUNCION_ID + " <> ?",
                new String[]{sala, fecha, String.valueOf(excluirIdFuncion)}, null, null, COL_FUNCION_HORARIO + " ASC")) {
            while (cursor.moveToNext()) {
                funciones.add(funcionDesdeCursor(cursor));
            }
        }
        return funciones;
    }

    public List<Funcion> listarFunciones() {
        List<Funcion> funciones = new ArrayList<>();
        // Las funciones sin fecha quedan al final; el resto por fecha, horario y nombre.
        try (Cursor cursor = getReadableDatabase().query(TABLA_FUNCIONES, null, null, null, null, null,
                COL_FUNCION_FECHA + " IS NULL, " + COL_FUNCION_FECHA + " ASC, " + COL_FUNCION_HORARIO + " ASC, " + COL_FUNCION_NOMBRE + " ASC")) {
            while (cursor.moveToNext()) {
                funciones.add(funcionDesdeCursor(cursor));
            }
        }
        return funciones;
    }

    public List<String> obtenerButacasOcupadas(String origen, int idReferencia) {
        List<String> butacas = new ArrayList<>();
        // Uses the same origen and id_referencia pair as the seat table's UNIQUE key, so it
        // returns exactly the seats that confirmarCompra would reject.
        try (Cursor cursor = getReadableDatabase().query(TABLA_BUTACAS_OCUPADAS, new String[]{COL_BUTACA_CODIGO},
                COL_BUTACA_ORIGEN + " = ? AND " + COL_BUTACA_ID_REFERENCIA + " = ?",
                new String[]{origen, String.valueOf(idReferencia)}, null, null, null)) {
            while (cursor.moveToNext()) {
                butacas.add(cursor.getString(cursor.getColumnIndexOrThrow(COL_BUTACA_CODIGO)));
            }
        }
        return butacas;
    }

    // Añade un item al carrito y devuelve su id (-1 si falló).
    public long agregarAlCarrito(ItemCarrito item) {
        // The item's own id is ignored and a new row is always added, even for a showing already
        // in the cart. An origen other than 'local' or 'api', or an unknown user, makes insert
        // return -1.
        ContentValues valores = new ContentValues();
        valores.put(COL_CARRITO_ID_USUARIO, item.getIdUsuario());
        valores.put(COL_CARRITO_ORIGEN, item.getOrigen());
        valores.put(COL_CARRITO_ID_REFERENCIA, item.getIdReferencia());
        valores.put(COL_CARRITO_NOMBRE, item.getNombre());
        valores.put(COL_CARRITO_PRECIO, item.getPrecio());
        valores.put(COL_CARRITO_IMAGEN_URL, item.getImagenUrl());
        valores.put(COL_CARRITO_CANTIDAD, item.getCantidad());
        valores.put(COL_CARRITO_BUTACAS, item.getButacas());
        return getWritableDatabase().insert(TABLA_CARRITO, null, valores);
    }

    public List<ItemCarrito> listarCarrito(int idUsuario) {
        List<ItemCarrito> items = new ArrayList<>();
        // Sorting by id returns the items in the order they were added, which is also the order
        // their sale lines get in confirmarCompra.
        try (Cursor cursor = getReadableDatabase().query(TABLA_CARRITO, null,
                COL_CARRITO_ID_USUARIO + " = ?", new String[]{String.valueOf(idUsuario)}, null, null, COL_CARRITO_ID + " ASC")) {
            while (cursor.moveToNext()) {
                ItemCarrito item = new ItemCarrito();
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COL_CARRITO_ID)));
                item.setIdUsuario(cursor.getInt(cursor.getColumnIndexOrThrow(COL_CARRITO_ID_USUARIO)));
                item.setOrigen(cursor.getString(cursor.getColumnIndexOrThrow(COL_CARRITO_ORIGEN)));
                item.setIdReferencia(cursor.getInt(cursor.getColumnIndexOrThrow(COL_CARRITO_ID_REFERENCIA)));
                item.setNombre(cursor.getString(cursor.getColumnIndexOrThrow(COL_CARRITO_NOMBRE)));
                item.setPrecio(cursor.getDouble(cursor.getColumnIndexOrThrow(COL_CARRITO_PRECIO)));
                item.setImagenUrl(cursor.getString(cursor.getColumnIndexOrThrow(COL_CARRITO_IMAGEN_URL)));
                item.setCantidad(cursor.getInt(cursor.getColumnIndexOrThrow(COL_CARRITO_CANTIDAD)));
                item.setButacas(cursor.getString(cursor.getColumnIndexOrThrow(COL_CARRITO_BUTACAS)));
                items.add(item);
            }
        }
        return items;
    }

    public int eliminarItemCarrito(int idItem) {
        // Deletes by item id alone, whichever user the row belongs to; returns the number of rows
        // removed.
        return getWritableDatabase().delete(TABLA_CARRITO,
                COL_CARRITO_ID + " = ?", new String[]{String.valueOf(idItem)});
    }

    // Confirma la compra: crea venta y detalles, descuenta stock de las funciones
    // locales, marca las butacas como ocupadas y vacía el carrito. Todo en una
    // transacción. Devuelve el id de la venta o -1 si falla (también si una butaca
    // ya fue vendida: entonces no se registra nada).
    public long confirmarCompra(int idUsuario, double subtotal, double igv, double total) {
        // The cart is read before the transaction starts. An empty cart returns -1 without writing
        // anything. subtotal, igv and total are stored as the caller gives them and are not
        // recomputed from the items.
        List<ItemCarrito> items = listarCarrito(idUsuario);
        if (items.isEmpty()) return -1;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Minute precision: two purchases in the same minute get the same fecha.
            String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());

            ContentValues valoresVenta = new ContentValues();
            valoresVenta.put(COL_VENTA_ID_USUARIO, idUsuario);
            valoresVenta.put(COL_VENTA_FECHA, fecha);
            valoresVenta.put(COL_VENTA_SUBTOTAL, subtotal);
            valoresVenta.put(COL_VENTA_IGV, igv);
            valoresVenta.put(COL_VENTA_TOTAL, total);
            valoresVenta.put(COL_VENTA_ESTADO, "confirmada");
            long idVenta = db.insert(TABLA_VENTAS, null, valoresVenta);
            // A return inside try still runs the finally block. Because setTransactionSuccessful
            // was never called, endTransaction rolls back everything written so far.
            if (idVenta == -1) return -1;

            for (ItemCarrito item : items) {
                ContentValues valoresDetalle = new ContentValues();
                valoresDetalle.put(COL_DETALLE_ID_VENTA, idVenta);
                valoresDetalle.put(COL_DETALLE_ORIGEN, item.getOrigen());
                valoresDetalle.put(COL_DETALLE_ID_REFERENCIA, item.getIdReferencia());
                valoresDetalle.put(COL_DETALLE_NOMBRE, item.getNombre());
                valoresDetalle.put(COL_DETALLE_PRECIO_UNITARIO, item.getPrecio());
                valoresDetalle.put(COL_DETALLE_CANTIDAD, item.getCantidad());
                valoresDetalle.put(COL_DETALLE_SUBTOTAL, item.getSubtotal());
                valoresDetalle.put(COL_DETALLE_BUTACAS, item.getButacas());
                db.insert(TABLA_DETALLE_VENTA, null, valoresDetalle);

                // Solo se descuenta stock de las funciones locales.
                if ("local".equals(item.getOrigen())) {
                    // Bound arguments decrement stock by the item's quantity; for example, stock
                    // 10 and cantidad 3 leave 7.
                    db.execSQL("UPDATE " + TABLA_FUNCIONES + " SET " + COL_FUNCION_STOCK + " = " +
                                    COL_FUNCION_STOCK + " - ? WHERE " + COL_FUNCION_ID + " = ?",
                            new Object[]{item.getCantidad(), item.getIdReferencia()});
                }

                // Cada butaca del item (separadas por comas) queda registrada como ocupada.
                if (item.getButacas() != null && !item.getButacas().isEmpty()) {
                    // The text is split on bare commas and not trimmed, so "A1,A2" gives seats
                    // "A1" and "A2", while "A1, A2" gives "A1" and " A2". A seat already sold
                    // fails the UNIQUE key and the whole sale is rolled back, including stock
                    // changes.
                    for (String butaca : item.getButacas().split(",")) {
                        ContentValues valoresButaca = new ContentValues();
                        valoresButaca.put(COL_BUTACA_ORIGEN, item.getOrigen());
                        valoresButaca.put(COL_BUTACA_ID_REFERENCIA, item.getIdReferencia());
                        valoresButaca.put(COL_BUTACA_CODIGO, butaca);
                        valoresButaca.put(COL_BUTACA_ID_VENTA, idVenta);
                        if (db.insert(TABLA_BUTACAS_OCUPADAS, null, valoresButaca) == -1) return -1;
                    }
                }
            }

            // The cart is cleared only after every insert succeeded, and inside the same
            // transaction, so a failed purchase leaves the cart as it was.
            db.delete(TABLA_CARRITO, COL_CARRITO_ID_USUARIO + " = ?", new String[]{String.valueOf(idUsuario)});
            db.setTransactionSuccessful();
            return idVenta;
        } finally {
            db.endTransaction();
        }
    }

    // Ventas con nombre de cliente, ordenadas de la más reciente a la más antigua.
    public List<VentaResumen> listarVentasResumen() {
        List<VentaResumen> ventas = new ArrayList<>();
        // The inner join drops any sale whose user row is missing. Ordering by fecha text gives
        // newest first because of the format confirmarCompra writes.
        String sql = "SELECT v." + COL_VENTA_ID + ", u." + COL_USUARIO_NOMBRE + ", v." + COL_VENTA_FECHA +
                ", v." + COL_VENTA_TOTAL + ", v." + COL_VENTA_ESTADO +
                " FROM " + TABLA_VENTAS + " v INNER JOIN " + TABLA_USUARIOS + " u ON v." + COL_VENTA_ID_USUARIO + " = u." + COL_USUARIO_ID +
                " ORDER BY v." + COL_VENTA_FECHA + " DESC";
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                // Column positions follow the order of the SELECT list above, so changing that
                // list means changing these indices.
                ventas.add(new VentaResumen(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getDouble(3), cursor.getString(4)));
            }
        }
        return ventas;
    }

    // Construye una Venta desde la fila actual del cursor.
    private Venta ventaDesdeCursor(Cursor cursor) {
        return new Venta(cursor.getInt(cursor.getColumnIndexOrThrow(COL_VENTA_ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(COL_VENTA_ID_USUARIO)),
                cursor.getString(cursor.getColumnIndexOrThrow(COL_VENTA_FECHA)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(COL_VENTA_SUBTOTAL)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(COL_VENTA_IGV)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(COL_VENTA_TOTAL)),
                cursor.getString(cursor.getColumnIndexOrThrow(COL_VENTA_ESTADO)));
    }

    public List<Venta> listarVentasPorUsuario(int idUsuario) {
        List<Venta> ventas = new ArrayList<>();
        // Newest first by insertion id, not by the fecha text.
        try (Cursor cursor = getReadableDatabase().query(TABLA_VENTAS, null,
                COL_VENTA_ID_USUARIO + " = ?", new String[]{String.valueOf(idUsuario)},
                null, null, COL_VENTA_ID + " DESC")) {
            while (cursor.moveToNext()) {
                ventas.add(ventaDesdeCursor(cursor));
            }
        }
        return ventas;
    }

    // Items de una venta.
    public List<DetalleVenta> listarDetalleVenta(int idVenta) {
        List<DetalleVenta> detalles = new ArrayList<>();
        // Ascending id keeps the lines in the order the cart items had when the purchase was
        // confirmed.
        try (Cursor cursor = getReadableDatabase().query(TABLA_DETALLE_VENTA, null,
                COL_DETALLE_ID_VENTA + " = ?", new String[]{String.valueOf(idVenta)},
                null, null, COL_DETALLE_ID + " ASC")) {
            while (cursor.moveToNext()) {
                detalles.add(new DetalleVenta(
                        cursor.getInt(cursor.getColumnIndexOrThrow(COL_DETALLE_ID)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COL_DETALLE_ID_VENTA)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COL_DETALLE_ORIGEN)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COL_DETALLE_ID_REFERENCIA)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COL_DETALLE_NOMBRE)),
                        cursor.getDouble(cursor.getColumnIndexOrThrow(COL_DETALLE_PRECIO_UNITARIO)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COL_DETALLE_CANTIDAD)),
                        cursor.getDouble(cursor.getColumnIndexOrThrow(COL_DETALLE_SUBTOTAL)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COL_DETALLE_BUTACAS))));
            }
        }
        return detalles;
    }
}
