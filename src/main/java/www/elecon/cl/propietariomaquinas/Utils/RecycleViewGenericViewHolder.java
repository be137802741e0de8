/*
 * Base ViewHolder whose subclasses fill their view for an adapter position in setDataOnView.
 */
package www.elecon.cl.propietariomaquinas.Utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecycleViewGenericViewHolder extends RecyclerView.ViewHolder {
    public RecycleViewGenericViewHolder(View v) {
        super(v);
    }

    public abstract void setDataOnView(int pos);
}
