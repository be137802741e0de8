/*
 * Shows one machine's alert history: each time the screen resumes it asks the line's server first
 * for the event types (op 1), which fill a filter spinner, and then for the alerts (op 2) in the
 * chosen event and date range, which fill a list. Each request runs on its own worker thread. The
 * thread looks up the line's server and database in the local lineas table, posts a form with
 * credentials read from the PropMaq preferences, and hands results to the main thread through a
 * Handler as tagged runnables. The carga_eventos flag records that the events arrived, so later
 * triggers fetch only alerts. Each alert row has a popup that either opens AlertaActivity with
 * that alert's details or sends a confirmation, after which the alerts are reloaded.
 */
package www.elecon.cl.propietariomaquinas;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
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

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.Bd.Bd;
import www.elecon.cl.propietariomaquinas.Listas.ListaHistoAlertas;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;
import www.elecon.cl.propietariomaquinas.Utils.Lista_adaptador;

/**
 * Screen state is shared between the main thread and the worker threads. The workers fill the
 * event lists and read the date fields and spinner, while every view change happens in runnables
 * posted back to the main looper.
 */
public class HistorialAlertasActivity extends AppCompatActivity {

    private static final String TAG = "HA";
    public static final String ACTION = "propietariomaquinas.HA";

    /**
     * Stays false until the "1" step has built the event spinner. onResume and the search button
     * start op 1 while it is false and op 2 once it is true.
     */
    private boolean carga_eventos = false;

    private Context ctx;
    private ConnectionDetector cd;
    /**
     * Helper used for background colours, progress tint and the animated show and hide of views.
     */
    private Functions funciones;

    // Snackbar
    private Snackbar Snackbar_2;

    private ProgressBar progress;
    private TextView status_text;
    /**
     * Holds the progress bar and status text shown while loading, on error, or when no alerts
     * match.
     */
    private RelativeLayout status_relative;

    // Layout Activity
    private LinearLayout content;

    private Spinner eventos;
    private TextView fdesde;
    /**
     * The date fields hold text as dd/MM/yyyy; the pickers' listeners write them and dateFormate
     * reads them back for the request.
     */
    private DatePickerDialog dpd_desde;
    private TextView fhasta;
    private DatePickerDialog dpd_hasta;
    private ListView alerta;

    private final List<String> Eventos_id = new ArrayList<>();
    private final List<String> Eventos_nombre = new ArrayList<>();
    /**
     * Backing data of list_adapter; they are replaced only inside the main-thread runnable
     * mostrar, then the adapter is notified.
     */
    private final ArrayList<String> Alertas_id = new ArrayList<>();
    private final ArrayList<ListaHistoAlertas> Alertas_array = new ArrayList<>();


    /**
     * Latest load thread started. A failed load retries only if this still points at it, so a
     * stale failure cannot start a second load after a newer one.
     */
    private Get_HistorialAlertas_HTTP GHAH; // Hilo
    private Lista_adaptador list_adapter;

    /**
     * Only builds the screen and does not fetch anything; onResume, which follows onCreate, starts
     * the first load.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitorial_alertas);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Contexto
        ctx = this;
        funciones = new Functions();
        cd = new ConnectionDetector(ctx);

        // Nombre Toolbar
        getSupportActionBar().setTitle("Historial Alertas");
        // Needs the extras numero_maquina and nombre_linea; the worker threads also read linea and
        // id_maquina_cliente from the same intent.
        getSupportActionBar().setSubtitle("Maquina " + getIntent().getExtras().getString("numero_maquina") + " - " + getIntent().getExtras().getString("nombre_linea"));

        // Componentes
        progress = (ProgressBar)findViewById(R.id.HA_progress);
        content = (LinearLayout)findViewById(R.id.HA_content);
        status_text = (TextView)findViewById(R.id.HA_status_text);
        status_relative = (RelativeLayout)findViewById(R.id.HA_status_relative);
        eventos = (Spinner)findViewById(R.id.HA_eventos);
        fdesde = (TextView)findViewById(R.id.HA_fdesde);
        fhasta = (TextView)findViewById(R.id.HA_fhasta);
        alerta = (ListView)findViewById(R.id.HA_alertas);

        // Starts in the loading state: status panel and spinner visible, filter and list content
        // hidden until the events arrive.
        progress.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        status_relative.setVisibility(View.VISIBLE);
        status_text.setVisibility(View.VISIBLE);

        // Builds today's date as dd/MM/yyyy with zero padding, for example day 5 with
        // Calendar.MONTH 2 gives dia "05" and mes "03".
        Calendar calendario = Calendar.getInstance();
        String fecha;
        String dia;
        // A one-character number gets a leading zero, since 0 + "" + n concatenates to "0n".
        if((""+calendario.get(Calendar.DAY_OF_MONTH)).length()==1){
            dia = 0 + "" + calendario.get(Calendar.DAY_OF_MONTH);
        }else{
            dia = "" + calendario.get(Calendar.DAY_OF_MONTH);
        }
        String mes;
        // Calendar.MONTH is zero-based, hence the +1 before padding.
        if((""+(calendario.get(Calendar.MONTH)+1)).length()==1){
            mes = 0 + "" + (calendario.get(Calendar.MONTH)+1);
        }else{
            mes = "" + (calendario.get(Calendar.MONTH)+1);
        }

        fecha = dia+"/"+mes+"/"+calendario.get(Calendar.YEAR);

        // Picking a start date stores it, moves the end date up if it would fall before the start,
        // raises the end picker's minimum, then reloads the alerts.
        dpd_desde = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                String dia;
                String mes;
                if((""+dayOfMonth).length()==1){
                    dia = 0 + "" +dayOfMonth;
                }else{
                    dia = ""+dayOfMonth;
                }
                if(("" + (monthOfYear + 1)).length()==1){
                    mes = 0 + "" + (monthOfYear+1);
                }else{
                    mes = "" +(monthOfYear+1);
                }
                fdesde.setText(dia + "/" + mes + "/" + year);

                // fhasta always holds dd/MM/yyyy text written by this class, so indexes 0, 1 and 2
                // are day, month and year.
                String[] date_hasta = fhasta.getText().toString().split("/");

                int hasta_dia = Integer.parseInt(date_hasta[0]);
                int hasta_mes = Integer.parseInt(date_hasta[1]);
                int hasta_year = Integer.parseInt(date_hasta[2]);

                // Si "desde" queda despues de "hasta", se iguala "hasta"
                if(year * 10000 + (monthOfYear + 1) * 100 + dayOfMonth > hasta_year * 10000 + hasta_mes * 100 + hasta_dia){
                    fhasta.setText(dia + "/" + mes + "/" + year);
                }
                // The end picker cannot go earlier than the chosen start, which keeps the range
                // ordered without a check in the other listener.
                Calendar hasta = Calendar.getInstance();
                hasta.set(year,monthOfYear,dayOfMonth);
                dpd_hasta.setMinDate(hasta);

                // Op 2 reads the spinner position into Eventos_id, so it expects an earlier op 1
                // load to have filled the events.
                GHAH = new Get_HistorialAlertas_HTTP(2);
                GHAH.start();
            }
        }, calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH));

        dpd_desde.setTitle("DESDE");
        fdesde.setText(fecha);
        fdesde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dpd_desde.show(getFragmentManager(),"Datepickerdialog");
            }
        });

        // Setting the end date only stores it and reloads; its minimum date keeps it from falling
        // before the start date.
        dpd_hasta = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                String dia;
                String mes;
                if((""+dayOfMonth).length()==1){
                    dia = 0 + "" +dayOfMonth;
                }else{
                    dia = ""+dayOfMonth;
                }
                if(("" + (monthOfYear + 1)).length()==1){
                    mes = 0 + "" + (monthOfYear+1);
                }else{
                    mes = "" +(monthOfYear+1);
                }
                fhasta.setText(dia + "/" + mes + "/" + year);
                GHAH = new Get_HistorialAlertas_HTTP(2);
                GHAH.start();
            }
        }, calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH));

        dpd_hasta.setTitle("HASTA");
        // Both fields start at today, so the first range is a single day until the start date is
        // moved back.
        dpd_hasta.setMinDate(calendario);
        fhasta.setText(fecha);
        fhasta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dpd_hasta.show(getFragmentManager(),"Datepickerdialog");
            }
        });

        // Resets the flag so the first load on resume fetches events, and attaches the adapter
        // while the alert list is still empty.
        carga_eventos = false;
        setadapter();
    }

    // Menus
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_historial_alertas, menu);
        return true;
    }

    // Opciones Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejador de clicks en el item de menu
        switch (item.getItemId()) {
            // Search repeats whichever load is still due: events if they never arrived, otherwise
            // the alerts with the current filters.
            case R.id.action_toolbar_ha_buscar:
                if(!carga_eventos){
                    GHAH = new Get_HistorialAlertas_HTTP(1);
                    GHAH.start();
                }else{
                    GHAH = new Get_HistorialAlertas_HTTP(2);
                    GHAH.start();
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // onResume
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate. Returning to the screen refreshes the alerts, or retries
        // the events if they never loaded.
        if(!carga_eventos){
            GHAH = new Get_HistorialAlertas_HTTP(1);
            GHAH.start();
        }else{
            GHAH = new Get_HistorialAlertas_HTTP(2);
            GHAH.start();
        }
    }

    /**
     * Row rendering for the alert list: onEntrada fills each row's views from a ListaHistoAlertas
     * and getView adds the row's popup menu.
     */
    public void setadapter() {
        list_adapter = new Lista_adaptador(ctx, R.layout.list_alertas, Alertas_array) {
            @Override
            public void onEntrada(Object entrada, View view) {
                // Each view lookup is null-checked, so a row layout lacking one of these views is
                // simply not filled there.
                if (entrada != null) {
                    final ListaHistoAlertas HA = (ListaHistoAlertas) entrada;
                    TextView nombre_evento = (TextView) view.findViewById(R.id.HA_alerta_nombre_evento);
                    if (nombre_evento != null)
                        nombre_evento.setText(HA.get_nombre_evento());

                    TextView finicio_alerta = (TextView) view.findViewById(R.id.HA_alerta_finicio);
                    if (finicio_alerta != null) {
                        String fechainicio = HA.get_fecha_inicio_alerta();
                        finicio_alerta.setText(formateDate(fechainicio));
                    }

                    TextView ffin_alerta = (TextView) view.findViewById(R.id.HA_alerta_ffin);
                    if (ffin_alerta != null) {
                        String fechafin = HA.get_fecha_fin_alerta();
                        // The end time arrives as the text "null" while there is none; that case
                        // is shown blank instead of going through formateDate.
                        ffin_alerta.setText(fechafin.equals("null") ? "" : formateDate(fechafin));
                    }

                    TextView cconfirmada = (TextView) view.findViewById(R.id.HA_status_alerta_confirmada);
                    if (cconfirmada != null) {
                        // A confirmation value of 0 paints the status view with the bad colour;
                        // any other value paints it with the ok colour.
                        int color = HA.get_alerta_cconfirmada() == 0 ? R.color.colorStatusBad : R.color.colorStatusOk;
                        funciones.setViewBackgroundColor(ctx, cconfirmada, color);
                    }
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View fila = super.getView(position, convertView, parent);
                final ImageView mas = (ImageView)fila.findViewById(R.id.HA_alerta_mas);
                if(mas!=null){
                    // The tag is rewritten on every call because recycled rows keep the tag and
                    // listener of the position they showed before.
                    mas.setTag(""+position);
                    mas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int posicion = Integer.parseInt((String) view.getTag());
                            // The adapter draws from Alertas_array, so the tag's position indexes
                            // the same row the user tapped.
                            final ListaHistoAlertas HA_elegido = Alertas_array.get(posicion);

                            PopupMenu popup = new PopupMenu(ctx, view);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.popup_mas_historial_alertas, popup.getMenu());
                            MenuItem confirmar = popup.getMenu().findItem(R.id.action_popup_mas_ha_confirma);
                            // An alert already confirmed (value above 0) cannot be confirmed again
                            // from this menu.
                            if(HA_elegido.get_alerta_cconfirmada()>0){
                                confirmar.setEnabled(false);
                            }
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if(item.getItemId()==R.id.action_popup_mas_ha_posicion){
                                        Intent intent = new Intent(ctx,AlertaActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // tipo_alerta is "1" for an unconfirmed alert and "2" for
                                        // a confirmed one, passed on with its position, names,
                                        // time and line colour.
                                        intent.putExtra("tipo_alerta",HA_elegido.get_alerta_cconfirmada()==0?"1":"2");
                                        intent.putExtra("nombre_alerta",HA_elegido.get_nombre_evento());
                                        intent.putExtra("lat_alerta",HA_elegido.get_latitud_alerta());
                                        intent.putExtra("lon_alerta",HA_elegido.get_longitud_alerta());
                                        intent.putExtra("maquina_alerta",getIntent().getExtras().getString("numero_maquina"));
                                        intent.putExtra("fecha_alerta",formateDate(HA_elegido.get_fecha_inicio_alerta()));
                                        intent.putExtra("cevemaq_alerta",HA_elegido.get_calerta());
                                        intent.putExtra("linea_alerta",getIntent().getExtras().getString("nombre_linea"));
                                        intent.putExtra("linea",getIntent().getExtras().getString("linea"));
                                        intent.putExtra("colorlinea_alerta",HA_elegido.get_color_linea());
                                        intent.putExtra("from_alerta","2");
                                        startActivity(intent);
                                    }
                                    if(item.getItemId()==R.id.action_popup_mas_ha_confirma){
                                        // Confirmation needs the network, so it runs on its own
                                        // thread; its result reloads the list when successful.
                                        ConfirmaAlerta ca = new ConfirmaAlerta(HA_elegido.get_calerta());
                                        ca.start();
                                    }
                                    return true;
                                }
                            });

                            popup.show();
                        }
                    });
                }
                return fila;
            }
        };
        alerta.setAdapter(list_adapter);
    }

    /**
     * Sends the confirmation for one alert id. Its Handler is made when the thread object is
     * constructed, in the popup listener on the main thread, so results come back as
     * run_ConfirmaAlerta on the main looper: "1" with the response, "2" on an I/O failure, "3"
     * when offline.
     */
    private class ConfirmaAlerta extends Thread{
        private String cevemaq_alerta;
        private Handler Handler_ConfirmaAlerta = new Handler();

        private ConfirmaAlerta(String cevemaq_alerta){
            this.cevemaq_alerta = cevemaq_alerta;
        }

        @Override
        public void run() {
            if(new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                Bd bd = new Bd(ctx);
                bd.abrir("Leer");
                // sqlEscapeString quotes the linea extra for the SQL text. If several rows match,
                // the loop keeps the last; if none match, server and database stay empty strings.
                String query = "select servidor_linea,basedato_linea from lineas where linea =" + DatabaseUtils.sqlEscapeString(String.valueOf(getIntent().getExtras().getString("linea"))) + " ";
                Cursor c1 = bd.Bd_query_select(query);
                String servidor_linea = "";
                String basedato_linea = "";

                if (c1.moveToFirst()) {
                    do {
                        servidor_linea = c1.getString(0);
                        basedato_linea = c1.getString(1);
                    } while (c1.moveToNext());
                }
                c1.close();
                bd.close();

                Map<String, String> parametros = new HashMap<>();
                // Missing preferences fall back to the defaults shown; the token defaults to empty
                // text.
                SharedPreferences prefs = getSharedPreferences("PropMaq", ctx.MODE_PRIVATE);
                String rut = prefs.getString("Rut", "12345678-9");
                String imei = prefs.getString("Imei", "0");
                String TOKEN = prefs.getString("TOKEN","");

                parametros.put("tipo", "CEV");
                parametros.put("cevemaq_alerta",cevemaq_alerta);
                parametros.put("rut", rut);
                parametros.put("local", "true"); // Variable para que sea Local
                parametros.put("imei", imei);
                parametros.put("basedato", basedato_linea);
                parametros.put("token", TOKEN);

                try {
                    String upresp = HTTP.post("https://" + servidor_linea + MainActivity.serverUrlLocal, parametros);
                    // A zero delay just queues the result on the main looper, where views may be
                    // touched.
                    Handler_ConfirmaAlerta.postDelayed(new run_ConfirmaAlerta("1",upresp), 0);
                } catch (IOException e) {
                    Handler_ConfirmaAlerta.postDelayed(new run_ConfirmaAlerta("2",""), 0);
                }
            }else{
                Handler_ConfirmaAlerta.postDelayed(new run_ConfirmaAlerta("3",""), 0);
            }
        }

        /**
         * Runs on the main thread: the bar starts with the bad colour and switches to the ok
         * colour only when the server answers with OK true.
         */
        private class run_ConfirmaAlerta implements Runnable{
            private String tipo;
            private String data;

            public run_ConfirmaAlerta(String tipo,String data){
                this.tipo = tipo;
                this.data = data;
            }
            @Override
            public void run() {
                View snackbar_view = Snackbar_2.getView();
                funciones.setViewBackgroundColor(ctx, snackbar_view, R.color.colorStatusBad);
                TextView snackbar_text = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
                snackbar_text.setTextColor(Color.WHITE);
                if(tipo.equals("1")){
                    if(data!=""&&data!=null){
                        try {
                            JSONObject json_confirmar = new JSONObject(data.trim());
                            // A missing or non-boolean OK throws JSONException, which lands in the
                            // catch below and shows the server error.
                            Boolean oke = json_confirmar.getBoolean("OK");
                            if(oke){
                                funciones.setViewBackgroundColor(ctx,snackbar_view,R.color.colorStatusOk);
                                Snackbar_2.setText("Confirmada");
                                Snackbar_2.setDuration(Snackbar.LENGTH_SHORT);
                                Snackbar_2.show();
                                // Waits 2 s after the "Confirmada" message before reloading the
                                // alerts with op 2, so the list shows the new confirmation state.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        GHAH = new Get_HistorialAlertas_HTTP(2);
                                        GHAH.start();
                                    }
                                }, 2000);
                            }else {
                                Snackbar_2.setText("Error con servidor");
                                Snackbar_2.setDuration(Snackbar.LENGTH_LONG);
                                Snackbar_2.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Snackbar_2.setText("Error con servidor");
                            Snackbar_2.setDuration(Snackbar.LENGTH_LONG);
                            Snackbar_2.show();
                        }
                    }else {
                        Snackbar_2.setText("Error con servidor");
                        Snackbar_2.setDuration(Snackbar.LENGTH_LONG);
                        Snackbar_2.show();
                    }
                }
                if(tipo.equals("2")){
                    Snackbar_2.setText("Error con servidor");
                    Snackbar_2.setDuration(Snackbar.LENGTH_LONG);
                    Snackbar_2.show();
                }
                if(tipo.equals("3")){
                    Snackbar_2.setText("Sin Internet");
                    Snackbar_2.setDuration(Snackbar.LENGTH_LONG);
                    Snackbar_2.show();
                }
            }
        }
    }

    /**
     * Turns server text of the form date, space, time, with the date as Y-M-D, into "time D/M/Y";
     * empty text stays empty. It expects three dash-separated date fields and a space before the
     * time.
     */
    private String formateDate(String sdate){
        String devolver;
        if(sdate.length()==0){
            devolver = "";
        }else{
            String[] datehourEnvio = sdate.split(" ");
            String[] dateEnvio = datehourEnvio[0].split("-");
            devolver = datehourEnvio[1] + " " + dateEnvio[2] + "/" + dateEnvio[1] + "/" + dateEnvio[0];
        }
        return devolver;
    }

    /**
     * Loads events (op 1) or alerts (op 2) from the line's server. Its Handler is created when the
     * object is constructed, and every construction happens on the main thread, so each
     * run_data_historial_alertas step runs on the main looper.
     */
    public class Get_HistorialAlertas_HTTP extends Thread{
        private int op;
        private Handler Handler_Get_data_historial_alertas = new Handler();

        public Get_HistorialAlertas_HTTP(int op){
            this.op = op;
        }

        @Override
        public void run() {
            if(cd.isConnectingToInternet()){
                Bd bd = new Bd(ctx);
                bd.abrir("Leer");
                String query = "select servidor_linea,basedato_linea from lineas where linea =" + DatabaseUtils.sqlEscapeString(String.valueOf(getIntent().getExtras().getString("linea"))) + " ";
                Cursor c1 = bd.Bd_query_select(query);
                String servidor_linea = "";
                String basedato_linea = "";

                if (c1.moveToFirst()) {
                    do {
                        servidor_linea = c1.getString(0);
                        basedato_linea = c1.getString(1);
                    } while (c1.moveToNext());
                }
                c1.close();
                bd.close();

                // Shows the loading state before the request; the op travels as data so op 1 hides
                // the whole content and op 2 hides only the list.
                Handler_Get_data_historial_alertas.postDelayed(new run_data_historial_alertas("0",""+op),0);

                Map<String, String> parametros = new HashMap<>();
                SharedPreferences prefs = getSharedPreferences("PropMaq", ctx.MODE_PRIVATE);
                String rut = prefs.getString("Rut", "12345678-9");
                String imei = prefs.getString("Imei", "0");
                String TOKEN = prefs.getString("TOKEN","");

                // Both kinds send tipo HIST_ALERTAS. Op 1 adds ha_tipo eventos for this machine;
                // op 2 adds ha_tipo alertas with the date range, event filter and offset 0; any
                // other op sends tipo alone.
                parametros.put("tipo","HIST_ALERTAS");
                if(op==1){
                    parametros.put("cmaqcliente",getIntent().getExtras().getString("id_maquina_cliente"));
                    parametros.put("ha_tipo","eventos");
                    parametros.put("basedato",basedato_linea);
                    parametros.put("rut",rut);
                    parametros.put("local", "true");
                    parametros.put("token",TOKEN);
                }
                if(op==2){
                    parametros.put("ha_tipo","alertas");
                    // The range covers whole days: a start field "05/03/Y" becomes "Y-03-05
                    // 00:00:00", and the end field gets 23:59:59.
                    parametros.put("fdesde",dateFormate(fdesde.getText().toString())+" 00:00:00");
                    parametros.put("fhasta",dateFormate(fhasta.getText().toString())+" 23:59:59");
                    parametros.put("cevento",Eventos_id.get(eventos.getSelectedItemPosition()));
                    parametros.put("cmaqcliente",getIntent().getExtras().getString("id_maquina_cliente"));
                    parametros.put("offset","0");
                    parametros.put("rut", rut);
                    parametros.put("imei", imei);
                    parametros.put("basedato", basedato_linea);
                    parametros.put("local", "true");
                    parametros.put("token",TOKEN);
                }

                // Any path that leaves this false posts the "error" step, which retries the same
                // op.
                Boolean status = true;

                try{
                    String response = HTTP.post("https://" + servidor_linea + MainActivity.serverUrlLocal,parametros);
                    Log.i("RESp", "resp: " + response.trim());
                    // The response must be a JSON object with boolean OK and a DATA value. DATA is
                    // read as text and parsed again below, so an empty list is recognised as "[]".
                    JSONObject respjson = new JSONObject(response.trim());
                    Boolean estado_respjson = respjson.getBoolean("OK");
                    String data_respjson = respjson.getString("DATA");
                    if(estado_respjson){
                        // The alerts are read into these lists here and handed to the list's own
                        // lists on the UI thread, so the list never sees them change.
                        final ArrayList<String> alertas_id = new ArrayList<>();
                        final ArrayList<ListaHistoAlertas> alertas = new ArrayList<>();
                        Runnable mostrar = new Runnable() {
                            @Override
                            public void run() {
                                Alertas_id.clear();
                                Alertas_array.clear();
                                Alertas_id.addAll(alertas_id);
                                Alertas_array.addAll(alertas);
                                new run_data_historial_alertas("2", "").run();
                            }
                        };
                        // DATA of exactly "[]" skips parsing and goes straight to mostrar. For op
                        // 1 this shows an empty alert list and leaves carga_eventos false, so the
                        // next resume asks for events again.
                        if(!data_respjson.trim().equals("[]") ){
                            if(op==1) {
                                Eventos_id.clear();
                                Eventos_nombre.clear();
                                Eventos_id.add("");
                                Eventos_nombre.add("Todos");
                                JSONArray array = new JSONArray(data_respjson);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json_array = array.getJSONObject(i);
                                    String cevento = json_array.getString("cevento");
                                    String nombre_evento = json_array.getString("nombre_evento");
                                    Eventos_id.add(cevento);
                                    Eventos_nombre.add(nombre_evento);
                                    Log.d("MENSAJE", "iddd" +String.valueOf(Eventos_id));
                                    Log.d("MENSAJE", "PRUEBAAAAAAAAAAAAAAA" +String.valueOf(Eventos_nombre));
                                }
                                // The "1" step builds the spinner from the lists filled above, on
                                // the main thread.
                                Handler_Get_data_historial_alertas.postDelayed(new run_data_historial_alertas("1", ""), 0);
                            }
                            if(op==2){
                                JSONArray array = new JSONArray(data_respjson);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json_array = array.getJSONObject(i);
                                    String calerta = json_array.getString("calerta");
                                    String nombre_evento = json_array.getString("nombre_evento");
                                    String fecha_inicio_alerta = json_array.getString("fecha_inicio_alerta");
                                    String fecha_fin_alerta = json_array.getString("fecha_fin_alerta");
                                    String latitud_alerta = json_array.getString("latitud_alerta");
                                    String longitud_alerta = json_array.getString("longitud_alerta");
                                    String velocidad_alerta = json_array.getString("velocidad_alerta");
                                    String angulo_alerta = json_array.getString("angulo_alerta");
                                    String html_color_linea = json_array.getString("html_color_linea");
                                    String valor_alerta = json_array.getString("valor_alerta");
                                    // The confirmation state is read as an int; every other field
                                    // is read as text.
                                    int confirmada = json_array.getInt("alerta_cconfirmada");
                                    alertas_id.add(calerta);

                                    // Constructor order puts valor_alerta before html_color_linea,
                                    // unlike the order the fields are read above.
                                    alertas.add(new ListaHistoAlertas(calerta,nombre_evento,fecha_inicio_alerta,fecha_fin_alerta,latitud_alerta,longitud_alerta,velocidad_alerta,angulo_alerta,valor_alerta,html_color_linea,confirmada));
                                }
                                // The parsed alerts reach the list one second later through
                                // mostrar, which swaps the lists and runs the "2" step.
                                Handler_Get_data_historial_alertas.postDelayed(mostrar, 1000);
                            }
                        }else{
                            Handler_Get_data_historial_alertas.postDelayed(mostrar, 1000);
                        }
                    }else{
                        status = false;
                    }
                } catch (IOException e) {
                    status = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = false;
                }
                if(!status){
                    // Passing the op lets the retry repeat the same kind of request.
                    Handler_Get_data_historial_alertas.postDelayed(new run_data_historial_alertas("error",""+op),0);
                }
            }else{
                // Offline only shows the message and a red progress bar; no retry is scheduled
                // here, so the next resume or the search button loads again.
                Handler_Get_data_historial_alertas.postDelayed(new run_data_historial_alertas("net_not",""),0);
            }
        }
        /**
         * Main-thread UI step chosen by tipo: "0" loading, "1" events ready, "2" alerts ready,
         * "error" and "net_not" failures. Every step first shows the red "Sin Internet" bar; the
         * success steps then dismiss it and "error" overwrites its text, so that message stays up
         * only for net_not.
         */
        private class run_data_historial_alertas implements Runnable{
            private String tipo;
            private String data;

            public run_data_historial_alertas(String tipo,String data){
                this.tipo = tipo;
                this.data = data;
            }
            @Override
            public void run() {
                if(Snackbar_2 == null){
                    // Indefinite length, anchored on the alert list, so the bar stays until a
                    // later step dismisses it or replaces its text.
                    Snackbar_2 = Snackbar.make(alerta,"",Snackbar.LENGTH_INDEFINITE);
                }
                View snackbar_view = Snackbar_2.getView();
                funciones.setViewBackgroundColor(ctx, snackbar_view, R.color.colorStatusBad);
                TextView snackbar_text = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
                snackbar_text.setTextColor(Color.WHITE);
                Snackbar_2.setText("Sin Internet");
                Snackbar_2.show();
                if (tipo.equals("net_not")) {
                    funciones.setProgressIndeterminateDrawableColor(ctx, progress, R.color.colorStatusBad);
                }
                // Each failure starts a new request with the same op 3 s later, while the screen is
                // resumed and no other load has started since; onResume loads again after a pause.
                if(tipo.equals("error")){
                    Snackbar_2.setText("Error con Servidor, reintentando");
                    Snackbar_2.show();
                    funciones.setProgressIndeterminateDrawableColor(ctx, progress, R.color.colorStatusBad);
                    final int op = Integer.parseInt(data);
                    final Get_HistorialAlertas_HTTP fallida = GHAH;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (GHAH == fallida && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                GHAH = new Get_HistorialAlertas_HTTP(op);
                                GHAH.start();
                            }
                        }
                    }, 3000);
                }
                // Loading state: green progress tint; the view hidden depends on the op carried in
                // data, and any earlier message is cleared.
                if (tipo.equals("0")) {
                    progress.setVisibility(View.VISIBLE);
                    status_text.setText("Cargando ...");
                    if (data.equals("1")) {
                        funciones.showHideViewEfect(ctx, content, false);
                        funciones.showHideViewEfect(ctx, status_relative, true);
                    }
                    if (data.equals("2")) {
                        funciones.showHideViewEfect(ctx, alerta, false);
                        funciones.showHideViewEfect(ctx, status_relative, true);
                    }
                    if (Snackbar_2.isShown()) {
                        Snackbar_2.dismiss();
                    }
                    funciones.setProgressIndeterminateDrawableColor(ctx, progress, R.color.colorStatusOk);
                }
                // Marks the events as loaded and shows the filter content. Setting the adapter
                // makes the Spinner report its first selection, so onItemSelected starts the first
                // alert load without another trigger.
                if(tipo.equals("1")){
                    carga_eventos = true;
                    if(Snackbar_2.isShown()){
                        Snackbar_2.dismiss();
                    }
                    funciones.showHideViewEfect(ctx, content, true);

                    ArrayAdapter adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, Eventos_nombre);
                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
                    eventos.setAdapter(adapter);
                    eventos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Every change of event starts a new op 2 load with the current dates.
                            GHAH = new Get_HistorialAlertas_HTTP(2);
                            GHAH.start();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
                // Alerts ready: the status panel stays up with "Sin Alertas" when the list is
                // empty and fades out otherwise; the list is shown in both cases.
                if(tipo.equals("2")) {
                    progress.setVisibility(View.INVISIBLE);
                    if(Snackbar_2.isShown()){
                        Snackbar_2.dismiss();
                    }
                    list_adapter.notifyDataSetChanged();
                    if(Alertas_array.size()==0){
                        status_text.setText("Sin Alertas");
                    }else{
                        funciones.showHideViewEfect(ctx, status_relative, false);
                    }
                    funciones.showHideViewEfect(ctx, alerta, true);
                }
            }
        }
        /**
         * Reverses the field's dd/MM/yyyy text into yyyy-MM-dd, for example "05/03/Y" becomes
         * "Y-03-05"; it expects exactly the slash form written by the pickers.
         */
        private String dateFormate(String sfecha){
            String[] entrada = sfecha.split("/");
            String respuesta = entrada[2] + "-" + entrada[1] + "-" + entrada[0];
            return respuesta;
        }
    }
}
