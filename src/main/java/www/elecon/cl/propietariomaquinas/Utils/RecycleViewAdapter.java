/*
 * RecyclerView adapter whose item count is the size of the given list, 0 when it is null, and
 * whose binding is handed to each holder's setDataOnView with the row position.
 */
package www.elecon.cl.propietariomaquinas.Utils;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecycleViewAdapter extends  RecyclerView.Adapter<RecycleViewGenericViewHolder> {
    private ArrayList<?> entradas;

    public RecycleViewAdapter(ArrayList<?> entradas) {
        this.entradas = entradas;
    }

    @Override
    public void onBindViewHolder(RecycleViewGenericViewHolder holder, int position) {
            holder.setDataOnView(position);
    }

    @Override
    public RecycleViewGenericViewHolder onCreateViewHolder(ViewGroup viewGroup, int type_view) {
        return null;
    }

    @Override
    public int getItemCount() {
        return entradas == null ? 0 : entradas.size();
    }
}
