/*
 * Draws the three-step purchase indicator (seats, cart, payment) on a screen that holds the step
 * circles, labels and two connectors. Steps before the current one show a check, the current one
 * shows its number highlighted, and later ones stay dimmed.
 */
package com.example.cinego.util;

import android.app.Activity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.cinego.R;

public final class PasosCompra {

    /**
     * Step numbers start at 1 and equal the array index plus one in the arrays below.
     */
    public static final int BUTACAS = 1;
    public static final int CARRITO = 2;
    public static final int PAGO = 3;

    private static final int[] CIRCULOS = {R.id.tvPaso1, R.id.tvPaso2, R.id.tvPaso3};
    private static final int[] ETIQUETAS = {R.id.tvPasoEtiqueta1, R.id.tvPasoEtiqueta2,
            R.id.tvPasoEtiqueta3};
    private static final int[] CONECTORES = {R.id.vConector1, R.id.vConector2};

    private PasosCompra() {
    }

    /**
     * Example with pasoActual 2: step 1 shows "✓" on the active background, step 2 shows "2" with
     * a white label, and step 3 stays dimmed. Connector 1 turns red and connector 2 does not.
     */
    public static void marcar(Activity pantalla, int pasoActual) {
        int colorBlanco = ContextCompat.getColor(pantalla, R.color.brand_white);
        int colorApagado = ContextCompat.getColor(pantalla, R.color.neutral_text_dark_secondary);

        for (int i = 0; i < CIRCULOS.length; i++) {
            int paso = i + 1;
            TextView circulo = pantalla.findViewById(CIRCULOS[i]);
            TextView etiqueta = pantalla.findViewById(ETIQUETAS[i]);
            boolean completado = paso < pasoActual;
            boolean actual = paso == pasoActual;

            circulo.setBackgroundResource(completado || actual
                    ? R.drawable.bg_paso_activo : R.drawable.bg_paso_pendiente);
            circulo.setText(completado ? "✓" : String.valueOf(paso));
            circulo.setTextColor(completado || actual ? colorBlanco : colorApagado);
            etiqueta.setTextColor(actual ? colorBlanco : colorApagado);
        }
        for (int i = 0; i < CONECTORES.length; i++) {
            // El conector i une el paso i+1 con el i+2: se enciende solo si ya se avanzó más allá.
            pantalla.findViewById(CONECTORES[i]).setBackgroundResource(
                    (i + 1) < pasoActual ? R.color.brand_red : R.color.neutral_outline_dark);
        }
    }
}
