/*
 * Shows, for the line picked in the spinner and the date picked in the dialog, each machine's
 * departures fetched from that line's server, as an expandable list with machines as groups and
 * their departures as children. onCreateView reads the lines, and the inumero values of each
 * line's machines, from the local database into parallel lists. It then fills the spinner, sets
 * the date to today and builds the adapter over three machine lists. Each fetch is a new
 * Get_Salidas_HTTP thread, started one second after the first onResume, by a new date, by a new
 * spinner choice after that first fetch, or by the toolbar search action. The thread does the HTTP
 * post and JSON parsing off the UI thread. It posts status runnables to the UI thread, and only
 * those runnables change the machine lists, the status panel, the snackbar and the list's
 * visibility.
 */
package www.elecon.cl.propietariomaquinas.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.Bd.Bd;
import www.elecon.cl.propietariomaquinas.DetalleSalidaActivity;
import www.elecon.cl.propietariomaquinas.Listas.ListaMaquinas;
import www.elecon.cl.propietariomaquinas.Listas.ListaSalidas;
import www.elecon.cl.propietariomaquinas.Listas.ListaSalidasControles;
import www.elecon.cl.propietariomaquinas.MainActivity;
import www.elecon.cl.propietariomaquinas.R;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.ExpandableListAdapter;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;

/**
 * The fetch thread reads the spinner position and the date text straight from this fragment's
 * views, so a fetch only makes sense between onCreateView and onDestroyView.
 */
public class Salidas extends Fragment{
    /**
     * Intent action that BroadcastFrag is registered for in onResume; BroFrame sends to an action
     * with the same MSN and TIPO extras that the receiver reads.
     */
    public static final String ACTION = "propietariomaquinas.FragMisMaquinas";
    //declaracion de variables
    private View FSRootView;
    /**
     * Taken from the container in onCreateView and kept, so the fetch thread and the adapter keep
     * a Context even while getActivity() may not return one.
     */
    public Context ctx = null;
    private RelativeLayout FSStatus_relative;
    private ProgressBar FSStatus_progress;
    private TextView FSStatus_text;
    private ConnectionDetector cd;
    private Functions funciones;
    /**
     * The most recently started fetch thread; every trigger replaces it with a new instance, and
     * the lifecycle callbacks drop the reference.
     */
    private Get_Salidas_HTTP GPRH;

    /**
     * Created on first use by a status runnable and reused afterwards; it has indefinite length,
     * so it stays shown until status "0" or "1" dismisses it.
     */
    private Snackbar Snackbar_2;

    private LinearLayout FSContent_linear;
    private TextView FSContent_fecha_textview;
    private Spinner FSContent_lineas_spinner;
    private ExpandableListView FSContent_resumen_listview;

    private ExpandableListAdapter FSContent_resumen_AdapterExpList;

    /**
     * These five lists are filled together in one loop, so index i of each belongs to the same
     * line, and the spinner position (over Lineas_nombre) indexes all five.
     */
    private List<String> Lineas_id = new ArrayList<String>();
    private List<String> Lineas_nombre = new ArrayList<String>();
    private List<String> Lineas_server = new ArrayList<String>();
    private List<String> Lineas_bdato = new ArrayList<String>();
    private List<String> Lineas_inumeros = new ArrayList<String>();

    /**
     * Index i of these three lists describes the same machine group: its key, its ListaMaquinas
     * and, in the third list, its ArrayList<ListaSalidas> children.
     */
    private ArrayList<String> Maquinas_Id = new ArrayList<String>();
    private ArrayList<ListaMaquinas> Maquinas_array = new ArrayList<ListaMaquinas>();
    private ArrayList<ArrayList<?>> Maquinas_array_salidas_array = new ArrayList<ArrayList<?>>();
    private DatePickerDialog FSContent_fecha_dpd;
    /**
     * Stays false until the first delayed fetch from onResume starts, so the spinner's selection
     * callback does not start a second fetch during setup.
     */
    private boolean onResume = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The status panel starts visible with "Cargando ..." and the content is hidden until a
        // status runnable reveals it.
        FSRootView = inflater.inflate(R.layout.fragment_salidas, container, false);

        ctx = container.getContext();
        cd = new ConnectionDetector(ctx);
        funciones = new Functions();

        FSStatus_relative = (RelativeLayout) FSRootView.findViewById(R.id.FSStatus_relative);
        FSStatus_progress = (ProgressBar) FSRootView.findViewById(R.id.FSStatus_progress);
        FSStatus_text = (TextView) FSRootView.findViewById(R.id.FSStatus_text);
        FSStatus_relative.setVisibility(View.VISIBLE);
        FSStatus_progress.setVisibility(View.VISIBLE);
        FSStatus_text.setVisibility(View.VISIBLE);
        FSStatus_text.setText("Cargando ...");
        funciones.setProgressDeterminateDrawableColor(ctx,FSStatus_progress,R.color.colorStatusOk);
        funciones.setProgressIndeterminateDrawableColor(ctx,FSStatus_progress,R.color.colorStatusOk);

        FSContent_linear = (LinearLayout) FSRootView.findViewById(R.id.FSContent_linear);
        FSContent_lineas_spinner = (Spinner) FSRootView.findViewById(R.id.FSContent_lineas_spinner);
        FSContent_fecha_textview = (TextView) FSRootView.findViewById(R.id.FSContent_fecha_text);
        FSContent_resumen_listview = (ExpandableListView) FSRootView.findViewById(R.id.FSContent_resumen_listview);

        FSContent_linear.setVisibility(View.GONE);
        FSContent_lineas_spinner.setVisibility(View.VISIBLE);
        FSContent_resumen_listview.setVisibility(View.GONE);

        // Cleared first because a recreated view reuses these fields, which would otherwise keep
        // the entries of the previous pass.
        Lineas_id.clear();
        Lineas_nombre.clear();
        Lineas_server.clear();
        Lineas_bdato.clear();
        Lineas_inumeros.clear();
        Cursor cursor;
        Bd bd= new Bd(ctx);
        bd.abrir("Leer");
        // Sorting by name here fixes the spinner order, and the parallel lists below follow the
        // same order.
        cursor=bd.Bd_query_select("select " + "linea,nombre_linea,servidor_linea,basedato_linea" + " from "+"lineas"+" order by  nombre_linea asc;");
        if (cursor.moveToFirst()) {
            do {
                String linea=cursor.getString(0);
                String nombre_linea=cursor.getString(1);
                String servidor_linea=cursor.getString(2);
                String bd_linea=cursor.getString(3);

                String i_numeros="";
                // For each line, the inumero of every machine on it is joined with commas, e.g.
                // values 3 and 7 give "3,7"; a line with no machines gets an empty string.
                Cursor cursor_i= bd.Bd_query_select("Select inumero from maquinas where linea='" + cursor.getString(0) + "' ");
                if (cursor_i.moveToFirst()) { do { if(!i_numeros.equals(""))i_numeros=i_numeros+","; i_numeros=i_numeros+cursor_i.getString(0); } while(cursor_i.moveToNext()); }
                cursor_i.close();

                Lineas_id.add(linea);
                Lineas_nombre.add(nombre_linea);
                Lineas_server.add(servidor_linea);
                Lineas_bdato.add(bd_linea);
                Lineas_inumeros.add(i_numeros);
            }while(cursor.moveToNext());

        }
        cursor.close();
        bd.close();


        // Today's date shown as dd/mm/yyyy with zero padding, e.g. day 5 and month index 0 become
        // "05" and "01"; Calendar months start at 0, hence the +1.
        final Calendar c = Calendar.getInstance();
        String cdia=""+c.get(Calendar.DAY_OF_MONTH);
        String cmes=""+(c.get(Calendar.MONTH)+1);
        String cano=""+c.get(Calendar.YEAR);
        cdia=cdia.length()==1?"0"+cdia:""+cdia;
        cmes=cmes.length()==1?"0"+cmes:""+cmes;

        String fecha=cdia+"/"+cmes+"/"+cano;

        // Picking a date writes it to the text view in the same padded format, and the fetch
        // thread then reads that text back through dateFormate.
        FSContent_fecha_dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        String cdia=""+dayOfMonth;
                        String cmes=""+(monthOfYear+1);
                        String cano=""+year;
                        cdia=cdia.length()==1?"0"+cdia:""+cdia;
                        cmes=cmes.length()==1?"0"+cmes:""+cmes;

                        FSContent_fecha_textview.setText(cdia+"/"+cmes+"/"+cano);
                        GPRH= new Get_Salidas_HTTP();
                        GPRH.start();
                    }
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );
        FSContent_fecha_dpd.setTitle("Fecha");
        FSContent_fecha_textview.setText(fecha);
        FSContent_fecha_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FSContent_fecha_dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        funciones.showHideViewEfect(ctx,FSContent_linear,true);
        // The spinner shows Lineas_nombre, so its selected position is the index into every
        // Lineas_ list.
        ArrayAdapter<String> adapterLinea = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item, Lineas_nombre);
        adapterLinea.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        FSContent_lineas_spinner.setAdapter(adapterLinea);
        FSContent_lineas_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // onItemSelected is also called for the initial selection after the adapter is
                // set; the flag keeps that call from starting a fetch of its own.
                if(onResume) {
                    GPRH = new Get_Salidas_HTTP();
                    GPRH.start();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The adapter gets the three machine list objects once here; later code changes them in
        // place with clear and addAll and never reassigns them.
        adapter_exp();

        return FSRootView;
    }
    private final BroadcastReceiver BroadcastFrag = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString("MSN").toString().trim();
            intent.getExtras().getString("TIPO").toString().trim();
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        // Both receivers are registered on every resume and unregistered in onPause, onStop and
        // onDestroyView.
        getActivity().registerReceiver(BroadcastFrag, new IntentFilter(ACTION));
        getActivity().registerReceiver(ConnectivityChangeReceiverFrag, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Only the first resume schedules the automatic fetch, one second later; later resumes
        // keep the list as it was.
        if(!onResume) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    onResume=true;
                    GPRH = new Get_Salidas_HTTP();
                    GPRH.start();
                }
            }, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GPRH=null;
        // Each of these three callbacks unregisters the same receivers, and unregistering a
        // receiver that is no longer registered throws IllegalArgumentException, which this catch
        // absorbs.
        try {
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        }catch (Exception E){}

    }
    @Override
    public void onStop() {
        super.onStop();
        GPRH=null;
        try {
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        }catch (Exception E){}
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GPRH=null;
        try {
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        }catch (Exception E){}
    }

    private final BroadcastReceiver ConnectivityChangeReceiverFrag = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean net=false;
            net=new ConnectionDetector(ctx).isConnectingToInternet();
        }
    };
    /**
     * Sends a broadcast for the given action with the message under "MSN" and the kind under
     * "TIPO", the two extras BroadcastFrag reads.
     */
    static void BroFrame(Context Ctx, String ACTION, String msn, String TIPO)
    {
        Intent localIntent = new Intent(ACTION);
        localIntent.putExtra("TIPO", TIPO);
        localIntent.putExtra("MSN", msn);
        Ctx.sendBroadcast(localIntent);
    }

    /**
     * One fetch for the selected line and date. The Handler field binds to the looper of the
     * thread that constructs the object, and every construction here happens on the UI thread, so
     * each posted runnable runs there.
     */
    public class Get_Salidas_HTTP extends Thread {
        private Handler Handler_Get_data_salidas = new Handler();
        @Override
        public void run() {
            Boolean CARGADO=true;
            if(cd.isConnectingToInternet()) {
                // Status "0" clears the machine lists on the UI thread and shows the loading panel
                // before the request is sent.
                Handler_Get_data_salidas.postDelayed(new run_data_historial_alertas("0",""),0);
                // With no line in the local table there is nothing to ask for: status "1" shows
                // "Sin Datos".
                if (FSContent_lineas_spinner.getSelectedItemPosition() < 0) {
                    Handler_Get_data_salidas.postDelayed(new run_data_historial_alertas("1",""),0);
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                // Mode 0 is MODE_PRIVATE. ctx stays set when the fragment is detached first.
                SharedPreferences sharedPref = ctx.getSharedPreferences("PropMaq", 0);
                // Rut and token stored under the "PropMaq" preferences go with the request; rut
                // falls back to a fixed value when it is missing.
                String rut = sharedPref.getString("Rut", "12345678-9");
                sharedPref.getString("Imei","0");
                String token = sharedPref.getString("TOKEN","");

                params.put("tipo", "TARJETAS");
                params.put("local", "true");
                // Every per-line value comes from the same spinner position, so bdato, linea,
                // inumeros and the server all belong to one line.
                params.put("bdato", Lineas_bdato.get(FSContent_lineas_spinner.getSelectedItemPosition()));
                params.put("linea", Lineas_id.get(FSContent_lineas_spinner.getSelectedItemPosition()));
                params.put("rut", rut);
                params.put("inumeros", Lineas_inumeros.get(FSContent_lineas_spinner.getSelectedItemPosition()));
                // The date text, kept as dd/mm/yyyy, is sent as yyyy-mm-dd.
                params.put("fecha", dateFormate(FSContent_fecha_textview.getText().toString()));
                params.put("token", token);

                try {
                    String resp = HTTP.post("https://"+Lineas_server.get(FSContent_lineas_spinner.getSelectedItemPosition())+ MainActivity.serverUrlLocal, params);
                    Log.i("RESp","resp: "+resp.trim());
                    //Transformamos la respuesta en JSON
                    JSONObject JSONresp = new JSONObject(resp.trim());
                    //obtenemos el estado de la respuesta
                    Boolean OK = JSONresp.getBoolean("OK");
                    // When the "OK" or "DATA" key is missing or OK is not boolean, a JSONException
                    // is thrown and the catch below reports "error".
                    String DATA = JSONresp.getString("DATA");
                    if(OK)
                    {
                        // The machines are read into these lists here and handed to the adapter's
                        // lists on the UI thread, with status "1", so the list never sees them
                        // change.
                        final ArrayList<String> maquinas_id = new ArrayList<>();
                        final ArrayList<ListaMaquinas> maquinas = new ArrayList<>();
                        final ArrayList<ArrayList<?>> maquinas_salidas = new ArrayList<>();
                        Runnable mostrar = new Runnable() {
                            @Override
                            public void run() {
                                Maquinas_Id.clear();
                                Maquinas_array.clear();
                                Maquinas_array_salidas_array.clear();
                                Maquinas_Id.addAll(maquinas_id);
                                Maquinas_array.addAll(maquinas);
                                Maquinas_array_salidas_array.addAll(maquinas_salidas);
                                new run_data_historial_alertas("1","").run();
                            }
                        };
                        // An empty result comes as the text [] rather than an object, and
                        // JSONObject cannot parse that text, so it takes the other branch.
                        if(!DATA.trim().equals("[]")) {
                            JSONObject DATAjson= new JSONObject(DATA);
                            // Each key of DATA becomes one machine group. Group order follows the
                            // iteration order of the parsed object.
                            Iterator<String> iter = DATAjson.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                // The child, SALIDAS and DETALLE are each read as strings and
                                // parsed again. getString returns the JSON text of a nested object
                                // or array, so this works whether the server nests them or sends
                                // them as strings.
                                JSONObject jsonChild = new JSONObject(DATAjson.getString(key));
                                String csalidas = jsonChild.getString("CSALIDAS");
                                String SALIDAS = jsonChild.getString("SALIDAS");
                                ArrayList<ListaSalidas> Detalle_Historial = new ArrayList<ListaSalidas>();
                                JSONArray jsomHIJO = new JSONArray(SALIDAS);
                                for (int i = 0; i < jsomHIJO.length(); i++) {
                                    JSONObject jsonChildChild = jsomHIJO.getJSONObject(i);
                                    String ca_tarjetasalida = jsonChildChild.getString("CA_TARJETASALIDA");
                                    String hora = jsonChildChild.getString("HORA");
                                    String maquina = jsonChildChild.getString("MAQUINA");
                                    String cvariante = jsonChildChild.getString("CVARIANTE");
                                    String conductor = jsonChildChild.getString("CONDUCTOR");
                                    // getInt throws JSONException for a missing or non-numeric
                                    // count, and any missing key in any departure or control
                                    // aborts the whole load with status "error".
                                    int ccontroles = jsonChildChild.getInt("CCONTROLES");
                                    int ccok = jsonChildChild.getInt("CCOK");
                                    int ccab = jsonChildChild.getInt("CCAB");
                                    int ccsd = jsonChildChild.getInt("CCSD");
                                    int ccbad = jsonChildChild.getInt("CCBAD");
                                    String multa = jsonChildChild.getString("MULTA");
                                    String multap = jsonChildChild.getString("MULTAP");
                                    String multae = jsonChildChild.getString("MULTAE");
                                    String DETALLE = jsonChildChild.getString("DETALLE");


                                    // Each departure's DETALLE array becomes its list of controls,
                                    // passed to ListaSalidas so the detail screen receives them
                                    // with the departure.
                                    ArrayList<ListaSalidasControles> Detalle_Historial_Controles = new ArrayList<ListaSalidasControles>();
                                    JSONArray jsomHIJO_CH = new JSONArray(DETALLE);
                                    for (int iCH = 0; iCH < jsomHIJO_CH.length(); iCH++) {
                                        JSONObject jsonChildChild_CH = jsomHIJO_CH.getJSONObject(iCH);
                                        String VORDEN = jsonChildChild_CH.getString("VORDEN");
                                        String NCONTROL = jsonChildChild_CH.getString("NCONTROL");
                                        String SENTIDO = jsonChildChild_CH.getString("SENTIDO");
                                        String LAT1 = jsonChildChild_CH.getString("LAT1");
                                        String LON1 = jsonChildChild_CH.getString("LON1");
                                        String LAT2 = jsonChildChild_CH.getString("LAT2");
                                        String LON2 = jsonChildChild_CH.getString("LON2");
                                        String HORAPROGRA = jsonChildChild_CH.getString("HORAPROGRA");
                                        String HORAREAL = jsonChildChild_CH.getString("HORAREAL");
                                        String MULTA = jsonChildChild_CH.getString("MULTA");
                                        String CTIPO = jsonChildChild_CH.getString("CTIPO");
                                        String NTIPO = jsonChildChild_CH.getString("NTIPO");
                                        Detalle_Historial_Controles .add(new ListaSalidasControles(VORDEN,NCONTROL,SENTIDO,LAT1,LON1,LAT2,LON2,HORAPROGRA,HORAREAL,MULTA,CTIPO,NTIPO));
                                    }

                                    Detalle_Historial .add(new ListaSalidas(ca_tarjetasalida,hora,maquina,cvariante,ccontroles,ccok,ccbad,ccsd,ccab,multa,multap,multae,Detalle_Historial_Controles,conductor));
                                }
                                // These three adds run together for each key, which keeps the
                                // parallel index rule of the machine lists.
                                maquinas_id.add(key);
                                // The key fills the first three fields, the remaining ones stay
                                // empty, and CSALIDAS goes in the last one.
                                maquinas.add(new ListaMaquinas(key, key, key, "", "", "", "", "", "", "", "", "", "", "", "", "", "", csalidas));
                                maquinas_salidas.add(Detalle_Historial);
                            }
                            // The finished lists are published one second after parsing ends.
                            Handler_Get_data_salidas.postDelayed(mostrar,1000);
                        }
                        else
                        {
                            // With an empty DATA the lists are emptied, so status "1" shows "Sin
                            // Datos".
                            Handler_Get_data_salidas.postDelayed(mostrar,1000);
                        }

                    }
                    else
                    {
                        // A reply with OK false counts as a failed load, like a network or parse
                        // failure.
                        CARGADO = false;
                    }



                }
                catch (IOException e) {
                    CARGADO=false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    CARGADO=false;

                }
                // On failure status "1" is never posted, so the lists stay empty from status "0"
                // and the error status replaces the loading text with "Sin Datos".
                if(!CARGADO)
                {
                    Handler_Get_data_salidas.postDelayed(new run_data_historial_alertas("error",""),0);
                }

            }
            else
            {
                // Without a connection no request is sent, and status "0" is skipped too, so
                // whatever the list showed before stays in place.
                Handler_Get_data_salidas.postDelayed(new run_data_historial_alertas("net_not",""),0);
            }

        }
        /**
         * Swaps the parts of a slash date, e.g. "dd/mm/yyyy" becomes "yyyy-mm-dd"; text with fewer
         * than two slashes throws ArrayIndexOutOfBoundsException.
         */
        private String dateFormate(String fecha)
        {
            String[] fecha_array = fecha.split("/");
            return fecha_array[2]+"-"+fecha_array[1]+"-"+fecha_array[0];
        }
        /**
         * Applies one status to the screen on the UI thread: "net_not", "error", "0" (loading) or
         * "1" (show results). Each check below runs independently, and a status string none of
         * them matches still sets the snackbar's colours.
         */
        private class run_data_historial_alertas implements Runnable {

            private String tipo = "";
            private String data = "";
            public run_data_historial_alertas(String tipo, String data) {
                this.tipo = tipo;
                this.data = data;
            }

            public void run() {

                // The snackbar is anchored to FSContent_linear and gets the bad-status background
                // and white text every time, before the status decides whether it shows.
                if(Snackbar_2==null){Snackbar_2= Snackbar.make(FSContent_linear,"",Snackbar.LENGTH_INDEFINITE);}
                View sbView = Snackbar_2.getView();
                funciones.setViewBackgroundColor(ctx,sbView,R.color.colorStatusBad);
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);textView.setTextColor(Color.WHITE);

                if (tipo.equals("net_not")) {

                    // The progress bar turns the bad colour but stays visible, and the status text
                    // is not changed.
                    Snackbar_2.setText("Sin Internet");
                    Snackbar_2.show();
                    funciones.setProgressIndeterminateDrawableColor(ctx,FSStatus_progress,R.color.colorStatusBad);
                }
                if (tipo.equals("error")) {
                    Snackbar_2.setText("Error con Servidor");
                    Snackbar_2.show();
                    funciones.setProgressIndeterminateDrawableColor(ctx,FSStatus_progress,R.color.colorStatusBad);
                    FSStatus_progress.setVisibility(View.INVISIBLE);
                    FSStatus_text.setText("Sin Datos");
                }
                if (tipo.equals("0")) {
                    // The lists are cleared while the list view is being hidden, so the adapter's
                    // next notify sees them empty or refilled.
                    Maquinas_Id.clear();
                    Maquinas_array.clear();
                    Maquinas_array_salidas_array.clear();

                    FSStatus_progress.setVisibility(View.VISIBLE);
                    FSStatus_text.setText("Cargando ...");
                    funciones.showHideViewEfect(ctx,FSStatus_relative,true);
                    funciones.showHideViewEfect(ctx,FSContent_resumen_listview,false);
                    if(Snackbar_2.isShown())Snackbar_2.dismiss();
                    funciones.setProgressIndeterminateDrawableColor(ctx,FSStatus_progress,R.color.colorStatusOk);
                }
                if (tipo.equals("1")) {
                    FSStatus_progress.setVisibility(View.INVISIBLE);
                    if(Snackbar_2.isShown())Snackbar_2.dismiss();
                    // Notifies the adapter after the lists have been refilled, or cleared, on this
                    // same thread.
                    FSContent_resumen_AdapterExpList.notifyDataSetChanged();

                    // With no machine groups the panel stays up with "Sin Datos"; otherwise the
                    // panel is hidden so the list shows.
                    if(Maquinas_Id.size()==0){FSStatus_text.setText("Sin Datos");}
                    else{funciones.showHideViewEfect(ctx,FSStatus_relative,false);}

                    FSStatus_progress.setVisibility(View.INVISIBLE);
                    funciones.showHideViewEfect(ctx,FSContent_resumen_listview,true);
                }
            }
        }
    }
    /**
     * Builds the adapter over the three machine lists and the two row layouts, then sets it on the
     * list view inside a WrapperExpandableListAdapter.
     */
    private void adapter_exp() {
        FSContent_resumen_AdapterExpList = new ExpandableListAdapter(ctx, Maquinas_Id, Maquinas_array,Maquinas_array_salidas_array, R.layout.list_maquinas_salidas, R.layout.list_salidas) {
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // The base class prepares the row first; this override then fills the machine
                // number and the departure count text, e.g. "4 Salidas".
                convertView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
                // The size check returns the base row unchanged while the lists are empty.
                if (Maquinas_array.size() > 0&&Maquinas_array.get(groupPosition)!=null) {
                    ListaMaquinas elegido = Maquinas_array.get(groupPosition);
                    TextView Lt = (TextView) convertView.findViewById(R.id.LMS_num_maquina);
                    if (Lt != null) {
                        Lt.setText(elegido.get_numero_maquina());
                    }
                    Lt = (TextView) convertView.findViewById(R.id.LMS_cvueltas_maquina);
                    if (Lt != null) {
                        Lt.setText(elegido.get_cvueltas_dia()+" Salidas");
                    }
                }
                return convertView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                convertView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

                // Each entry of Maquinas_array_salidas_array is an ArrayList<ListaSalidas> built
                // by the fetch thread, which makes this cast hold. The value is final so the click
                // listener below can capture it.
                final ListaSalidas elegido_hijo = ((ArrayList<ListaSalidas>) Maquinas_array_salidas_array.get(groupPosition)).get(childPosition);
                TextView Lt = null;
                Lt = (TextView) convertView.findViewById(R.id.LMSS_HoraText);
                if(Lt!=null){Lt.setText(elegido_hijo.get_Hora());}
                Lt = (TextView) convertView.findViewById(R.id.LMSS_MaquinaText);
                if(Lt!=null){Lt.setText(elegido_hijo.get_Maquina());}
                Lt = (TextView) convertView.findViewById(R.id.LMSS_VarianteText);
                if(Lt!=null){Lt.setText(elegido_hijo.get_Cvariante());}
                Lt = (TextView) convertView.findViewById(R.id.LMSS_CControlesText);
                if(Lt!=null){Lt.setText(""+elegido_hijo.get_Ccontroles());}
                Lt = (TextView) convertView.findViewById(R.id.LMSS_OkText);
                if(Lt!=null){Lt.setText(""+elegido_hijo.get_Ccok());}
                Lt = (TextView) convertView.findViewById(R.id.LMSS_BadText);
                if(Lt!=null){Lt.setText(""+elegido_hijo.get_Ccbad());}
                Lt = (TextView) convertView.findViewById(R.id.LMSS_SDText);
                if(Lt!=null){Lt.setText(""+elegido_hijo.get_Ccsd());}
                Lt = (TextView) convertView.findViewById(R.id.LMSS_ABText);
                if(Lt!=null){Lt.setText(""+elegido_hijo.get_Ccab());}
                Lt = (TextView) convertView.findViewById(R.id.LMSS_Multa);
                if(Lt!=null){Lt.setText(elegido_hijo.get_Multa());}
                Lt = (TextView) convertView.findViewById(R.id.LMSS_AbonoText);
                // Multae values "-1", "0" and "2" colour the amount with the OK colour and any
                // other value with the bad colour; the text shown is always Multap.
                if(Lt!=null){if(elegido_hijo.get_Multae().equals("-1") || elegido_hijo.get_Multae().equals("0") || elegido_hijo.get_Multae().equals("2")){funciones.setTextColor(ctx,Lt,R.color.colorStatusOk);}else{funciones.setTextColor(ctx,Lt,R.color.colorStatusBad);}Lt.setText(elegido_hijo.get_Multap());
                }
                Lt = (TextView) convertView.findViewById(R.id.LMSS_Conductor);
                if(Lt!=null){Lt.setText(elegido_hijo.get_Conductor());
                }
                Lt = (TextView) convertView.findViewById(R.id.LMSS_IconText);
                if(Lt!=null){
                    Lt.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent ha = new Intent(ctx, DetalleSalidaActivity.class);
                            // The departure, with its list of controls, is serialized with Gson
                            // under "ListaSalidaObjeto" for DetalleSalidaActivity to read.
                            ha.putExtra("ListaSalidaObjeto",new Gson().toJson(elegido_hijo));
                            startActivity(ha);//se inicia la actividad y se le pasa la salida elegida
                        }
                    });
                }
                return convertView;
            }
        };
        final WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(FSContent_resumen_AdapterExpList);
        FSContent_resumen_listview.setAdapter(wrapperAdapter);
        FSContent_resumen_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the click to the default handling, so a tap on a group
                // expands or collapses it.
                return false;
            }
        });
    }
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_fragment_salidas, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * The search action starts a fresh fetch with the current line and date, whatever the onResume
     * flag is.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_toolbar_fs_buscar) {
            GPRH= new Get_Salidas_HTTP();
            GPRH.start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's toolbar menu, and so its search action, would not be
        // created.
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

    /**
     * Shows a one-off snackbar with the given background colour resource, white text and duration;
     * it uses getContext() rather than ctx.
     */
    private void SnackBarShow(View view,int color,String msn,int duracion)
    {
        Snackbar nack= Snackbar.make(view,msn,duracion);
        View sbView = nack.getView();
        new Functions().setViewBackgroundColor(getContext(),sbView,color);
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        nack.show();
    }
    /**
     * Shows a dialog that cannot be dismissed by back or outside taps. The title is set only when
     * it is non-empty, the positive button closes the dialog and then runs the runnable, and the
     * negative button only closes it.
     */
    private void AlertShow(String title,String msg,String Positive, String Negative,final Runnable POSITIVE_RUNNABLE)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
        if(!title.equals("")){builder.setTitle(title);}

        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(Positive, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        POSITIVE_RUNNABLE.run();

                    }
                })
                .setNegativeButton(Negative, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
