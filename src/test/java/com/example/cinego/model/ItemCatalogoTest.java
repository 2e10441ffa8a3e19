/*
 * Checks both constructors of ItemCatalogo. From a Gson-parsed PeliculaApi, genre ids become
 * Spanish names, and the rating line, poster URL, room and time are derived. From a local Funcion,
 * the stock alone decides the sold-out and few-left flags.
 */
package com.example.cinego.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.cinego.api.PeliculaApi;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItemCatalogoTest {

    private static ItemCatalogo estreno(String json) {
        return ItemCatalogo.desdePeliculaApi(new Gson().fromJson(json, PeliculaApi.class));
    }

    private static ItemCatalogo local(int stock) {
        Funcion funcion = new Funcion();
        funcion.setStock(stock);
        return ItemCatalogo.desdeFuncion(funcion);
    }

    @Test
    public void unEstrenoTraduceGenerosYArmaSuFicha() {
        // Ids 28 and 18 map to Acción and Drama; the repeated 28 is kept once and the unknown
        // 99999 is skipped.
        ItemCatalogo item = estreno("{\"id\":550,\"title\":\"Tormenta\",\"poster_path\":\"/p.jpg\","
                + "\"release_date\":\"2026-03-01\",\"vote_average\":8.44,\"genre_ids\":[28,18,28,99999]}");
        assertEquals(Arrays.asList("Acción", "Drama"), item.getGeneros());
        assertEquals("Acción, Drama", item.getCategoria());
        // The rating 8.44 is shown with one decimal as 8.4, followed by the release date.
        assertEquals("★ 8.4 · Estreno: 2026-03-01", item.getFicha());
        assertEquals("https://image.tmdb.org/t/p/w500/p.jpg", item.getImagenUrl());
        // The room depends on the item: the item with id 550 gets Sala 3, while the item with id
        // -3 gets Sala 2.
        assertEquals("Sala 3", item.getSala());
        assertEquals("19:00", item.getHorario());
        assertFalse(item.esLocal() || item.estaAgotado() || item.quedanPocas());

        // A zero rating with no genres, date or poster leaves the category, rating text and image
        // null and the ficha empty.
        ItemCatalogo sinDatos = estreno("{\"id\":-3,\"title\":\"Sin datos\",\"vote_average\":0}");
        assertNull(sinDatos.getCategoria());
        assertNull(sinDatos.getValoracionTexto());
        assertEquals("", sinDatos.getFicha());
        assertNull(sinDatos.getImagenUrl());
        assertEquals("Sala 2", sinDatos.getSala());
    }

    @Test
    public void elStockLocalDecideAgotadoYPocasEntradas() {
        assertTrue(local(0).estaAgotado());
        assertFalse(local(0).quedanPocas());
        // A stock of 10 still counts as few left but 11 does not, and 0 is sold out rather than
        // few.
        assertTrue(local(10).quedanPocas());
        assertFalse(local(11).quedanPocas() || local(11).estaAgotado());
    }
}
