/*
 * Shows payment summaries for a machine line picked from a spinner, split into income and expense
 * rows for yesterday, today and the current month. The toolbar search action starts a
 * Get_PagosResumen_HTTP worker thread, with op 1 to fetch the lines or op 2 to fetch the summary
 * for the selected line. The worker posts run_data_historial_alertas runnables through a Handler
 * tied to the thread that built it, so the UI updates run there. A tipo code picks the update: "0"
 * shows loading, "1" fills the spinner, "2" refreshes the list, "error" retries and "net_not"
 * reports no connection. The shared lists are written by the worker and read by the spinner and
 * list adapters; the detail button on a row opens a day or month detail activity for the selected
 * line.
 */
package www.elecon.cl.propietariomaquinas.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.DetallePagosDiaActivity;
import www.elecon.cl.propietariomaquinas.DetallePagosMesActivity;
import www.elecon.cl.propietariomaquinas.Listas.ListaResumenIngresoEgreso;
import www.elecon.cl.propietariomaquinas.R;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;
import www.elecon.cl.propietariomaquinas.Utils.Lista_adaptador;

public class Pagos extends Fragment {
    /**
     * Intent action that BroadcastFrag listens for while the fragment is resumed; BroFrame can
     * send an intent with this action.
     */
    public static final String ACTION = "propietariomaquinas.FragMisMaquinas";
    /**
     * Set from the container in onCreateView; used by the adapter, dialogs, worker threads and
     * color helpers.
     */
    public Context ctx = null;

    //Componentes
    private View FPRootView;
    /**
     * Status panel with the progress bar and message, shown while loading, on empty results and
     * before any data arrives.
     */
    private RelativeLayout FPStatus_relative;
    private ProgressBar FPStatus_progress;
    private TextView FPStatus_text;
    private LinearLayout FPContent_linear;
    /**
     * The selected position indexes Lineas_id and Lineas_nombre, so the spinner must be backed by
     * Lineas_nombre in the same order.
     */
    private Spinner FPContent_lineas_spinner;
    private ListView FPContent_resumen_listview;

    //Funciones
    private Functions funciones;
    private ConnectionDetector cd;

    //Lista
    private List<String> Lineas_id = new ArrayList<>();
    private List<String> Lineas_nombre = new ArrayList<>();
    /**
     * Keys of the summary rows, kept parallel to Resumen_array and cleared and filled with it.
     */
    private ArrayList<String> Resumen_Id = new ArrayList<>();
    /**
     * Backing list of the summary ListView adapter; it is cleared and refilled in place so the
     * adapter keeps the same reference.
     */
    private ArrayList<ListaResumenIngresoEgreso> Resumen_array = new ArrayList<>();

    //Adaptadores
    private Lista_adaptador FPContent_adapter_listview;

    //Indica si las lineas ya fueron cargadas
    private boolean carga_lineas = false;

    //SnackBar
    private Snackbar Snackbar_2;

    //Hilos
    private Get_PagosResumen_HTTP GPRH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        //CONTEXTO
        FPRootView = inflater.inflate(R.layout.fragment_pagos, container, false);
        // The context comes from the parent container, so this assumes the fragment is inflated
        // into a non-null container.
        ctx = container.getContext();

        //OBJETOS
        cd = new ConnectionDetector(ctx);
        funciones = new Functions();

        //COMPONENTES
        FPStatus_relative = (RelativeLayout) FPRootView.findViewById(R.id.FPStatus_relative);
        FPStatus_progress = (ProgressBar) FPRootView.findViewById(R.id.FPStatus_progress);
        FPStatus_text = (TextView) FPRootView.findViewById(R.id.FPStatus_text);

        //MOSTRAR Y OCULAR COMPONENTES
        FPStatus_relative.setVisibility(View.VISIBLE);
        FPStatus_progress.setVisibility(View.GONE);
        FPStatus_text.setVisibility(View.VISIBLE);
        FPStatus_text.setText("Proximamente");

        //COLOR PROGREASBAR
        funciones.setProgressDeterminateDrawableColor(ctx, FPStatus_progress, R.color.colorStatusOk);
        funciones.setProgressIndeterminateDrawableColor(ctx, FPStatus_progress, R.color.colorStatusOk);

        //COMPONENTES
        FPContent_linear = (LinearLayout) FPRootView.findViewById(R.id.FPContent_linear);
        FPContent_lineas_spinner = (Spinner) FPRootView.findViewById(R.id.FPContent_lineas_spinner);
        FPContent_resumen_listview = (ListView) FPRootView.findViewById(R.id.FPContent_resumen_listview);

        //OCULTOS
        FPContent_linear.setVisibility(View.GONE);
        FPContent_lineas_spinner.setVisibility(View.VISIBLE);
        FPContent_resumen_listview.setVisibility(View.GONE);

        //LIBERAR VARIABLES
        carga_lineas = false;

        //Adaptador general
        setadapter();

        return FPRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //receivers
        getActivity().registerReceiver(BroadcastFrag, new IntentFilter(ACTION));
        getActivity().registerReceiver(ConnectivityChangeReceiverFrag, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the reference does not stop a running worker; it still posts its results when
        // it finishes.
        GPRH = null;

        //receivers
        try {
            // onPause, onStop and onDestroyView all unregister, so later calls hit receivers that
            // are no longer registered; the empty catch absorbs the exception this raises.
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        GPRH = null;

        //receivers
        try {
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        GPRH = null;

        //receivers
        try {
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        } catch (Exception e) {
        }
    }

    //ADAPTADOR DE LA LISTA
    public void setadapter() {
        // The adapter wraps Resumen_array directly, so the worker's clear and add calls, followed
        // by notifyDataSetChanged in tipo "2", update the list.
        FPContent_adapter_listview = new Lista_adaptador(ctx, R.layout.list_resumen_ingresoegreso, Resumen_array) {

            @Override
            public void onEntrada(Object entrada, View view) {
                // Binds one summary row; each TextView is filled only if the row layout contains
                // it.
                if (entrada != null) {

                    final ListaResumenIngresoEgreso entrada_lista = (ListaResumenIngresoEgreso) entrada;
                    TextView Text_aux;
                    int aux = 0;

                    Text_aux = (TextView) view.findViewById(R.id.FPR_periodo);
                    if (Text_aux != null)
                        Text_aux.setText(entrada_lista.get_key_nombre());

                    Text_aux = (TextView) view.findViewById(R.id.FPR_ingreso_generado);
                    if (Text_aux != null) {
                        aux = entrada_lista.get_pago_ingreso();
                        Text_aux.setText("$ " + funciones.numberFormat(aux));
                    }

                    Text_aux = (TextView) view.findViewById(R.id.FPR_ingreso_abonado);
                    if (Text_aux != null) {
                        aux = entrada_lista.get_abono_ingreso();
                        Text_aux.setText("$ " + funciones.numberFormat(aux));
                    }

                    // A positive income difference is shown in the bad color; zero or negative is
                    // shown in the ok color.
                    Text_aux = (TextView) view.findViewById(R.id.FPR_ingreso_deuda);
                    if (Text_aux != null) {
                        aux = entrada_lista.get_diferencia_ingreso();
                        Text_aux.setText("$ " + funciones.numberFormat(aux));
                        if (aux > 0)
                            funciones.setTextColor(ctx, Text_aux, R.color.colorStatusBad);
                        else
                            funciones.setTextColor(ctx, Text_aux, R.color.colorStatusOk);
                    }

                    Text_aux = (TextView) view.findViewById(R.id.FPR_egreso_generado);
                    if (Text_aux != null) {
                        aux = entrada_lista.get_pago_egreso();
                        Text_aux.setText("$ " + funciones.numberFormat(aux));
                    }

                    Text_aux = (TextView) view.findViewById(R.id.FPR_egreso_abonado);
                    if (Text_aux != null) {
                        aux = entrada_lista.get_abono_egreso();
                        Text_aux.setText("$ " + funciones.numberFormat(aux));
                    }

                    // Same rule for the expense difference: above zero is bad, otherwise ok.
                    Text_aux = (TextView) view.findViewById(R.id.FPR_egreso_deuda);
                    if (Text_aux != null) {
                        aux = entrada_lista.get_diferencia_egreso();
                        Text_aux.setText("$ " + funciones.numberFormat(aux));
                        if (aux > 0)
                            funciones.setTextColor(ctx, Text_aux, R.color.colorStatusBad);
                        else
                            funciones.setTextColor(ctx, Text_aux, R.color.colorStatusOk);
                    }

                    // Net generated is income minus expense, e.g. 50000 - 20000 = 30000 in the ok
                    // color, or 10000 - 25000 = -15000 in the bad color.
                    Text_aux = (TextView) view.findViewById(R.id.FPR_total_generado);
                    if (Text_aux != null) {
                        aux = (entrada_lista.get_pago_ingreso() - entrada_lista.get_pago_egreso());
                        Text_aux.setText("$ " + funciones.numberFormat(aux));
                        if (aux < 0)
                            funciones.setTextColor(ctx, Text_aux, R.color.colorStatusBad);
                        else
                            funciones.setTextColor(ctx, Text_aux, R.color.colorStatusOk);
                    }

                    // Net paid is paid income minus paid expense, colored bad only when below
                    // zero.
                    Text_aux = (TextView) view.findViewById(R.id.FPR_total_abonado);
                    if (Text_aux != null) {
                        aux = (entrada_lista.get_abono_ingreso() - entrada_lista.get_abono_egreso());
                        Text_aux.setText("$ " + funciones.numberFormat(aux));
                        if (aux < 0)
                            funciones.setTextColor(ctx, Text_aux, R.color.colorStatusBad);
                        else
                            funciones.setTextColor(ctx, Text_aux, R.color.colorStatusOk);
                    }

                }
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The base adapter supplies the row view, which may be recycled, so the button's
                // tag and listener are set again on every call.
                View list_entrada_view = super.getView(position, convertView, parent);

                ImageView Btn_detalle = (ImageView) list_entrada_view.findViewById(R.id.FPR_btn_detalle);

                if (Btn_detalle != null) {
                    // The position is stored as a String tag and parsed back in onClick, so a
                    // recycled button always reads the row it now shows.
                    Btn_detalle.setTag(position + "");
                    Btn_detalle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            final int pos = Integer.parseInt((String) view.getTag());

                            //escojemos el resumen para ver su detalle
                            final ListaResumenIngresoEgreso resumen = Resumen_array.get(pos);

                            // The "Ayer" and "Hoy" rows match after upper-casing and open the day
                            // detail with that day; any other row, such as the month row, opens
                            // the month detail without a day extra.
                            if (resumen.get_key_nombre().toUpperCase().equals("HOY") || resumen.get_key_nombre().toUpperCase().equals("AYER")){
                                Intent intent = new Intent(ctx, DetallePagosDiaActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The spinner's selected position indexes the line lists, so this
                                // needs the lines to be loaded and a line to be selected.
                                intent.putExtra("linea", Lineas_id.get(FPContent_lineas_spinner.getSelectedItemPosition()));
                                intent.putExtra("nombre_linea", Lineas_nombre.get(FPContent_lineas_spinner.getSelectedItemPosition()));
                                intent.putExtra("dia", resumen.get_key_nombre().toUpperCase());
                                startActivity(intent);

                            }else{
                                Intent intent = new Intent(ctx, DetallePagosMesActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("linea", Lineas_id.get(FPContent_lineas_spinner.getSelectedItemPosition()));
                                intent.putExtra("nombre_linea", Lineas_nombre.get(FPContent_lineas_spinner.getSelectedItemPosition()));
                                startActivity(intent);
                            }

                        }
                    });
                }

                return list_entrada_view;
            }
        };

        FPContent_resumen_listview.setAdapter(FPContent_adapter_listview);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_fragment_pagos, menu);

        // The search action is inflated but hidden, so it cannot be tapped from the toolbar.
        MenuItem item_buscar = menu.findItem(R.id.action_toolbar_fp_buscar);
        item_buscar.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_toolbar_fp_buscar) {
            // Before the lines are loaded the action fetches them (op 1); after that it fetches
            // the summary for the selected line (op 2).
            if (!carga_lineas)
                (GPRH = new Get_PagosResumen_HTTP(1)).start();
            else
                (GPRH = new Get_PagosResumen_HTTP(2)).start();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /*LLAMADA LOS CICLOS DE VIDA*/
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Needed for the fragment to receive onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // RECEPTORES
    // Soy El reseptor de broadcast de la actividad
    private final BroadcastReceiver BroadcastFrag = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String msn = intent.getExtras().getString("MSN").toString().trim();
            String tipo = intent.getExtras().getString("TIPO").toString().trim();
        }
    };

    //Broad cast
    static void BroFrame(Context context, String act, String msn, String tipo) {

        // Sends a broadcast with action act and TIPO and MSN extras, the two keys BroadcastFrag
        // reads when act equals ACTION.
        Intent myFilteredResponse = new Intent(act);
        myFilteredResponse.putExtra("TIPO", tipo);
        myFilteredResponse.putExtra("MSN", msn);
        context.sendBroadcast(myFilteredResponse);
    }


// Detectca cambio en el estado de la red
    private final BroadcastReceiver ConnectivityChangeReceiverFrag = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Handler handler = new Handler();
            if (new ConnectionDetector(ctx).isConnectingToInternet()) {

            } else {

            }
        }
    };

    // SNACKBAR PRIVADO
    private void SnackBarShow(View FrameLayout, int color, String Message, int time) {

        // Builds a snackbar on the given view with the given background color resource and white
        // message text, then shows it.
        Snackbar mySnackbar = Snackbar.make(FrameLayout, Message, time);

        View sbView = mySnackbar.getView();

        Functions funciones = new Functions();
        funciones.setViewBackgroundColor(getContext(), sbView, color);

        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        mySnackbar.show();
    }

    // ALERT PRIVADO
    private void AlertShow(String titulo, String error, String A, String B, final Runnable func) {
        // Shows a non-cancelable dialog; an empty title leaves the title unset, the positive
        // button closes the dialog and then runs func, and the negative button only closes it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);

        // set title
        if (!titulo.equals(""))
            alertDialogBuilder.setTitle(titulo);

        // set dialog message
        alertDialogBuilder.setMessage(error).setCancelable(false).setPositiveButton(A, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, close the dialog
                // and run the given action
                dialog.cancel();
                func.run();
            }
        }).setNegativeButton(B, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.cancel();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    //Hilos
    public class Get_PagosResumen_HTTP extends Thread {
        // Declare the variable so that it will be initialized with the Main Thread
        private Handler Handler_Get_data_pagos_resumen = new Handler();
        /**
         * Endpoint for both requests; the tipo field in the posted form selects the lines or the
         * summary.
         */
        String URL_address = "https://servidor.example/sitio/sistemas/sgdo/peticiones/peticiones_propmaq_newtoken.php";
        /**
         * 1 requests the lines and 2 requests the summary; the value is also passed back to the UI
         * so the loading and retry steps match the request.
         */
        private int op;

        //Construye el objeto y lo inicializa
        public Get_PagosResumen_HTTP(int tipo) {
            op = tipo;
        }

        @Override
        public void run() {
            String result = null;
            Boolean ok = false;
            if (cd.isConnectingToInternet()) {
                // Posts the loading state at once, carrying op so the UI hides the right panels.
                Handler_Get_data_pagos_resumen.postDelayed(new run_data_historial_alertas("0", (op + "")), 0);

                Map<String, String> data = new HashMap<String, String>();

                // The user identifier comes from the "PropMaq" preferences, with a default used
                // when none is stored.
                SharedPreferences pref = getActivity().getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
                String Rut = pref.getString("Rut", "12345678-9");
                String Imei = pref.getString("Imei", "0");

                // Lines request: only tipo LINEAS and rut are posted.
                if (op == 1) {
                    data.put("tipo", "LINEAS");
                    data.put("rut", Rut);
                }

                if (op == 2) {
                    data.put("tipo", "RESUMEN");
                    // The summary request reads the spinner selection from this worker thread, so
                    // it needs the lines to be loaded.
                    data.put("linea", Lineas_id.get(FPContent_lineas_spinner.getSelectedItemPosition()));
                    data.put("rut", Rut);
                }

                try {
                    result = HTTP.post(URL_address, data);

                    Log.i("RESp", "resp: " + result.trim());

                    // The response must be a JSON object with a boolean OK and a DATA field; for
                    // op 2 it also needs a top-level MES.
                    JSONObject jObjPrinc = new JSONObject(result.trim());

                    ok = jObjPrinc.getBoolean("OK");

                    String DATA = jObjPrinc.getString("DATA");

                    if (ok) {
                        // A DATA value of "[]" means no data: the summary is cleared and tipo "2"
                        // shows "Sin Datos", for either op.
                        if (!DATA.trim().equals("[]")) {
                            // Both line lists are rebuilt in server order, so index i in each
                            // refers to the same line.
                            if (op == 1) {
                                Lineas_id.clear();
                                Lineas_nombre.clear();

                                //UNA SOLA ESTRUCTURA EN ARREGLO
                                JSONArray jarray = new JSONArray(DATA);

                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject object = jarray.getJSONObject(i);

                                    String LId = object.getString("linea");
                                    String Nombre_linea = object.getString("nombre_linea");

                                    Lineas_id.add(LId);
                                    Lineas_nombre.add(Nombre_linea);
                                }

                                // Tells the UI thread to fill the spinner from the new lists.
                                Handler_Get_data_pagos_resumen.postDelayed(new run_data_historial_alertas("1", ""), 0);
                            }

                            if (op == 2) {
                                Resumen_Id.clear();
                                Resumen_array.clear();

                                // DATA holds AYER, HOY and MENSUAL; each is read as text and
                                // parsed again into an object with six integer fields.
                                JSONObject jOResumen = new JSONObject(DATA.trim());

                                String AYER = jOResumen.getString("AYER");
                                JSONObject jObjAyer = new JSONObject(AYER);
                                int Pagos_ingreso_ayer    = jObjAyer.getInt("pago_ingreso");
                                int Abonos_ingreso_ayer   = jObjAyer.getInt("abono_ingreso");
                                int Diferencia_ingreso_ayer = jObjAyer.getInt("diferencia_ingreso");
                                int Pagos_egreso_ayer     = jObjAyer.getInt("pago_egreso");
                                int Abonos_egreso_ayer    = jObjAyer.getInt("abono_egreso");
                                int Diferencia_egreso_ayer  = jObjAyer.getInt("diferencia_egreso");

                                Resumen_Id.add("AYER");
                                // Rows are added in the order Ayer, Hoy, month; the "Ayer" and
                                // "Hoy" labels are what the detail click handler compares against.
                                Resumen_array.add(new ListaResumenIngresoEgreso("Ayer", Pagos_ingreso_ayer, Abonos_ingreso_ayer, Diferencia_ingreso_ayer,
                                                                                 Pagos_egreso_ayer, Abonos_egreso_ayer, Diferencia_egreso_ayer));

                                String HOY = jOResumen.getString("HOY");
                                JSONObject jObjHoy = new JSONObject(HOY);
                                int Pagos_ingreso_hoy    = jObjHoy.getInt("pago_ingreso");
                                int Abonos_ingreso_hoy   = jObjHoy.getInt("abono_ingreso");
                                int Diferencia_ingreso_hoy = jObjHoy.getInt("diferencia_ingreso");
                                int Pagos_egreso_hoy     = jObjHoy.getInt("pago_egreso");
                                int Abonos_egreso_hoy    = jObjHoy.getInt("abono_egreso");
                                int Diferencia_egreso_hoy  = jObjHoy.getInt("diferencia_egreso");

                                Resumen_Id.add("HOY");
                                Resumen_array.add(new ListaResumenIngresoEgreso("Hoy", Pagos_ingreso_hoy, Abonos_ingreso_hoy, Diferencia_ingreso_hoy,
                                        Pagos_egreso_hoy, Abonos_egreso_hoy, Diferencia_egreso_hoy));


                                String MENSUAL = jOResumen.getString("MENSUAL");
                                JSONObject jObjMensual = new JSONObject(MENSUAL);
                                int Pagos_ingreso_mensual    = jObjMensual.getInt("pago_ingreso");
                                int Abonos_ingreso_mensual   = jObjMensual.getInt("abono_ingreso");
                                int Diferencia_ingreso_mensual = jObjMensual.getInt("diferencia_ingreso");
                                int Pagos_egreso_mensual     = jObjMensual.getInt("pago_egreso");
                                int Abonos_egreso_mensual    = jObjMensual.getInt("abono_egreso");
                                int Diferencia_egreso_mensual  = jObjMensual.getInt("diferencia_egreso");
                                // The month row's label and key come from MES at the top level of
                                // the response, not from DATA.
                                String Mes = jObjPrinc.getString("MES");

                                Resumen_Id.add(Mes);
                                Resumen_array.add(new ListaResumenIngresoEgreso(Mes, Pagos_ingreso_mensual, Abonos_ingreso_mensual, Diferencia_ingreso_mensual,
                                                                                Pagos_egreso_mensual, Abonos_egreso_mensual, Diferencia_egreso_mensual));

                                // The list is refreshed after a 1000 ms delay on the UI thread.
                                Handler_Get_data_pagos_resumen.postDelayed(new run_data_historial_alertas("2", ""), 1000);

                            }
                        } else {
                            Resumen_Id.clear();
                            Resumen_array.clear();

                            Handler_Get_data_pagos_resumen.postDelayed(new run_data_historial_alertas("2", ""), 1000);
                        }
                    } else {
                        // A false OK is treated like a failed request and leads to the retry
                        // below.
                        ok = false;
                    }

                } catch (IOException e1) {
                    // Network and parse failures both end in the same "error" path.
                    ok = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    ok = false;
                }

                // The error handler starts a new worker with the same op, so while failures
                // continue the request is sent again right away.
                if (!ok) {
                    Handler_Get_data_pagos_resumen.postDelayed(new run_data_historial_alertas("error", (op + "")), 0);
                }

            } else {
                // Without a connection only the "Sin Internet" message is shown; nothing is
                // retried.
                Handler_Get_data_pagos_resumen.postDelayed(new run_data_historial_alertas("net_not", ""), 0);
            }
        }

        /**
         * Reorders a slash-separated value into dash-separated reverse order, e.g. "a/b/c" becomes
         * "c-b-a"; the input needs at least three parts.
         */
        private String dateFormate(String date) {
            String aux[] = date.split("/");

            return aux[2] + "-" + aux[1] + "-" + aux[0];
        }

        /**
         * UI update posted from the worker; tipo selects the action and DATA carries the op for
         * the "0" and "error" cases.
         */
        private class run_data_historial_alertas implements Runnable {
            private String tipo, DATA;

            public run_data_historial_alertas(String tipo, String DATA) {
                this.tipo = tipo;
                this.DATA = DATA;
            }

            @Override
            public void run() {
                // One indefinite snackbar is created lazily on the content panel and reused for
                // every message.
                if (Snackbar_2 == null) {
                    Snackbar_2 = Snackbar.make(FPContent_linear, "", Snackbar.LENGTH_INDEFINITE);
                }

                View sbView = Snackbar_2.getView();

                // The background is always set to the bad color; the success and loading paths
                // only dismiss it.
                funciones.setViewBackgroundColor(ctx, sbView, R.color.colorStatusBad);

                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);

                if (tipo.equals("net_not")) {
                    Snackbar_2.setText("Sin Internet");
                    Snackbar_2.show();

                    funciones.setProgressIndeterminateDrawableColor(ctx, FPStatus_progress, R.color.colorStatusBad);
                }

                if (tipo.equals("error")) {
                    Snackbar_2.setText("Error con Servidor, reintentando");
                    Snackbar_2.show();

                    funciones.setProgressIndeterminateDrawableColor(ctx, FPStatus_progress, R.color.colorStatusBad);

                    // DATA holds the failed op, so the retry repeats the same request.
                    GPRH = new Get_PagosResumen_HTTP(Integer.parseInt(DATA));
                    GPRH.start();
                }

                // On loading, op 1 hides both the list and the line panel, while op 2 hides only
                // the list and keeps the spinner visible.
                if (tipo.equals("0")) {
                    FPStatus_progress.setVisibility(View.VISIBLE);
                    FPStatus_text.setText("Cargando ...");

                    //OCULTA LOS COMPONENTES
                    if (DATA.equals("1")) {
                        funciones.showHideViewEfect(ctx, FPContent_resumen_listview, false);
                        funciones.showHideViewEfect(ctx, FPContent_linear, false);
                        funciones.showHideViewEfect(ctx, FPStatus_relative, true);
                    }

                    if (DATA.equals("2")) {
                        funciones.showHideViewEfect(ctx, FPStatus_relative, true);
                        funciones.showHideViewEfect(ctx, FPContent_resumen_listview, false);
                    }

                    if (Snackbar_2.isShown()) {
                        Snackbar_2.dismiss();
                    }

                    funciones.setProgressIndeterminateDrawableColor(ctx, FPStatus_progress, R.color.colorStatusOk);
                }

                if (tipo.equals("1")) {
                    // Marks the lines as loaded, so a later toolbar action requests the summary
                    // instead of the lines.
                    carga_lineas = true;

                    if (Snackbar_2.isShown()) {
                        Snackbar_2.dismiss();
                    }

                    funciones.showHideViewEfect(ctx, FPContent_linear, true);

                    //El array se el adapero del spiner
                    ArrayAdapter adapter = new ArrayAdapter(ctx, android.R.layout.simple_spinner_item, Lineas_nombre);

                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
                    FPContent_lineas_spinner.setAdapter(adapter);

                    // The spinner reports its initial selection once laid out, so this normally
                    // starts the first summary load; each later change starts another one.
                    FPContent_lineas_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            GPRH = new Get_PagosResumen_HTTP(2);
                            GPRH.start();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }

                if (tipo.equals("2")) {

                    // The progress bar becomes invisible but keeps its space in the status panel.
                    FPStatus_progress.setVisibility(View.INVISIBLE);

                    if (Snackbar_2.isShown()) {
                        Snackbar_2.dismiss();
                    }

                    // Called on the UI thread after the worker changed Resumen_array, so the list
                    // picks up the new rows.
                    FPContent_adapter_listview.notifyDataSetChanged();

                    // With no rows the status panel stays up showing "Sin Datos"; otherwise it is
                    // hidden and the list is shown.
                    if (Resumen_array.size() == 0) {
                        FPStatus_text.setText("Sin Datos");
                    } else {
                        funciones.showHideViewEfect(ctx, FPStatus_relative, false);
                    }

                    funciones.showHideViewEfect(ctx, FPContent_resumen_listview, true);
                }
            }
        }
    }
}
