/*
 * Mutable bean with a getter and setter for each stored property of a local function, filled field
 * by field instead of through a constructor. ClienteMainActivity gets lists of it from DBHelper,
 * filters them with FormatoFuncion.yaPaso and turns each one into a catalog item. No field is
 * validated, so the date, the time and the stock hold whatever the setters received.
 */
package com.example.cinego.model;

/** Función local (película en una sala, fecha y horario) tal como se guarda en la BD. */
public class Funcion {

    private int id;
    private String nombre;
    private String descripcion;
    private double precio;
    private String categoria;
    private String imagenUrl;
    /**
     * The stock is read whenever the catalog is rebuilt, and ClienteMainActivity rereads it on
     * every resume because purchases change it.
     */
    private int stock;
    private String sala;
    private String horario;
    /**
     * The date and the time are separate strings, and any comparison with the current moment
     * happens outside this class.
     */
    private String fecha;
    private int duracion;
    private String clasificacion;
    private String formato;
    private String idioma;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }

    public double getPrecio() { return precio; }
    public void setPrecio(double precio) { this.precio = precio; }

    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }

    public String getImagenUrl() { return imagenUrl; }
    public void setImagenUrl(String imagenUrl) { this.imagenUrl = imagenUrl; }

    public int getStock() { return stock; }
    public void setStock(int stock) { this.stock = stock; }

    public String getSala() { return sala; }
    public void setSala(String sala) { this.sala = sala; }

    public String getHorario() { return horario; }
    public void setHorario(String horario) { this.horario = horario; }

    public String getFecha() { return fecha; }
    public void setFecha(String fecha) { this.fecha = fecha; }

    public int getDuracion() { return duracion; }
    public void setDuracion(int duracion) { this.duracion = duracion; }

    public String getClasificacion() { return clasificacion; }
    public void setClasificacion(String clasificacion) { this.clasificacion = clasificacion; }

    public String getFormato() { return formato; }
    public void setFormato(String formato) { this.formato = formato; }

    public String getIdioma() { return idioma; }
    public void setIdioma(String idioma) { this.idioma = idioma; }
}
