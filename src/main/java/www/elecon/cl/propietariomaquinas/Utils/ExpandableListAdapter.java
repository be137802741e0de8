/*
 * Base adapter for an ExpandableListView that keeps parallel header lists and a list of child
 * lists, and answers the list's count and lookup calls from them. The group count comes from the
 * header id list, getGroup reads the header data list and getChild reads the per-group child list,
 * so these lists must line up by position. getGroupView and getChildView only inflate or recycle
 * the given layouts and bind no data, which leaves filling them to subclasses. Ids are plain
 * positions and are declared unstable.
 */
package www.elecon.cl.propietariomaquinas.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

public abstract class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    //Arraylist que guarda los datos de la cabecera de la fila padre
    private ArrayList<?> entradas_cabezera_id;
    private ArrayList<?> entradas_cabezera_data;
    private ArrayList<?> entradas_cabezera_id2;
    private ArrayList<?> entradas_cabezera_data2;
    //Arraylist que guarda los datos de la fila hijo, se necesita un arreglo por cada uno de los padre agregados.
    private ArrayList<ArrayList<?>> entradas_hijos;
    private ArrayList<?> entradas_hijoss;
    //R layout de cada una de la vista
    private int R_layout_cabezera;
    private int R_layout_hijo;

    //Constructor
    public ExpandableListAdapter(Context context, ArrayList<?> entradas_cabezera_id, ArrayList<?> entradas_cabezera_data, ArrayList<ArrayList<?>> entradas_hijos, int R_layout_cabezera, int R_layout_hijo) {
        this._context = context;
        this.entradas_cabezera_id = entradas_cabezera_id;
        this.entradas_cabezera_data = entradas_cabezera_data;
        this.entradas_hijos = entradas_hijos;
        this.R_layout_cabezera = R_layout_cabezera;
        this.R_layout_hijo = R_layout_hijo;
    }

    //Constructor
    public ExpandableListAdapter(Context context, ArrayList<?> entradas_cabezera_id, ArrayList<?> entradas_cabezera_data, ArrayList<?> entradas_hijoss, int R_layout_cabezera) {
        this._context = context;
        this.entradas_cabezera_id = entradas_cabezera_id;
        this.entradas_cabezera_data = entradas_cabezera_data;
        this.entradas_hijoss = entradas_hijoss;
        this.R_layout_cabezera = R_layout_cabezera;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled convertView is returned as it is; inflating with a null parent means the
        // layout's root layout params are not applied.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(_context.LAYOUT_INFLATER_SERVICE);
            vi = infalInflater.inflate(R_layout_hijo, null);
        }
        return vi;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int valor = 0;
        try {
            // An empty outer list gives 0 without indexing; a groupPosition past the end, a null
            // inner list or a null outer list throws and the catch also yields 0, e.g. three
            // groups with only two child lists gives 0 for group 2.
            if (this.entradas_hijos.size() > 0)
                valor = this.entradas_hijos.get(groupPosition).size();
        } catch (Exception e) {
            e.printStackTrace();
            valor = 0;
        }
        return valor;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Falls back to the boxed Integer 0, not null, when the group's list is empty or any
        // lookup throws, so callers that cast the result must expect it.
        Object valor = 0;
        try {
            if (this.entradas_hijos.get(groupPosition).size() > 0) {
                valor = this.entradas_hijos.get(groupPosition).get(childPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            valor = 0;
        }
        return valor;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(_context.LAYOUT_INFLATER_SERVICE);
            vi = infalInflater.inflate(R_layout_cabezera, null);
        }
        return vi;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (entradas_cabezera_data.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        // Counts the id list; getGroup indexes the data list with positions below this count, so
        // the data list must be at least as long.
        return entradas_cabezera_id.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
