/*
 * Binds each cart entry to an item_carrito row showing name, quantity with price, subtotal, chosen
 * seats and poster, and sends each row's remove tap back to the caller through Listener. The
 * adapter keeps the caller's list by reference and never changes it. After onQuitar, the caller
 * must remove the entry from that list and notify the adapter itself.
 */
package com.example.cinego.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.example.cinego.R;
import com.example.cinego.model.ItemCarrito;

import java.util.List;

/** Lista las entradas del carrito, con botón de quitar cada entrada. */
public class CarritoAdapter extends RecyclerView.Adapter<CarritoAdapter.CarritoViewHolder> {

    /** Callback para el botón de quitar del carrito. */
    public interface Listener {
        void onQuitar(ItemCarrito item);
    }

    /**
     * This is the very list object the constructor received, not a copy. getItemCount and
     * onBindViewHolder read it on every call, so the caller's edits show once the adapter is
     * notified.
     */
    private final List<ItemCarrito> items;
    private final Listener listener;

    public CarritoAdapter(List<ItemCarrito> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CarritoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params while leaving the attaching to the RecyclerView.
        return new CarritoViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carrito, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CarritoViewHolder holder, int position) {
        ItemCarrito item = items.get(position);

        holder.tvNombre.setText(item.getNombre());
        holder.tvCantidadPrecio.setText(holder.itemView.getContext().getString(
                R.string.formato_cantidad_precio, item.getCantidad(), item.getPrecio()));
        holder.tvSubtotal.setText(holder.itemView.getContext()
                .getString(R.string.formato_precio, item.getSubtotal()));

        // Butacas elegidas; la fila se oculta si no hay ninguna.
        if (!TextUtils.isEmpty(item.getButacas())) {
            // A space is added after each comma, so a stored value of "A1,A2" is shown inside the
            // format as "A1, A2".
            holder.tvButacas.setText(holder.itemView.getContext().getString(
                    R.string.formato_butacas_elegidas, item.getButacas().replace(",", ", ")));
            holder.tvButacas.setVisibility(View.VISIBLE);
        } else {
            // Rows are recycled, so the hidden branch is required. Without it, a row that showed
            // seats for one entry would keep them when bound to an entry with none.
            holder.tvButacas.setVisibility(View.GONE);
        }

        // into() replaces any earlier load on this reused ImageView. The poster placeholder shows
        // while loading and stays if the load fails, and the image arrives with a 220 ms
        // cross-fade.
        Glide.with(holder.itemView.getContext())
                .load(item.getImagenUrl())
                .placeholder(R.drawable.ph_poster)
                .error(R.drawable.ph_poster)
                .transition(DrawableTransitionOptions.withCrossFade(220))
                .into(holder.imgPoster);

        // The listener is set again on each bind, so a reused row reports the entry now bound to
        // it rather than its previous one.
        holder.btnQuitar.setOnClickListener(v -> listener.onQuitar(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class CarritoViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPoster;
        TextView tvNombre;
        TextView tvCantidadPrecio;
        TextView tvButacas;
        TextView tvSubtotal;
        Button btnQuitar;

        /**
         * Views are looked up once per holder, so binding only sets values.
         */
        CarritoViewHolder(@NonNull View itemView) {
            super(itemView);
            imgPoster = itemView.findViewById(R.id.imgPoster);
            tvNombre = itemView.findViewById(R.id.tvNombre);
            tvCantidadPrecio = itemView.findViewById(R.id.tvCantidadPrecio);
            tvButacas = itemView.findViewById(R.id.tvButacas);
            tvSubtotal = itemView.findViewById(R.id.tvSubtotal);
            btnQuitar = itemView.findViewById(R.id.btnQuitar);
        }
    }
}
