/*
 * Account value with an immutable id, names, password and role; only the mail can change after
 * construction.
 */
package com.example.cinego.model;

/** Cuenta de acceso; el rol decide si entra como cliente o como admin. */
public class Usuario {

    private final int id;
    private final String nombre;
    private final String usuario;
    private final String password;
    private final String rol;
    private String correo;

    public Usuario(int id, String nombre, String usuario, String password, String rol) {
        this.id = id;
        this.nombre = nombre;
        this.usuario = usuario;
        this.password = password;
        this.rol = rol;
    }

    public int getId() { return id; }

    public String getNombre() { return nombre; }

    public void setCorreo(String correo) { this.correo = correo; }

    public boolean esAdmin() {
        // Exact, case-sensitive match on "admin"; a null or any other role counts as not admin.
        return "admin".equals(rol);
    }
}
