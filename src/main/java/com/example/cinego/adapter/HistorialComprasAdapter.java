/*
 * Binds the client's purchases to item_venta_cliente rows with date, status and formatted total,
 * and reports a tap on a row through Listener.onVentaClick. Date and status are shown exactly as
 * getFecha and getEstado return them; only the total passes through a format string.
 */
package com.example.cinego.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cinego.R;
import com.example.cinego.model.Venta;

import java.util.List;

/** Lista el historial de compras del cliente. Al pulsar una compra se avisa al listener. */
public class HistorialComprasAdapter extends RecyclerView.Adapter<HistorialComprasAdapter.VentaViewHolder> {

    /** Callback al pulsar una compra. */
    public interface Listener {
        void onVentaClick(Venta venta);
    }

    /**
     * This is the caller's list, kept by reference and read on each bind and count.
     */
    private final List<Venta> ventas;
    private final Listener listener;

    public HistorialComprasAdapter(List<Venta> ventas, Listener listener) {
        this.ventas = ventas;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VentaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, since the RecyclerView adds the row.
        return new VentaViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_venta_cliente, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VentaViewHolder holder, int position) {
        Venta venta = ventas.get(position);

        holder.tvFecha.setText(venta.getFecha());
        holder.tvEstado.setText(venta.getEstado());
        holder.tvTotal.setText(holder.itemView.getContext()
                .getString(R.string.formato_precio, venta.getTotal()));

        // The lambda captures the purchase bound now. Since it is set on every bind, a reused row
        // reports its current purchase.
        holder.itemView.setOnClickListener(v -> listener.onVentaClick(venta));
    }

    @Override
    public int getItemCount() {
        return ventas.size();
    }

    static class VentaViewHolder extends RecyclerView.ViewHolder {

        TextView tvFecha;
        TextView tvTotal;
        TextView tvEstado;

        /**
         * Views are looked up once per holder.
         */
        VentaViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFecha = itemView.findViewById(R.id.tvFecha);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            tvEstado = itemView.findViewById(R.id.tvEstado);
        }
    }
}
