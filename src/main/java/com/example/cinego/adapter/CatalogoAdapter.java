/*
 * Binds catalogue entries, local or external, to item_funcion_cliente rows and passes a tap on the
 * whole row to Listener.onItemClick. For each entry, esLocal decides whether the time shows, which
 * classification text is used and which origin badge appears. estaAgotado and quedanPocas decide
 * the availability text and whether the poster is dimmed. Every optional view gets its visibility
 * and the poster its alpha on every bind, because rows are recycled between entries. The caller
 * owns the list and notifies the adapter of changes.
 */
package com.example.cinego.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.example.cinego.R;
import com.example.cinego.model.ItemCatalogo;

import java.util.List;

/**
 * Lista las funciones disponibles para el cliente.
 * Muestra poster, nombre, precio y badge de origen (Local o API externa).
 * Las entradas agotadas se muestran atenuadas.
 */
public class CatalogoAdapter extends RecyclerView.Adapter<CatalogoAdapter.CatalogoViewHolder> {

    public interface Listener {
        void onItemClick(ItemCatalogo item);
    }

    /**
     * This is the caller's list, not a copy; adapter positions index straight into it.
     */
    private final List<ItemCatalogo> items;
    private final Listener listener;

    public CatalogoAdapter(List<ItemCatalogo> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CatalogoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_funcion_cliente, parent, false);
        return new CatalogoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CatalogoViewHolder holder, int position) {
        ItemCatalogo item = items.get(position);

        holder.tvNombre.setText(item.getNombre());
        holder.tvPrecio.setText(holder.itemView.getContext()
                .getString(R.string.formato_precio, item.getPrecio()));

        // La fecha y hora solo se muestran en las entradas locales que la tienen.
        holder.tvFechaHora.setText(item.getHorario());
        // An external entry hides this view even when getHorario returns text. A local entry hides
        // it only when the value is null.
        holder.tvFechaHora.setVisibility(
                (item.esLocal() && item.getHorario() != null) ? View.VISIBLE : View.GONE);

        // Local muestra su clasificación; externa, el texto de valoración.
        String clasificacion = item.esLocal() ? item.getClasificacion() : item.getValoracionTexto();
        // A null or empty value hides the view. For example, an external entry with no rating text
        // shows no blank line.
        holder.tvClasificacion.setText(clasificacion);
        holder.tvClasificacion.setVisibility(
                (clasificacion != null && !clasificacion.isEmpty()) ? View.VISIBLE : View.GONE);

        // Disponibilidad: agotado tiene precedencia sobre "quedan N".
        if (item.estaAgotado()) {
            holder.tvDisponibilidad.setText(R.string.agotado);
            holder.tvDisponibilidad.setVisibility(View.VISIBLE);
        } else if (item.quedanPocas()) {
            // The stock is passed twice: once to pick the locale's plural form and once to fill in
            // the number. So a stock of 1 can read differently from a stock of 3.
            holder.tvDisponibilidad.setText(holder.itemView.getResources().getQuantityString(
                    R.plurals.quedan_entradas, item.getStock(), item.getStock()));
            holder.tvDisponibilidad.setVisibility(View.VISIBLE);
        } else {
            // When neither case applies, the line is hidden so a reused row drops an earlier
            // entry's text. The alpha set next likewise goes back to 1 for entries that are not
            // sold out, undoing a previous 0.45.
            holder.tvDisponibilidad.setVisibility(View.GONE);
        }

        // Agotada = imagen atenuada.
        holder.imgPoster.setAlpha(item.estaAgotado() ? 0.45f : 1f);

        // Badge de origen
        if (item.esLocal()) {
            // Text and background are set together in both branches, so a recycled row never pairs
            // one origin's label with the other's badge.
            holder.tvOrigen.setText(R.string.badge_origen_local);
            holder.tvOrigen.setBackgroundResource(R.drawable.bg_badge_local);
        } else {
            holder.tvOrigen.setText(R.string.badge_origen_api);
            holder.tvOrigen.setBackgroundResource(R.drawable.bg_badge_api);
        }

        // into() cancels any earlier load on this reused ImageView. The placeholder covers both
        // loading and failure, with a 220 ms cross-fade.
        Glide.with(holder.itemView.getContext())
                .load(item.getImagenUrl())
                .placeholder(R.drawable.ph_poster)
                .error(R.drawable.ph_poster)
                .transition(DrawableTransitionOptions.withCrossFade(220))
                .into(holder.imgPoster);

        // The whole row is the tap target, and the lambda captures the entry bound at this moment.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class CatalogoViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPoster;
        TextView tvNombre;
        TextView tvPrecio;
        TextView tvOrigen;
        TextView tvFechaHora;
        TextView tvClasificacion;
        TextView tvDisponibilidad;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        CatalogoViewHolder(@NonNull View itemView) {
            super(itemView);
            imgPoster = itemView.findViewById(R.id.imgPoster);
            tvNombre = itemView.findViewById(R.id.tvNombre);
            tvPrecio = itemView.findViewById(R.id.tvPrecio);
            tvOrigen = itemView.findViewById(R.id.tvOrigen);
            tvFechaHora = itemView.findViewById(R.id.tvFechaHora);
            tvClasificacion = itemView.findViewById(R.id.tvClasificacion);
            tvDisponibilidad = itemView.findViewById(R.id.tvDisponibilidad);
        }
    }
}
