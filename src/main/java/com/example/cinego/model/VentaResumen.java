/*
 * Read-only row for the admin sales list, pairing a sale's total and state with the customer's
 * display name instead of a user id.
 */
package com.example.cinego.model;

/** Venta con el nombre del cliente, para el historial del admin. */
public class VentaResumen {

    private final int id;
    private final String nombreCliente;
    private final String fecha;
    private final double total;
    /**
     * Free text; this class enforces no set of allowed states.
     */
    private final String estado;

    public VentaResumen(int id, String nombreCliente, String fecha, double total, String estado) {
        this.id = id;
        this.nombreCliente = nombreCliente;
        this.fecha = fecha;
        this.total = total;
        this.estado = estado;
    }

    public String getNombreCliente() { return nombreCliente; }
    public String getFecha() { return fecha; }
    public double getTotal() { return total; }
    public String getEstado() { return estado; }
}
