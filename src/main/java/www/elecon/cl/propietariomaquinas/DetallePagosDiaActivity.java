/*
 * Shows one line's payments for a chosen day, filtered by machine, by income or expense type and
 * by payment item, as an expandable list whose groups are payments and whose children are their
 * installments. Each load runs on its own Get_DetallePagosDia_HTTP thread: op 1 fetches the header
 * (machines and the two item lists), and op 2 fetches the payments for the filters on screen. Both
 * threads hand their results to the UI thread as run_data_detalle_pagos_dia states: "0" loading,
 * "1" header ready, "2" payments ready, plus "error" and "net_not". The carga_cabezera flag
 * decides whether onResume, the search action and the spinners load the header or the payments.
 * Only the item spinner's listener sets that flag to true.
 */
package www.elecon.cl.propietariomaquinas;

import android.arch.lifecycle.Lifecycle;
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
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

import www.elecon.cl.propietariomaquinas.Listas.ListaDetallePagosDiaAbonos;
import www.elecon.cl.propietariomaquinas.Listas.ListaDetallePagosDiaPagos;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.ExpandableListAdapter;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;

/**
 * The intent must carry the extras "nombre_linea", "dia" and "linea". A "dia" equal to "AYER"
 * starts the date on yesterday, and any other value starts it on today.
 */
public class DetallePagosDiaActivity extends AppCompatActivity {
    public static final String ACTION = "propietariomaquinas.DPD";
    private ConnectionDetector cd;
    private Context ctx;
    /**
     * Holds the latest started load. The error retry compares against it to tell whether a newer
     * load has begun since the failure.
     */
    private Get_DetallePagosDia_HTTP GDPDH;
    private static final String TAG = "DP";
    private Functions funciones;
    /**
     * One status snackbar, created on first use by any state runnable and reused, so that later
     * states can dismiss whatever message an earlier one showed.
     */
    private Snackbar Snackbar_2;
    private DatePickerDialog DPDContent_fecha_dpd;
    private ProgressBar DPDStatus_progress;
    private RelativeLayout DPDStatus_relative;
    private TextView DPDStatus_text;
    private LinearLayout DPDContent_linear;
    private Spinner DPDContent_maquinas_spinner;
    private TextView DPDContent_fecha_textview;
    private Spinner DPDContent_tipo_spinner;
    private Spinner DPDContent_item_spinner;
    private ExpandableListView DPDContent_pagos_list_ext;
    private ExpandableListAdapter DPDContent_pagos_adapter;
    //data
    private List<String> Maquinas_id = new ArrayList<>();
    /**
     * Machine names mirror Maquinas_id one to one, using the same inumero string. Index 0 is the
     * "*" entry shown as "Todas", and the spinner position indexes both lists.
     */
    private List<String> Maquinas_nombre = new ArrayList<>();
    /**
     * Filled only by a header load, with "1" (Ingreso) and "2" (Egreso). The type chosen in the
     * spinner selects between the Items_i and Items_e lists.
     */
    private List<String> Tipo_id = new ArrayList<>();
    private List<String> Tipo_nombre = new ArrayList<>();
    private List<String> Items_i_id = new ArrayList<>();
    private List<String> Items_i_nombre = new ArrayList<>();
    private List<String> Items_e_id = new ArrayList<>();
    private List<String> Items_e_nombre = new ArrayList<>();
    /**
     * The three lists below back the expandable list adapter. They are never reassigned, only
     * cleared and refilled in place. PagosDia_array_abono_array holds one installment list per
     * payment, at the same index as that payment.
     */
    private ArrayList<String> PagosDia_id = new ArrayList<String>();
    private ArrayList<ListaDetallePagosDiaPagos> PagosDia_array = new ArrayList<>();
    private ArrayList<ArrayList<?>> PagosDia_array_abono_array = new ArrayList<>();
    /**
     * True once the item spinner has fired a selection after a header load. While it is false,
     * onResume and the search action fetch the header (op 1), and machine or type changes start no
     * load.
     */
    private boolean carga_cabezera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_pagos_dia);
        // The up-arrow call is wrapped so a failure there is only logged. The home item itself is
        // handled in onOptionsItemSelected.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.ctx = this;
        this.funciones = new Functions();
        this.cd = new ConnectionDetector(this.ctx);
        //TOOLBAR
        getSupportActionBar().setSubtitle("" + getIntent().getExtras().getString("nombre_linea"));
        //STATUS
        this.DPDStatus_relative = (RelativeLayout) findViewById(R.id.DPD_status_relative);
        this.DPDStatus_progress = (ProgressBar) findViewById(R.id.DPD_status_progress);
        this.DPDStatus_text = (TextView) findViewById(R.id.DPD_status_textview);
        // The status area starts visible with a spinner and "Cargando ...". The filter area stays
        // hidden until the header arrives in state "1".
        this.DPDStatus_relative.setVisibility(View.VISIBLE);
        this.DPDStatus_progress.setVisibility(View.VISIBLE);
        this.DPDStatus_text.setVisibility(View.VISIBLE);
        this.DPDStatus_text.setText("Cargando ...");
        funciones.setProgressDeterminateDrawableColor(this.ctx, this.DPDStatus_progress, R.color.colorStatusOk);
        funciones.setProgressIndeterminateDrawableColor(this.ctx, this.DPDStatus_progress, R.color.colorStatusOk);
        //CONTENT
        this.DPDContent_linear = (LinearLayout) findViewById(R.id.DPD_content_linear);
        this.DPDContent_maquinas_spinner = (Spinner) findViewById(R.id.DPD_content_maquinas_spinner);
        this.DPDContent_fecha_textview = (TextView) findViewById(R.id.DPD_content_fecha_texview);
        this.DPDContent_tipo_spinner = (Spinner) findViewById(R.id.DPD_content_tipo_spinner);
        this.DPDContent_item_spinner = (Spinner) findViewById(R.id.DPD_content_item_spinner);
        this.DPDContent_linear.setVisibility(View.GONE);
        this.DPDContent_maquinas_spinner.setVisibility(View.VISIBLE);
        this.DPDContent_fecha_textview.setVisibility(View.VISIBLE);
        this.DPDContent_tipo_spinner.setVisibility(View.VISIBLE);
        this.DPDContent_item_spinner.setVisibility(View.VISIBLE);
        //fecha
        Calendar atras = Calendar.getInstance();
        // Only the exact extra "AYER" moves the start date back one day. Calendar.add rolls the
        // month and year over as needed.
        if (getIntent().getExtras().getString("dia").equals("AYER")) {
            atras.add(Calendar.DATE, -1);
        }
        String dd = "" + atras.get(Calendar.DATE), mm = "" + (atras.get(Calendar.MONTH) + 1);
        // Day and month are zero-padded to two digits, so day 5 of Calendar month index 2 becomes
        // "05" and "03". The text view must keep this dd/MM/yyyy form because dateFormate splits
        // it on "/".
        dd = (dd.length() == 1) ? "0" + atras.get(Calendar.DATE) : "" + atras.get(Calendar.DATE);
        mm = (mm.length() == 1) ? "0" + (atras.get(Calendar.MONTH) + 1) : "" + (atras.get(Calendar.MONTH) + 1);
        String fecha_inicial = dd + "/" + mm + "/" + atras.get(Calendar.YEAR);
        // The picker opens on the same day shown in the text view. It takes the zero-based
        // Calendar month unchanged.
        this.DPDContent_fecha_dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                String dia = ("" + dayOfMonth).length() == 1 ? "0" + dayOfMonth : dayOfMonth + "";
                // The picker reports months from 0, so one is added before padding; monthOfYear 0
                // becomes "01".
                monthOfYear = monthOfYear + 1;
                String mes = ("" + monthOfYear).length() == 1 ? "0" + monthOfYear : monthOfYear + "";
                DPDContent_fecha_textview.setText(dia + "/" + mes + "/" + year);
                // Any picked date starts a payments load (op 2) with the current filters. It does
                // not reload the header.
                GDPDH = new Get_DetallePagosDia_HTTP(2);
                GDPDH.start();
            }
        }, atras.get(Calendar.YEAR), atras.get(Calendar.MONTH), atras.get(Calendar.DAY_OF_MONTH));
        this.DPDContent_fecha_dpd.setTitle("Fecha");
        this.DPDContent_fecha_textview.setText(fecha_inicial);
        this.DPDContent_fecha_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the date text is how the picker is opened; its listener then writes the
                // new date back to this same text view.
                DPDContent_fecha_dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });
        //LISTA
        this.DPDContent_pagos_list_ext = (ExpandableListView) findViewById(R.id.DPD_content_pagos_list_exp);
        this.DPDContent_pagos_list_ext.setVisibility(View.GONE);
        // The adapter is attached before any data exists. Payments arrive later through state "2",
        // which notifies it.
        this.carga_cabezera = false;
        adapter_exp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_detalle_pagos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        // The search action repeats whichever load onResume would choose. That is the header while
        // no item selection has taken it up, and otherwise the payments for the current filters.
        if (id == R.id.action_toolbar_dp_buscar) {
            if (!this.carga_cabezera) {
                this.GDPDH = new Get_DetallePagosDia_HTTP(1);
                this.GDPDH.start();
                return true;
            }
            this.GDPDH = new Get_DetallePagosDia_HTTP(2);
            this.GDPDH.start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and on every return to the screen, so each resume starts a
        // fresh load of the kind carga_cabezera selects.
        if (!this.carga_cabezera) {
            this.GDPDH = new Get_DetallePagosDia_HTTP(1);
            this.GDPDH.start();
        } else {
            this.GDPDH = new Get_DetallePagosDia_HTTP(2);
            this.GDPDH.start();
        }
    }

    private void adapter_exp() {
        // The custom adapter gets the payment ids, the payments and the installment lists, plus
        // the group and child layouts. The overrides below fill each row by position from
        // PagosDia_array and PagosDia_array_abono_array.
        this.DPDContent_pagos_adapter = new ExpandableListAdapter(this.ctx, this.PagosDia_id, this.PagosDia_array, this.PagosDia_array_abono_array, R.layout.list_detalle_pagos_dia_pago, R.layout.list_detalle_pagos_dia_abono) {
            @Override
            public View getGroupView(final int gruposPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                convertView = super.getGroupView(gruposPosition, isExpanded, convertView, parent);
                // An empty payment list or a null entry leaves the row as the base adapter built
                // it.
                if (PagosDia_array.size() > 0) {
                    if (PagosDia_array.get(gruposPosition) != null) {
                        TextView textView;
                        final ListaDetallePagosDiaPagos data = PagosDia_array.get(gruposPosition);
                        textView = (TextView) convertView.findViewById(R.id.DPDP_inumero);
                        if (textView != null) textView.setText(data.get_Inunero());
                        textView = (TextView) convertView.findViewById(R.id.DPDP_nombre_item);
                        if (textView != null) textView.setText(data.get_NombreItem());
                        //Fecha
                        textView = (TextView) convertView.findViewById(R.id.DPDP_fecha_pago);
                        if (textView != null)
                            textView.setText(funciones.formateHour(data.get_FechaPago()));
                        //Monto
                        textView = (TextView) convertView.findViewById(R.id.DPDP_monto_pago);
                        if (textView != null)
                            textView.setText("$ " + funciones.numberFormat(data.get_MontoPago()));
                        //abono
                        textView = (TextView) convertView.findViewById(R.id.DPDP_abono_pago);
                        if (textView != null) {
                            // The paid amount is shown as the raw int, without numberFormat,
                            // unlike the total above it.
                            textView.setText("$ " + data.get_AbonoPago());
                            // The ok color appears only when the installments equal the payment
                            // amount exactly, for example 5000 paid of 5000. Both 3000 of 5000 and
                            // any overpayment show the bad color.
                            if (data.get_AbonoPago() == data.get_MontoPago()) {
                                funciones.setTextColor(ctx, textView, R.color.colorStatusOk);
                            } else {
                                funciones.setTextColor(ctx, textView, R.color.colorStatusBad);
                            }
                        }
                    }
                }
                return convertView;
            }

            @Override
            public View getChildView(int gruposPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                convertView = super.getChildView(gruposPosition, childPosition, isLastChild, convertView, parent);
                // Each child comes from the installment list stored at the group's index. The
                // untyped list is cast to ListaDetallePagosDiaAbonos, which is the only type the
                // payments load adds there.
                final ListaDetallePagosDiaAbonos data = (ListaDetallePagosDiaAbonos) (PagosDia_array_abono_array.get(gruposPosition)).get(childPosition);
                TextView textView;
                textView = (TextView) convertView.findViewById(R.id.DPDA_fecha);
                if (textView != null)
                    textView.setText(funciones.formateDate(data.get_FechaAbono()));
                textView = (TextView) convertView.findViewById(R.id.DPDA_monto);
                if (textView != null)
                    textView.setText("$ " + funciones.numberFormat(data.get_MontoAbono()));
                return convertView;
            }
        };
        // The list view gets the wrapper, but data changes are announced on the inner adapter in
        // state "2".
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(this.DPDContent_pagos_adapter);
        this.DPDContent_pagos_list_ext.setAdapter(wrapperAdapter);
        this.DPDContent_pagos_list_ext.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the list does not toggle the group.
                // Returning false lets the default expand or collapse happen.
                boolean respuesta = false;
                if (PagosDia_array.size() > 0) {
                    if (PagosDia_array.get(groupPosition) != null) {
                        final ListaDetallePagosDiaPagos data = PagosDia_array.get(groupPosition);
                        // payments without installments do not expand
                        if (data.get_AbonoPago() <= 0)
                            respuesta = true;
                    }
                }
                return respuesta;
            }
        });
    }

    /**
     * One request per instance. A new instance is created for every load because a Thread can be
     * started only once.
     */
    public class Get_DetallePagosDia_HTTP extends Thread {
        /**
         * The Handler is created when the thread object is constructed, which happens in UI
         * callbacks, so it posts to the UI thread's looper. Every view change made from run() goes
         * through it.
         */
        private Handler Handler_Get_data_detalle_pagos_dia = new Handler();
        /**
         * A value of 1 loads the header (machines and items). A value of 2 loads the payments for
         * the filters shown on screen.
         */
        private int op;

        public Get_DetallePagosDia_HTTP(int op) {
            this.op = op;
        }

        public void run() {
            Boolean exito = true;
            // Without connectivity nothing is sent and only the "net_not" state is posted. No
            // retry is scheduled for that case.
            if (cd.isConnectingToInternet()) {
                // The loading state gets the op as its data so it can decide which parts of the
                // screen to hide.
                this.Handler_Get_data_detalle_pagos_dia.postDelayed(new run_data_detalle_pagos_dia("0", "" + this.op), 0);
                Map<String, String> params = new HashMap<>();
                // The rut saved in the "PropMaq" preferences is sent only with header requests.
                SharedPreferences sharedPref = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
                String rut = sharedPref.getString("Rut", "12345678-9");
                params.put("tipo", "RESUMEN_DETALLE");
                params.put("linea", getIntent().getExtras().getString("linea"));
                if (this.op == 1) {
                    params.put("tipo_detalle", "CABEZERA");
                    params.put("rut", rut);
                }
                if (this.op == 2) {
                    params.put("tipo_detalle", "CUERPO");
                    // Reads the date text view from this worker thread and converts it to the form
                    // sent to the server.
                    params.put("fecha_dia", dateFormate(DPDContent_fecha_textview.getText().toString()));
                    // The selected spinner position indexes Maquinas_id directly. This relies on
                    // the spinner adapter having been built from Maquinas_nombre in the same
                    // order.
                    String maquina = Maquinas_id.get(DPDContent_maquinas_spinner.getSelectedItemPosition());
                    // For "*", every real machine id is quoted and comma-joined, skipping the
                    // sentinel: ids "*", "A1", "B2" give 'A1','B2'. With only the sentinel
                    // present, the result is an empty string.
                    if (maquina.equals("*")) {
                        String m = "";
                        for (String item : Maquinas_id) {
                            if (!item.equals("*")) {
                                // A comma is added before every id except the first, because m is
                                // still empty when the first id is reached.
                                m = m.equals("") ? m : m + ",";
                                m = m + "'" + item + "'";
                            }
                        }
                        params.put("inumero_in", m);
                    } else {
                        params.put("inumero_in", "'" + maquina + "'");
                    }
                    // The item id comes from the income list when the type id is "1" and from the
                    // expense list for any other type. The item spinner must currently hold the
                    // matching list, or the position points into the other one.
                    String tipo_maquina = Tipo_id.get(DPDContent_tipo_spinner.getSelectedItemPosition());
                    String item = tipo_maquina.equals("1") ? Items_i_id.get(DPDContent_item_spinner.getSelectedItemPosition()) : Items_e_id.get(DPDContent_item_spinner.getSelectedItemPosition());
                    // The item ids of the chosen type are quoted and joined the same way as the
                    // machine ids.
                    if (item.equals("*")) {
                        String it = "";
                        for (String items : (tipo_maquina.equals("1") ? Items_i_id : Items_e_id)) {
                            if (!items.equals("*")) {
                                it = it.equals("") ? it : it + ",";
                                it = it + "'" + items + "'";
                            }
                        }
                        params.put("items_in", it);
                    } else {
                        params.put("items_in", "'" + item + "'");
                    }
                }
                try {
                    // HTTP.post sends params and returns the body. An IOException from it is
                    // reported as the "error" state, not as no connection.
                    String respuesta = HTTP.post("https://api.example/sitio/sistemas/sgdo/peticiones/peticiones_propmaq_newtoken.php", params);
                    // The body must be a JSON object with a boolean "OK" and a "DATA" value. DATA
                    // is read as a string and parsed again below, as an object for op 1 and as an
                    // array for op 2. A missing key throws JSONException and leads to the error
                    // state.
                    JSONObject json_respuesta = new JSONObject(respuesta.trim());
                    Boolean Ok = json_respuesta.getBoolean("OK");
                    String Data = json_respuesta.getString("DATA");
                    if (Ok) {
                        // The payments are read into these lists here and handed to the list's
                        // own lists on the UI thread, with state "2", so the list never sees them
                        // change.
                        final ArrayList<String> pagos_id = new ArrayList<>();
                        final ArrayList<ListaDetallePagosDiaPagos> pagos = new ArrayList<>();
                        final ArrayList<ArrayList<?>> pagos_abonos = new ArrayList<>();
                        // mostrar moves the freshly read payments into the adapter's lists and
                        // then runs state "2" directly, since it is itself posted to the UI
                        // thread.
                        Runnable mostrar = new Runnable() {
                            public void run() {
                                PagosDia_id.clear();
                                PagosDia_array.clear();
                                PagosDia_array_abono_array.clear();
                                PagosDia_id.addAll(pagos_id);
                                PagosDia_array.addAll(pagos);
                                PagosDia_array_abono_array.addAll(pagos_abonos);
                                new run_data_detalle_pagos_dia("2", "").run();
                            }
                        };
                        // When DATA is "[]", for either op, parsing is skipped and mostrar is
                        // posted with empty lists. This clears the shown payments and ends in "Sin
                        // Pagos".
                        if (!Data.trim().equals("[]")) {
                            // Header parsing replaces the filter lists. Each list restarts with
                            // its "*" sentinel at index 0, so spinner position 0 means all.
                            if (op == 1) {
                                JSONObject dato = new JSONObject(Data);
                                String maqs = dato.getString("MAQS");
                                Maquinas_id.clear();
                                Maquinas_nombre.clear();
                                Maquinas_id.add("*");
                                Maquinas_nombre.add("Todas");
                                JSONArray jsonArray = new JSONArray(maqs);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String inumero = jsonArray.getString(i);
                                    Maquinas_id.add(inumero);
                                    Maquinas_nombre.add(inumero);
                                }
                                String i_items = dato.getString("I_ITEMS");
                                Items_i_id.clear();
                                Items_i_nombre.clear();
                                Items_i_id.add("*");
                                Items_i_nombre.add("Todos");
                                jsonArray = new JSONArray(i_items);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    String id = item.getString("id_item_pago");
                                    String nombre_item = item.getString("nombre_item_pago");
                                    Items_i_id.add(id);
                                    Items_i_nombre.add(nombre_item);
                                }
                                String e_items = dato.getString("E_ITEMS");
                                Items_e_id.clear();
                                Items_e_nombre.clear();
                                Items_e_id.add("*");
                                Items_e_nombre.add("Todos");
                                jsonArray = new JSONArray(e_items);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    String id = item.getString("id_item_pago");
                                    String nombre_item = item.getString("nombre_item_pago");
                                    Items_e_id.add(id);
                                    Items_e_nombre.add(nombre_item);
                                }
                                //Tipos
                                Tipo_id.clear();
                                Tipo_nombre.clear();
                                // The types are fixed, not read from DATA. Their ids match the "1"
                                // check used when choosing the item list.
                                Tipo_id.add("1");
                                Tipo_nombre.add("Ingreso");
                                Tipo_id.add("2");
                                Tipo_nombre.add("Egreso");
                                // No payments are requested here. They follow from the spinner
                                // listeners that state "1" installs.
                                this.Handler_Get_data_detalle_pagos_dia.postDelayed(new run_data_detalle_pagos_dia("1", ""), 0);
                            }
                            if (op == 2) {
                                // Each payment object yields a group row, and its detalle_abono
                                // string yields the children. getInt throws if an amount is not
                                // numeric, which sends the whole load to the error state.
                                JSONArray jsonArray = new JSONArray(Data);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    String id = item.getString("id_pago");
                                    String fecha_pago = item.getString("fecha_pago");
                                    int monto_pago = item.getInt("monto_pago");
                                    String nombre_item_pago = item.getString("nombre_item_pago");
                                    String inumero = item.getString("inumero");
                                    int abono_pago = item.getInt("abono_pago");
                                    String detalle_abono_pago = item.getString("detalle_abono");
                                    pagos_id.add(id);
                                    pagos.add(new ListaDetallePagosDiaPagos(id, fecha_pago, nombre_item_pago, inumero, monto_pago, abono_pago));
                                    // An installment list is added for every payment, even an
                                    // empty one, so pagos_abonos stays aligned with pagos by index
                                    // for getChildView.
                                    ArrayList abonos = new ArrayList();
                                    if (!detalle_abono_pago.trim().equals("[]")) {
                                        JSONArray JsArreglo_abonos = new JSONArray(detalle_abono_pago);
                                        for (int j = 0; j < JsArreglo_abonos.length(); j++) {
                                            JSONObject item_abono = JsArreglo_abonos.getJSONObject(j);
                                            String fecha_abono = item_abono.getString("fecha_abono");
                                            int monto_abono = item_abono.getInt("monto_abono");
                                            abonos.add(new ListaDetallePagosDiaAbonos(id, fecha_abono, monto_abono));
                                        }
                                    }
                                    pagos_abonos.add(abonos);
                                }
                                // The parsed payments reach the screen one second after parsing
                                // finishes.
                                this.Handler_Get_data_detalle_pagos_dia.postDelayed(mostrar, 1000);
                            }
                        } else {
                            this.Handler_Get_data_detalle_pagos_dia.postDelayed(mostrar, 1000);
                        }
                    } else {
                        // An "OK" of false from the server is handled the same way as a transport
                        // failure.
                        exito = false;
                    }
                } catch (IOException ex) {
                    exito = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    exito = false;
                }
                // The error state carries the op, so the retry repeats the same kind of load.
                if (!exito) {
                    this.Handler_Get_data_detalle_pagos_dia.postDelayed(new run_data_detalle_pagos_dia("error", "" + this.op), 0);
                }
            } else {
                this.Handler_Get_data_detalle_pagos_dia.postDelayed(new run_data_detalle_pagos_dia("net_not", ""), 0);
            }
        }

        // dd/MM/yyyy -> yyyy-MM-dd
        private String dateFormate(String fecha) {
            String nueva_fecha = "";
            // Splitting on "/" yields day, month and year, which are rejoined in reverse order
            // with dashes. Text with fewer than two slashes throws ArrayIndexOutOfBoundsException.
            String[] separador = fecha.split("/");
            nueva_fecha = separador[2] + "-" + separador[1] + "-" + separador[0];
            return nueva_fecha;
        }

        /**
         * Applies one load state to the views. Instances are either posted through the thread's
         * Handler or, for "2", run from the posted mostrar, so run() executes on the UI thread.
         */
        private class run_data_detalle_pagos_dia implements Runnable {
            /**
             * tipo selects the state. data is the op for "0" and "error" and empty otherwise.
             */
            private String tipo;
            private String data;

            public run_data_detalle_pagos_dia(String tipo, String data) {
                this.tipo = tipo;
                this.data = data;
            }

            public void run() {
                View sbView;
                // The snackbar is anchored to the payment list and stays until dismissed. Its red
                // background and white text are reapplied on every state, even when nothing is
                // shown.
                if (Snackbar_2 == null)
                    Snackbar_2 = Snackbar.make(DPDContent_pagos_list_ext, "", Snackbar.LENGTH_INDEFINITE);
                sbView = Snackbar_2.getView();
                funciones.setViewBackgroundColor(ctx, sbView, R.color.colorStatusBad);
                ((TextView) sbView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                if (this.tipo.equals("net_not")) {
                    Snackbar_2.setText("Sin Internet");
                    Snackbar_2.show();
                    // The progress bar turns the bad color but stays visible. Nothing retries
                    // until onResume or the search action starts a load.
                    funciones.setProgressIndeterminateDrawableColor(ctx, DPDStatus_progress, R.color.colorStatusBad);
                }
                if (this.tipo.equals("error")) {
                    Snackbar_2.setText("Error con Servidor, reintentando");
                    Snackbar_2.show();
                    funciones.setProgressIndeterminateDrawableColor(ctx, DPDStatus_progress, R.color.colorStatusBad);
                    // Retries 3 s after each failure while the screen is resumed and no other load
                    // has started since; onResume loads again after a pause.
                    final int op = Integer.parseInt(this.data);
                    final Get_DetallePagosDia_HTTP fallida = GDPDH;
                    // The op parsed above is the number the thread passed when posting "error".
                    // This Handler is created on the UI thread, so the retry also starts from
                    // there.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (GDPDH == fallida && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                GDPDH = new Get_DetallePagosDia_HTTP(op);
                                GDPDH.start();
                            }
                        }
                    }, 3000);
                }
                // While loading, op 1 hides both the list and the filters. Op 2 hides only the
                // list, so the filters stay usable while payments load.
                if (this.tipo.equals("0")) {
                    DPDStatus_progress.setVisibility(View.VISIBLE);
                    DPDStatus_text.setText("Cargando ...");
                    if (this.data.equals("1")) {
                        funciones.showHideViewEfect(ctx, DPDContent_pagos_list_ext, false);
                        funciones.showHideViewEfect(ctx, DPDContent_linear, false);
                        funciones.showHideViewEfect(ctx, DPDStatus_relative, true);
                    }
                    if (this.data.equals("2")) {
                        funciones.showHideViewEfect(ctx, DPDContent_pagos_list_ext, false);
                        funciones.showHideViewEfect(ctx, DPDStatus_relative, true);
                    }

                    // Clears an earlier error or no-internet message and restores the ok color
                    // once a new attempt is under way.
                    if (Snackbar_2.isShown()) Snackbar_2.dismiss();
                    funciones.setProgressIndeterminateDrawableColor(ctx, DPDStatus_progress, R.color.colorStatusOk);
                }
                if (this.tipo.equals("1")) {
                    // A header load resets the flag, so selections fired by the new adapters load
                    // no payments until the item spinner reports one.
                    carga_cabezera = false;
                    if (Snackbar_2.isShown()) Snackbar_2.dismiss();
                    funciones.showHideViewEfect(ctx, DPDContent_linear, true);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Maquinas_nombre);
                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
                    DPDContent_maquinas_spinner.setAdapter(adapter);
                    // Machine changes reload payments only after the header has been taken up by
                    // an item selection.
                    DPDContent_maquinas_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (carga_cabezera) {
                                GDPDH = new Get_DetallePagosDia_HTTP(2);
                                GDPDH.start();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                    adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Tipo_nombre);
                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
                    DPDContent_tipo_spinner.setAdapter(adapter);
                    // Choosing a type swaps the item spinner to that type's list and installs its
                    // listener. Any other type id leaves the item spinner unchanged.
                    DPDContent_tipo_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            ArrayAdapter<String> adapter;
                            if (Tipo_id.get(i).equals("1")) {
                                adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, Items_i_nombre);
                            } else if (Tipo_id.get(i).equals("2")) {
                                adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, Items_e_nombre);
                            } else {
                                adapter = null;
                            }
                            if (adapter != null) {
                                adapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
                                DPDContent_item_spinner.setAdapter(adapter);
                                DPDContent_item_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Any item selection marks the header as taken up and
                                        // loads payments. This is the first payments load after a
                                        // header load.
                                        carga_cabezera = true;
                                        GDPDH = new Get_DetallePagosDia_HTTP(2);
                                        GDPDH.start();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });
                            }
                            // Once the flag is set, a type change loads payments as well.
                            if (carga_cabezera) {
                                GDPDH = new Get_DetallePagosDia_HTTP(2);
                                GDPDH.start();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
                if (this.tipo.equals("2")) {
                    // With payments shown, the spinner hides but the status text stays. It reads
                    // "Sin Pagos" when the list is empty; otherwise the whole status area is
                    // hidden.
                    DPDStatus_progress.setVisibility(View.INVISIBLE);
                    if (Snackbar_2.isShown()) Snackbar_2.dismiss();
                    // The inner adapter is notified because mostrar refilled its lists in place.
                    DPDContent_pagos_adapter.notifyDataSetChanged();
                    if (PagosDia_array.size() == 0) {
                        DPDStatus_text.setText("Sin Pagos");
                    } else {
                        funciones.showHideViewEfect(ctx, DPDStatus_relative, false);
                    }
                    funciones.showHideViewEfect(ctx, DPDContent_pagos_list_ext, true);
                }
            }
        }
    }

}
