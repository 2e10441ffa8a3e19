/*
 * Immutable record of a confirmed sale; the amounts are kept as passed in, so the class never
 * checks that subtotal plus igv equals total.
 */
package com.example.cinego.model;

/** Compra confirmada de un usuario, con sus importes. */
public class Venta {

    private final int id;
    private final int idUsuario;
    /**
     * Date kept as text exactly as supplied; nothing here parses or formats it.
     */
    private final String fecha;
    private final double subtotal;
    /**
     * Tax amount as supplied; in the test helper it is the subtotal times 0.18.
     */
    private final double igv;
    private final double total;
    private final String estado;

    public Venta(int id, int idUsuario, String fecha, double subtotal, double igv, double total,
                 String estado) {
        this.id = id;
        this.idUsuario = idUsuario;
        this.fecha = fecha;
        this.subtotal = subtotal;
        this.igv = igv;
        this.total = total;
        this.estado = estado;
    }

    public int getId() { return id; }
    public String getFecha() { return fecha; }
    public double getSubtotal() { return subtotal; }
    public double getIgv() { return igv; }
    public double getTotal() { return total; }
    public String getEstado() { return estado; }
}
