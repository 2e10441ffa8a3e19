/*
 * Read-only list of a purchase's lines in item_detalle_venta rows: name, quantity with unit price,
 * subtotal and, when present, the chosen seats. It sets no click handlers. It reads the caller's
 * list directly on every bind and count.
 */
package com.example.cinego.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cinego.R;
import com.example.cinego.model.DetalleVenta;

import java.util.List;

/** Lista las líneas (entradas) de una compra. */
public class DetalleVentaAdapter extends RecyclerView.Adapter<DetalleVentaAdapter.DetalleViewHolder> {

    private final List<DetalleVenta> detalles;

    public DetalleVentaAdapter(List<DetalleVenta> detalles) {
        this.detalles = detalles;
    }

    @NonNull
    @Override
    public DetalleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself and needs the parent
        // only for layout params.
        return new DetalleViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detalle_venta, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DetalleViewHolder holder, int position) {
        DetalleVenta detalle = detalles.get(position);

        holder.tvNombre.setText(detalle.getNombre());
        // This uses the same format string as the cart row, filled here with getPrecioUnitario as
        // the price.
        holder.tvCantidadPrecio.setText(holder.itemView.getContext().getString(
                R.string.formato_cantidad_precio, detalle.getCantidad(), detalle.getPrecioUnitario()));
        holder.tvSubtotal.setText(holder.itemView.getContext()
                .getString(R.string.formato_precio, detalle.getSubtotal()));

        // Butacas elegidas; la fila se oculta si no hay ninguna.
        if (!TextUtils.isEmpty(detalle.getButacas())) {
            // Commas gain a following space, so "B3,B4" is shown inside the format as "B3, B4".
            holder.tvButacas.setText(holder.itemView.getContext().getString(
                    R.string.formato_butacas_elegidas, detalle.getButacas().replace(",", ", ")));
            holder.tvButacas.setVisibility(View.VISIBLE);
        } else {
            // Hiding is needed on recycled rows; otherwise a line with no seats would show the
            // previous line's seats.
            holder.tvButacas.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return detalles.size();
    }

    static class DetalleViewHolder extends RecyclerView.ViewHolder {

        TextView tvNombre;
        TextView tvCantidadPrecio;
        TextView tvButacas;
        TextView tvSubtotal;

        /**
         * Views are looked up once per holder.
         */
        DetalleViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNombre = itemView.findViewById(R.id.tvNombre);
            tvCantidadPrecio = itemView.findViewById(R.id.tvCantidadPrecio);
            tvButacas = itemView.findViewById(R.id.tvButacas);
            tvSubtotal = itemView.findViewById(R.id.tvSubtotal);
        }
    }
}
