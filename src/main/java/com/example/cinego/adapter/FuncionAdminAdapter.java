/*
 * Shows each function in item_funcion_admin rows with poster, name, price, room with date and
 * time, and a summary line, and forwards each row's Edit and Delete buttons to Listener. The date,
 * time and summary text come from FormatoFuncion; the adapter only decides whether the summary
 * line is shown. It reads the caller's list without changing it. After an edit or delete, the
 * caller updates that list and notifies the adapter.
 */
package com.example.cinego.adapter;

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
import com.example.cinego.model.Funcion;
import com.example.cinego.util.FormatoFuncion;

import java.util.List;

/** Lista las funciones en la gestión del admin, con botones Editar y Eliminar por fila. */
public class FuncionAdminAdapter extends RecyclerView.Adapter<FuncionAdminAdapter.FuncionViewHolder> {

    /** Callback para las acciones de cada fila. */
    public interface Listener {
        void onEditar(Funcion funcion);
        void onEliminar(Funcion funcion);
    }

    private final List<Funcion> funciones;
    private final Listener listener;

    public FuncionAdminAdapter(List<Funcion> funciones, Listener listener) {
        this.funciones = funciones;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FuncionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without attaching it, leaving that to the RecyclerView.
        return new FuncionViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_funcion_admin, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FuncionViewHolder holder, int position) {
        Funcion funcion = funciones.get(position);

        holder.tvNombre.setText(funcion.getNombre());
        holder.tvPrecio.setText(holder.itemView.getContext()
                .getString(R.string.formato_precio, funcion.getPrecio()));

        // Sala junto con la fecha y hora de la función.
        holder.tvSalaHorario.setText(holder.itemView.getContext().getString(
                R.string.formato_sala_horario, funcion.getSala(), FormatoFuncion.fechaYHora(funcion)));

        // Ficha de la función; se oculta si está vacía.
        String ficha = FormatoFuncion.ficha(funcion);
        // isEmpty is called on the value from FormatoFuncion.ficha, so that method must not return
        // null here. An empty string hides the line.
        holder.tvFicha.setText(ficha);
        holder.tvFicha.setVisibility(ficha.isEmpty() ? View.GONE : View.VISIBLE);

        // into() replaces any load still pending on this reused ImageView. The placeholder shows
        // while loading and on failure.
        Glide.with(holder.itemView.getContext())
                .load(funcion.getImagenUrl())
                .placeholder(R.drawable.ph_poster)
                .error(R.drawable.ph_poster)
                .transition(DrawableTransitionOptions.withCrossFade(220))
                .into(holder.imgPoster);

        // Both listeners are reset on every bind, so a recycled row's buttons act on the function
        // now at this position.
        holder.btnEditar.setOnClickListener(v -> listener.onEditar(funcion));
        holder.btnEliminar.setOnClickListener(v -> listener.onEliminar(funcion));
    }

    @Override
    public int getItemCount() {
        return funciones.size();
    }

    static class FuncionViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPoster;
        TextView tvNombre;
        TextView tvPrecio;
        TextView tvSalaHorario;
        TextView tvFicha;
        Button btnEditar;
        Button btnEliminar;

        /**
         * Views are found once per holder, so binding does no lookups.
         */
        FuncionViewHolder(@NonNull View itemView) {
            super(itemView);
            imgPoster = itemView.findViewById(R.id.imgPoster);
            tvNombre = itemView.findViewById(R.id.tvNombre);
            tvPrecio = itemView.findViewById(R.id.tvPrecio);
            tvSalaHorario = itemView.findViewById(R.id.tvSalaHorario);
            tvFicha = itemView.findViewById(R.id.tvFicha);
            btnEditar = itemView.findViewById(R.id.btnEditar);
            btnEliminar = itemView.findViewById(R.id.btnEliminar);
        }
    }
}
