package www.elecon.cl.propietariomaquinas.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.Bd.Bd;
import www.elecon.cl.propietariomaquinas.HistorialAlertasActivity;
import www.elecon.cl.propietariomaquinas.Listas.ListaLineas;
import www.elecon.cl.propietariomaquinas.Listas.ListaMaquinas;
import www.elecon.cl.propietariomaquinas.MainActivity;
import www.elecon.cl.propietariomaquinas.MapsActivity;
import www.elecon.cl.propietariomaquinas.R;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.ExpandableListAdapter;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;

/**
 * Fragmento Mis Maquinas
 */

public class MisMaquinas  extends Fragment {

    //region Variables
    //Accion del broadcast del fragmento
    public static final String ACTION = "propietariomaquinas.FragMisMaquinas";
    //Contexto - Clase Startual
    public Context ctx = null;

    /**
     * Static, so the inflated layout is held at class level and replaced each time onCreateView
     * runs; every other view field below is looked up inside it.
     */
    private static View FMMRootView;
    //Medor de Progreso para MainStatus
    private ProgressBar FMMProgressStatus;

    //Listado
    private ExpandableListView FMMList;
    /**
     * Created once per view in adapter_exp over the three line lists. The worker changes those
     * lists in place, and the adapter only learns of it when a run_data_mis_maquinas message of
     * tipo "0" or "2" calls notifyDataSetChanged.
     */
    private ExpandableListAdapter AdapterExpList;
    //Pantalla de carga repuesta HTTP Relatibe y Texto
    private RelativeLayout FMMStatus_relative;
    /**
     * Its text doubles as a state marker: tipo "2" does the first-load swap only while the text
     * still equals "Cargando ...", and may later replace it with the no-machines message.
     */
    private TextView FMMStatus_text;
    //Conexxion HTTP GetMisMaquinas
    private www.elecon.cl.propietariomaquinas.Fragments.MisMaquinas.Get_MisMaquinas_HTTP GMMH;

    //Arrays
    private ArrayList<String> Lineas_Id=new ArrayList<>(); //Id de cada Linea del Usuario
    /**
     * Index-aligned with Lineas_array and Lineas_array_maquinas_array: position i in all three
     * describes the same line and is also the adapter's group position. indexOf on this list is
     * how a line id is mapped to that position.
     */
    private ArrayList<ListaLineas> Lineas_array=new ArrayList<>(); //Resumen de cada Linea
    /**
     * Each entry is the machine list for the line at the same index, in child order. Row binding
     * and the button listeners cast its items back to ListaMaquinas, so only that type may be
     * stored here.
     */
    private ArrayList<ArrayList<?>> Lineas_array_maquinas_array=new ArrayList<>(); //lista de Maquinas por cada Linea

    //Detector de Coneccion
    private ConnectionDetector cd;
    //Funciones
    private Functions funciones;

    //Thread live
    private Boolean thread_live=false;
    //endregion

    //region Broadcast Receiver
    //Receiver del Fragmento
    private final BroadcastReceiver BroadcastFrag = new BroadcastReceiver(){
        // Listens for ACTION, the action BroFrame can send. It reads both extras and takes no
        // further step with them.
        @Override
        public void onReceive(Context context, Intent intent){
            // The keys "MSN" and "TIPO" must match the putExtra keys used in BroFrame.
            String msn = intent.getExtras().getString("MSN").toString().trim(); //msn de broadcast
            String tipo = intent.getExtras().getString("TIPO").toString().trim(); //Tipo de msn
        }
    };

    //Receiver de conectividad
    private final BroadcastReceiver ConnectivityChangeReceiverFrag = new BroadcastReceiver(){
        // Registered for ConnectivityManager.CONNECTIVITY_ACTION in onResume and removed in
        // onPause.
        @Override
        public void onReceive(Context context, Intent intent){
            //Status de conexion a internet
            new Handler();
            // The result of this check is not kept anywhere. The polling loop and the row buttons
            // query cd themselves each time they need the connection state.
            new ConnectionDetector(ctx).isConnectingToInternet(); //test de coneccion
        }
    };
    //endregion

    //region Mis Funciones

    //region Adaptadores


    //Adapter de Exp List Competo
    private void adapter_exp(){
        // Subclasses the project adapter with the three lists and the two row layouts, and
        // overrides both row builders so each bind reads the current data. The adapter is wrapped
        // and set on FMMList below, so this method must run after onCreateView has assigned
        // FMMList, ctx and funciones.
        AdapterExpList = new ExpandableListAdapter(ctx,Lineas_Id,Lineas_array,Lineas_array_maquinas_array,R.layout.list_lineas,R.layout.list_maquinas){
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
                // The base class inflates or reuses the group row; this override only fills in its
                // fields.
                View rowView= super.getGroupView(groupPosition, isExpanded, convertView, parent);



                // Guards against the list having been emptied between the adapter's count and this
                // bind, and the inner check skips a null entry.
                if (Lineas_array.size() > 0) {
                    if (Lineas_array.get(groupPosition) != null) {
                        ListaLineas Linea_elegido = Lineas_array.get(groupPosition);

                        // Each findViewById result is null-checked, so a layout missing one of
                        // these ids still binds the rest of the row.
                        TextView nombre_linea = (TextView) rowView.findViewById(R.id.MH_nombre_linea);
                        if (nombre_linea != null) {
                            nombre_linea.setText(Linea_elegido.get_NombreLinea());
                        }

                        TextView cantidad_mok = (TextView) rowView.findViewById(R.id.MH_cantidad_mok);
                        if (cantidad_mok != null) {
                            // Concatenating with "" turns the int count into a String; passing an
                            // int to setText would be taken as a string resource id instead.
                            cantidad_mok.setText(""+Linea_elegido.get_CantidadMOk());
                            // Each of the three counters gets the same status color used for child
                            // rows in that state, so the header and its machines match.
                            funciones.setViewBackgroundTintColor(ctx, cantidad_mok, R.color.colorStatusOk);
                        }

                        TextView cantidad_mbad = (TextView) rowView.findViewById(R.id.MH_cantidad_mbad);
                        if (cantidad_mbad != null) {
                            cantidad_mbad.setText(""+Linea_elegido.get_CantidadMBad());
                            funciones.setViewBackgroundTintColor(ctx, cantidad_mbad, R.color.colorStatusBad);
                        }


                        TextView cantidad_mdesc = (TextView) rowView.findViewById(R.id.MH_cantidad_mdesc);
                        if (cantidad_mdesc != null) {
                            cantidad_mdesc.setText(""+Linea_elegido.get_CantidadMDesc());
                            funciones.setViewBackgroundTintColor(ctx, cantidad_mdesc, R.color.colorStatusDesc);
                        }
                    }
                }

                return rowView;
            }

            @Override
            public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
                // As for groups, the base class supplies the row and this override fills in the
                // machine's data.
                View rowView= super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);


                // Raw list taken at the group index, then cast per child; the worker thread fills
                // it with ListaMaquinas objects.
                final ArrayList Lineas_elegido = Lineas_array_maquinas_array.get(groupPosition);
                final ListaMaquinas Maquina_elegido = (ListaMaquinas) Lineas_elegido.get(childPosition);


                // Maps the state code to a color: "1" gives colorStatusOk, "2" colorStatusBad, "3"
                // colorStatusDesc, and any other code falls back to colorStatusOk. For example, a
                // machine in state "3" gets its status text, date and swatch in colorStatusDesc.
                int color=(Maquina_elegido.get_tipo_estado_maquina().equals("1")?R.color.colorStatusOk:
                        (Maquina_elegido.get_tipo_estado_maquina().equals("2")?R.color.colorStatusBad:
                                (Maquina_elegido.get_tipo_estado_maquina().equals("3")?R.color.colorStatusDesc:R.color.colorStatusOk)));


                TextView numero_maquina= (TextView) rowView.findViewById(R.id.MC_num_maquina);
                if(numero_maquina!=null){
                    numero_maquina.setText(Maquina_elegido.get_numero_maquina());
                }

                TextView status_nombre_maquina= (TextView) rowView.findViewById(R.id.MC_status_nombre_maquina);
                if(status_nombre_maquina!=null){
                    status_nombre_maquina.setText(Maquina_elegido.get_texto_estado_maquina());
                    // The same color is used for this text, for the date below and for the swatch
                    // background, so the three stay consistent.
                    funciones.setTextColor(ctx,status_nombre_maquina,color);
                }

                TextView status_fecha_maquina= (TextView) rowView.findViewById(R.id.MC_status_fecha_maquina);
                if(status_fecha_maquina!=null){
                    status_fecha_maquina.setText(Maquina_elegido.get_fecha_estado_maquina());
                    funciones.setTextColor(ctx,status_fecha_maquina,color);

                    // Reads the text back after setting it: an empty date calls showHideViewEfect
                    // with false, and any other date with true. Rows are reused, so both branches
                    // are needed to undo the previous binding.
                    if(status_fecha_maquina.getText().toString().equals(""))
                        funciones.showHideViewEfect(ctx,status_fecha_maquina,false);
                    else
                        funciones.showHideViewEfect(ctx,status_fecha_maquina,true);
                }

                TextView status_color_maquina= (TextView) rowView.findViewById(R.id.MC_status_color_maquina);
                if(status_color_maquina!=null){
                    funciones.setViewBackgroundColor(ctx,status_color_maquina,color);
                }

                TextView var_condu_maquina= (TextView) rowView.findViewById(R.id.MC_var_condu_maquina);
                if(var_condu_maquina!=null){
                    // Variant and driver are joined with " - ", so the pair "A" and "B" shows as
                    // "A - B".
                    var_condu_maquina.setText(Maquina_elegido.get_variante_maquina()+" - "+Maquina_elegido.get_conductor_maquina());
                }

                TextView vel_det_maquina= (TextView) rowView.findViewById(R.id.MC_vel_det_maquina);
                if(vel_det_maquina!=null){
                    // Speed and stop values are joined with no separator, so any spacing between
                    // them has to come from the values themselves.
                    vel_det_maquina.setText(Maquina_elegido.get_velocidad_maquina()+Maquina_elegido.get_detencion_maquina());
                }

                TextView cvueltas_maquina= (TextView) rowView.findViewById(R.id.MC_cvueltas_maquina);
                if(cvueltas_maquina!=null){
                    // Appends the label " Salidas" to the per-day count, so "12" shows as "12
                    // Salidas".
                    cvueltas_maquina.setText(Maquina_elegido.get_cvueltas_dia()+" Salidas");
                }

                ImageView bt_mov= (ImageView) rowView.findViewById(R.id.MC_bt_mov);
                if(bt_mov!=null){

                    // is_eve_mov_on "0" shows the open lock tinted colorPrimary. Any other value,
                    // not only "1", shows the closed lock tinted colorStatusBad.
                    if(Maquina_elegido.get_is_eve_mov_on().equals("0")){
                        bt_mov.setImageResource(R.drawable.ic_lock_open_black_24dp);
                        funciones.setImageViewColorFilter(ctx,bt_mov,R.color.colorPrimary);
                    }else {
                        bt_mov.setImageResource(R.drawable.ic_lock_black_24dp);
                        funciones.setImageViewColorFilter(ctx,bt_mov,R.color.colorStatusBad);
                    }


                    // The tag carries group and child as "g_c", so group 1, child 3 gives "1_3".
                    // It is rewritten on every bind, so a reused view always points at the row it
                    // now shows.
                    bt_mov.setTag(groupPosition +"_"+childPosition);
                    bt_mov.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            // Parses the tag back, so "1_3" gives gp 1 and cp 3. The machine is
                            // then looked up again at click time, so the dialog uses the newest
                            // polled values rather than those from when the row was bound.
                            String[] lc = v.getTag().toString().split("_");
                            int gp= Integer.parseInt(lc[0]);
                            int cp= Integer.parseInt(lc[1]);

                            final ArrayList Lineas_elegido = Lineas_array_maquinas_array.get(gp);
                            final ListaMaquinas Maquina_elegido = (ListaMaquinas) Lineas_elegido.get(cp);

                            // With no connection the click does nothing and shows no message.
                            if(cd.isConnectingToInternet()){
                                // State "3" blocks the toggle and shows a snackbar instead;
                                // duration 0 is Snackbar.LENGTH_LONG.
                                if(Maquina_elegido.get_tipo_estado_maquina().equals("3")){
                                    SnackBarShow(v,R.color.colorStatusBad,"Maquina Offline",0);
                                }else {

                                    // The request string is the machine's cconf_eve_mov followed
                                    // by "=1" to turn the alert on or "=0" to turn it off, so "57"
                                    // becomes "57=1". SetEveMaquina sends nothing when the string
                                    // is empty.
                                    if (Maquina_elegido.get_is_eve_mov_on().equals("0")) {
                                        // Confirmation goes through AlertShow, and the request
                                        // starts only from its positive button; "No" just closes
                                        // the dialog.
                                        AlertShow("", "¿ Activar alerta de Movimiento ?", "Si", "No", new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only the server is told. The local is_eve_mov_on
                                                // stays as it is, so the lock icon changes only
                                                // after a later poll brings back the new value.
                                                new SetEveMaquina(Maquina_elegido.get_servidor(), Maquina_elegido.get_basedato(), Maquina_elegido.get_cconf_eve_mov() + "=1").start();
                                                // The snackbar appears as soon as the thread starts,
                                                // before any reply; SetEveMaquina reports no
                                                // outcome.
                                                SnackBarShow(v, R.color.colorStatusOk, "Activando Alerta de Movimineto", 0);
                                            }
                                        });
                                    } else {
                                        // Same flow as above with "=0", for a machine whose
                                        // movement alert is currently on by the rule used for the
                                        // icon.
                                        AlertShow("", "¿ Desactivando alerta de Movimiento ?", "Si", "No", new Runnable() {
                                            @Override
                                            public void run() {
                                                new SetEveMaquina(Maquina_elegido.get_servidor(), Maquina_elegido.get_basedato(), Maquina_elegido.get_cconf_eve_mov() + "=0").start();
                                                SnackBarShow(v, R.color.colorStatusOk, "Desactivando Alerta de Movimineto", 0);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }

                //region bt_eventos


                ImageView bt_eventos= (ImageView) rowView.findViewById(R.id.MC_bt_eventos);
                if(bt_eventos!=null){
                    // Uses the same "g_c" tag scheme as the movement button, read back at click
                    // time.
                    bt_eventos.setTag(groupPosition +"_"+childPosition);
                    bt_eventos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            String[] lc = v.getTag().toString().split("_");
                            int gp= Integer.parseInt(lc[0]);
                            int cp= Integer.parseInt(lc[1]);

                            final ArrayList Lineas_elegido = Lineas_array_maquinas_array.get(gp);
                            final ListaMaquinas Maquina_elegido = (ListaMaquinas) Lineas_elegido.get(cp);

                            // Offline clicks do nothing. Otherwise GetEventosMaquina fetches the
                            // event list and opens the multi-choice dialog on the main thread.
                            if(cd.isConnectingToInternet()){
                                // The machine's own server and database are used, so lines hosted
                                // on different servers are addressed separately.
                                new GetEventosMaquina(Maquina_elegido.get_servidor(), Maquina_elegido.get_basedato(),Maquina_elegido.get_id_maquina_cliente(), Maquina_elegido.get_numero_maquina()).start();
                            }
                        }
                    });
                }
                //endregion

                //region bt_mapa
                ImageView bt_mapa= (ImageView) rowView.findViewById(R.id.MC_bt_mapa);
                if(bt_mapa!=null){
                    bt_mapa.setTag(groupPosition +"_"+childPosition);
                    bt_mapa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            String[] lc = v.getTag().toString().split("_");
                            int gp= Integer.parseInt(lc[0]);
                            int cp= Integer.parseInt(lc[1]);

                            final ArrayList Lineas_elegido = Lineas_array_maquinas_array.get(gp);
                            final ListaMaquinas Maquina_elegido = (ListaMaquinas) Lineas_elegido.get(cp);
                            // The line is looked up at the same gp index, which works because the
                            // three lists are kept aligned.
                            ListaLineas Linea_elegido = Lineas_array.get(gp);


                            if (cd.isConnectingToInternet()) {
                                // Blocked only when the state is "3" and both lat and lon are "0".
                                // An offline machine with a stored position, or an online one at
                                // "0","0", still opens the map; for example, state "3" with lat
                                // "0" and lon "-33" opens it.
                                if(Maquina_elegido.get_tipo_estado_maquina().equals("3") && Maquina_elegido.get_lat().equals("0") && Maquina_elegido.get_lon().equals("0")){
                                    SnackBarShow(v,R.color.colorStatusBad,"Maquina Offline",0);
                                }else{
                                    // All extras are strings taken from the polled data; lat and
                                    // lon are passed as the raw text received from the server.
                                    Intent intentMapa=new Intent(ctx,MapsActivity.class);
                                    intentMapa.putExtra("numero_maquina",Maquina_elegido.get_numero_maquina());
                                    intentMapa.putExtra("id_maquina_linea",Maquina_elegido.get_id_maquina_linea());
                                    intentMapa.putExtra("nombre_linea",Linea_elegido.get_NombreLinea());
                                    intentMapa.putExtra("linea",Linea_elegido.get_IdLinea());
                                    intentMapa.putExtra("lat",Maquina_elegido.get_lat());
                                    intentMapa.putExtra("lon",Maquina_elegido.get_lon());
                                    startActivity(intentMapa);
                                }
                            }
                        }
                    });
                }
                //endregion

                //region bt_mas
                ImageView bt_mas= (ImageView) rowView.findViewById(R.id.MC_bt_mas);
                if(bt_mas!=null){
                    bt_mas.setTag(groupPosition +"_"+childPosition);
                    bt_mas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            String[] lc = v.getTag().toString().split("_");
                            int gp= Integer.parseInt(lc[0]);
                            int cp= Integer.parseInt(lc[1]);

                            final ArrayList Lineas_elegido = Lineas_array_maquinas_array.get(gp);
                            final ListaMaquinas Maquina_elegido = (ListaMaquinas) Lineas_elegido.get(cp);
                            // The line is needed here for its name and id, which the history
                            // screen receives as extras.
                            final ListaLineas Linea_elegido = Lineas_array.get(gp);

                            // The popup is anchored to the tapped button.
                            PopupMenu popup = new PopupMenu(ctx, v); // anchor: button
                            popup.getMenuInflater().inflate(R.menu.popup_mas_mis_maquinas, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Only the alert-history item opens a screen.
                                    if (item.getItemId() == R.id.action_popup_mas_mm_ha) {
                                        Intent intentHAMAnue = new Intent(ctx, HistorialAlertasActivity.class);
                                        intentHAMAnue.putExtra("numero_maquina", Maquina_elegido.get_numero_maquina());
                                        intentHAMAnue.putExtra("id_maquina_cliente", Maquina_elegido.get_id_maquina_cliente());
                                        intentHAMAnue.putExtra("nombre_linea", Linea_elegido.get_NombreLinea());
                                        intentHAMAnue.putExtra("linea", Linea_elegido.get_IdLinea());
                                        startActivity(intentHAMAnue);
                                    }

                                    // Returning true marks any item click as handled, including
                                    // ids not matched above.
                                    return true;
                                }
                            });
                            popup.show();
                        }
                    });
                }
                //endregion



                return rowView;
            }

        };
        //adapdator
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(AdapterExpList);
        //Add Adapter MainList
        FMMList.setAdapter(wrapperAdapter);
        FMMList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the ExpandableListView expand or collapse the group as
                // usual.
                return false;
            }
        });
    }

    //endregion

    //region Menu Top
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds no items of its own beyond what the base call does.
        super.onCreateOptionsMenu(menu,inflater);

    }
    //endregion

    //region On Create - Start - Stops

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Contexto actual
        ctx=container.getContext();

        //Detector de Coneccion
        cd = new ConnectionDetector(ctx);

        //Lista de maquinas
        FMMRootView = inflater.inflate(R.layout.fragment_mis_maquinas, container, false);


        //Fuciones
        funciones=new Functions();



        //region ProgressStatus

        //Inicio del progress
        FMMProgressStatus=(ProgressBar) FMMRootView.findViewById(R.id.FMMProgressStatus);

        //endregion

        //Main list
        FMMList    = (ExpandableListView) FMMRootView.findViewById(R.id.FMMList);
        // The list stays GONE until a tipo "2" message passes it to showHideViewEfect with true.
        FMMList.setVisibility(View.GONE);



        //Visibility.
        FMMStatus_text=(TextView)FMMRootView.findViewById(R.id.FMMStatus_text);
        // This text is the literal that tipo "2" compares against to detect the first completed
        // pass.
        FMMStatus_text.setVisibility(View.VISIBLE);
        FMMStatus_text.setText("Cargando ...");
        FMMStatus_relative=(RelativeLayout) FMMRootView.findViewById(R.id.FMMStatus_relative) ;
        // The loading panel starts visible; tipo "2" hands it to showHideViewEfect with false once
        // a pass completes.
        FMMStatus_relative.setVisibility(View.VISIBLE);




        //Color del progressd
        funciones.setProgressDeterminateDrawableColor(ctx,FMMProgressStatus,R.color.colorStatusOk);
        // Both drawables start in colorStatusOk. Tipo "3" later switches the indeterminate one to
        // colorStatusBad, and tipo "1" with data "0" switches it back.
        funciones.setProgressIndeterminateDrawableColor(ctx,FMMProgressStatus,R.color.colorStatusOk);


        // Runs last because the adapter code uses FMMList, funciones, ctx and the line lists set
        // up above.
        adapter_exp();


        return FMMRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }




    public void onActivityCreated(Bundle savedInstanceState) {
        // Only passes through to the base class.
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();


        // Set before the thread starts, because the loop condition reads it on its first check and
        // run_data messages are ignored while it is false.
        thread_live=true;
        // Receivers are registered on every resume and removed in onPause. onStop and
        // onDestroyView repeat the removal, and unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered, which their empty catches absorb.
        getActivity().registerReceiver(BroadcastFrag, new IntentFilter(ACTION));
        getActivity().registerReceiver(ConnectivityChangeReceiverFrag, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


        //region Inicio y pregunta el thread

        if(GMMH==null) {
            // A new thread is made only if none is held. onPause nulls GMMH, so each resume after
            // a pause starts a fresh thread with fresh Servers, ServersFCM and error counters.
            GMMH = new Get_MisMaquinas_HTTP();
            GMMH.start();
        }
        //endregion

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();


        // Clearing the flag stops the loop at its next check and makes queued run_data messages
        // skip their UI work.
        thread_live=false;
        try{
            if(GMMH!=null) {
                // Interrupting wakes the thread from Thread.sleep; the exception lands in the
                // loop's catch blocks, and the loop then re-checks its condition.
                GMMH.interrupt();
            }
        }catch(Exception e){e.printStackTrace();}
        // Dropping the reference also ends the thread if a quick resume sets thread_live back to
        // true before the loop checks it.
        GMMH=null;
        try{
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        }catch(Exception e){}
    }


    @Override
    public void onStop(){
        super.onStop();

        // Same shutdown as onPause, without the interrupt; by this point the thread reference is
        // usually already null.
        thread_live=false;
        GMMH=null;
        try{
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        }catch(Exception e){}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        // Same again when the view is destroyed, so a fragment whose view goes away leaves no loop
        // or receiver behind.
        thread_live=false;
        GMMH=null;
        try{
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        }catch(Exception e){}

    }

    //endregion

    //region HTTP Get Eventos

    public class GetEventosMaquina extends Thread {
        /**
         * Server name used to build the request URL, and passed on again when the chosen values
         * are saved.
         */
        private String Servidor;
        private String basedato;
        /**
         * Sent as cmaquinaCliente to select whose event settings are returned.
         */
        private String id_maquina_cliente;
        /**
         * Only used in the dialog title.
         */
        private String numero_maquina;

        /**
         * Created in the constructor, which runs on the main thread inside a click listener, so
         * posts to it run on the main thread where the dialog can be shown.
         */
        private Handler Handler_Get_EventosMaquina=new Handler();

        public GetEventosMaquina(String servidor,String basedato,String cmaquinacliente, String numero_maquina){
            this.Servidor=servidor;
            this.basedato=basedato;
            this.id_maquina_cliente=cmaquinacliente;
            this.numero_maquina=numero_maquina;
        }

        /**
         * Runs on the worker thread: it reads rut and token, posts one MAQEVE request to the
         * machine's server, and hands the reply, or "" on IOException, to run_data_eventos_maq on
         * the main thread.
         */
        public void run() {

            Map<String,String> post_data = new HashMap<String,String>();
            // Rut and token come from the "PropMaq" preferences; the token falls back to "" when
            // none is stored.
            String rut = getActivity().getSharedPreferences("PropMaq", Context.MODE_PRIVATE).getString("Rut", "12345678-9");
            String token = getActivity().getSharedPreferences("PropMaq", Context.MODE_PRIVATE).getString("TOKEN", "");

            //post
            post_data.put("tipo","MAQEVE");
            // The same tipo/local/basedato/token fields appear in every request in this class;
            // tipo selects the operation on the server.
            post_data.put("local","true");
            post_data.put("rut",rut);
            post_data.put("basedato",basedato);
            post_data.put("cmaquinaCliente",id_maquina_cliente);
            post_data.put("token",token);

            try {

                String respuesta= HTTP.post("https://"+Servidor+MainActivity.serverUrlLocal, post_data);
                Log.i("Res",respuesta);
                // A delay of 0 queues the runnable on the main thread to run as soon as the queue
                // reaches it.
                Handler_Get_EventosMaquina.postDelayed(new run_data_eventos_maq(respuesta.trim()),0);
            }
            catch (IOException ex) {
                // A failed request becomes "", which the runnable shows as "Error con Servidor".
                Handler_Get_EventosMaquina.postDelayed(new run_data_eventos_maq(""),0);
            }

        }

        /**
         * Main-thread side: parses the reply, builds the event dialog and, on Guardar, starts
         * SetEveMaquina with the chosen values.
         */
        private class run_data_eventos_maq implements Runnable {
            private String data = "";

            public run_data_eventos_maq(String data){
                this.data=data;
            }

            @Override
            public void run() {


                // Does nothing if the fragment has paused since the request started.
                if(thread_live){
                    if(data=="" || data==null) {
                        SnackBarShow(FMMList,R.color.colorStatusBad,"Error con Servidor",Snackbar.LENGTH_LONG);
                    }else {
                        try {
                            // Expects an object with a boolean "OK" and a "DATA" value whose text
                            // is a JSON array. A missing key or malformed text throws
                            // JSONException and shows the server-error snackbar.
                            JSONObject json = new JSONObject(data.trim());
                            Boolean ok_error=json.getBoolean("OK");
                            String json_data=json.getString("DATA");
                            if(ok_error){
                                JSONArray data_eventos = new JSONArray(json_data.trim());
                                int demt=data_eventos.length();
                                // One flag per event, passed to setMultiChoiceItems. The dialog
                                // updates this array in place as the user ticks items, which is
                                // how Guardar later reads the choices.
                                final boolean[] Eventos_bool = new boolean[demt];
                                ArrayList<CharSequence> Eventos_nombre = new ArrayList<>();
                                // cclimaqeveconf ids are kept at the same index as names and
                                // flags, so index i in all three lists describes one event.
                                ArrayList<String> Eventos_cconfmaq = new ArrayList<>();
                                for (int i = 0; i < data_eventos.length(); i++) {
                                    JSONObject dataMaxJson = data_eventos.getJSONObject(i);
                                    String cconfmaq = dataMaxJson.getString("cclimaqeveconf");
                                    String valor_climaqeveconf = dataMaxJson.getString("valor_climaqeveconf");
                                    Eventos_nombre.add(dataMaxJson.getString("nombre_evento"));
                                    Eventos_cconfmaq.add(cconfmaq);
                                    // "0" leaves the event unticked; any other value ticks it.
                                    Eventos_bool[i]=(valor_climaqeveconf.equals("0")? false:true);
                                }

                                // An empty array shows "Sin Eventos" instead of a dialog; duration
                                // -1 is Snackbar.LENGTH_SHORT.
                                if(demt==0){
                                    SnackBarShow(FMMList,R.color.colorStatusBad,"Sin Eventos",-1);
                                }else{
                                    //Eventos Completo
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
                                    // Not cancelable, so it closes only through Guardar or
                                    // Cancelar.
                                    builder.setCancelable(false);

                                    // Each tick only shows a toast; nothing is sent to the server
                                    // until Guardar.
                                    builder.setTitle("Eventos Maquina: "+numero_maquina).setMultiChoiceItems(Eventos_nombre.toArray(new CharSequence[Eventos_nombre.size()]),Eventos_bool, new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                            if (isChecked) {
                                                Toast.makeText(ctx,Eventos_nombre.get(which)+" Activado",Toast.LENGTH_SHORT).show();
                                            }else {
                                                Toast.makeText(ctx,Eventos_nombre.get(which)+" Desactivado",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                                            .setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    //Envia la configuracion de eventos marcada
                                                    if(Eventos_bool.length>0){
                                                        // Builds "id=value" pairs joined by ";". Ids "a" and
                                                        // "b" with flags true and false give "a=1;b=0", sent
                                                        // as one SetEveMaquina request to the same server
                                                        // and database.
                                                        String cc="";
                                                        for(int i=0;i<Eventos_bool.length;i++){
                                                            String valor_event=(Eventos_bool[i]?"1":"0");
                                                            String cconfmaq=(String)Eventos_cconfmaq.get(i);
                                                            // The separator goes before every pair except the
                                                            // first, so the string has no leading or trailing
                                                            // ";".
                                                            if(i>0)cc+=";";
                                                            cc+=cconfmaq+"="+valor_event;
                                                        }
                                                        new SetEveMaquina(Servidor,basedato,cc).start();
                                                    }
                                                }
                                            })
                                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    //if button is clicked, just close the dialog box and do nothing
                                                    dialog.cancel();
                                                }
                                            });
                                    builder.create().show();

                                }
                            }else{
                                // OK false is reported the same way as a failed request.
                                SnackBarShow(FMMList,R.color.colorStatusBad,"Error con Servidor",Snackbar.LENGTH_LONG);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed replies end here with the same snackbar, so the user sees
                            // one message for every failure kind.
                            SnackBarShow(FMMList,R.color.colorStatusBad,"Error con Servidor",Snackbar.LENGTH_LONG);
                        }
                    }

                }

            }//run
        } //run_data_eventos_maq

    }
    //endregion

    //region HTTP Set Evento Maquina
    public class SetEveMaquina extends Thread {
        /**
         * Fire-and-forget write: posts a SETMAQEVE request carrying envio and reports nothing back
         * to the UI.
         */
        private String server;
        private String basedato;
        /**
         * Either a single "id=value" pair from the lock button or several pairs joined by ";" from
         * the events dialog.
         */
        private String envio;

        public SetEveMaquina(String server,String basedato,String envio ){
            this.server=server;
            this.basedato=basedato;
            this.envio=envio;
        }
        @Override
        public void run() {

            // Connectivity is checked again on this thread; when offline the request is dropped
            // without a message.
            ConnectionDetector cf = new ConnectionDetector(ctx);

            if(cf.isConnectingToInternet()) {

                Map<String,String> post_data = new HashMap<String,String>();

                // The token is read through the enclosing fragment's context when the thread runs,
                // not when it is created.
                String tokenGl = MisMaquinas.this.getContext().getSharedPreferences("PropMaq", Context.MODE_PRIVATE).getString("TOKEN", "");


                post_data.put("tipo","SETMAQEVE");
                post_data.put("local","true");
                post_data.put("basedato",basedato);
                // The pairs go to the server unchanged under the key SetMaqEv.
                post_data.put("SetMaqEv",envio);
                post_data.put("token",tokenGl);

                // An empty envio sends nothing.
                if(!envio.equals("")){

                    try {
                        // The reply is not read, and an IOException is swallowed, so a failed save
                        // shows no message.
                        HTTP.post("https://"+server+MainActivity.serverUrlLocal, post_data);
                    }
                    catch (IOException ex) {

                    }
                }
            }

        }
    }
    //endregion

    //region HTTP General

    public class Get_MisMaquinas_HTTP extends Thread{

        /**
         * Created on the first tipo "3" message and reused for later errors; tipo "2" dismisses it
         * when it is shown.
         */
        private Snackbar  MainSnackbar;

        /**
         * Built when the thread object is constructed in onResume on the main thread, so its posts
         * run on the main thread.
         */
        private Handler Handler_Get_data_mis_maquinas=new Handler();
        /**
         * Counts failed passes while the error snackbar is hidden; reset to 0 on each complete
         * pass.
         */
        private int cerror=0;
        /**
         * Pass counter that decides when Servers is reloaded from the database.
         */
        private int cwhile=0;

        /**
         * One map per line with keys linea, nombre, server, basedato and inumeros, in nombre_linea
         * order.
         */
        private ArrayList<HashMap<String, String>> Servers = new ArrayList<>();
        /**
         * Ids of lines that have already been sent the device fields during this thread's
         * lifetime.
         */
        private ArrayList<String> ServersFCM = new ArrayList<>();


        @Override
        public void run() {

            // Preferences are read once when the thread starts, so a value stored later is picked
            // up only by the next thread after a pause and resume.
            String rut = getActivity().getSharedPreferences("PropMaq", Context.MODE_PRIVATE).getString("Rut", "12345678-9");
            String imei = getActivity().getSharedPreferences("PropMaq", Context.MODE_PRIVATE).getString("Imei", "");
            String fcm = getActivity().getSharedPreferences("PropMaq", Context.MODE_PRIVATE).getString("FCM_ID", "");
            //Token
            String tokenGl = getActivity().getSharedPreferences("PropMaq", Context.MODE_PRIVATE).getString("TOKEN", "");

            // A quick pause and resume sets thread_live again, but drops GMMH for a new thread, so
            // this one ends.
            while(thread_live && GMMH == this){

                //MAin Progress
                Handler_Get_data_mis_maquinas.postDelayed(new run_data_mis_maquinas("1","0"),0);


                //region Servers

                int CantidadServers=10;

                // cwhile is checked before it is incremented, so the database is read on passes 0,
                // 10, 20 and so on, and on any pass where Servers is empty.
                if(cwhile%CantidadServers==0 || Servers.size()==0){

                    Servers.clear();

                    Bd Basedatos = new Bd(ctx);
                    Basedatos.abrir("Leer");
                    // Lines are read in nombre_linea order, which sets the request order and
                    // therefore the order in which new lines are appended to the list.
                    Cursor cursor = Basedatos.Bd_query_select("select linea,nombre_linea,servidor_linea,basedato_linea from " + "lineas" + " order by  nombre_linea asc;");
                    if (cursor.moveToFirst()) {
                        do {

                            // The machine numbers of this line are joined with commas, giving for
                            // example "5,7,9"; the line id is placed directly inside the SQL text.
                            Cursor cs = Basedatos.Bd_query_select("Select inumero from maquinas where linea='"+cursor.getString(0)+"' ");
                            String inumeros="";

                            if (cs.moveToFirst()) {

                                do {

                                    if(!inumeros.equals("")){
                                        inumeros+=",";
                                    }

                                    inumeros+=cs.getString(0);

                                } while(cs.moveToNext());

                            }
                            cs.close();

                            final HashMap<String, String> serverHASH = new HashMap<String, String>();

                            serverHASH.put("linea", cursor.getString(0));
                            serverHASH.put("nombre", cursor.getString(1));
                            serverHASH.put("server", cursor.getString(2));
                            serverHASH.put("basedato", cursor.getString(3));
                            serverHASH.put("inumeros", inumeros);

                            // A line with no machines in the local table is left out of Servers
                            // and so is never requested.
                            if(!inumeros.equals(""))
                                Servers.add(serverHASH);


                        } while (cursor.moveToNext());



                    }
                    // Both cursors and the database are closed before any network call is made.
                    cursor.close();

                    Basedatos.close();
                }
                //endregion
                cwhile++;

                // Stays true unless some line's request or parse fails; it chooses between the
                // error path and the success path at the end of the pass.
                Boolean flag_completo=true;

                // Ids of lines answered with OK true in this pass; lines missing from it are
                // removed afterwards.
                ArrayList<String> Flag_aux_lineas=new ArrayList<>();

                //region Servers
                for(int i=0;i< Servers.size();i++) {
                    // When the check fails, the line is skipped without clearing flag_completo, so
                    // it is not added to Flag_aux_lineas and is dropped at the end of the pass.
                    if (cd.isConnectingToInternet()) {



                        Map<String,String> post_data = new HashMap<String,String>();

                        //post
                        post_data.put("tipo","MAQ");
                        post_data.put("rut",rut);
                        post_data.put("local","true");
                        // inumeros, basedato and linea come from this line's local database row.
                        post_data.put("inumeros",Servers.get(i).get("inumeros"));//Todas las maquinas
                        post_data.put("basedato",Servers.get(i).get("basedato"));//basedato de servers
                        post_data.put("linea",Servers.get(i).get("linea"));//linea
                        post_data.put("token",tokenGl);




                        //region Solo_enviar_uno_por_um
                        if(!ServersFCM.contains(Servers.get(i).get("linea"))){

                            //post
                            post_data.put("imei",imei);
                            // Device id, FCM id, app version and API level are added only on the
                            // first request for each line; ServersFCM records the line so later
                            // passes send the shorter request.
                            post_data.put("FCM_ID",fcm);

                            //versiones
                            int vapi=Build.VERSION.SDK_INT;
                            PackageInfo pinfo = null;
                            try {
                                // The installed version name is read from the package manager at
                                // send time.
                                pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            String vapk = pinfo.versionName;
                            //post2
                            post_data.put("vapk",vapk);
                            post_data.put("vapi",""+vapi);

                            // The line is marked before the request is made, so a failed first
                            // request still counts as sent.
                            ServersFCM.add(Servers.get(i).get("linea"));
                        }
                        //endregion


                        try {
                            // Each line goes to its own server, and the reply must be a JSON
                            // object with a boolean "OK" and a "DATA" value.
                            String respuesta=HTTP.post("https://"+Servers.get(i).get("server")+MainActivity.serverUrlLocal, post_data);
                            Log.i("RESp","resp: "+respuesta.trim());
                            JSONObject json = new JSONObject(respuesta.trim());
                            Boolean ok_error=json.getBoolean("OK");
                            String json_data=json.getString("DATA");
                            // OK false sets flag_completo to false and leaves the line out of
                            // Flag_aux_lineas, so it is removed in this pass.
                            if(ok_error){
                                final String id_linea=Servers.get(i).get("linea");
                                final String nombre_linea=Servers.get(i).get("nombre");

                                // Added before DATA is parsed, so a line answered "[]" is kept
                                // with its previous machines untouched.
                                Flag_aux_lineas.add(id_linea);

                                // Per-state tallies are rebuilt from this reply only: "1" counts
                                // as ok, "2" as bad and "3" as desc, while other codes count in
                                // none. States "1","1","3" give 2, 0 and 1.
                                int mokcount=0;
                                int mbadcount=0;
                                int mdescount=0;

                                final ArrayList<ListaMaquinas> MaquinasLineas_array=new ArrayList<>();
                                final ArrayList<String> MaquinasLineas_inumeros_array=new ArrayList<>();

                                // Exactly "[]" after trimming skips parsing, so a new line with no
                                // machines is never added to the lists.
                                if (!json_data.trim().equals("[]")) {
                                    JSONArray data = new JSONArray(json_data);

                                    // A new line is built and appended to all three lists, while a
                                    // known line is merged in place so its rows keep their
                                    // position.
                                    if(!Lineas_Id.contains(id_linea)){

                                        for (int j = 0; j < data.length(); j++) {
                                            JSONObject dataMaxJson = data.getJSONObject(j);
                                            // Every key read below is required; a missing one
                                            // throws JSONException and fails the whole line for
                                            // this pass.
                                            String numero_maquina = dataMaxJson.getString("numero_maquina");
                                            String variente_maquina = dataMaxJson.getString("variante_maquina");
                                            String conductor_maquina = dataMaxJson.getString("conductor_maquina");
                                            String velocidad_maquina = dataMaxJson.getString("velocidad_maquina");
                                            String detencion_maquina = dataMaxJson.getString("detencion_maquina");
                                            String lat_maquina = dataMaxJson.getString("lat_maquina");
                                            String lon_maquina = dataMaxJson.getString("lon_maquina");
                                            String ultimo_cevento_maquina = dataMaxJson.getString("ultimo_cevento_maquina");
                                            String tipo_estado_maquina = dataMaxJson.getString("tipo_estado_maquina");
                                            String texto_estado_maquina = dataMaxJson.getString("texto_estado_maquina");
                                            String fecha_estado_maquina = dataMaxJson.getString("fecha_estado_maquina");
                                            String is_eve_mov_on = dataMaxJson.getString("is_eve_mov_on");
                                            String cconf_eve_mov = dataMaxJson.getString("cconf_eve_mov");
                                            String cvueltas_dia = dataMaxJson.getString("cvueltas_dia");

                                            MaquinasLineas_inumeros_array.add(numero_maquina);

                                            MaquinasLineas_array.add(new ListaMaquinas(
                                                    numero_maquina,
                                                    numero_maquina,
                                                    numero_maquina,
                                                    variente_maquina,
                                                    conductor_maquina,
                                                    velocidad_maquina,
                                                    detencion_maquina,
                                                    ultimo_cevento_maquina,
                                                    tipo_estado_maquina,
                                                    texto_estado_maquina,
                                                    fecha_estado_maquina,
                                                    is_eve_mov_on,
                                                    cconf_eve_mov,
                                                    Servers.get(i).get("server"),
                                                    Servers.get(i).get("basedato"),
                                                    lat_maquina,
                                                    lon_maquina,
                                                    cvueltas_dia
                                            ));

                                            if(tipo_estado_maquina.equals("1"))mokcount++;
                                            if(tipo_estado_maquina.equals("2"))mbadcount++;
                                            if(tipo_estado_maquina.equals("3"))mdescount++;
                                        }

                                        // All three lists are appended together, so the line gets
                                        // the same index in each.
                                        Lineas_Id.add(id_linea);
                                        Lineas_array.add(new ListaLineas(id_linea,nombre_linea,mokcount,mbadcount,mdescount,MaquinasLineas_inumeros_array));
                                        Lineas_array_maquinas_array.add(MaquinasLineas_array);

                                    }else {

                                        // The line's index in Lineas_Id is used for the other two
                                        // lists, which relies on them staying aligned.
                                        ListaLineas Array_Lineas=Lineas_array.get(Lineas_Id.indexOf(id_linea));
                                        // The existing numbers list and machine list are edited in
                                        // place; number index j matches machine index j.
                                        ArrayList<String> MaquinasLineas_inumeros_array_aux=Array_Lineas.get_MaquinasLinea();
                                        ArrayList<ListaMaquinas> MaquinasLineas_array_aux=(ArrayList<ListaMaquinas>) Lineas_array_maquinas_array.get(Lineas_Id.indexOf(id_linea));
                                        // Numbers present in this reply, used below to find
                                        // machines to drop.
                                        ArrayList<String> flag_maquinas=new ArrayList<>();
                                        flag_maquinas.clear();

                                        for (int j = 0; j < data.length(); j++) {
                                            JSONObject dataMaxJson = data.getJSONObject(j);
                                            String numero_maquina = dataMaxJson.getString("numero_maquina");
                                            String variante_maquina = dataMaxJson.getString("variante_maquina");
                                            String conductor_maquina = dataMaxJson.getString("conductor_maquina");
                                            String velocidad_maquina = dataMaxJson.getString("velocidad_maquina");
                                            String detencion_maquina = dataMaxJson.getString("detencion_maquina");
                                            String lat_maquina = dataMaxJson.getString("lat_maquina");
                                            String lon_maquina = dataMaxJson.getString("lon_maquina");
                                            String ultimo_cevento_maquina = dataMaxJson.getString("ultimo_cevento_maquina");
                                            String tipo_estado_maquina = dataMaxJson.getString("tipo_estado_maquina");
                                            String texto_estado_maquina = dataMaxJson.getString("texto_estado_maquina");
                                            String fecha_estado_maquina = dataMaxJson.getString("fecha_estado_maquina");
                                            String is_eve_mov_on = dataMaxJson.getString("is_eve_mov_on");
                                            String cconf_eve_mov = dataMaxJson.getString("cconf_eve_mov");
                                            String cvueltas_dia = dataMaxJson.getString("cvueltas_dia");

                                            flag_maquinas.add(numero_maquina);

                                            // A number not seen before is appended to both the
                                            // numbers list and the machine list.
                                            if(!MaquinasLineas_inumeros_array_aux.contains(numero_maquina)){
                                                MaquinasLineas_inumeros_array_aux.add(numero_maquina);

                                                MaquinasLineas_array_aux.add(new ListaMaquinas(
                                                        numero_maquina,
                                                        numero_maquina,
                                                        numero_maquina,
                                                        variante_maquina,
                                                        conductor_maquina,
                                                        velocidad_maquina,
                                                        detencion_maquina,
                                                        ultimo_cevento_maquina,
                                                        tipo_estado_maquina,
                                                        texto_estado_maquina,
                                                        fecha_estado_maquina,
                                                        is_eve_mov_on,
                                                        cconf_eve_mov,
                                                        Servers.get(i).get("server"),
                                                        Servers.get(i).get("basedato"),
                                                        lat_maquina,
                                                        lon_maquina,
                                                        cvueltas_dia
                                                ));

                                            }else {

                                                // A known machine is updated field by field through
                                                // setters on the same object, so the adapter sees
                                                // the change without the list being replaced;
                                                // indexOf is evaluated again for each setter.
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_id_maquina_linea(numero_maquina);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_numero_maquina(numero_maquina);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_variante_maquina(variante_maquina);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_conductor_maquina(conductor_maquina);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_velocidad_maquina(velocidad_maquina);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_detencion_maquina(detencion_maquina);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_lat(lat_maquina);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_lon(lon_maquina);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_ultimo_cevento_maquina(ultimo_cevento_maquina);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_tipo_estado_maquina(tipo_estado_maquina);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_texto_estado_maquina(texto_estado_maquina);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_fecha_estado_maquina(fecha_estado_maquina);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_is_eve_mov_on(is_eve_mov_on);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_cconf_eve_mov(cconf_eve_mov);
                                                MaquinasLineas_array_aux.get(MaquinasLineas_inumeros_array_aux.indexOf(numero_maquina)).set_cvueltas_dia(cvueltas_dia);

                                            }

                                            // Counts come from the reply rather than the merged
                                            // list, so a machine about to be dropped is not
                                            // counted.
                                            if(tipo_estado_maquina.equals("1"))mokcount++;
                                            if(tipo_estado_maquina.equals("2"))mbadcount++;
                                            if(tipo_estado_maquina.equals("3"))mdescount++;
                                        }

                                        //Borra perdidas
                                        ArrayList<String> inumeros_reover=new ArrayList<>();

                                        // Iterates over a copy of the numbers list and collects
                                        // the numbers absent from this reply.
                                        for (String flag_numINum_clone : (ArrayList<String>) MaquinasLineas_inumeros_array_aux.clone()) {
                                            if(!flag_maquinas.contains(flag_numINum_clone)){
                                                inumeros_reover.add(flag_numINum_clone);
                                            }
                                        }
                                        //Borra perdidas
                                        for (String num_borrar : inumeros_reover) {

                                            // Removes the number and the machine at the same index
                                            // so the two lists stay aligned. Numbers [5,7,9] with
                                            // a reply of [5,9] remove index 1 from both.
                                            int c_borrar2=MaquinasLineas_inumeros_array_aux.indexOf(num_borrar);
                                            if(c_borrar2>=0){
                                                MaquinasLineas_inumeros_array_aux.remove(c_borrar2);
                                                MaquinasLineas_array_aux.remove(c_borrar2);
                                            }
                                        }


                                        // Name and counts are overwritten on the existing
                                        // ListaLineas. The set below stores the same list object
                                        // that is already there.
                                        Array_Lineas.set_NombreLinea(nombre_linea);
                                        Array_Lineas.set_CantidadMOk(mokcount);
                                        Array_Lineas.set_CantidadMBad(mbadcount);
                                        Array_Lineas.set_CantidadMDesc(mdescount);
                                        Array_Lineas.set_MaquinasLinea(MaquinasLineas_inumeros_array_aux);
                                        Lineas_array_maquinas_array.set(Lineas_Id.indexOf(id_linea),MaquinasLineas_array_aux);
                                    }

                                }

                                // Each OK line queues a tipo "0" refresh, so the list updates line
                                // by line during a pass.
                                Handler_Get_data_mis_maquinas.postDelayed(new run_data_mis_maquinas("0",""),0);

                            }else{
                                flag_completo=false;
                            }
                        }
                        catch (IOException ex) {
                            // A network failure marks the pass incomplete, and the line is dropped
                            // below.
                            flag_completo=false;
                        }catch (JSONException e) {
                            e.printStackTrace();
                            flag_completo=false;
                        }

                    }
                    // A 50 ms pause follows every line, including lines skipped while offline.
                    try {
                        //delay date
                        Thread.sleep(50);
                    } catch (Exception e) {
                        // An interrupt here is swallowed; the loop condition handles shutdown.
                        e.getLocalizedMessage();
                    }

                }
                //endregion

                //Borra perdidas
                ArrayList<String> lineas_reover=new ArrayList<>();

                // Any line not answered OK in this pass is removed, iterating over a copy of
                // Lineas_Id.
                for (String flag_clone : (ArrayList<String>) Lineas_Id.clone()) {

                    if(!Flag_aux_lineas.contains(flag_clone)){
                        lineas_reover.add(flag_clone);
                    }
                }

                for (String num_borrar : lineas_reover) {

                    // Removes the same index from all three lists to keep them aligned.
                    int c_borrar=Lineas_Id.indexOf(num_borrar);
                    if(c_borrar>=0){
                        Lineas_Id.remove(c_borrar);
                        Lineas_array.remove(c_borrar);
                        Lineas_array_maquinas_array.remove(c_borrar);
                    }
                }
                //Borra perdidas


                if(!flag_completo){
                    // Error path: tipo "3" switches the bar to the error color and may show the
                    // snackbar, and the thread then waits 3 s before the next pass.
                    Handler_Get_data_mis_maquinas.postDelayed(new run_data_mis_maquinas("3",""), 0);

                    try {
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }else{

                    // Success path: 101 tipo "1" messages for 0 through 100, 20 ms apart, fill the
                    // bar in about 2 s. The first message, with data "0", keeps the bar
                    // indeterminate.
                    for(int i2=0;i2<=100;i2++){
                        Handler_Get_data_mis_maquinas.postDelayed(new run_data_mis_maquinas("1",""+i2),0);
                        try {
                            //delay date
                            Thread.sleep(20);
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }

                    }
                    // Posted after the animation to mark the pass as complete.
                    Handler_Get_data_mis_maquinas.postDelayed(new run_data_mis_maquinas("2",""),0);
                }

            }

        }

        /**
         * Main-thread message codes: "0" refreshes the adapter, "1" drives the progress bar with
         * data as the value, "2" marks a complete pass and "3" marks a failed one.
         */
        private class run_data_mis_maquinas implements Runnable {
            private String tipo = "0";
            private String data = "";

            public run_data_mis_maquinas(String tipo,String data) {
                this.tipo=tipo;
                this.data=data;
            }

            @Override
            public void run() {


                //region Progress

                if(thread_live) {

                    // Every branch sits inside the thread_live check, so messages still queued
                    // after onPause change nothing.
                    if (tipo.equals("0"))
                        AdapterExpList.notifyDataSetChanged();

                    if (tipo.equals("1")) {
                        // Data "0" sets the bar indeterminate in the normal color. Any other data
                        // is parsed as an int and shown as determinate progress, so "40" shows 40.
                        if (data.equals("0")) {
                            FMMProgressStatus.setIndeterminate(true);
                            funciones.setProgressIndeterminateDrawableColor(ctx, FMMProgressStatus, R.color.colorStatusOk);
                        } else {

                            FMMProgressStatus.setIndeterminate(false);
                            FMMProgressStatus.setProgress(Integer.parseInt(data));

                        }
                    }

                    if (tipo.equals("2")) {

                        //region Status Progres
                        funciones.setProgressDeterminateDrawableColor(ctx,FMMProgressStatus,R.color.colorStatusOk);
                        // The swap runs only while the panel is visible and its text equals
                        // "Cargando ...", the state onCreateView leaves it in.
                        if(FMMStatus_relative.getVisibility()==View.VISIBLE && FMMStatus_text.getText().equals("Cargando ...")){
                            funciones.showHideViewEfect(ctx,FMMStatus_relative,false);
                            funciones.showHideViewEfect(ctx,FMMList,true);
                        }
                        //endregion

                        FMMProgressStatus.setProgress(100);
                        // Progress is forced to 100 and the list refreshed after the last merge of
                        // the pass.
                        AdapterExpList.notifyDataSetChanged();

                        // The empty and non-empty swaps only run while connected.
                        if(cd.isConnectingToInternet()) {
                            // With no lines, the panel is shown with the no-machines text, but
                            // only if its visibility is currently GONE.
                            if(Lineas_Id.size()==0) {
                                if (FMMStatus_relative.getVisibility() == View.GONE) {
                                    FMMStatus_text.setText("Usted no posee Máquinas");
                                    funciones.showHideViewEfect(ctx, FMMStatus_relative, true);
                                    funciones.showHideViewEfect(ctx, FMMList, false);
                                }
                            }else {
                                // With lines, a visible panel, such as the no-machines text from
                                // an earlier pass, is taken away again.
                                if(FMMStatus_relative.getVisibility()==View.VISIBLE){
                                    funciones.showHideViewEfect(ctx,FMMStatus_relative,false);
                                    funciones.showHideViewEfect(ctx,FMMList,true);
                                }
                            }

                        }

                        // An error snackbar still on screen is dismissed once a pass succeeds.
                        if(MainSnackbar!=null) {
                            if (MainSnackbar.isShown()) {
                                MainSnackbar.dismiss();
                            }
                        }

                        // Resets the failure count so the snackbar threshold starts over.
                        cerror=0;
                    }

                    if (tipo.equals("3")) {

                        // The bar goes indeterminate in colorStatusBad on each failed pass.
                        FMMProgressStatus.setIndeterminate(true);
                        funciones.setProgressIndeterminateDrawableColor(ctx,FMMProgressStatus,R.color.colorStatusBad);

                        // SesionMain from preferences, defaulting to false, decides whether the
                        // error snackbar may appear at all.
                        Boolean Sesion = getActivity().getSharedPreferences("PropMaq", Context.MODE_PRIVATE).getBoolean("SesionMain", false);
                        //Error De conexion
                        if (MainSnackbar == null)
                            MainSnackbar = Snackbar.make(FMMProgressStatus, "Error Con Servidor", Snackbar.LENGTH_INDEFINITE);
                        // While the snackbar is hidden, each failed pass increments cerror.
                        if (!MainSnackbar.isShown()) {
                            View snackbarViewMain = MainSnackbar.getView();
                            funciones.setViewBackgroundColor(ctx, snackbarViewMain, R.color.colorStatusBad);
                            ((TextView) snackbarViewMain.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);

                            // Shown only with SesionMain true and cerror at 3 or more. Starting
                            // from 0, cerror reaches 3 after three failed passes, so the fourth
                            // consecutive failure shows it.
                            if (Sesion && cerror >= 3) {
                                MainSnackbar.show();
                            }
                            cerror = cerror + 1;

                        } else {
                            // When the snackbar is already shown and SesionMain is false, it is
                            // dismissed.
                            if (!Sesion && MainSnackbar.isShown())
                                MainSnackbar.dismiss();
                        }
                    }
                }
                //endregion

            }//run
        } //run_progress_mis_maquinas


    }
    //endregion

    //endregion

    //region Broadcast
    static void BroFrame(Context context, String action, String msn ,String tipo){ //AKA sendbroadcast
        // Sends a broadcast with the given action and the TIPO and MSN extras that BroadcastFrag
        // reads. It is static and package-private, so other classes in this package can signal the
        // fragment using ACTION.
        Intent intent = new Intent(action);
        intent.putExtra("TIPO", tipo);
        intent.putExtra("MSN", msn);
        context.sendBroadcast(intent);
    }
    //endregion

    //region SnackBar Show
    private void SnackBarShow(View view, int color, String msn, int dur){
        // dur is passed straight to Snackbar.make: 0 is LENGTH_LONG, -1 LENGTH_SHORT and -2
        // LENGTH_INDEFINITE.
        Snackbar snackbar = Snackbar.make(view, msn, dur);
        View snackbarView = snackbar.getView();
        Functions fnc=new Functions();
        // color is a color resource id handed to Functions for the background, and the text is
        // forced to white below.
        fnc.setViewBackgroundColor(getContext(),snackbarView,(color));
        ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snackbar.show();
    }
    //endregion

    //region Alert Show

    private void AlertShow(String title, String msn, String positiveTitle, String negativeTitle, final Runnable function_positivo){
        // Built on ctx with the app's dialog style, the same style the events dialog uses.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx,R.style.AppCompatAlertDialogStyle);
        // An empty title leaves the dialog untitled; the dialog is also not cancelable, so only
        // its two buttons close it.
        if(!title.equals("")){
            builder.setTitle(title);
        }

        builder.setMessage(msn).setCancelable(false)
                .setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The dialog is closed first, and the callback then runs on the main
                        // thread.
                        function_positivo.run();

                    }
                })
                .setNegativeButton(negativeTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The negative button only closes the dialog; the callback is not run.
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    //endregion


}
