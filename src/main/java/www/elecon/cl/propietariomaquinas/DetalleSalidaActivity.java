/*
 * Shows the details of one departure record that arrives as JSON in the launching intent's
 * "ListaSalidaObjeto" extra and is turned into a ListaSalidas with Gson. onCreate runs in one
 * pass: it shows a loading overlay, fills the header TextViews from the record's getters, and
 * copies its controls into two parallel lists. adapter_exp then shows those lists in an expandable
 * list, one group per control, and onCreate hides the overlay. The group rows colour their status
 * and fine text by code, so rows are told apart by colour as well as text.
 */
package www.elecon.cl.propietariomaquinas;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;

import www.elecon.cl.propietariomaquinas.Listas.ListaSalidas;
import www.elecon.cl.propietariomaquinas.Listas.ListaSalidasControles;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.ExpandableListAdapter;
import www.elecon.cl.propietariomaquinas.Utils.Functions;

public class DetalleSalidaActivity extends AppCompatActivity {

    public static final String ACTION="propietariomaquinas.DSS";
    private static final String TAG = "DSS";

    private Snackbar Snackbar;
    private ConnectionDetector cd;
    private Context ctx;
    private Functions funciones;
    private ListaSalidas listaSalidas = null;

    /**
     * Controles_id and Controles_array are filled side by side in onCreate, so index i in each
     * refers to the same control; the adapter's groupPosition indexes straight into
     * Controles_array.
     */
    private ArrayList<String> Controles_id = new ArrayList<String>();
    private ArrayList<ListaSalidasControles> Controles_array = new ArrayList<ListaSalidasControles>();
    private ArrayList<ArrayList <?>> Controles_array_array = new ArrayList<ArrayList<?>>();

    private LinearLayout DSSContent_linear;

    private boolean carga_cabezera=false;

    private RelativeLayout DSSStatus_relative;
    private ProgressBar DSSStatus_progress;
    private TextView DSSStatus_text;

    private ExpandableListView DSSContent_pagos_list_ext;
    private ExpandableListAdapter DSSContent_pagos_adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detalle_salida);
        try {
            // Any exception here, such as a missing action bar, is only printed, and onCreate
            // carries on with the rest of the setup.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        ctx=this;
        funciones = new Functions();
        cd=new ConnectionDetector(ctx);

        getSupportActionBar().setSubtitle("");

        DSSStatus_relative=(RelativeLayout)findViewById(R.id.DSS_status_relative);
        DSSStatus_progress=(ProgressBar)findViewById(R.id.DSS_status_progress);
        DSSStatus_text=(TextView)findViewById(R.id.DSS_status_textview);

        // The overlay stays visible with "Cargando ..." while onCreate fills the screen, and is
        // hidden again at the end of onCreate.
        DSSStatus_relative.setVisibility(View.VISIBLE);
        DSSStatus_progress.setVisibility(View.VISIBLE);
        DSSStatus_text.setVisibility(View.VISIBLE);

        DSSStatus_text.setText("Cargando ...");
        // Both the determinate and indeterminate drawables are tinted colorStatusOk, so the bar
        // looks the same in either mode.
        funciones.setProgressDeterminateDrawableColor(ctx, DSSStatus_progress, R.color.colorStatusOk);
        funciones.setProgressIndeterminateDrawableColor(ctx, DSSStatus_progress, R.color.colorStatusOk);


        DSSContent_linear=(LinearLayout)findViewById(R.id.DSS_content_linear);

        DSSContent_pagos_list_ext=(ExpandableListView)findViewById(R.id.DSS_content_pagos_list_exp);
        DSSContent_pagos_list_ext.setVisibility(View.VISIBLE);

        // The intent must carry this extra with valid JSON, because the lines below call getters
        // on listaSalidas without a null check.
        listaSalidas = new Gson().fromJson(getIntent().getExtras().getString("ListaSalidaObjeto"), ListaSalidas.class);

        TextView DSSHora=(TextView) findViewById(R.id.DSS_HoraText);
        // Each header view is null-checked, so a layout without that id skips that field instead
        // of failing.
        if(DSSHora!=null){
            DSSHora.setText(listaSalidas.get_Hora());
        }

        TextView DSSMaquina=(TextView) findViewById(R.id.DSS_MaquinaText);
        if(DSSMaquina!=null){
            DSSMaquina.setText(listaSalidas.get_Maquina());
        }

        TextView DSSVariante=(TextView) findViewById(R.id.DSS_VarianteText);
        if(DSSVariante!=null){
            DSSVariante.setText(listaSalidas.get_Cvariante());
        }

        TextView DSSCControles=(TextView) findViewById(R.id.DSS_CControlesText);
        if(DSSCControles!=null){
            // Appending "" turns the count into its text form before setText; an int passed
            // directly would be read as a string resource id.
            DSSCControles.setText(listaSalidas.get_Ccontroles()+"");
        }
        TextView DSSOk=(TextView) findViewById(R.id.DSS_OkText);
        if(DSSOk!=null){
            DSSOk.setText(listaSalidas.get_Ccok()+"");
        }
        TextView DSSBad=(TextView) findViewById(R.id.DSS_BadText);
        if(DSSBad!=null){
            DSSBad.setText(listaSalidas.get_Ccbad()+"");
        }
        TextView DSSSD=(TextView) findViewById(R.id.DSS_SDText);
        if(DSSSD!=null){
            DSSSD.setText(listaSalidas.get_Ccsd()+"");
        }
        TextView DSSAB=(TextView) findViewById(R.id.DSS_ABText);
        if(DSSAB!=null){
            DSSAB.setText(listaSalidas.get_Ccab()+"");
        }

        // The view with id DSS_Multa gets get_Multa(), while the next block puts get_Multap() into
        // DSS_AbonoText; the local variable names are kept as they stand.
        TextView DSSAbono=(TextView) findViewById(R.id.DSS_Multa);
        if(DSSAbono!=null){
            DSSAbono.setText(listaSalidas.get_Multa());
        }

        TextView DSSMulta=(TextView) findViewById(R.id.DSS_AbonoText);
        if(DSSMulta!=null){

            // Multae codes "-1", "0" and "2" show the text in colorStatusOk; any other code, for
            // example "1", shows it in colorStatusBad. get_Multae() must not be null, since equals
            // is called on it.
            if(listaSalidas.get_Multae().equals("-1")||listaSalidas.get_Multae().equals("0")||listaSalidas.get_Multae().equals("2"))
                funciones.setTextColor(ctx, DSSMulta, R.color.colorStatusOk);
            else
                funciones.setTextColor(ctx, DSSMulta, R.color.colorStatusBad);

            DSSMulta.setText(listaSalidas.get_Multap());
        }

        TextView DSSConductor=(TextView) findViewById(R.id.DSS_Conductor);
        if(DSSConductor!=null){
            DSSConductor.setText(listaSalidas.get_Conductor());
        }

        // The order of get_ListaSalidaControles() becomes the group order in the list;
        // get_vorden() goes into the id list at the same index.
        for(ListaSalidasControles controles : listaSalidas.get_ListaSalidaControles()){
            Controles_id.add(controles.get_vorden());
            Controles_array.add(controles);
        }

        // Called only after both lists are filled, because the adapter is built from these lists.
        adapter_exp();

        // Everything above runs synchronously, so the overlay is gone by the time the first frame
        // is drawn.
        DSSStatus_relative.setVisibility(View.GONE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so this activity adds no toolbar items
        // of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_toolbar_dp_buscar) {
            return true;
        }
        else if(id == android.R.id.home){
            // The toolbar's up arrow, enabled in onCreate, closes this screen.
            finish();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void adapter_exp(){
        // The base adapter inflates list_salidas_controles for groups and
        // list_detalle_pagos_dia_abono for children; the override below fills each group row from
        // the control at groupPosition.
        DSSContent_pagos_adapter=new ExpandableListAdapter(ctx, Controles_id,Controles_array, Controles_array_array, R.layout.list_salidas_controles, R.layout.list_detalle_pagos_dia_abono){
            @Override
            public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
                convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);

                // The size check keeps get(groupPosition) from failing when there are no controls.
                if(Controles_array.size()>0) {
                    if (Controles_array.get(groupPosition) != null) {
                        ListaSalidasControles salidasControles = Controles_array.get(groupPosition);

                        TextView Nombre= (TextView)convertView.findViewById(R.id.FSALSalidasControlesNombreText);
                        if(Nombre!=null){
                            Nombre.setText(salidasControles.get_ncontrol());
                        }
                        TextView Hora= (TextView)convertView.findViewById(R.id.FSALSalidasControlesHoraText);
                        if(Hora!=null){
                            Hora.setText(salidasControles.get_horaProgra());
                        }

                        TextView Estado= (TextView)convertView.findViewById(R.id.FSALSalidasControlesMinText);
                        if(Estado!=null){
                            Estado.setText(salidasControles.get_ntipo());
                            // ctipo "-3" gives colorStatusSD, "-2" colorStatusAB, "-1"
                            // colorStatusBad and "1" colorStatusOk. Other codes set no colour, so
                            // the view keeps whatever colour it already had, which may come from a
                            // recycled row.
                            if(salidasControles.get_ctipo().equals("-3"))
                                funciones.setTextColor(ctx, Estado, R.color.colorStatusSD);
                            if(salidasControles.get_ctipo().equals("-2"))
                                funciones.setTextColor(ctx, Estado, R.color.colorStatusAB);
                            if(salidasControles.get_ctipo().equals("-1"))
                                funciones.setTextColor(ctx, Estado, R.color.colorStatusBad);
                            if(salidasControles.get_ctipo().equals("1"))
                                funciones.setTextColor(ctx, Estado, R.color.colorStatusOk);
                        }

                        TextView Multa= (TextView)convertView.findViewById(R.id.FSALSalidasControlesMultaText);
                        if(Multa!=null){
                            Multa.setText(salidasControles.get_multa());
                            // Only the exact text "$0" gets colorStatusM; any other value, such as
                            // "$1500", gets colorStatusBad.
                            if(salidasControles.get_multa().equals("$0"))
                                funciones.setTextColor(ctx, Multa, R.color.colorStatusM);
                            else
                                funciones.setTextColor(ctx, Multa, R.color.colorStatusBad);
                        }

                    }

                }

                return convertView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
            {
                // Child rows use the base adapter's view unchanged.
                convertView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

                return convertView;
            }
        };

        // The list gets the library wrapper around the adapter rather than the adapter itself, so
        // both the wrapper and the overrides above take part in drawing rows.
        WrapperExpandableListAdapter wrapperDPadapter = new WrapperExpandableListAdapter(DSSContent_pagos_adapter);
        DSSContent_pagos_list_ext.setAdapter(wrapperDPadapter);

        DSSContent_pagos_list_ext.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // Returning false leaves the click unhandled, so ExpandableListView does its own
                // expand and collapse for the group.
                return false;
            }
        });
    }

}
