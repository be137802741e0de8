/*
 * Shows the ticket sales of one machine of a chosen line between two dates, optionally limited to
 * one ticket type, plus a total for the result. onCreate wires the views and the two linked date
 * pickers, then fills the line, machine and ticket-type spinners from the local database; picking
 * a line reloads the machine spinner. Each search runs getData_Atask: onPreExecute marks it as the
 * latest search and posts the loading state, doInBackground reads the spinner positions and dates,
 * saves them to the "PropMaq" preferences and POSTs them to the line's server, and onPostExecute
 * parses the JSON into Detalle_arrayP and TVenta_arrayP, which back the two adapters. The Runnable
 * run_data_historial_alertas is posted with a state code that switches the screen between loading,
 * empty, error, offline and result views. Tapping a result row opens MapsActivityBoletero with
 * that row's fields.
 */
package www.elecon.cl.propietariomaquinas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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
import www.elecon.cl.propietariomaquinas.Listas.ListaDetalleBoletos;
import www.elecon.cl.propietariomaquinas.Listas.ListaTBoletos;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;
import www.elecon.cl.propietariomaquinas.Utils.Lista_adaptador;
import www.elecon.cl.propietariomaquinas.Utils.NonScrollListView;
import www.elecon.cl.propietariomaquinas.Utils.RecycleViewAdapter;
import www.elecon.cl.propietariomaquinas.Utils.RecycleViewGenericViewHolder;

public class DetalleBoletosActivity extends AppCompatActivity {

    /**
     * Intent action that BroadcastFrag is registered for in onResume.
     */
    public static final String ACTION = "propietariomaquinas.DSS";
    private static final String TAG = "DSS";
    private Context ctx;
    private Spinner boletero;
    private Functions funciones;
    private ConnectionDetector cd;
    private Spinner tipoproblema;
    private Spinner FSContent_lineas_spinner;
    private TextView fdesde;
    private TextView fhasta;
    private Button buscar;
    private ProgressBar FSStatus_progress;
    private RelativeLayout FSStatus_relative;
    private TextView FSStatus_text;
    private TextView totalventa;
    private TextView tboletoo;
    private RecyclerView FSContent_resumen_listviewDetalle;
    private NonScrollListView FSContent_resumen_listviewDetalleTotal;
    private LinearLayout FSContent_detalle;
    private LinearLayout FSContent_total;
    private LinearLayout FSContent_linear;
    private LinearLayout DSSContent_linear;
    private Snackbar Snackbar_2;
    private DatePickerDialog dpd_desde;
    private DatePickerDialog dpd_hasta;

    //ARRAY
    private List<String> Maquina_id = new ArrayList<String>();
    /**
     * Machine lists for the selected line, refilled by the line spinner's listener: Maquina_id
     * gets the linea column and Maquina_nombre the inumero column, in inumero order, and the
     * machine spinner shows Maquina_nombre, so its position indexes this list when the search
     * sends "boletero".
     */
    private List<String> Maquina_nombre = new ArrayList<String>();
    private List<String> Maquina_id_Sub = new ArrayList<String>();
    private List<String> Boletero_id = new ArrayList<String>();
    private List<String> Boletero_nombre = new ArrayList<String>();
    private List<String> Boletero_indice = new ArrayList<String>();
    private List<String> Boletero_color = new ArrayList<String>();
    private List<String> Boletero_conteo = new ArrayList<String>();
    private List<String> Boletero_valor = new ArrayList<String>();
    /**
     * Parallel lists with one entry per row of the lineas table, in nombre_linea order; the line
     * spinner position indexes all of them.
     */
    private List<String> Lineas_id = new ArrayList<String>();
    private List<String> Lineas_nombre = new ArrayList<String>();
    private List<String> Lineas_server = new ArrayList<String>();
    private List<String> Lineas_bdato = new ArrayList<String>();
    private List<String> Lineas_inumeros = new ArrayList<String>();

    /**
     * Detalle_arrayP is the list the RecyclerView adapter wraps; Detalle_idP keeps the matching
     * ID_BOLETO values. The three lists are cleared together by the "0" state and filled in
     * onPostExecute.
     */
    private ArrayList<String> Detalle_idP = new ArrayList<String>();
    private ArrayList<ListaDetalleBoletos> Detalle_arrayP = new ArrayList<ListaDetalleBoletos>();
    private ArrayList<ArrayList<?>> Detalle_array_arrayP = new ArrayList<ArrayList<?>>();

    /**
     * TVenta_arrayP is the list the total adapter wraps; a non-empty result adds one entry holding
     * TOTAL_V.
     */
    private ArrayList<String> Tventa_idP = new ArrayList<String>();
    private ArrayList<ListaTBoletos> TVenta_arrayP = new ArrayList<ListaTBoletos>();
    private ArrayList<ArrayList<?>> TV_array_arrayP = new ArrayList<ArrayList<?>>();

    RecycleViewAdapter FSContent_resumen_AdapterExpListDetalle;
    private Lista_adaptador FSContent_resumen_AdapterExpListDetalleTotal;
    /**
     * Handle of the last started task. It is set to null in onPause, onStop, onCancelled and by
     * the latest task when it finishes; nothing cancels the task through it.
     */
    private getData_Atask GD_Atask = null;
    /**
     * The single item-touch listener on the detail list; holder creation removes the previous one
     * before adding a new one.
     */
    private RecyclerView.OnItemTouchListener toque;
    // The search started last; only its rows are shown.
    private getData_Atask ultima_tarea;
    /**
     * Guards the automatic search so onResume posts it only while still false; the flag is set
     * inside the delayed Runnable, so a second onResume within that second posts another search.
     */
    private boolean onResume = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_boletos);
        try {
            // getSupportActionBar can return null; a failure here is only logged.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Setting
        ctx = this;
        funciones = new Functions();
        cd = new ConnectionDetector(ctx);
        getSupportActionBar().setTitle("Detalle Boletos");
        getSupportActionBar().setSubtitle("");



        //Buscar Button
        buscar = (Button) findViewById(R.id.buscar);

        //Progress Bar
        FSStatus_progress = (ProgressBar) findViewById(R.id.FSStatus_progress);

        //Fechas
        fdesde = (TextView) findViewById(R.id.HA_fdesde);
        fhasta = (TextView) findViewById(R.id.HA_fhasta);

        //SPINNERS
        tipoproblema = (Spinner) findViewById(R.id.FSContent_maquinas_spinner);
        FSContent_lineas_spinner = (Spinner) findViewById(R.id.FSContent_lineas_spinner);
        boletero = (Spinner) findViewById(R.id.FSContent__spinner_boletero);

        //Progress Text
        FSStatus_text = (TextView) findViewById(R.id.FSStatus_text);

        //RecyclerView
        FSContent_resumen_listviewDetalle = (RecyclerView) findViewById(R.id.FSContent_resumen_listviewdetallr);

        //TotalVenta
        totalventa = (TextView) findViewById(R.id.totalventaboletos);
        FSContent_total = (LinearLayout) findViewById(R.id.FSContent_total);

        //LinerLayout
        FSContent_linear = (LinearLayout) findViewById(R.id.FSContent_linear);
        FSContent_detalle = (LinearLayout) findViewById(R.id.FSContent_detalle);
        FSContent_resumen_listviewDetalleTotal = (NonScrollListView) findViewById(R.id.FSContent_resumen_listviewdetalletotal);

        //RelativeLayout
        FSStatus_relative = (RelativeLayout) findViewById(R.id.FSStatus_relative);

        // Start with the status panel and progress showing and the result lists hidden; the "1"
        // state reveals the lists after the first search.
        FSStatus_relative.setVisibility(View.VISIBLE);
        FSStatus_progress.setVisibility(View.VISIBLE);
        FSStatus_text.setVisibility(View.VISIBLE);
        FSContent_linear.setVisibility(View.GONE);
        FSContent_detalle.setVisibility(View.GONE);
        FSContent_resumen_listviewDetalle.setVisibility(View.GONE);
        FSContent_resumen_listviewDetalleTotal.setVisibility(View.GONE);
        FSContent_total.setVisibility(View.VISIBLE);
        getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
        tboletoo = (TextView) findViewById(R.id.nombreb);

        //FECHA DE HOY

        Calendar fecha = Calendar.getInstance();
        // Today's date as dd/MM/yyyy with day and month zero-padded; Calendar.MONTH is 0-based, so
        // month index 2 with day 5 gives "05/03/" followed by the four-digit year.
        final String fechah = ("" + (("" + fecha.get(Calendar.DATE)).length() == 1 ? "0" + fecha.get(Calendar.DATE) : "" + fecha.get(Calendar.DATE))) + "/" + ("" + (("" + (fecha.get(Calendar.MONTH) + 1)).length() == 1 ? "0" + (fecha.get(Calendar.MONTH) + 1) : "" + (fecha.get(Calendar.MONTH) + 1))) + "/" + fecha.get(Calendar.YEAR);


        //FECHA Desde, Hasta

        dpd_desde = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {

                // Pads day and month to two digits so fdesde keeps the dd/MM/yyyy shape that
                // dateFormate and the hasta comparison split on "/".
                final String fechad = ("" + dayOfMonth).length() == 1 ? "0" + dayOfMonth : "" + dayOfMonth;
                final String fechad2 = (monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
                final String fechad3 = year + "";

                fdesde.setText(fechad + "/" + fechad2 + "/" + fechad3);

                // fhasta always holds dd/MM/yyyy text written by this class, so the split yields
                // day, month and year in that order.
                String[] dateParts = fhasta.getText().toString().split("/");
                Integer date_day = Integer.parseInt(dateParts[0]);
                Integer date_month = Integer.parseInt(dateParts[1]);
                Integer date_year = Integer.parseInt(dateParts[2]);

                // Si "desde" queda despues de "hasta", se iguala "hasta"
                if (year * 10000 + (monthOfYear + 1) * 100 + dayOfMonth > date_year * 10000 + date_month * 100 + date_day) {

                    fhasta.setText(fechad + "/" + fechad2 + "/" + fechad3);

                }

                // Moves the hasta picker's lower bound to the chosen desde, so hasta cannot
                // afterwards be picked before it.
                Calendar desde_calendar = Calendar.getInstance();
                desde_calendar.set(year, monthOfYear, dayOfMonth);
                dpd_hasta.setMinDate(desde_calendar);

            }
        }, fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DAY_OF_MONTH));
        dpd_desde.setTitle("DESDE");
        fdesde.setText(fechah);

        //OnClick Desde (Fecha)
        fdesde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dpd_desde.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        dpd_hasta = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {

                final String fechah0 = ("" + dayOfMonth).length() == 1 ? "0" + dayOfMonth : "" + dayOfMonth;
                final String fechah1 = (monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
                final String fechah2 = year + "";

                fhasta.setText(fechah0 + "/" + fechah1 + "/" + fechah2);

            }
        }, fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DAY_OF_MONTH));
        dpd_hasta.setTitle("HASTA");
        // Until a desde date is picked, hasta cannot be set before today.
        dpd_hasta.setMinDate(fecha);
        fhasta.setText(fechah);

        //OnClick Hasta (Fecha)
        fhasta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dpd_hasta.show(getFragmentManager(), "Datepickerdialog");
            }
        });


        //Funciones


        funciones.showHideViewEfect(ctx, FSContent_linear, true);
        funciones.showHideViewEfect(ctx, FSContent_detalle, true);

        // Order matters: the spinners and both adapters exist before any search, so the tasks and
        // state runs always have lists and adapters to fill and notify.
        Filtros();
        filtroboletero();
        adapter_BoletosDetalle();
        adapter_BoletosTotal();


        //Onclick BUSCAR
       buscar.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // The search starts after 100 ms on the thread pool, so it does not wait behind an
               // earlier task; ultima_tarea makes sure only the newest one's rows are shown.
               new Handler().postDelayed(new Runnable() {
                   public void run() {


                       GD_Atask = new getData_Atask(1);
                       GD_Atask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                       // Clearing right after starting is harmless for the new task, which adds
                       // rows only later in onPostExecute on this same thread.
                       Detalle_idP.clear();
                       Detalle_arrayP.clear();
                       Detalle_array_arrayP.clear();

                       Tventa_idP.clear();
                       TV_array_arrayP.clear();
                       TVenta_arrayP.clear();

                   }
               }, 100);
           }
       } );

    }


    /**
     * Loads every line from the local lineas table into the Lineas_* lists, binds them to the line
     * spinner, and installs the listener that fills the machine spinner for the picked line.
     */
    public void Filtros() {

        //Lineas
        Lineas_id.clear();
        Lineas_nombre.clear();
        Lineas_server.clear();
        Lineas_bdato.clear();
        Lineas_inumeros.clear();

        Bd bd = new Bd(ctx);
        bd.abrir("Leer");
        Cursor rs = bd.Bd_query_select("select linea,nombre_linea,servidor_linea,basedato_linea from lineas order by  nombre_linea asc;");
        if (rs.moveToFirst()) {
            do {
                String linea = rs.getString(0);
                String nombrelinea = rs.getString(1);
                String servidor = rs.getString(2);
                String basedato = rs.getString(3);


                // Joins the inumero of each machine of this line with commas, so machines 7 and 9
                // give "7,9"; a line without machines keeps "".
                Cursor rs2_1 = bd.Bd_query_select("Select inumero from maquinas where linea='" + rs.getString(0) + "' ");
                String inumeros = "";
                if (rs2_1.moveToFirst()) {
                    inumeros = "";
                    do {
                        if (!inumeros.equals("")) inumeros += ",";
                        inumeros += rs2_1.getString(0);
                    } while (rs2_1.moveToNext());
                }
                rs2_1.close();

                Lineas_id.add(linea);
                Lineas_nombre.add(nombrelinea);
                Lineas_server.add(servidor);
                Lineas_bdato.add(basedato);
                Lineas_inumeros.add(inumeros);

            } while (rs.moveToNext());
        }
        rs.close();
        bd.close();

        // The adapter wraps Lineas_nombre itself, so list index and spinner position are the same.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Lineas_nombre);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1); // The drop down vieww

        FSContent_lineas_spinner.setAdapter(dataAdapter);
        FSContent_lineas_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The machine lists are only filled here, so a search can use Maquina_nombre only
                // after this callback has run for the selected line.
                Maquina_id.clear();
                Maquina_nombre.clear();
                Maquina_id_Sub.clear();

                Bd bd = new Bd(ctx);
                bd.abrir("Leer");
                // The line id is read back from Lineas_id at the spinner position, and the
                // machines come back ordered by inumero.
                Cursor rs = bd.Bd_query("SELECT", "SELECT linea, inumero  FROM maquinas " +

                        "  where linea='" + Lineas_id.get(i) + "'   order by inumero asc  ");
                if (rs.moveToFirst()) {
                    do {
                        //Obtengo los datos de la BD
                        String maquina_linea = rs.getString(0);
                        String maquina_nombre = rs.getString(1);


                        //Agregados al Array
                        Maquina_id.add(maquina_linea);
                        Maquina_nombre.add(maquina_nombre);
                        Log.d("MENSAJE","LINEAAA"+String.valueOf(Maquina_nombre));
                        Log.d("MENSAJE","MAQUINAAAAAAAAAAAA"+String.valueOf(Maquina_id));

                    } while (rs.moveToNext());

                    // The adapter is replaced only when the line has machines; otherwise
                    // Maquina_nombre stays empty and onPreExecute cancels any search.
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Maquina_nombre);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
                    tipoproblema.setAdapter(dataAdapter);
                }
                rs.close();
                bd.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });
    }

    public void filtroboletero() {

        //BOLETERO
        Boletero_nombre.clear();
        Boletero_id.clear();


        Bd bd = new Bd(ctx);
        bd.abrir("Leer");


        Boletero_nombre.add("Todos");
        Boletero_id.add("");

        // Columns are read by position in the order indice, id, nombre, valor, color, conteo.
        Cursor rs1 = bd.Bd_query_select("select indice, id, nombre, valor, color, conteo from boletero order by nombre asc;");
        if (rs1.moveToFirst()) {
            do {

                String indiceb = rs1.getString(0);
                String id = rs1.getString(1);
                String nombre = rs1.getString(2);
                String valor = rs1.getString(3);
                String color = rs1.getString(4);
                String conteo = rs1.getString(5);


                Cursor rs2_2 = bd.Bd_query_select("Select indice, id, nombre, valor, color, conteo from boletero where nombre='" + rs1.getString(0) + "' ");
                if (rs2_2.moveToFirst()) {
                    do {

                    } while (rs2_2.moveToNext());
                }
                rs2_2.close();


                Boletero_indice.add(indiceb);
                Boletero_id.add(id);
                Boletero_nombre.add(nombre);
                Boletero_color.add(color);
                Boletero_conteo.add(conteo);
                Boletero_valor.add(valor);


            } while (rs1.moveToNext());
        }
        rs1.close();


        bd.close();

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Boletero_nombre);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_list_item_activated_1); // The drop down vieww

        boletero.setAdapter(dataAdapter1);
        // Selection needs no handling here: doInBackground reads the current position when a
        // search runs.
        boletero.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Both receivers are registered on each resume and unregistered in onPause.
        registerReceiver(BroadcastFrag, new IntentFilter(ACTION));
        registerReceiver(ConnectivityChangeReceiverFrag, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // If Maquina_nombre is still empty when this delayed search starts, onPreExecute cancels
        // it and shows "Sin datos...".
        if (onResume == false) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    onResume = true;
                    GD_Atask = new getData_Atask(1);
                    // execute uses the serial executor, unlike the search button, which uses the
                    // thread pool.
                    GD_Atask.execute(new String[0]);
                }
            }, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the reference is dropped; a running task still reaches onPostExecute and updates
        // the screen if it is the latest.
        GD_Atask = null;
        // onStop unregisters again after onPause, and unregisterReceiver throws for a receiver
        // that is not registered, so both calls are wrapped.
        try {
            unregisterReceiver(BroadcastFrag);
            unregisterReceiver(ConnectivityChangeReceiverFrag);
        } catch (Exception e) {

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        GD_Atask = null;
        try {
            unregisterReceiver(BroadcastFrag);
            unregisterReceiver(ConnectivityChangeReceiverFrag);
        } catch (Exception e) {

        }
    }

    /**
     * Reorders dd/MM/yyyy into yyyy-MM-dd for the server: the day and month stay zero-padded and
     * the year moves to the front. Text with fewer than three "/" parts throws.
     */
    private String dateFormate(String date) {

        String[] dateParts = date.split("/");
        return dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];
    }

    private void adapter_BoletosDetalle() {

        // A one-column grid lays the rows out as a plain vertical list.
        GridLayoutManager lLayout1 = new GridLayoutManager(ctx, 1);

        //ADAPTER TIPO LISTA
        FSContent_resumen_AdapterExpListDetalle = new RecycleViewAdapter(Detalle_arrayP) {
            @Override
            public RecycleViewGenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_detalleboleto, parent, false);

                return new TsDetalleViewHolderRecycleView(view1);
            }

            @Override
            public void onBindViewHolder(final RecycleViewGenericViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);



                TextView text = (TextView) DetalleBoletosActivity.this.findViewById(R.id.LMSS_IconText);

            }

            // Row holder: setDataOnView looks each view up again by id rather than using the
            // cached fields.
            class TsDetalleViewHolderRecycleView extends RecycleViewGenericViewHolder {

                private View ItemView;
                private TextView patente;
                private TextView nombreboleto;
                private TextView numero;
                private TextView ti;
                private TextView estado;
                private TextView valor;
                private TextView fechaventa;

                public TsDetalleViewHolderRecycleView(View itemView1) {
                    super(itemView1);
                    ItemView = itemView1;

                    //Reconozco los objetos
                    TextView letra = (TextView) itemView1.findViewById(R.id.LMSS_IconText);
                    patente = (TextView) ItemView.findViewById(R.id.patente);
                    numero = (TextView) ItemView.findViewById(R.id.maquina1);
                    nombreboleto = (TextView) ItemView.findViewById(R.id.nombreboleto);
                    ti = (TextView) ItemView.findViewById(R.id.tsinicio);
                    estado = (TextView) ItemView.findViewById(R.id.estado);
                    valor = (TextView) ItemView.findViewById(R.id.valorventa);
                    fechaventa = (TextView) ItemView.findViewById(R.id.fechav);


                    // A single tap on a row opens MapsActivityBoletero with that row's fields.
                    // Returning true consumes the touch so it does not reach the row itself.
                    // Each new holder replaces the listener of the one before, so one stays.
                    FSContent_resumen_listviewDetalle.removeOnItemTouchListener(toque);
                    toque = new RecyclerView.OnItemTouchListener() {
                        // onSingleTapUp returning true makes onTouchEvent report true only on the
                        // touch that completes a single tap, so scrolls and drags are not
                        // intercepted.
                        final GestureDetector mGestureDetector = new GestureDetector(DetalleBoletosActivity.this, new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                return true;
                            }
                        });

                        @Override
                        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {

                            try {
                                // findChildViewUnder returns null when the touch lands outside
                                // every row, and then the event passes through.
                                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                                if (child != null && mGestureDetector.onTouchEvent(e)) {

                                    // The adapter position indexes Detalle_arrayP, the list this
                                    // adapter shows; any exception while reading it or starting
                                    // the activity is logged and the touch is not consumed.
                                    int posicion = recyclerView.getChildAdapterPosition(child);

                                    ListaDetalleBoletos objeto = Detalle_arrayP.get(posicion);

                                      Intent intent = new Intent(getApplicationContext(), MapsActivityBoletero.class);
                                      SharedPreferences dssPrefs = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
                                      // nombre_linea is written by the last search's
                                      // doInBackground, so it names the line of that search, not
                                      // necessarily the one now selected.
                                      String nombreLinea = dssPrefs.getString("nombre_linea", "");

                                    intent.putExtra("objeto1", objeto);
                                    intent.putExtra("MAQUINA", objeto.getBoletero());
                                    intent.putExtra("NOMBRE_BOLETO", objeto.getTboleto());
                                    intent.putExtra("LATITUD", objeto.getLatitud());
                                    intent.putExtra("LONGITUD", objeto.getLongitud());
                                    intent.putExtra("ID_BOLETERO", objeto.getId());
                                    intent.putExtra("FECHA_VENTA", objeto.getFechaVentaB());
                                    intent.putExtra("VALOR", objeto.getValorboleto());
                                    intent.putExtra("PATENTE", objeto.getPatente());
                                    intent.putExtra("ESTADO_BOLETERO", objeto.getEstadoboletero());
                                    intent.putExtra("nombre_linea", nombreLinea);


                                    startActivity(intent);


                                    return true;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return false;
                        }

                        @Override
                        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                        }

                        @Override
                        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                        }
                    };
                    FSContent_resumen_listviewDetalle.addOnItemTouchListener(toque);

                }

                @Override
                public void setDataOnView(int pos) {

                    // Tags the row view with its adapter position.
                    ItemView.setTag(pos);
                    ListaDetalleBoletos item = Detalle_arrayP.get(pos);

                    TextView patente = (TextView) ItemView.findViewById(R.id.patente);
                    if (patente != null) {
                        patente.setText(item.getPatente());
                    }

                    TextView numero = (TextView) ItemView.findViewById(R.id.maquina1);
                    if (numero != null) {
                        numero.setText(item.getBoletero());
                    }

                    TextView nombreb = (TextView) ItemView.findViewById(R.id.nombreboleto);
                    if (nombreb != null) {
                        nombreb.setText(item.getTboleto());
                    }

                    TextView ti = (TextView) ItemView.findViewById(R.id.tsinicio);
                    if (ti != null) {
                        ti.setText(item.getFechaVentaB());
                    }

                    TextView estado = (TextView) ItemView.findViewById(R.id.estado);

                    // Only the texts "true" and "false" set the state and its color; any other
                    // value leaves whatever a recycled row showed before.
                    if (item.getEstadoboletero().equals("true")) {
                        estado.setText("Activo");
                        funciones.setTextColor(ctx, estado, R.color.colorac);
                    } else if (item.getEstadoboletero().equals("false")) {
                        estado.setText("Inactivo");
                        funciones.setTextColor(ctx, estado, R.color.colorStatusBad);
                    }

                    TextView valor = (TextView) ItemView.findViewById(R.id.valorventa);

                    if (valor != null) {
                        // The price is shown as given by the server with a "$ " prefix.
                        valor.setText("$ " + item.getValorboleto());
                    } 

                    TextView fechaventa = (TextView) ItemView.findViewById(R.id.fechav);

                    // The text "true" is shown as "-"; any other value is shown as it is.
                    if (item.getTarjetasalidafecha().equals("true")) {
                        fechaventa.setText("-");
                    } else {
                        fechaventa.setText(item.getTarjetasalidafecha());
                    }

                }

            }//---class
        };//---adapter

        FSContent_resumen_listviewDetalle.setLayoutManager(lLayout1);
        FSContent_resumen_listviewDetalle.setAdapter(FSContent_resumen_AdapterExpListDetalle);
        FSContent_resumen_listviewDetalle.setNestedScrollingEnabled(false);


    }

    /**
     * The total list uses Lista_adaptador over TVenta_arrayP with the listtotalventaboletos row,
     * and onEntrada fills each row's nombreb text.
     */
    private void adapter_BoletosTotal() {

        FSContent_resumen_AdapterExpListDetalleTotal = new Lista_adaptador(ctx, R.layout.listtotalventaboletos, TVenta_arrayP) {


            @Override
            public void onEntrada(Object entrada, View View) {
                if (entrada != null) {
                    ListaTBoletos listaTBoletos = (ListaTBoletos) entrada;

                    getSharedPreferences("PropMaq", Context.MODE_PRIVATE);

                    TextView total = (TextView) View.findViewById(R.id.nombreb);

                    if (total != null) {
                        String val = listaTBoletos.getValor();
                        // TOTAL_V must be integer text: it goes through Integer.parseInt before
                        // funciones.numberFormat, and anything else throws here.
                        total.setText("$ " + funciones.numberFormat(Integer.parseInt(val)));
                    } else if (listaTBoletos.getValor() != null) {
                        total.setText("0");
                    }

                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        FSContent_resumen_listviewDetalleTotal.setAdapter(FSContent_resumen_AdapterExpListDetalleTotal);
    }

    public void visibilidad() {

        FSContent_detalle.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the toolbar search action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.toolbar_fragment_detalleboletos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_toolbar_fs_buscar) {


            // No clearing is needed here: onPreExecute posts the "0" state, which clears all
            // result lists before the request starts.
            GD_Atask = new getData_Atask(1);
            GD_Atask.execute(new String[0]);

            return true;
        }


        if (id == android.R.id.home) {
            // The up arrow enabled in onCreate closes this screen.
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Runnable posted to the main thread that applies one screen state chosen by tipo: "0"
     * loading, "1" results or empty, "error" server failure, "net_not" no response.
     */
    private class run_data_historial_alertas implements Runnable {
        private String data;
        private String tipo;

        public run_data_historial_alertas(String tipo, String data) {
            this.tipo = tipo;
            this.data = data;
        }


        @Override
        public void run() {
            SharedPreferences pref = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);

            // The snackbar is built on the first run and reused, so later states can dismiss the
            // message an earlier one showed.
            if (Snackbar_2 == null) {
                Snackbar_2 = Snackbar.make(FSContent_linear, "", Snackbar.LENGTH_INDEFINITE);
                Snackbar_2 = Snackbar.make(FSContent_detalle, "", Snackbar.LENGTH_INDEFINITE);
                Snackbar_2 = Snackbar.make(FSContent_total, "", Snackbar.LENGTH_INDEFINITE);
            }
            final View snackbarView = Snackbar_2.getView();
            // Each run styles the snackbar with the colorStatusBad background and white text
            // before picking a message.
            funciones.setViewBackgroundColor(ctx, snackbarView, R.color.colorStatusBad);
            TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            // Posted when the request gave no response; the progress indicator keeps running but
            // takes the colorStatusBad color.
            if (tipo.equals("net_not")) {

                Snackbar_2.setText("Sin Internet");
                Snackbar_2.show();
                funciones.setProgressIndeterminateDrawableColor(ctx, FSStatus_progress, R.color.colorStatusBad);
            }//----

            // Posted when the JSON cannot be parsed or OK is false: stops the progress and shows
            // the error texts.
            if (tipo.equals("error")) {

                Snackbar_2.setText("Error con Servidor");
                Snackbar_2.show();
                funciones.setProgressIndeterminateDrawableColor(ctx, FSStatus_progress, R.color.colorStatusBad);
                FSStatus_progress.setVisibility(ProgressBar.INVISIBLE);
                FSStatus_text.setText("Sin Datos");
                totalventa.setText("Error con servidor...");
            }

            // Loading state: clears every result list and shows the progress; if a previous result
            // had hidden the status panel, it fades back in while both lists fade out.
            if (tipo.equals("0")) {
                Detalle_idP.clear();
                Detalle_arrayP.clear();
                Detalle_array_arrayP.clear();

                Tventa_idP.clear();
                TV_array_arrayP.clear();
                TVenta_arrayP.clear();

                FSStatus_text.setText("Cargando ...");
                FSStatus_progress.setVisibility(ProgressBar.VISIBLE);
                totalventa.setText("Cargando ...");

                funciones.showHideViewEfect(ctx, FSStatus_progress, true);
                if (FSStatus_relative.getVisibility() == View.GONE) {
                    FSStatus_text.setText("Cargando  ... ");
                    totalventa.setText("Cargando ...");
                    funciones.showHideViewEfect(ctx, FSStatus_relative, true);
                    funciones.showHideViewEfect(ctx, FSContent_resumen_listviewDetalleTotal, false);
                    funciones.showHideViewEfect(ctx, FSContent_resumen_listviewDetalle, false);

                }


                // Snackbar_2 is never null here because it is created at the top of run.
                if (Snackbar_2.isShown()) {
                    Snackbar_2.dismiss();
                }
                funciones.setProgressIndeterminateDrawableColor(ctx, FSStatus_progress, R.color.colorStatusOk);
            }//

            // Result state: refreshes both adapters, then keeps the status panel with "Sin Datos"
            // when both lists are empty, or hides it when either has rows.
            if (tipo.equals("1")) {
                FSStatus_progress.setVisibility(ProgressBar.INVISIBLE);

                if (Snackbar_2.isShown()) {
                    Snackbar_2.dismiss();
                }

                  FSContent_resumen_AdapterExpListDetalle.notifyDataSetChanged();
                  FSContent_resumen_AdapterExpListDetalleTotal.notifyDataSetChanged();

                if (Detalle_arrayP.size() == 0 && TVenta_arrayP.size() == 0) {
                    FSStatus_text.setText("Sin Datos");
                    totalventa.setText("Sin datos...");
                    totalventa.setVisibility(View.VISIBLE);
                } else {
                    funciones.showHideViewEfect(ctx, FSStatus_relative, false);
                    totalventa.setVisibility(View.GONE);
                }
                // Both lists are faded in whether or not they hold rows.
                funciones.showHideViewEfect(ctx, FSContent_resumen_listviewDetalle, true);
                funciones.showHideViewEfect(ctx, FSContent_resumen_listviewDetalleTotal, true);
                FSStatus_progress.setVisibility(ProgressBar.INVISIBLE);


               pref.getString("totalventa", "");



            }//------FINALY TIPO==1
        }//--run

    }

    /**
     * Registered in onResume for ACTION and unregistered in onPause or onStop.
     */
    private final BroadcastReceiver BroadcastFrag = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent1) {
            //Obtengo el mensaje.
            intent1.getExtras().getString("MSN").toString().trim();
            intent1.getExtras().getString("TIPO").toString().trim();
        }
    };//---------------

    // Cuando Cambia la Conexion
    private final BroadcastReceiver ConnectivityChangeReceiverFrag = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler();

            new ConnectionDetector(ctx).isConnectingToInternet();
        }
    };

    /**
     * One search: onPreExecute and onPostExecute run on the main thread and doInBackground on a
     * worker. The search paths shown use the int constructor.
     */
    public class getData_Atask extends AsyncTask<String, String, String> {

        private String data;
        private String tipo;
        private int mOp;


        public getData_Atask(String tipo, String data) {
            this.tipo = tipo;
            this.data = data;
        }

        public getData_Atask(int op) {
            mOp = op;
        }

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the request, so onPostExecute can tell whether a newer
            // search has started since.
            ultima_tarea = this;
            FSStatus_text.setText("Cargando ...");
            // Posting "0" clears the result lists and shows the loading view before any response
            // can arrive.
            new Handler().postDelayed(new run_data_historial_alertas("0", ""), 0);
            // A line without machines (or no line at all) leaves no boletero to ask for: no
            // request is sent, and the "1" state shows "Sin datos...".
            if (Maquina_nombre.isEmpty()) {
                // Cancelling before the background work starts makes AsyncTask skip doInBackground
                // and call onCancelled instead of onPostExecute.
                cancel(false);
                new Handler().postDelayed(new run_data_historial_alertas("1", ""), 0);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String respuesta = null;


            final Map<String, String> datos = new HashMap<String, String>();

            SharedPreferences dssPrefs = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
            // A missing Rut falls back to a fixed default and a missing TOKEN to "".
            String rut = dssPrefs.getString("Rut", "12345678-9");
            dssPrefs.getString("Imei", "0");
            final String token = dssPrefs.getString("TOKEN", "");


            // tipo selects the DETALLE_BOLETERO request on the server; local is always sent as
            // "true".
            datos.put("tipo", "DETALLE_BOLETERO");

            datos.put("local", "true");
            // Every spinner must have a selection. onPreExecute cancels the task before this
            // runs when there is no machine, as with an empty lineas table.
            datos.put("bdato", Lineas_bdato.get(FSContent_lineas_spinner.getSelectedItemPosition()));
            datos.put("linea", Lineas_id.get(FSContent_lineas_spinner.getSelectedItemPosition()));
            datos.put("rut", rut);
            datos.put("tipoBoleto", Boletero_id.get(boletero.getSelectedItemPosition()));
            datos.put("boletero", Maquina_nombre.get(tipoproblema.getSelectedItemPosition()));
            // Both bounds include the whole day: desde gets 00:00:00 and hasta 23:59:59 appended
            // to the yyyy-MM-dd date.
            datos.put("desde", dateFormate(fdesde.getText().toString()) + " 00:00:00");
            datos.put("hasta", dateFormate(fhasta.getText().toString()) + " 23:59:59");
            datos.put("linea", Lineas_id.get(FSContent_lineas_spinner.getSelectedItemPosition()));
            datos.put("token", token);

            //-----------------
            SharedPreferences.Editor editor = dssPrefs.edit();
            editor.putString("tipoBoleto", Boletero_id.get(boletero.getSelectedItemPosition()));
            editor.putString("boletero", Maquina_nombre.get(tipoproblema.getSelectedItemPosition()));
            editor.putString("desde", dateFormate(fdesde.getText().toString()) + " 00:00:00");
            editor.putString("linea", Lineas_server.get(FSContent_lineas_spinner.getSelectedItemPosition()));
            editor.putString("hasta", dateFormate(fhasta.getText().toString()) + " 23:59:59");
            editor.putString("nombre_linea", Lineas_nombre.get(FSContent_lineas_spinner.getSelectedItemPosition()));


            // commit writes synchronously, which here happens on the worker thread.
            editor.commit();
            String direccion = "https://" + Lineas_server.get(FSContent_lineas_spinner.getSelectedItemPosition()) + MainActivity.serverUrlLocal;


            try {
                // On IOException respuesta stays null, and onPostExecute then shows the "net_not"
                // state.
                respuesta = HTTP.post(direccion, datos);

                final String RESPUESTA = respuesta;
                Log.i("RESp", "resp: " + RESPUESTA.trim());

            } catch (IOException e) {

                Log.d("RESPUESTA", "FALLO");
            }


            return respuesta;

        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A newer search has started since this one: its rows would be added to the newer ones.
            if (ultima_tarea != this) {
                return;
            }

            // Only the latest task clears the handle, so an older result arriving late leaves it
            // alone.
            GD_Atask = null;

            Handler handler = new Handler();
            // Turns false when OK is false or the JSON cannot be parsed; either case posts the
            // "error" state.
            Boolean bien = true;
            if (result != null) {
                try {
                    // The body must be an object with OK, DATA and VENTABOLETO; a missing key
                    // throws JSONException and leads to the error state.
                    JSONObject reader = new JSONObject(result.trim());
                    Boolean res = reader.getBoolean("OK");
                    String data = reader.getString("DATA");

                    String ventaboleto = reader.getString("VENTABOLETO");


                    ArrayList<Object> patA = new ArrayList<Object>();
                    ArrayList<Object> tventaA = new ArrayList<Object>();



                    if (res) {


                        //LLENO DETALLE

                        if (data.trim().equals("[]")) {


                            // An empty DATA array clears the lists and posts the result state,
                            // which then shows "Sin Datos".
                            Detalle_idP.clear();
                            Detalle_arrayP.clear();
                            Detalle_array_arrayP.clear();

                            Tventa_idP.clear();
                            TV_array_arrayP.clear();
                            TV_array_arrayP.clear();

                            handler.postDelayed(new run_data_historial_alertas("1", ""), 0);
                              FSContent_resumen_AdapterExpListDetalle.notifyDataSetChanged();
                              FSContent_resumen_AdapterExpListDetalleTotal.notifyDataSetChanged();
                        } else {
                            // DATA is parsed as an array with one object per sold ticket; every
                            // key read below must be present in each object.
                            JSONArray res1 = new JSONArray(data);


                            for (int i = 0; i < res1.length(); i++) {


                                JSONObject res2 = new JSONObject(res1.getString(i));

                                String id = res2.getString("ID_BOLETO");
                                String tboleto = res2.getString("NOMBRE_BOLETO");
                                String patente = res2.getString("PATENTE");
                                String boletero = res2.getString("MAQUINA");
                                String tventa = res2.getString("T_INICIO");
                                String latitud = res2.getString("LATITUD");
                                String longitud = res2.getString("LONGITUD");
                                String valorventa = res2.getString("VALOR");
                                String fechaventa = res2.getString("FECHA_VENTA");
                                String estadoboleto = res2.getString("ESTADO_BOLETERO");
                                String origenventa = res2.getString("IMEI");

                                // patA gets one object per row, and each Detalle_array_arrayP
                                // entry points to that same list, so three rows leave three
                                // entries that are one list of three objects.
                                patA.add(new ListaDetalleBoletos(id, tboleto, patente, boletero, tventa, latitud, longitud, valorventa, fechaventa, estadoboleto, origenventa));


                                Log.d("MENSAJE", "RESP" + res2);

                                 Detalle_idP.add(id);
                                 // The adapter shows this instance, separate from the one placed
                                 // in patA.
                                 Detalle_arrayP.add(new ListaDetalleBoletos(id, tboleto, patente, boletero, tventa, latitud, longitud, valorventa, fechaventa, estadoboleto, origenventa));
                                 Detalle_array_arrayP.add(patA);
                            }

                            JSONObject res3 = new JSONObject(ventaboleto);

                            String resvboleto = res3.getString("");
                            JSONObject res4 = new JSONObject(resvboleto);

                            // TOTAL_V is kept as text and shown through adapter_BoletosTotal,
                            // which parses it as an integer.
                            String totaldetalle = res4.getString("TOTAL_V");
                            Log.d("TOTAL",""+totaldetalle);

                            tventaA.add(new ListaTBoletos(totaldetalle));

                            Tventa_idP.add(totaldetalle);
                            TVenta_arrayP.add(new ListaTBoletos(totaldetalle));
                            TV_array_arrayP.add(tventaA);


                            for (int conteo = 0; conteo <= 300; conteo++) {
                                handler.postDelayed(new run_data_historial_alertas("1", "" + conteo), 0);
                                if (conteo <= 300) {
                                    try {
                                        Thread.sleep(10);
                                        Log.d("MENSAJE", "THREAD SLEEP  ");
                                    } catch (Exception ex) {
                                        ex.getLocalizedMessage();
                                    }
                                }

                            }//---for


                        }//--else


                    } else {
                        bien = false;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    bien = false;
                }

                if (bien == false) {
                    // Shows "Error con Servidor" and stops the progress indicator.
                    handler.postDelayed(new run_data_historial_alertas("error", ""), 0);
                }


            } else {

                // A null result means the POST threw, so the offline message "Sin Internet" is
                // shown.
                handler.postDelayed(new run_data_historial_alertas("net_not", ""), 0);


            }

        }

        @Override
        protected void onCancelled() {
            // Reached after the cancel in onPreExecute; only the handle is cleared, and the screen
            // already shows the empty state posted there.
            GD_Atask = null;
        }
    }
}
