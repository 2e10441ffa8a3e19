/*
 * Fills and toggles a reusable empty-state block made of an image, a title, a message and one
 * action button, each found by id inside the given root view.
 */
package com.example.cinego.util;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.example.cinego.R;

public final class EstadoVacio {

    private EstadoVacio() {
    }

    /**
     * raiz must contain all four views. accion runs on each button click, and calling configurar
     * again replaces the previous listener.
     */
    public static void configurar(View raiz, @DrawableRes int icono, @StringRes int titulo,
                                  CharSequence mensaje, @StringRes int textoAccion,
                                  Runnable accion) {
        ((ImageView) raiz.findViewById(R.id.imgVacio)).setImageResource(icono);
        ((TextView) raiz.findViewById(R.id.tvVacioTitulo)).setText(titulo);
        ((TextView) raiz.findViewById(R.id.tvVacioMensaje)).setText(mensaje);
        Button btnAccion = raiz.findViewById(R.id.btnVacioAccion);
        btnAccion.setText(textoAccion);
        btnAccion.setOnClickListener(v -> accion.run());
    }

    public static void mostrar(View raiz, boolean visible) {
        // GONE also frees the block's space in the layout.
        raiz.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
