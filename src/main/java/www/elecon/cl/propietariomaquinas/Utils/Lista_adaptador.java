/*
 * Base adapter for list views whose rows all use one layout. getView reuses a recycled row or
 * inflates a new one, then hands the row and its item to the subclass's onEntrada; counts and
 * items are read straight from the list passed in, which is kept by reference.
 */
package www.elecon.cl.propietariomaquinas.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over any list: each row inflates R_layout_IdView, and onEntrada fills it from the
 * row's item.
 */
public abstract class Lista_adaptador extends BaseAdapter {
    private ArrayList<?> entradas;
    private int R_layout_IdView;
    private Context contexto;

    public Lista_adaptador(Context contexto, int R_layout_IdView, ArrayList<?> entradas) {
        super();
        this.contexto = contexto;
        this.entradas = entradas;
        this.R_layout_IdView = R_layout_IdView;
    }

    @Override
    public View getView(int posicion, View view, ViewGroup pariente) {
        // Recycled rows still hold the previous item's contents, so onEntrada must set every field
        // it shows on every call.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R_layout_IdView, null);
        }
        onEntrada(entradas.get(posicion), view);
        return view;
    }

    @Override
    public int getCount() {
        return entradas.size();
    }

    @Override
    public Object getItem(int posicion) {
        return entradas.get(posicion);
    }

    @Override
    public long getItemId(int posicion) {
        // The position doubles as the id, so ids shift when the list changes.
        return posicion;
    }

    /**
     * Fills the row view with the data of entrada.
     */
    public abstract void onEntrada(Object entrada, View view);
}
