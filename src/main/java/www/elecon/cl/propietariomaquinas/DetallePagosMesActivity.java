/*
 * Shows, for the line passed in the launching intent's extras, a year picker and a list of
 * per-period income and expense totals fetched from a web service. Loading runs in two stages on a
 * worker thread: op 1 asks for the years and fills the spinner, then op 2 asks for the rows of the
 * selected year. The worker posts tagged runnables ("0" loading, "1" years ready, "2" rows ready,
 * "error", "net_not") to a Handler built on the UI thread, so every view change happens there. The
 * flags carga_cabezera, request_activo and activity_activo, together with GDPMH, decide which
 * stage a resume, search tap or spinner change starts, and whether a failed load is retried.
 */
package www.elecon.cl.propietariomaquinas;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.Listas.ListaResumenIngresoEgreso;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;
import www.elecon.cl.propietariomaquinas.Utils.Lista_adaptador;

public class DetallePagosMesActivity extends AppCompatActivity {
    public static final String ACTION = "propietariomaquinas.DPM";
    private static final String TAG = "DPM";
    /**
     * Set to this activity in onCreate and used as the Context for adapters, colors and the
     * connection check.
     */
    private Context ctx;

//****************************Clases****************************//
    private Functions funciones;
    /**
     * Checked at the start of each load; when it reports no connection, no request is sent and the
     * "net_not" state is shown instead.
     */
    private ConnectionDetector cd;

//***************************Vistas*****************************//
    private RelativeLayout DPMStatus_relative;
    /**
     * Status area: the progress bar turns to the bad color on failures and back to the OK color
     * when a load starts, and the text reads Cargando ... or Sin Pagos.
     */
    private ProgressBar DPMStatus_progress;
    private TextView DPMStatus_text;
    /**
     * Holds the year spinner; it fades in at state 1 and is hidden again whenever an op 1 load
     * starts.
     */
    private LinearLayout DPMContent_linear;
    private Spinner DPMContent_anio_spinner;
    private ListView DPMContent_pagos_list;
    /**
     * Bound once in setadapter to PagosMes_array and refreshed with notifyDataSetChanged in state
     * 2, after that list has been replaced on the UI thread.
     */
    private Lista_adaptador DPMContent_pagos_adapter;

    /**
     * Created on the first state runnable and reused for every later message; it is indefinite, so
     * it stays up until a loading or result state dismisses it.
     */
    private Snackbar Snackbar_2;

//*****************************Otros***************************//
    private List<String> Anios_id = new ArrayList<String>();
    /**
     * Op 1 fills Anios_id and Anios_nombre with the same year strings. Anios_nombre backs the
     * spinner, and Anios_id supplies the year that op 2 sends for the spinner's selected position,
     * so the two lists must stay index-aligned.
     */
    private List<String> Anios_nombre = new ArrayList<String>();

    /**
     * Period keys and rows shown by the list; they are replaced only inside the mostrar runnable,
     * on the UI thread.
     */
    private ArrayList<String> PagosMes_id = new ArrayList<String>();
    private ArrayList<ListaResumenIngresoEgreso> PagosMes_array = new ArrayList<ListaResumenIngresoEgreso>();

    /**
     * The most recently started load; the error retry compares against it and drops the retry once
     * a newer load has begun.
     */
    private Get_DetallePagosMes_HTTP GDPMH;
    /**
     * True once the year spinner has been filled and wired. It makes resume and search use op 2
     * instead of op 1, and it gates the spinner listener.
     */
    private boolean carga_cabezera = false;
    /**
     * Tracks the resumed state; a pending error retry only fires while it is true.
     */
    private boolean activity_activo = false;
    private boolean request_activo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_pagos_mes);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e) {
            e.printStackTrace();
        }

        ctx = this;
        funciones = new Functions();
        cd = new ConnectionDetector(ctx);

        // The intent must carry extras. "nombre_linea" becomes the subtitle, where the
        // concatenation shows a missing value as the text null, and "linea" is read again by every
        // request.
        getSupportActionBar().setSubtitle(""+getIntent().getExtras().getString("nombre_linea"));

        DPMStatus_relative = (RelativeLayout) findViewById(R.id.DPM_status_relative);
        DPMStatus_progress = (ProgressBar) findViewById(R.id.DPM_status_progress);
        DPMStatus_text = (TextView) findViewById(R.id.DPM_status_textview);
        // Starts in the loading look: status visible with OK-colored progress, and the content
        // hidden until the first results arrive.
        DPMStatus_relative.setVisibility(View.VISIBLE);
        DPMStatus_progress.setVisibility(View.VISIBLE);
        DPMStatus_text.setVisibility(View.VISIBLE);
        DPMStatus_text.setText("Cargando ...");
        funciones.setProgressDeterminateDrawableColor(ctx, DPMStatus_progress, R.color.colorStatusOk);
        funciones.setProgressIndeterminateDrawableColor(ctx, DPMStatus_progress, R.color.colorStatusOk);

        DPMContent_linear = (LinearLayout) findViewById(R.id.DPM_content_linear);
        DPMContent_anio_spinner = (Spinner) findViewById(R.id.DPM_cpntent_anio_spinner);
        DPMContent_linear.setVisibility(View.GONE);
        DPMContent_anio_spinner.setVisibility(View.VISIBLE);

        DPMContent_pagos_list = (ListView) findViewById(R.id.DPM_content_pagos_list);
        DPMContent_pagos_list.setVisibility(View.GONE);

        carga_cabezera = false;

        // Binds the adapter to the still empty PagosMes_array, so later refreshes in state 2 only
        // need notifyDataSetChanged.
        setadapter();
    }



//****************************Toolbar****************************//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_detalle_pagos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_toolbar_dp_buscar:
                // A tap is ignored while a load is running. request_activo is cleared when a result
                // is shown ("2"), without internet or in onPause, so it stays set across error
                // retries.
                if(!request_activo) {
                    // Without a loaded year list the search repeats op 1; otherwise it reloads the
                    // selected year with op 2.
                    if (!carga_cabezera) {
                        GDPMH = new Get_DetallePagosMes_HTTP(1);
                        GDPMH.start();
                    } else {
                        GDPMH = new Get_DetallePagosMes_HTTP(2);
                        GDPMH.start();
                    }
                }
                return true;
            case android.R.id.home:
                // Up navigation just closes this screen.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads. It marks the activity active for retries and marks the load as
        // running before the thread starts, so a quick search tap cannot start a second load.
        activity_activo = true;
        request_activo = true;

        // The first resume fetches the years; later resumes, once the spinner is set, fetch only
        // the selected year again.
        if (!carga_cabezera) {
            GDPMH = new Get_DetallePagosMes_HTTP(1);
            GDPMH.start();
        }else {
            GDPMH = new Get_DetallePagosMes_HTTP(2);
            GDPMH.start();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Stops pending error retries and frees the search button; a thread already running still
        // posts its result states afterwards.
        activity_activo = false;
        request_activo = false;
    }



//*****************RESUMEN INGRESO EGRESO******************//
    public void setadapter(){
        // Each row shows a period's income and expense figures, formatted by
        // Functions.numberFormat with a dollar prefix. Every TextView is null-checked, so the row
        // layout may omit any of them.
        DPMContent_pagos_adapter = new Lista_adaptador(ctx, R.layout.list_resumen_ingresoegreso, PagosMes_array) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    ListaResumenIngresoEgreso lista_pagos_generados = (ListaResumenIngresoEgreso) entrada;
                    TextView periodo = (TextView) view.findViewById(R.id.FPR_periodo);
                    if (periodo != null) {
                        periodo.setText(lista_pagos_generados.get_key_nombre());
                    }
                    TextView ingreso_generado = (TextView) view.findViewById(R.id.FPR_ingreso_generado);
                    if (ingreso_generado != null) {
                        int pago = lista_pagos_generados.get_pago_ingreso();
                        ingreso_generado.setText("$ " + funciones.numberFormat(pago));
                    }
                    TextView ingreso_abonado = (TextView) view.findViewById(R.id.FPR_ingreso_abonado);
                    if (ingreso_abonado != null) {
                        int abono = lista_pagos_generados.get_abono_ingreso();
                        ingreso_abonado.setText("$ " + funciones.numberFormat(abono));
                    }
                    TextView ingreso_deuda = (TextView) view.findViewById(R.id.FPR_ingreso_deuda);
                    if(ingreso_deuda != null) {
                        int deuda = lista_pagos_generados.get_diferencia_ingreso();
                        ingreso_deuda.setText("$ " + funciones.numberFormat(deuda));
                        // Debt above zero gets the bad color; zero or negative gets the OK color,
                        // so a debt of 0 shows as OK.
                        if (deuda > 0) {
                            funciones.setTextColor(ctx, ingreso_deuda, R.color.colorStatusBad);
                        } else {
                            funciones.setTextColor(ctx, ingreso_deuda, R.color.colorStatusOk);
                        }
                    }
                    TextView egreso_generado = (TextView) view.findViewById(R.id.FPR_egreso_generado);
                    if (egreso_generado != null) {
                        int pago = lista_pagos_generados.get_pago_egreso();
                        egreso_generado.setText("$ " + funciones.numberFormat(pago));
                    }
                    TextView egreso_abonado = (TextView) view.findViewById(R.id.FPR_egreso_abonado);
                    if (egreso_abonado != null) {
                        int abono = lista_pagos_generados.get_abono_egreso();
                        egreso_abonado.setText("$ " + funciones.numberFormat(abono));
                    }
                    TextView egreso_deuda = (TextView) view.findViewById(R.id.FPR_egreso_deuda);
                    if(egreso_deuda != null) {
                        int deuda = lista_pagos_generados.get_diferencia_egreso();
                        egreso_deuda.setText("$ " + funciones.numberFormat(deuda));
                        if (deuda > 0) {
                            funciones.setTextColor(ctx, egreso_deuda, R.color.colorStatusBad);
                        } else {
                            funciones.setTextColor(ctx, egreso_deuda, R.color.colorStatusOk);
                        }
                    }
                    TextView total_generado = (TextView) view.findViewById(R.id.FPR_total_generado);
                    if (total_generado != null) {
                        // Net generated is income payments minus expense payments. For example,
                        // pago_ingreso 5000 and pago_egreso 7000 give -2000, shown with the bad
                        // color. Here only a negative total is bad, the reverse of the debt check.
                        int total = lista_pagos_generados.get_pago_ingreso() - lista_pagos_generados.get_pago_egreso();
                        total_generado.setText("$ " + funciones.numberFormat(total));
                        if (total < 0) {
                            funciones.setTextColor(ctx, total_generado, R.color.colorStatusBad);
                        } else {
                            funciones.setTextColor(ctx, total_generado, R.color.colorStatusOk);
                        }
                    }
                    TextView total_abonado = (TextView) view.findViewById(R.id.FPR_total_abonado);
                    if (total_abonado != null) {
                        // Same rule applied to paid amounts: abono_ingreso minus abono_egreso.
                        int total = lista_pagos_generados.get_abono_ingreso() - lista_pagos_generados.get_abono_egreso();
                        total_abonado.setText("$ " + funciones.numberFormat(total));
                        if (total < 0) {
                            funciones.setTextColor(ctx, total_abonado, R.color.colorStatusBad);
                        } else {
                            funciones.setTextColor(ctx, total_abonado, R.color.colorStatusOk);
                        }
                    }
                }
            }

            @Override
            public View getView(int posicion, View convertView, ViewGroup padre) {
                // The detail button is hidden with INVISIBLE, which keeps its space in the row;
                // doing this in getView applies it to every view returned, reused ones included.
                View view = super.getView(posicion, convertView, padre);
                ImageView boton_det = (ImageView) view.findViewById(R.id.FPR_btn_detalle);
                if (boton_det != null) {
                    boton_det.setVisibility(View.INVISIBLE);
                }
                return view;
            }
        };
        DPMContent_pagos_list.setAdapter(DPMContent_pagos_adapter);
    }
    /**
     * One load request: op 1 fetches the year list and op 2 fetches the selected year's rows. A
     * new thread is created for each load because a Thread can only be started once.
     */
    public class Get_DetallePagosMes_HTTP extends Thread{
        private int op;
        public Get_DetallePagosMes_HTTP(int op) {
            this.op = op;
        }
        /**
         * Built in the thread's constructor, which runs on the UI thread wherever a load is
         * started, so the runnables posted to it run there and may touch views.
         */
        private Handler Handler_Get_data_detalle_pagos_mes = new Handler();

        @Override
        public void run() {
            Boolean result = true;
            // Marked again here because loads started from the spinner or from a retry do not pass
            // through onResume.
            request_activo = true;
            if (cd.isConnectingToInternet()) {
                // Shows the loading state first; the delay of 0 only queues it on the UI thread
                // ahead of the result states.
                Handler_Get_data_detalle_pagos_mes.postDelayed(new run_data_detalle_pagos_mes("0", "" + op), 0);

                Map<String, String> postData = new HashMap<>();
                // The rut comes from the "PropMaq" preferences, with a fixed default when it is
                // absent.
                SharedPreferences sp = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
                String rut = sp.getString("Rut", "12345678-9");
                sp.getString("Imei", "0");
                postData.put("tipo", "RESUMEN_DETALLE_ANIO");
                postData.put("linea", getIntent().getExtras().getString("linea"));
                postData.put("rut", rut);

                if (op == 1){
                    postData.put("tipo_detalle", "ANIO");
                }
                if (op == 2) {
                    postData.put("tipo_detalle", "ANIO_DETALLE");
                    // The worker thread reads the spinner position, which must be a valid index
                    // into Anios_id; that holds once state 1 has filled the spinner.
                    postData.put("anio", Anios_id.get(DPMContent_anio_spinner.getSelectedItemPosition()));
                }

                try {
                    // HTTP.post blocks this worker thread; an IOException from it becomes the
                    // error state and a retry.
                    String response_post = HTTP.post("https://servidor.example/sitio/sistemas/sgdo/peticiones/peticiones_propmaq_newtoken.php", postData);
                    JSONObject response_json = new JSONObject(response_post.trim());
                    // The reply must be an object with a boolean OK and a string DATA. OK false, a
                    // missing key or unparsable text all end in the error state.
                    Boolean OK = response_json.getBoolean("OK");
                    String DATA = response_json.getString("DATA");

                    if (OK) {
                        // The months are read into these lists here and handed to the list's own
                        // lists on the UI thread, with state "2", so the list never sees them
                        // change.
                        final ArrayList<String> pagos_id = new ArrayList<>();
                        final ArrayList<ListaResumenIngresoEgreso> pagos = new ArrayList<>();
                        Runnable mostrar = new Runnable() {
                            @Override
                            public void run() {
                                PagosMes_id.clear();
                                PagosMes_array.clear();
                                PagosMes_id.addAll(pagos_id);
                                PagosMes_array.addAll(pagos);
                                new run_data_detalle_pagos_mes("2", "").run();
                            }
                        };
                        // An empty array, for either op, goes straight to mostrar, which clears
                        // the list and shows Sin Pagos. After op 1 the spinner then stays unfilled
                        // and carga_cabezera stays false, so the next search retries op 1.
                        if(!DATA.trim().equals("[]")) {
                            if (op == 1) {
                                Anios_id.clear();
                                Anios_nombre.clear();

                                // Op 1 returns an array of objects, each with an "anio" string;
                                // the same value serves as both id and label.
                                JSONArray data_json = new JSONArray(DATA);
                                for (int i = 0; i < data_json.length(); i++) {
                                    JSONObject row_object = data_json.getJSONObject(i);

                                    String anio = row_object.getString("anio");

                                    Anios_id.add(anio);
                                    Anios_nombre.add(anio);
                                }
                                // State 1 fills the spinner. The op 2 load for the shown year is
                                // then started by the spinner's selection callback, not by this
                                // thread.
                                Handler_Get_data_detalle_pagos_mes.postDelayed(new run_data_detalle_pagos_mes("1", ""), 0);
                            }

                            if(op == 2) {
                                // Rows from the previous year are dropped when the new ones are
                                // shown.
                                // op 2 returns an object keyed by period name; each value is read
                                // as a string and parsed again, so it may be a nested object or
                                // JSON text. Rows appear in the order keys() yields them.
                                JSONObject data_json = new JSONObject(DATA);
                                Iterator<String> iterator = data_json.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    JSONObject row_object = new JSONObject(data_json.getString(key));

                                    // getInt throws JSONException for a missing or non-numeric
                                    // field, which sends the whole response to the error state.
                                    int pago_ingreso = row_object.getInt("pago_ingreso");
                                    int abono_ingreso = row_object.getInt("abono_ingreso");
                                    int diferencia_ingreso = row_object.getInt("diferencia_ingreso");
                                    int pago_egreso = row_object.getInt("pago_egreso");
                                    int abono_egreso = row_object.getInt("abono_egreso");
                                    int diferencia_egreso = row_object.getInt("diferencia_egreso");

                                    pagos_id.add(key);
                                    pagos.add(new ListaResumenIngresoEgreso(key, pago_ingreso, abono_ingreso, diferencia_ingreso,
                                            pago_egreso, abono_egreso, diferencia_egreso));
                                }
                                // The rows appear after a fixed 1000 ms delay, as the empty case
                                // does.
                                Handler_Get_data_detalle_pagos_mes.postDelayed(mostrar, 1000);
                            }
                        }
                        else {
                            Handler_Get_data_detalle_pagos_mes.postDelayed(mostrar, 1000);
                        }
                    }else result = false;
                } catch (IOException e) {
                    result = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = false;
                }

                // result is false for OK false, IOException or JSONException. The error state
                // receives the op, so the retry repeats the same request.
                if(!result){
                    Handler_Get_data_detalle_pagos_mes.postDelayed(new run_data_detalle_pagos_mes("error",""+ op), 0);
                }
            }
            else{
                Handler_Get_data_detalle_pagos_mes.postDelayed(new run_data_detalle_pagos_mes("net_not",""), 0);
            }
        }

        /**
         * Reverses a slash-separated date into dash-separated order, e.g. "dd/mm/yyyy" becomes
         * "yyyy-mm-dd". Input with fewer than three parts throws ArrayIndexOutOfBoundsException.
         */
        private String dateFormate(String fecha) {
            String[] f = fecha.split("/");
            return f[2]+"-"+f[1]+"-"+f[0];
        }

        /**
         * UI-thread step for one state of a load. tipo picks the state, and data carries the op
         * for "0" and "error".
         */
        private class run_data_detalle_pagos_mes implements Runnable{
            private String tipo;
            private String data;
            public run_data_detalle_pagos_mes(String tipo, String data) {
                this.tipo = tipo;
                this.data = data;
            }

            @Override
            public void run() {
                // Anchored to the list so it can be made even while the list is hidden; every
                // message uses the bad background with white text.
                if(Snackbar_2 == null) {
                    Snackbar_2 = Snackbar.make(DPMContent_pagos_list, "", Snackbar.LENGTH_INDEFINITE);
                }
                View view_snack2 = Snackbar_2.getView();
                funciones.setViewBackgroundColor(ctx, view_snack2, R.color.colorStatusBad);
                ((TextView) view_snack2.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                if(tipo.equals("net_not")){
                    Snackbar_2.setText("Sin Internet");
                    Snackbar_2.show();
                    funciones.setProgressIndeterminateDrawableColor(ctx, DPMStatus_progress, R.color.colorStatusBad);
                    // Nothing retries without internet, so the search button works again.
                    request_activo = false;
                }
                if(tipo.equals("error")){
                    Snackbar_2.setText("Error con Servidor, reintentando");
                    Snackbar_2.show();
                    funciones.setProgressIndeterminateDrawableColor(ctx, DPMStatus_progress, R.color.colorStatusBad);
                    // Retries with the same op 3 s after each failure, for as long as the activity
                    // is resumed and no other load has started since.
                    final int op = Integer.parseInt(data);
                    final Get_DetallePagosMes_HTTP fallida = GDPMH;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(activity_activo && GDPMH == fallida){
                                GDPMH = new Get_DetallePagosMes_HTTP(op);
                                GDPMH.start();
                            }
                        }
                    }, 3000);
                }
                // Loading state: op 1 hides both the year row and the list, while op 2 hides only
                // the list, so the year can still be changed.
                if(tipo.equals("0")){
                    DPMStatus_progress.setVisibility(View.VISIBLE);
                    DPMStatus_text.setText("Cargando ...");
                    if(data.equals("1")) {
                        funciones.showHideViewEfect(ctx, DPMContent_pagos_list, false);
                        funciones.showHideViewEfect(ctx, DPMContent_linear, false);
                        funciones.showHideViewEfect(ctx, DPMStatus_relative, true);
                    }
                    if(data.equals("2")) {
                        funciones.showHideViewEfect(ctx, DPMContent_pagos_list, false);
                        funciones.showHideViewEfect(ctx, DPMStatus_relative, true);
                    }
                    // Clears a leftover error message from an earlier attempt.
                    if(Snackbar_2.isShown()){
                        Snackbar_2.dismiss();
                    }
                    funciones.setProgressIndeterminateDrawableColor(ctx, DPMStatus_progress, R.color.colorStatusOk);
                }
                if(tipo.equals("1")) {
                    carga_cabezera = false;

                    if(Snackbar_2.isShown()){
                        Snackbar_2.dismiss();
                    }

                    funciones.showHideViewEfect(ctx, DPMContent_linear, true);
                    // The adapter wraps Anios_nombre directly, so the spinner labels come from
                    // that list.
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Anios_nombre);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);

                    DPMContent_anio_spinner.setAdapter(arrayAdapter);
                    // The listener starts op 2 whenever a year is selected. The spinner also
                    // reports its initial selection after this runnable ends, when carga_cabezera
                    // is already true, so the first year loads without a tap.
                    DPMContent_anio_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (carga_cabezera) {
                                GDPMH = new Get_DetallePagosMes_HTTP(2);
                                GDPMH.start();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    carga_cabezera = true;
                }
                // Result state: the list is refreshed from the rows that mostrar copied in, and
                // the request counts as finished.
                if(tipo.equals("2")){
                    DPMStatus_progress.setVisibility(View.INVISIBLE);

                    if(Snackbar_2.isShown()){
                        Snackbar_2.dismiss();
                    }

                    DPMContent_pagos_adapter.notifyDataSetChanged();

                    // With no rows, the status area stays visible and shows Sin Pagos; otherwise
                    // it fades out.
                    if(PagosMes_array.size() == 0) {
                        DPMStatus_text.setText("Sin Pagos");
                    }else {
                        funciones.showHideViewEfect(ctx, DPMStatus_relative, false);
                    }
                    // The list is shown either way, empty or not.
                    funciones.showHideViewEfect(ctx, DPMContent_pagos_list, true);

                    request_activo = false;
                }
            }
        }
    }
}
