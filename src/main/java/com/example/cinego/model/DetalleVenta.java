/*
 * Immutable sale line built from a stored row and read by the sale detail list. The subtotal is
 * kept as given and is not derived from precioUnitario and cantidad, so the line shows whatever
 * was stored.
 */
package com.example.cinego.model;

/** Línea de una venta: una función con su cantidad, precio y butacas. */
public class DetalleVenta {

    private final int id;
    private final int idVenta;
    private final String origen;
    private final int idReferencia;
    private final String nombre;
    private final double precioUnitario;
    private final int cantidad;
    private final double subtotal;
    /**
     * The seat codes are kept as one string, and no parsing is done here.
     */
    private final String butacas;

    public DetalleVenta(int id, int idVenta, String origen, int idReferencia, String nombre,
                        double precioUnitario, int cantidad, double subtotal, String butacas) {
        this.id = id;
        this.idVenta = idVenta;
        this.origen = origen;
        this.idReferencia = idReferencia;
        this.nombre = nombre;
        this.precioUnitario = precioUnitario;
        this.cantidad = cantidad;
        this.subtotal = subtotal;
        this.butacas = butacas;
    }

    public String getNombre() { return nombre; }
    public double getPrecioUnitario() { return precioUnitario; }
    public int getCantidad() { return cantidad; }
    public double getSubtotal() { return subtotal; }
    public String getButacas() { return butacas; }
}
