/*
 * Plain mutable holder for one cart line, filled through setters and read back through getters;
 * the only computed value is the subtotal of unit price times quantity.
 */
package com.example.cinego.model;

/** Entrada en el carrito de un usuario: una función con su cantidad y butacas elegidas. */
public class ItemCarrito {

    private int id;
    private int idUsuario;
    private String origen;
    /**
     * Id of the referenced show; the test helpers set it to a local function id when origen is
     * "local".
     */
    private int idReferencia;
    private String nombre;
    private double precio;
    private String imagenUrl;
    private int cantidad;
    /**
     * Seat codes joined by commas, such as "A1,A2"; the test helper derives cantidad from how many
     * codes this holds.
     */
    private String butacas;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getIdUsuario() { return idUsuario; }
    public void setIdUsuario(int idUsuario) { this.idUsuario = idUsuario; }

    public String getOrigen() { return origen; }
    public void setOrigen(String origen) { this.origen = origen; }

    public int getIdReferencia() { return idReferencia; }
    public void setIdReferencia(int idReferencia) { this.idReferencia = idReferencia; }

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    public double getPrecio() { return precio; }
    public void setPrecio(double precio) { this.precio = precio; }

    public String getImagenUrl() { return imagenUrl; }
    public void setImagenUrl(String imagenUrl) { this.imagenUrl = imagenUrl; }

    public int getCantidad() { return cantidad; }
    public void setCantidad(int cantidad) { this.cantidad = cantidad; }

    public String getButacas() { return butacas; }
    public void setButacas(String butacas) { this.butacas = butacas; }

    /** Precio unitario por cantidad de entradas. */
    public double getSubtotal() {
        // Computed on each call, not stored: 20 × 2 gives 40, and a quantity of zero gives 0.
        return precio * cantidad;
    }
}
