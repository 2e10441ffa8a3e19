/*
 * Binds sale summaries to item_venta rows with client name, date, status and formatted total. It
 * sets no click handlers, so the rows are display-only. The list is the caller's and is read on
 * every bind and count.
 */
package com.example.cinego.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cinego.R;
import com.example.cinego.model.VentaResumen;

import java.util.List;

/** Lista los resúmenes de venta con cliente, fecha, estado y total. */
public class VentaAdapter extends RecyclerView.Adapter<VentaAdapter.VentaViewHolder> {

    /**
     * This is the caller's list, not a copy; changes show once the adapter is notified.
     */
    private final List<VentaResumen> ventas;

    public VentaAdapter(List<VentaResumen> ventas) {
        this.ventas = ventas;
    }

    @NonNull
    @Override
    public VentaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params but not attached to it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_venta, parent, false);
        return new VentaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VentaViewHolder holder, int position) {
        VentaResumen venta = ventas.get(position);

        holder.tvCliente.setText(venta.getNombreCliente());
        holder.tvFecha.setText(venta.getFecha());
        holder.tvEstado.setText(venta.getEstado());
        // Only the total is formatted; client, date and status are shown exactly as their getters
        // return them.
        holder.tvTotal.setText(holder.itemView.getContext()
                .getString(R.string.formato_precio, venta.getTotal()));
    }

    @Override
    public int getItemCount() {
        return ventas.size();
    }

    static class VentaViewHolder extends RecyclerView.ViewHolder {

        TextView tvCliente;
        TextView tvFecha;
        TextView tvTotal;
        TextView tvEstado;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        VentaViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCliente = itemView.findViewById(R.id.tvCliente);
            tvFecha = itemView.findViewById(R.id.tvFecha);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            tvEstado = itemView.findViewById(R.id.tvEstado);
        }
    }
}
