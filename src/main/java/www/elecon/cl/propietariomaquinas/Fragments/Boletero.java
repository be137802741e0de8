/*
 * Shows a sales report for one machine of a chosen line over a chosen date range. Two spinners fed
 * from the local lineas and maquinas tables pick the line and the machine, two date pickers set
 * the range, and each date pick, the first resume or the toolbar search queues a Get_Boletero_HTTP
 * fetch on a single-thread executor. The fetch posts state "0" to the UI thread and waits for it
 * to empty the shared lists, then sends the request, fills those lists, the local boletero table
 * and the pie chart from the JSON reply, and posts "1", "error" or "net_not".
 * run_data_historial_alertas applies those states by toggling sections and telling the adapters
 * built in onCreateView to redraw from the same lists.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.Bd.Bd;
import www.elecon.cl.propietariomaquinas.DetalleBoletosActivity;
import www.elecon.cl.propietariomaquinas.Listas.ListaBoletosCortados;
import www.elecon.cl.propietariomaquinas.Listas.ListaDetalleMaqBoletero;
import www.elecon.cl.propietariomaquinas.Listas.ListaInfoBoletero;
import www.elecon.cl.propietariomaquinas.Listas.ListaMaquinasBoletero;
import www.elecon.cl.propietariomaquinas.Listas.ListaTopMejores;
import www.elecon.cl.propietariomaquinas.Listas.ListaTopPeores;
import www.elecon.cl.propietariomaquinas.Listas.ListaVentaBoletos;
import www.elecon.cl.propietariomaquinas.Listas.ListaVentaHoraria;
import www.elecon.cl.propietariomaquinas.MainActivity;
import www.elecon.cl.propietariomaquinas.R;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.ExpandableListAdapter;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;
import www.elecon.cl.propietariomaquinas.Utils.Lista_adaptador;
import www.elecon.cl.propietariomaquinas.Utils.NonScrollListView;

/**
 * Fragment that owns every list the report adapters read; the fetch thread writes those lists and
 * the UI-thread states read them, so writes and reads are kept apart by the "0"/"1" handshake in
 * Get_Boletero_HTTP rather than by locks.
 */
public class Boletero extends Fragment {

    /**
     * Intent action that onResume registers BroadcastFrag for; BroFrame sends broadcasts built
     * with an action string such as this one.
     */
    public static final String ACTION = "propietariomaquinas.FragBoletero";

    /**
     * Root of the inflated fragment_detalle_boletero layout; every view field below is looked up
     * from it in onCreateView.
     */
    private View FSRootView;
    private ConnectionDetector cd;
    private ProgressBar FSStatus_progress;
    /**
     * bc is one of the result labels that visibilidad shows and every state in
     * run_data_historial_alertas hides.
     */
    private TextView FSStatus_text,bc;
    private RelativeLayout FSStatus_relative;
    /**
     * Section containers: onCreateView hides them, visibilidad shows most of them, and the "0",
     * "1", "error" and "net_not" states set several of them INVISIBLE.
     */
    private LinearLayout FSContent_linear,infoGraficoBarra,FSContent_grafico,FSContent_graficobarra,FSContent_lindear,FSContent_linearr,FSContent_linearrr,FSContent_linearrrr,FSContent_maq,mrecauds,info,infoo,ventap,ventapp,tboleto;
    /**
     * Start and end date pickers; picking a start date also raises the end picker's minimum date.
     */
    private DatePickerDialog dpd_desde, dpd_hasta;
    private TextView fdesde, fhasta,mrecaudss;
    private Spinner tipoproblema,FSContent_lineas_spinner;
    /**
     * Filled on each line selection: Maquina_id takes the linea column of every machine row and
     * Maquina_nombre its inumero, so both lists have one entry per machine in inumero order.
     */
    private List<String> Maquina_id = new ArrayList<>();
    /**
     * Same indices as the machine spinner's positions; the fetch sends Maquina_nombre at the
     * selected position as the "maquina" parameter and skips the request when this list is empty.
     */
    private List<String> Maquina_nombre = new ArrayList<>();
    private List<String> Maquina_id_Sub = new ArrayList<>();
    /**
     * Non-scrolling list views for the best five, the worst five and the cut-ticket rows; each one
     * gets a Lista_adaptador bound to a field list.
     */
    private NonScrollListView FSContent_resumen_listviewTop,FSContent_resumen_listviewtop2,FSContent_resumen_listviewbCortados;
    private ExpandableListView FSContent_resumen_listviewInfo;
    ExpandableListView FSContent_resumen_listviewDMaquinas;
    private BarChart graficodebarra;
    private Snackbar Snackbar_2;
    /**
     * Set from the container's context in onCreateView and read later by the fetch thread for
     * shared preferences and the local database.
     */
    public Context ctx = null;
    // Holds the delayed first fetch, which onPause removes and the next onResume posts again.
    private Handler mHangler = new Handler();
    private Functions funciones;
    /**
     * Adapters for the best-five, worst-five and cut-ticket lists; state "1" calls
     * notifyDataSetChanged on each, so they must be built before any fetch runs.
     */
    Lista_adaptador FSContent_resumen_AdapterExpListTop,FSContent_resumen_AdapterExpListTop2,FSContent_resumen_AdapterExpListBCortados;
    /**
     * Pie entries, one per VENTA_BOLETOS item, rebuilt by each fetch and used as the pie data
     * set's values.
     */
    ArrayList<PieEntry> x;
    ArrayList<BarEntry> xx;
    ArrayList<String> yy;
    /**
     * Item names from VENTA_BOLETOS, in the same order as x.
     */
    ArrayList<String> y;
    private List<String> Solucion_id = new ArrayList<>();
    private List<String> Solucion_nombre = new ArrayList<>();
    /**
     * Five parallel lists, one entry per row of the lineas table in nombre_linea order; an index
     * here equals a position in the line spinner.
     */
    private List<String> Lineas_id = new ArrayList<>();
    private List<String> Lineas_nombre = new ArrayList<>();
    private List<String> Lineas_server = new ArrayList<>();
    private List<String> Lineas_bdato = new ArrayList<>();
    /**
     * Per line, the comma-joined inumero values of its machines, for example rows 101 and 102 give
     * "101,102"; an empty string when the line has no machines.
     */
    private List<String> Lineas_inumeros = new ArrayList<>();
    ArrayList<Integer> colors = new ArrayList<>();
    /**
     * Returns the field list itself, so callers see later changes to it.
     */
    public ArrayList<Integer> getColors() {
        return colors;
    }
    private ImageView nombretick;
    ArrayList<String> colorcito;
    /**
     * Pie chart of the VENTA_BOLETOS percentages; the fetch thread sets its data and state "1"
     * tells it to recalculate.
     */
    private PieChart graficopastel;
    /**
     * Most recent fetch handed to cargas; clearing it in onPause, onStop or onDestroyView does not
     * remove a fetch already queued.
     */
    private Get_Boletero_HTTP GPRH;
    // Runs the fetches one at a time: each one empties and fills the same lists and chart.
    private final ExecutorService cargas = Executors.newSingleThreadExecutor();
    /**
     * Groups of the expandable info list: one id, one ListaInfoBoletero and one child list per
     * DATA item of the reply.
     */
    private ArrayList<String> Boletero_id = new ArrayList<>();
    private ArrayList<ListaInfoBoletero> Boletero_array = new ArrayList<>();
    /**
     * Each DATA item adds the same per-fetch list again, so every group points at one shared child
     * list.
     */
    private ArrayList<ArrayList<?>> Boletero_array_array = new ArrayList<>();
    private ArrayList<String> BoleteroCo_id = new ArrayList<>();
    /**
     * Rows of the cut-ticket list view, one per BOLETOCORTADOS item; the same rows are written to
     * the local boletero table.
     */
    private ArrayList<ListaBoletosCortados> Boletero_arrayC = new ArrayList<>();
    private ArrayList<ArrayList<?>> Boletero_array_arrayC = new ArrayList<>();
    private ArrayList<String> InfoGeneralCo_id = new ArrayList<>();
    /**
     * Child rows read by adapter_expMaquinasConBoletero, indexed first by group and then by child
     * position.
     */
    private ArrayList<ListaDetalleMaqBoletero> InfoGeneral_arrayC = new ArrayList<>();
    private ArrayList<ArrayList<?>> InfoGeneral_array_arrayC = new ArrayList<>();
    private ArrayList<String> Top5_id = new ArrayList<>();
    /**
     * Rows of the best-five list view, one per TOP_MEJORES item.
     */
    private ArrayList<ListaTopMejores> Top5_array = new ArrayList<>();
    private ArrayList<ArrayList<?>> Top5_array_array = new ArrayList<>();
    /**
     * Colors parsed from each VENTA_BOLETOS COLOR, in the same order as x, so the pie data set
     * pairs the n-th slice with the n-th color.
     */
    ArrayList<Integer> RAWCOLOR = new ArrayList<>();
    private ArrayList<String> Top5_idP = new ArrayList<>();
    /**
     * Rows of the worst-five list view, one per TOP_PEORES item.
     */
    private ArrayList<ListaTopPeores> Top5_arrayP = new ArrayList<>();
    private ArrayList<ArrayList<?>> Top5_array_arrayP = new ArrayList<>();
    private ArrayList<String> MBoletero_idP = new ArrayList<>();
    private ArrayList<ListaMaquinasBoletero> MBoletero_arrayP = new ArrayList<>();
    private ArrayList<ArrayList<?>> MBoletero_array_arrayP = new ArrayList<>();
    private ArrayList<String> Venta_idP = new ArrayList<>();
    /**
     * One ListaVentaBoletos per VENTA_BOLETOS item, holding its percentage, name and raw color
     * string.
     */
    private ArrayList<ListaVentaBoletos> Venta_arrayP = new ArrayList<>();
    private ArrayList<ArrayList<?>> Venta_array_arrayP = new ArrayList<>();
    private ArrayList<String> Venta_idH = new ArrayList<>();
    private ArrayList<ListaVentaHoraria> Venta_arrayVH = new ArrayList<>();
    private ArrayList<ArrayList<?>> Venta_array_arrayVH = new ArrayList<>();
    /**
     * Becomes true only when the delayed first fetch actually runs; if onPause removes that
     * callback first, the next onResume schedules it again.
     */
    private boolean onResume = false;
    private ExpandableListAdapter FSContent_resumen_AdapterExpListInfo,FSContent_resumen_AdapterExpListDMaquinas;

    /**
     * Reads the MSN and TIPO extras, the two keys that BroFrame puts on its intents.
     */
    private final BroadcastReceiver BroadcastFrag = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mensaje = intent.getExtras().getString("MSN").toString().trim();
            String tipo    = intent.getExtras().getString("TIPO").toString().trim();
        }
    };

    /**
     * Checks connectivity each time the platform reports a network change while the fragment is
     * resumed.
     */
    private final BroadcastReceiver ConnectivityChangeReceiverFrag = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isInternetPresent = new ConnectionDetector(ctx).isConnectingToInternet();
        }
    };


    /**
     * Builds the screen in a fixed order: bind views, hide result sections, set up the chart and
     * both date pickers, fill the line spinner, then create the four adapters over the field
     * lists. The first fetch is not started here but by onResume one second later.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        FSRootView = inflater.inflate(R.layout.fragment_detalle_boletero, container, false);
        // Uses the container's context, so this fragment needs a non-null container when its view
        // is created.
        ctx = container.getContext();
        cd = new ConnectionDetector(ctx);
        funciones = new Functions();

        // Fresh chart and name lists on each view creation; the fetch thread later clears and
        // refills these same objects.
        x = new ArrayList<>();
        y = new ArrayList<>();
        xx = new ArrayList<>();
        yy = new ArrayList<>();
        colorcito = new ArrayList<>();
        Solucion_id.clear();
        Solucion_nombre.clear();

        tipoproblema = (Spinner)FSRootView.findViewById(R.id.FSContent_maquinas_spinner);
        nombretick = (ImageView)FSRootView.findViewById(R.id.nombretick);
        FSStatus_relative = (RelativeLayout) FSRootView.findViewById(R.id.FSStatus_relative);
        mrecauds = (LinearLayout) FSRootView.findViewById(R.id.mrecauds);
        info = (LinearLayout) FSRootView.findViewById(R.id.info);
        infoo = (LinearLayout) FSRootView.findViewById(R.id.infoo);
        ventap = (LinearLayout) FSRootView.findViewById(R.id.ventap);
        ventapp = (LinearLayout) FSRootView.findViewById(R.id.ventapp);
        mrecaudss = (TextView) FSRootView.findViewById(R.id.mrecaudss);
        FSStatus_progress = (ProgressBar) FSRootView.findViewById(R.id.FSStatus_progress);
        FSStatus_text = (TextView) FSRootView.findViewById(R.id.FSStatus_text);
        bc =(TextView)FSRootView.findViewById(R.id.bc);
        // The status overlay starts visible with "Cargando ..." and stays until state "1" finds
        // data or a failure state replaces its text.
        FSStatus_relative.setVisibility(View.VISIBLE);
        FSStatus_progress.setVisibility(View.VISIBLE);
        FSStatus_text.setVisibility(View.VISIBLE);
        FSStatus_text.setText("Cargando ...");
        // Both progress drawables start in the ok color; the failure states later switch the
        // indeterminate one to the bad color.
        funciones.setProgressDeterminateDrawableColor(ctx, FSStatus_progress, R.color.colorStatusOk);
        funciones.setProgressIndeterminateDrawableColor(ctx, FSStatus_progress, R.color.colorStatusOk);
        FSContent_resumen_listviewbCortados = (NonScrollListView)FSRootView.findViewById(R.id.FSContent_resumen_listview2);
        FSContent_grafico = (LinearLayout) FSRootView.findViewById(R.id.FSContent_grafico);
        FSContent_lindear = (LinearLayout) FSRootView.findViewById(R.id.FSContent_lindear);
        FSContent_linear = (LinearLayout) FSRootView.findViewById(R.id.FSContent_linear);
        FSContent_linearr = (LinearLayout) FSRootView.findViewById(R.id.FSContent_linearr);
        FSContent_linearrr = (LinearLayout)FSRootView.findViewById(R.id.FSContent_linearrr);
        FSContent_linearrrr = (LinearLayout) FSRootView.findViewById(R.id.FSContent_linearrrr);
        FSContent_maq = (LinearLayout) FSRootView.findViewById(R.id.FSContent_maq);
        tboleto = (LinearLayout)FSRootView.findViewById(R.id.tboleto);
        FSContent_lineas_spinner = (Spinner)FSRootView.findViewById(R.id.FSContent_lineas_spinner);
        fdesde = (TextView) FSRootView.findViewById(R.id.HA_fdesde);
        fhasta = (TextView) FSRootView.findViewById(R.id.HA_fhasta);
        FSContent_resumen_listviewInfo = (ExpandableListView) FSRootView.findViewById(R.id.FSContent_resumen_listview);
        FSContent_resumen_listviewtop2 = (NonScrollListView)FSRootView.findViewById(R.id.FSContent_resumen_listview3);
        FSContent_resumen_listviewTop = (NonScrollListView)FSRootView.findViewById(R.id.FSContent_resumen_listview4);
        FSContent_grafico = (LinearLayout) FSRootView.findViewById(R.id.FSContent_grafico);
        graficopastel = (PieChart) FSRootView.findViewById(R.id.graficopastel);

        ///////////////VISIBILIDAD///////////////

        FSContent_linear.setVisibility(View.GONE);
        tboleto.setVisibility(View.GONE);
        bc.setVisibility(View.GONE);
        FSContent_lindear.setVisibility(View.GONE);
        FSContent_linearrr.setVisibility(View.GONE);
        FSContent_linearrrr.setVisibility(View.GONE);
        FSContent_grafico.setVisibility(View.GONE);
        FSContent_maq.setVisibility(View.GONE);
        FSContent_linearr.setVisibility(View.GONE);
        FSContent_lineas_spinner.setVisibility(View.VISIBLE);
        mrecauds.setVisibility(View.GONE);
        mrecaudss.setVisibility(View.GONE);
        ventapp.setVisibility(View.GONE);
        ventap.setVisibility(View.GONE);
        info.setVisibility(View.GONE);
        infoo.setVisibility(View.GONE);
        FSContent_grafico.setVisibility(View.GONE);

        tipoproblema.setVisibility(View.VISIBLE);
        FSContent_resumen_listviewInfo.setVisibility(View.GONE);
        FSContent_resumen_listviewbCortados.setVisibility(View.GONE);
        FSContent_resumen_listviewtop2.setVisibility(View.GONE);
        FSContent_resumen_listviewTop.setVisibility(View.GONE);

        ///////////////FIN VISIBILIDAD///////////////

        Description description2 = new Description();
        // An empty description text keeps the chart from drawing a description label.
        description2.setText("");
        graficopastel.setDescription(description2);
        graficopastel.setCenterTextSize(14);
        final Legend l2 = graficopastel.getLegend();
        // Animates both axes over 1200 ms when the chart is first drawn.
        graficopastel.animateXY(1200, 1200);
        // Legend entries are laid out below the chart, centred, left to right, with circular
        // markers.
        l2.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l2.setForm(Legend.LegendForm.CIRCLE);
        l2.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        l2.setFormSize(9f);
        l2.setFormToTextSpace(4f);
        l2.setYEntrySpace(8f);
        l2.setTextSize(10f);

        // Empty the chart, line and machine lists before Filtros and the line spinner's listener
        // fill them again.
        x.clear();
        y.clear();
        Lineas_id.clear();
        Lineas_nombre.clear();
        Lineas_server.clear();
        Lineas_bdato.clear();
        Lineas_inumeros.clear();

        Maquina_id.clear();
        Maquina_nombre.clear();
        Maquina_id_Sub.clear();

        Calendar calendar = Calendar.getInstance();
        // Today's date as dd/MM/yyyy with zero padding; Calendar.MONTH counts from 0, so day 5
        // with month index 2 gives "05/03/" followed by the year. Both date fields start with this
        // text.
        String fechahoy = "" + (("" + calendar.get(Calendar.DAY_OF_MONTH)).length() == 1 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH)) + "/" + (("" + (calendar.get(Calendar.MONTH) + 1)).length() == 1 ? "0" + (calendar.get(Calendar.MONTH) + 1) : "" + (calendar.get(Calendar.MONTH) + 1)) + "/" + calendar.get(Calendar.YEAR);
        // On a start date pick: write it as dd/MM/yyyy, push the end date forward when it is now
        // earlier, raise the end picker's minimum to the new start, and queue a fetch.
        dpd_desde = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                String dia = "" + dayOfMonth;
                if (dia.length() == 1) {
                    dia = "0" + dayOfMonth;
                }
                String mes = "" + (monthOfYear + 1);
                if (mes.length() == 1) {
                    mes = "0" + (monthOfYear + 1);
                }
                fdesde.setText(dia + "/" + mes + "/" + year);

                //Verificar que la fecha hasta no sea anterior a la desde
                String[] fhas = fhasta.getText().toString().split("/");

                // The end field always holds dd/MM/yyyy text written by this class, so the split
                // yields day, month and year in that order.
                int diag = Integer.parseInt(fhas[0]);
                int mesg = Integer.parseInt(fhas[1]);
                int annog = Integer.parseInt(fhas[2]);

                // Compares dates as yyyymmdd integers: a start of day 20 month 4 against an end of
                // day 10 month 4 in the same year gives Y*10000+420 > Y*10000+410, so the end date
                // becomes the start date.
                if (year * 10000 + (monthOfYear + 1) * 100 + dayOfMonth > annog * 10000 + mesg * 100 + diag) {
                    fhasta.setText("" + dia + "/" + mes + "/" + year);
                }

                Calendar ca = Calendar.getInstance();
                ca.set(year, monthOfYear, dayOfMonth);
                // Keeps the end picker from offering a date before the chosen start date.
                dpd_hasta.setMinDate(ca);
                GPRH = new Get_Boletero_HTTP();
                // Each pick queues another fetch; cargas runs queued fetches one after another, so
                // quick picks each produce a full request in order.
                cargas.execute(GPRH);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dpd_desde.setTitle("DESDE");
        fdesde.setText(fechahoy);
        fdesde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is shown through the activity's platform fragment manager, under the
                // same tag as the end picker.
                dpd_desde.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });


        // On an end date pick: write it as dd/MM/yyyy and queue a fetch; the start date is not
        // checked here because the picker's minimum already keeps the end date from preceding it.
        dpd_hasta = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                String dia = "" + dayOfMonth;
                if (dia.length() == 1) {
                    dia = "0" + dayOfMonth;
                }
                String mes = "" + (monthOfYear + 1);
                if (mes.length() == 1) {
                    mes = "0" + (monthOfYear + 1);
                }
                fhasta.setText(dia + "/" + mes + "/" + year);


                GPRH = new Get_Boletero_HTTP();
                cargas.execute(GPRH);
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd_hasta.setTitle("HASTA");
        // Until a start date is picked, the end picker's minimum is today.
        dpd_hasta.setMinDate(calendar);
        fhasta.setText(fechahoy);
        fhasta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpd_hasta.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });


        // Calls showHideViewEfect with true on each section container hidden above; the individual
        // labels inside stay hidden until visibilidad or a state changes them.
        funciones.showHideViewEfect(ctx, tboleto, true);
        funciones.showHideViewEfect(ctx, FSContent_linear, true);
        funciones.showHideViewEfect(ctx, FSContent_lindear, true);
        funciones.showHideViewEfect(ctx, FSContent_maq, true);
        funciones.showHideViewEfect(ctx, FSContent_grafico, true);
        funciones.showHideViewEfect(ctx, FSContent_linearr, true);
        funciones.showHideViewEfect(ctx, FSContent_linearrr, true);
        funciones.showHideViewEfect(ctx, FSContent_linearrrr, true);

        graficopastel.postInvalidate();
        // Slices show percentages of the whole; MyValueFormatter then rounds them and appends "%".
        graficopastel.setUsePercentValues(true);
        graficopastel.setRotationEnabled(true);
        graficopastel.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }
            @Override
            public void onNothingSelected() {
            }
        });
        // Filtros runs before the adapters are created; the adapters only bind to field lists, so
        // their order among themselves does not matter.
        Filtros();
        adapter_expInfo();
        adapter_expBCortados();
        adapter_Top2();
        adapter_Top1();
        return FSRootView;
    }
    ////////////////////////FILTROS LINEAS///////////////////////////////
    public void Filtros() {
        Lineas_id.clear();
        Lineas_nombre.clear();
        Lineas_server.clear();
        Lineas_bdato.clear();
        Lineas_inumeros.clear();
        Bd bd = new Bd(ctx);
        bd.abrir("Leer");
        Cursor c3 = bd.Bd_query_select("select linea,nombre_linea,servidor_linea,basedato_linea from lineas order by  nombre_linea asc;");
        // With no rows in lineas, all Lineas lists stay empty and the line spinner has nothing to
        // select.
        if (c3.moveToFirst()) {
            do {
                String nlinea = c3.getString(0);
                String efl = c3.getString(1);
                String sle = c3.getString(2);
                String blee = c3.getString(3);
                String inu = "";
                Cursor c = bd.Bd_query_select("Select inumero from maquinas where linea='" + c3.getString(0) + "' ");
                if (c.moveToFirst()) {
                    do {
                        // Adds a comma only before the second and later values, so rows 7, 9 and
                        // 12 give "7,9,12".
                        if (!inu.equals("")) {
                            inu = inu + ",";
                        }
                        inu = inu + c.getString(0);
                    } while (c.moveToNext());
                }
                c.close();

                Lineas_id.add(nlinea);
                Lineas_nombre.add(efl);

                Lineas_server.add(sle);
                Lineas_bdato.add(blee);
                Lineas_inumeros.add(inu);

                Log.d("MENSAJE","innnnn"+inu);
                Log.d("MENSAJE","nllll"+efl);
                Log.d("MENSAJE","lineaaaaaaa"+nlinea);


            } while (c3.moveToNext());
            c3.close();
        }
        bd.close();

        // The spinner shows Lineas_nombre, so a spinner position is also an index into Lineas_id,
        // Lineas_server and Lineas_bdato.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Lineas_nombre);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        FSContent_lineas_spinner.setAdapter(spinnerArrayAdapter);

        // Fires on each line change and, on the platform spinner, for the initial selection after
        // the adapter is set, which fills the machine spinner for the first line.
        FSContent_lineas_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection starts the machine lists from empty; with no machine rows they
                // stay empty and the fetch posts state "1" without sending a request.
                Maquina_id.clear();
                Maquina_nombre.clear();
                Maquina_id_Sub.clear();
                Bd bd = new Bd(ctx);
                bd.abrir("Leer");
                Cursor c = bd.Bd_query("SELECT","SELECT linea, inumero  FROM maquinas   where linea='" + Lineas_id.get(position) + "'   order by inumero asc  ");
                // The machine spinner gets a new adapter only when the line has at least one
                // machine.
                if (c.moveToFirst()) {
                    do {
                        String A = c.getString(0);
                        String b = c.getString(1);
                        Maquina_id.add(A);
                        Maquina_nombre.add(b);

                        Log.d("MENSAJE","LINEAAA"+String.valueOf(Maquina_nombre));
                        Log.d("MENSAJE","MAQUINA"+String.valueOf(Maquina_id));

                    } while (c.moveToNext());
                    ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Maquina_nombre);
                    spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
                    tipoproblema.setAdapter(spinnerArrayAdapter2);


                }
                c.close();
                bd.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Registers both receivers on every resume; the one-time first fetch is posted to mHangler
     * with a one-second delay and runs only if the fragment is not paused before then.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(BroadcastFrag, new IntentFilter(ACTION));
        getActivity().registerReceiver(ConnectivityChangeReceiverFrag, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        if (!onResume) {
            mHangler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onResume = true;
                    GPRH = new Get_Boletero_HTTP();
                    cargas.execute(GPRH);
                }
            }, 1000);
        }
    }
    /**
     * Unregistering runs in a try because onStop and onDestroyView unregister the same receivers
     * again, and the platform throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    public void onPause() {
        super.onPause();
        // This drops the reference only. A fetch thread that is already running keeps going and
        // still posts its UI states. A first fetch that has not started yet is dropped.
        GPRH = null;
        mHangler.removeCallbacksAndMessages(null);
        try {
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        } catch (Exception e) {

        }

    }

    /**
     * After onPause has already unregistered both receivers, these calls throw and the catch
     * swallows it; the first failing call also skips the second.
     */
    @Override
    public void onStop() {
        super.onStop();
        GPRH = null;
        try {
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        } catch (Exception e) {

        }
    }

    /**
     * Same receiver cleanup as onStop, with the same exception swallowed when the receivers are
     * already gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GPRH = null;
        try {
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        } catch (Exception e) {

        }
    }
    ///////////////////////////////////LISTA EXPANDIBLE/////////////////////////////////////////////
    private void adapter_expInfo() {
        FSContent_resumen_AdapterExpListInfo = new ExpandableListAdapter(ctx, Boletero_id, Boletero_array, Boletero_array_array, R.layout.list_detalleboletero) {

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
            {
                View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
                // Guards against drawing a group while the fetch has emptied the list or left a
                // null at that position.
                if (Boletero_array.size() > 0 && Boletero_array.get(groupPosition) != null) {
                ListaInfoBoletero lista = Boletero_array.get(groupPosition);

                    TextView txtPolicyNumber = (TextView) v.findViewById(R.id.venta);
                if (txtPolicyNumber != null) {
                        final String idinter = lista.get_ventaboletos();
                        txtPolicyNumber.setText("$" + lista.get_ventaboletos());
                }

                    TextView txtPolicyNumber1 = (TextView) v.findViewById(R.id.bvendidos);
                if (txtPolicyNumber1 != null) {
                    txtPolicyNumber1.setText(" Boletos Vendidos: "+lista.get_cantidadboletos());
                }
                    // Drawing any group row calls visibilidad, which shows every result section,
                    // including the ones the states have just hidden.
                    visibilidad();
            }

                return v;


        }
            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

                convertView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

                return convertView;
            }
        };





        WrapperExpandableListAdapter ExpAdapter = new WrapperExpandableListAdapter(
                FSContent_resumen_AdapterExpListInfo);
        FSContent_resumen_listviewInfo.setAdapter(ExpAdapter);

        FSContent_resumen_listviewInfo.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Returning false lets the list view expand or collapse the group itself.
                return false;
            }
        });
    }

    ///////////EXPANDIBLE PARA RESETEAR EL TAMAÑO DE LA LISTA SEGUN RESULTADOS///////////////
    private void setListViewHeight(ExpandableListView listView) {
        ExpandableListAdapter listAdapter = (ExpandableListAdapter) listView
                .getExpandableListAdapter(); //get listview adapter
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        int count_child = 0;

        for (int i = 0; i < listAdapter.getGroupCount(); i++) {

            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            if (listView.isGroupExpanded(i)) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                    count_child++;
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Divider space is counted as divider height times group count times counted children, not
        // once per visible row.
        int height = totalHeight + (listView.getDividerHeight() * ((listAdapter.getGroupCount()) * count_child));
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    ////////////
    private void setListViewHeight(ExpandableListView listView, int group, boolean z) {
        android.widget.ExpandableListAdapter listAdapter = listView
                .getExpandableListAdapter(); //get listview adapter
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        int count_child = 0;

        for (int i = 0; i < listAdapter.getGroupCount(); i++) {

            View groupItem = listAdapter.getGroupView(i, listView.isGroupExpanded(i), null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();

            // the clicked group is about to toggle, so count it with its future state
            if ((((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group)))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                    count_child++;
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight + (listView.getDividerHeight() * ((listAdapter.getGroupCount()) * count_child));
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    ////////
    public static void setExpandedListViewHeightBasedOnChildren(ExpandableListView listView, int group) {
        android.widget.ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            return;
        }

        View groupItem = listAdapter.getChildView(group, 0, true, null, listView);
        int totalHeight = 0;

        // Measuring with 0, 0 uses unspecified specs, so the child takes its natural size
        // regardless of the list's width.
        groupItem.measure(0, 0);
        for (int z = 0; z < listAdapter.getChildrenCount(group); z++) {
            totalHeight += groupItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height += totalHeight;
        listView.setLayoutParams(params);
    }


    ///////////////////////////////////////MAQUINAS CON BOLETEROS/////////////////////////////////////
    private void adapter_expMaquinasConBoletero() {
        FSContent_resumen_AdapterExpListDMaquinas = new ExpandableListAdapter(ctx, MBoletero_idP, MBoletero_arrayP, InfoGeneral_array_arrayC, R.layout.list_maquinasconboletero, R.layout.list_infoboletero) {

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
                if (MBoletero_arrayP.size() > 0 && MBoletero_arrayP.get(groupPosition) != null) {
                    ListaMaquinasBoletero lista = MBoletero_arrayP.get(groupPosition);
                    TextView txtPolicyNumber = (TextView) v.findViewById(R.id.maquinab);
                    if (txtPolicyNumber != null) {
                        txtPolicyNumber.setText(lista.getCantidadB());

                    }
                }

                return v;


    }




            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

                View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

                // Children are looked up by both positions in InfoGeneral_array_arrayC, so its
                // outer list must have one entry per group of MBoletero_arrayP.
                ListaDetalleMaqBoletero obj = (ListaDetalleMaqBoletero) InfoGeneral_array_arrayC.get(groupPosition).get(childPosition);

                Log.d("MENSAJE",""+obj);

                TextView txtPolicyNumber = (TextView) v.findViewById(R.id.id);
                if (txtPolicyNumber != null) {
                    txtPolicyNumber.setText("N° " + obj.getIndice());
                }
                TextView txtPolicyNumber2 = (TextView) v.findViewById(R.id.id_ma);
                if (txtPolicyNumber2 != null) {
                    txtPolicyNumber2.setText("MAQ: " + obj.getInumero());
                }
                TextView txtPolicyNumber1 = (TextView) v.findViewById(R.id.id_ppu);
                if (txtPolicyNumber1 != null) {
                    txtPolicyNumber1.setText("PPU: " + obj.getPatente());
                }
                TextView txtPolicyNumber3 = (TextView) v.findViewById(R.id.totalb);
                if (txtPolicyNumber3 != null) {
                    final String idinter = obj.getTotal();
                    // The total must be plain integer text; anything else makes Integer.parseInt
                    // throw NumberFormatException while the row is drawn.
                    txtPolicyNumber3.setText("$ " + funciones.numberFormat(Integer.parseInt(idinter)));
                }

                return v;
            }
        };

        WrapperExpandableListAdapter ExpAdapter = new WrapperExpandableListAdapter(
                FSContent_resumen_AdapterExpListDMaquinas);
        FSContent_resumen_listviewDMaquinas.setAdapter(ExpAdapter);

        FSContent_resumen_listviewDMaquinas.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // The count here is the flattened row count of the list view, so any visible group
                // makes it positive and triggers the resize.
                if (parent.getAdapter().getCount() > 0) {
                    setListViewHeight(parent, groupPosition, true);
                } else {
                    if (parent.getAdapter().getCount() < 0) {
                        setListViewHeight(parent, groupPosition, true);
                    }
                }

                return false;
            }
        });
    }

    ///////////////////ADAPTER MAQUINAS CON BOLETOS CORTADOS///////////////////

    private void adapter_expBCortados() {

        FSContent_resumen_AdapterExpListBCortados = new Lista_adaptador(ctx, R.layout.listaboletocortado, Boletero_arrayC){
            @Override
            public void onEntrada(Object entrada, View view) {

                if (entrada != null) {
                    final ListaBoletosCortados elegido = (ListaBoletosCortados) entrada;

                    TextView texto = (TextView) view.findViewById(R.id.ticket);
                    if (texto != null)
                        texto.setText(elegido.getNombre());

                    TextView texto1 = (TextView) view.findViewById(R.id.ventaa);
                    if (texto1 != null){
                        final String idinter1 = elegido.getValor();
                        // VALOR must be integer text for Integer.parseInt; other text throws while
                        // the row is bound.
                        texto1.setText("$ "+funciones.numberFormat(Integer.parseInt(idinter1)));
                    }

                    TextView texto2 = (TextView) view.findViewById(R.id.bvendidoos);
                    if (texto2 != null)
                        texto2.setText("Boletos vendidos:"+elegido.getConteo());

                    ImageView imagen = (ImageView) view.findViewById(R.id.nombretick);
                    LinearLayout color = (LinearLayout) view.findViewById(R.id.color);
                    if (color != null)
                        funciones.setViewBackgroundTintColor(ctx, color, elegido.getColorr());

                    TextView icono = (TextView) view.findViewById(R.id.LMSS_IconText);
                    if (icono != null) {
                        icono.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ctx, DetalleBoletosActivity.class);
                                // The whole row object goes to the detail screen as Gson JSON
                                // under "ListaBoletoObjeto"; the receiving activity has to read
                                // that key.
                                intent.putExtra("ListaBoletoObjeto", new Gson().toJson(elegido));
                                startActivity(intent);
                            }
                        });
                    }
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                return v;
            }

        };

        FSContent_resumen_listviewbCortados.setAdapter(FSContent_resumen_AdapterExpListBCortados);

    }
    /**
     * Builds the worst-five list over Top5_arrayP, showing machine number, plate and the SUMA
     * total formatted as money.
     */
    private void adapter_Top1() {

        FSContent_resumen_AdapterExpListTop = new Lista_adaptador(ctx, R.layout.listatop5peores, Top5_arrayP){
            @Override
            public void onEntrada(Object entrada, View view) {
                final ListaTopPeores elegido = (ListaTopPeores) entrada;

                TextView texto = (TextView) view.findViewById(R.id.MAQ);
                if (texto != null)
                    texto.setText(elegido.getNumero());

                TextView texto1 = (TextView) view.findViewById(R.id.PPU);
                if (texto1 != null)
                    texto1.setText(elegido.getPatente());

                TextView texto2 = (TextView) view.findViewById(R.id.TotalRec);
                if (texto2 != null){
                    final String total = elegido.getSumada();
                    // SUMA must be integer text, or Integer.parseInt throws while the row is
                    // bound.
                    texto2.setText("$ "+funciones.numberFormat(Integer.parseInt(total)));}
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                return v;
            }


        };

        FSContent_resumen_listviewTop.setAdapter(FSContent_resumen_AdapterExpListTop);
    }

    /**
     * Builds the best-five list over Top5_array with the same row fields as the worst-five list,
     * and also shows three labels each time a row is bound.
     */
    private void adapter_Top2() {

        FSContent_resumen_AdapterExpListTop2 = new Lista_adaptador(ctx, R.layout.listatop5mejores, Top5_array){
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    final ListaTopMejores elegido = (ListaTopMejores) entrada;

                    TextView texto = (TextView) view.findViewById(R.id.MAQ);
                    if (texto != null)
                        texto.setText(elegido.getNumero());

                    TextView texto1 = (TextView) view.findViewById(R.id.PPU);
                    if (texto1 != null)
                        texto1.setText(elegido.getPatente());

                    TextView texto2 = (TextView) view.findViewById(R.id.TotalRec);
                    if (texto2 != null){
                        final String total = elegido.getSumada();
                        texto2.setText("$ "+funciones.numberFormat(Integer.parseInt(total)));}

                    // Binding any best-five row shows these labels again, even after a state has
                    // hidden them.
                    info.setVisibility(View.VISIBLE);
                    mrecauds.setVisibility(View.VISIBLE);
                    mrecaudss.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                return v;
            }


        };

        FSContent_resumen_listviewtop2.setAdapter(FSContent_resumen_AdapterExpListTop2);
    }


    /////////////////////MENU ACTIONBAR//////////////////////
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Appears only because onCreate calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.toolbar_fragment_salidas, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search action queues a fetch with the current spinners and dates, the same way a
        // date pick does.
        if (item.getItemId() == R.id.action_toolbar_fs_buscar) {
            GPRH = new Get_Boletero_HTTP();
            cargas.execute(GPRH);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Shows every result label and section container; called from each group row drawn in the info
     * list.
     */
    public void visibilidad() {
        bc.setVisibility(View.VISIBLE);
        ventap.setVisibility(View.VISIBLE);
        ventapp.setVisibility(View.VISIBLE);
        FSContent_grafico.setVisibility(View.VISIBLE);
        infoo.setVisibility(View.VISIBLE);
        info.setVisibility(View.VISIBLE);
        tboleto.setVisibility(View.VISIBLE);
        mrecauds.setVisibility(View.VISIBLE);
        mrecaudss.setVisibility(View.VISIBLE);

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
        // After shutdown, submitting to cargas throws RejectedExecutionException, so no fetch can
        // be triggered once the fragment is destroyed.
        super.onDestroy();
        // The fetches' thread ends with the fragment, once a fetch still queued has run.
        cargas.shutdown();
    }

    //BROADCAST PARA SER USADO EN FRAGMENT O ACTIVITY
    static void BroFrame(Context ctxx, String action, String mensajeTXT, String tipomensaje) {
        Intent i = new Intent(action);
        i.putExtra("TIPO", tipomensaje);
        i.putExtra("MSN", mensajeTXT);
        ctxx.sendBroadcast(i);
    }

    /**
     * Shows a snackbar on the given view with the given background color resource and white text.
     */
    private void SnackBarShow(View view, int color, String mensaje, int duracion) {
        Snackbar snackbar = Snackbar.make(view, mensaje, duracion);
        View snackBarView = snackbar.getView();
        new Functions().setViewBackgroundColor(getContext(), snackBarView, color);
        TextView txt_sn = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        txt_sn.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Shows a non-cancelable two-button dialog; the title is set only when non-empty, the positive
     * button closes the dialog and then runs func, and the negative one only closes it.
     */
    private void AlertShow(String titulo, String mensaje, String btnSi, String btnNo, final Runnable func) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
        if (!titulo.equals("")) {
            builder.setTitle(titulo);
        }
        builder.setMessage(mensaje).setCancelable(false).setPositiveButton(btnSi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                func.run();
            }
        }).setNegativeButton(btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    ////////////////////

    private class run_data_historial_alertas implements Runnable {
        private String tipo = "";
        private String data = "";

        public run_data_historial_alertas(String tipo, String dataa) {
            this.tipo = tipo;
            this.data = dataa;
        }

        @Override
        public void run() {

            // Posted invalidation runs on a later frame, after the "1" state's
            // notifyDataSetChanged in this same call, so the redraw uses the recalculated chart
            // data.
            graficopastel.postInvalidate();

            // SnackBar
            if (Snackbar_2 == null) {
                // Built once and reused by every later state; each make replaces the previous one,
                // so the snackbar kept is the one anchored to tboleto.
                Snackbar_2 = Snackbar.make(FSContent_linear, "", Snackbar.LENGTH_INDEFINITE);
                Snackbar_2 = Snackbar.make(FSContent_linearr, "", Snackbar.LENGTH_INDEFINITE);
                Snackbar_2 = Snackbar.make(FSContent_linearrr, "", Snackbar.LENGTH_INDEFINITE);
                Snackbar_2 = Snackbar.make(FSContent_lindear, "", Snackbar.LENGTH_INDEFINITE);
                Snackbar_2 = Snackbar.make(FSContent_grafico, "", Snackbar.LENGTH_INDEFINITE);
                Snackbar_2 = Snackbar.make(tboleto, "", Snackbar.LENGTH_INDEFINITE);
            }
            // The snackbar's background and text color are set on every state, even when the
            // snackbar is not shown.
            View snackBarView2 = Snackbar_2.getView();
            funciones.setViewBackgroundColor(ctx, snackBarView2, R.color.colorStatusBad);
            TextView txt_sn2 = (TextView) snackBarView2.findViewById(R.id.snackbar_text);
            txt_sn2.setTextColor(Color.WHITE);

            // No network: the fetch posts this instead of "0", so the lists are not cleared and
            // the status text keeps whatever an earlier state set.
            if (tipo.equals("net_not")) {
                Snackbar_2.setText("Sin Internet");

                Snackbar_2.show();
                funciones.setProgressIndeterminateDrawableColor(ctx, FSStatus_progress, R.color.colorStatusBad);
                mrecauds.setVisibility(View.INVISIBLE);
                mrecaudss.setVisibility(View.INVISIBLE);
                ventap.setVisibility(View.INVISIBLE);
                tboleto.setVisibility(View.INVISIBLE);
                ventapp.setVisibility(View.INVISIBLE);
                info.setVisibility(View.INVISIBLE);
                bc.setVisibility(View.INVISIBLE);
                infoo.setVisibility(View.INVISIBLE);
                FSContent_grafico.setVisibility(View.INVISIBLE);

            }

            // Server, JSON or local database failure: hides the spinner, shows "Sin Datos" and
            // hides the result labels; the lists keep whatever the failed fetch had filled.
            if (tipo.equals("error")) {

                Snackbar_2.setText("Error con Servidor");
                Snackbar_2.show();
                funciones.setProgressIndeterminateDrawableColor(ctx, FSStatus_progress, R.color.colorStatusBad);
                FSStatus_progress.setVisibility(View.INVISIBLE);
                FSStatus_text.setText("Sin Datos");
                mrecauds.setVisibility(View.INVISIBLE);
                mrecaudss.setVisibility(View.INVISIBLE);
                bc.setVisibility(View.INVISIBLE);
                ventap.setVisibility(View.INVISIBLE);
                ventapp.setVisibility(View.INVISIBLE);
                info.setVisibility(View.INVISIBLE);
                infoo.setVisibility(View.INVISIBLE);
                tboleto.setVisibility(View.INVISIBLE);
                FSContent_grafico.setVisibility(View.INVISIBLE);

            }


            // Runs before each request while the fetch thread waits on it, so every list is
            // emptied here and not in the middle of an adapter drawing from it. It also shows the
            // loading overlay and hides the list views and labels.
            if (tipo.equals("0")) {
                Boletero_id.clear();
                Boletero_array.clear();
                Boletero_array_array.clear();
                x.clear();
                y.clear();
                RAWCOLOR.clear();
                Top5_id.clear();
                Top5_array.clear();
                Top5_array_array.clear();
                MBoletero_idP.clear();
                MBoletero_array_arrayP.clear();
                MBoletero_arrayP.clear();
                InfoGeneralCo_id.clear();
                InfoGeneral_array_arrayC.clear();
                InfoGeneral_arrayC.clear();
                Top5_idP.clear();
                Top5_arrayP.clear();
                Top5_array_arrayP.clear();
                Venta_idP.clear();
                Venta_arrayP.clear();
                Venta_array_arrayP.clear();
                BoleteroCo_id.clear();
                Boletero_arrayC.clear();
                InfoGeneral_arrayC.clear();

                FSStatus_progress.setVisibility(View.VISIBLE);
                FSStatus_text.setText("Cargando ...");
                funciones.showHideViewEfect(ctx, FSStatus_relative, true);

                funciones.showHideViewEfect(ctx, FSContent_resumen_listviewbCortados, false);
                funciones.showHideViewEfect(ctx, FSContent_resumen_listviewInfo, false);
                funciones.showHideViewEfect(ctx, FSContent_resumen_listviewtop2, false);
                funciones.showHideViewEfect(ctx, FSContent_resumen_listviewTop, false);


                mrecauds.setVisibility(View.INVISIBLE);
                mrecaudss.setVisibility(View.INVISIBLE);
                ventap.setVisibility(View.INVISIBLE);
                ventapp.setVisibility(View.INVISIBLE);
                tboleto.setVisibility(View.INVISIBLE);
                info.setVisibility(View.INVISIBLE);
                FSContent_grafico.setVisibility(View.INVISIBLE);
                bc.setVisibility(View.INVISIBLE);
                infoo.setVisibility(View.INVISIBLE);

                // Dismisses a "Sin Internet" or "Error con Servidor" snackbar left from an earlier
                // fetch.
                if (Snackbar_2.isShown())
                    Snackbar_2.dismiss();
                funciones.setProgressIndeterminateDrawableColor(ctx, FSStatus_progress, R.color.colorStatusOk);
                mrecauds.setVisibility(View.INVISIBLE);
                mrecaudss.setVisibility(View.INVISIBLE);
                tboleto.setVisibility(View.INVISIBLE);
                ventap.setVisibility(View.INVISIBLE);
                ventapp.setVisibility(View.INVISIBLE);
                info.setVisibility(View.INVISIBLE);
                bc.setVisibility(View.INVISIBLE);
                FSContent_grafico.setVisibility(View.INVISIBLE);
                infoo.setVisibility(View.INVISIBLE);
            }

            // Final state of a fetch that got an OK reply: redraws all four adapters and the chart
            // from the filled lists, then keeps the overlay with "Sin Datos" when DATA was empty
            // or hides it otherwise.
            if (tipo.equals("1")) {
                FSStatus_progress.setVisibility(View.INVISIBLE);
                if (Snackbar_2.isShown())
                    Snackbar_2.dismiss();
                FSContent_resumen_AdapterExpListInfo.notifyDataSetChanged();
                FSContent_resumen_AdapterExpListBCortados.notifyDataSetChanged();
                FSContent_resumen_AdapterExpListTop2.notifyDataSetChanged();
                FSContent_resumen_AdapterExpListTop.notifyDataSetChanged();
                graficopastel.notifyDataSetChanged();

                // An empty DATA array leaves Boletero_id empty, so this branch covers the "[]"
                // reply and a line with no machines.
                if (Boletero_id.size() == 0) {
                    FSStatus_text.setText("Sin Datos");
                    mrecauds.setVisibility(View.INVISIBLE);
                    mrecaudss.setVisibility(View.INVISIBLE);
                    ventap.setVisibility(View.INVISIBLE);
                    ventapp.setVisibility(View.INVISIBLE);
                    tboleto.setVisibility(View.INVISIBLE);
                    info.setVisibility(View.INVISIBLE);
                    bc.setVisibility(View.INVISIBLE);
                    FSContent_grafico.setVisibility(View.INVISIBLE);
                    infoo.setVisibility(View.INVISIBLE);
                } else {
                    funciones.showHideViewEfect(ctx, FSStatus_relative, false);
                }

                FSStatus_progress.setVisibility(View.INVISIBLE);
                funciones.showHideViewEfect(ctx, FSContent_resumen_listviewInfo, true);
                funciones.showHideViewEfect(ctx, FSContent_resumen_listviewbCortados, true);
                funciones.showHideViewEfect(ctx, FSContent_resumen_listviewtop2, true);
                funciones.showHideViewEfect(ctx, FSContent_resumen_listviewTop, true);
                // These two labels end hidden here, though drawing an info group row later calls
                // visibilidad and shows them again.
                info.setVisibility(View.INVISIBLE);
                bc.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Runs the report request off the UI thread. Each trigger (a date pick, the first resume or
     * the search menu) builds a new one and hands it to cargas, which runs them one after the
     * other, so two fetches never write into the same fields at once.
     */
    public class Get_Boletero_HTTP extends Thread {

        /**
         * new Handler() binds to the looper of the thread that constructs the fetch; every
         * construction in this class happens on the UI thread, so all states posted through it run
         * there.
         */
        private Handler Handler_Get_data_salidas = new Handler();

        /**
         * Only this method is used: cargas calls it on the executor's single thread, so the Thread
         * object is never started on its own.
         */
        @Override
        public void run() {
            // True means success: each failure path sets it false, and false leads to the "error"
            // state.
            Boolean error = true;
            if (cd.isConnectingToInternet()) {
                // The "0" state empties the lists that this thread fills, so the thread waits
                // until it has run.
                FutureTask<Void> cargando = new FutureTask<>(new Boletero.run_data_historial_alertas("0", ""), null);
                Handler_Get_data_salidas.postDelayed(cargando, 0);
                try {
                    // Blocks until the UI thread has cleared the lists; an interrupt or failure
                    // ends the fetch without posting any state.
                    cargando.get();
                } catch (InterruptedException | ExecutionException e) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                // A line with no machines leaves no machine to ask for: the report stays empty
                // and the "1" state shows "Sin Datos".
                if (Maquina_nombre.isEmpty()) {
                    Handler_Get_data_salidas.postDelayed(new Boletero.run_data_historial_alertas("1", ""), 0);
                    return;
                }
                // ctx stays set when the fragment is detached before this thread gets here.
                SharedPreferences sharedPref = ctx.getSharedPreferences("PropMaq", Context.MODE_PRIVATE);

                // Falls back to these defaults when no user identifier or token has been saved
                // under "PropMaq".
                String device_user = sharedPref.getString("Rut", "12345678-9");
                String device_token = sharedPref.getString("TOKEN", "");

                map.put("tipo", "BOLETEROINFO");
                map.put("local", "true");
                // The spinner positions are read from this thread and used as indices into the
                // Lineas and machine lists filled by Filtros and its listener.
                map.put("bdato",  Lineas_bdato.get(FSContent_lineas_spinner.getSelectedItemPosition()));
                map.put("linea",  Lineas_id.get( FSContent_lineas_spinner.getSelectedItemPosition()));
                map.put("rut", device_user);
                map.put("token", device_token);
                map.put("maquina", Maquina_nombre.get( tipoproblema.getSelectedItemPosition()));
                // Sends whole days: the start date from 00:00:00 and the end date to 23:59:59, in
                // yyyy-MM-dd form.
                map.put("desde", dateFormate(fdesde.getText().toString())+" 00:00:00");
                map.put("hasta", dateFormate(fhasta.getText().toString())+" 23:59:59");

                Log.d("MENSAJE","RUTPROP"+device_user);
                try {
                    String data = HTTP.post("https://" + Lineas_server.get(FSContent_lineas_spinner.getSelectedItemPosition()) + MainActivity.serverUrlLocal, map);
                    Log.i("RESp", "resp: " + data.trim());
                    // Every key below is read before OK is checked, so a reply missing any of them
                    // raises JSONException and ends in the error state whatever OK holds.
                    JSONObject jObject2 = new JSONObject(data.trim());
                    Boolean resp = jObject2.getBoolean("OK");
                    String jdata = jObject2.getString("DATA");
                    String jdata2 = jObject2.getString("BOLETOCORTADOS");
                    String jdata3 = jObject2.getString("TOP_PEORES");
                    String jdata4 = jObject2.getString("TOP_MEJORES");
                    String jdata5 = jObject2.getString("VENTA_BOLETOS");


                    Bd bd = new Bd(ctx);
                    bd.abrir("Escribir");

                    Boolean errorr_Bd = false;

                    // A reply with OK false sets the error flag without touching the lists, which
                    // state "0" already emptied.
                    if (resp) {

                        // Per-fetch lists; each one is added again to the matching array-of-arrays
                        // field once per item.
                        ArrayList<ListaInfoBoletero> array = new ArrayList<>();
                        ArrayList<ListaBoletosCortados> array2 = new ArrayList<>();
                        ArrayList<ListaTopMejores> array3 = new ArrayList<>();
                        ArrayList<ListaTopPeores> array4 = new ArrayList<>();
                        ArrayList<ListaVentaBoletos> array8 = new ArrayList<>();




                    // An empty DATA array skips the other sections of the reply: the lists are
                    // emptied and state "1" is posted one second later, which then shows "Sin
                    // Datos".
                    if(jdata.trim().equals("[]")) {
                        Boletero_id.clear();
                        Top5_id.clear();
                        Top5_idP.clear();
                        BoleteroCo_id.clear();
                        Boletero_array.clear();
                        Venta_idP.clear();
                        Venta_arrayP.clear();
                        Top5_array.clear();
                        Top5_arrayP.clear();
                        Boletero_arrayC.clear();
                        InfoGeneralCo_id.clear();
                        InfoGeneral_array_arrayC.clear();
                        InfoGeneral_arrayC.clear();
                        x.clear();

                        RAWCOLOR.clear();
                        y.clear();



                        Handler_Get_data_salidas.postDelayed(new Boletero.run_data_historial_alertas("1", ""), 1000);
                    }else {

                            //Desanidado 1 Detalle Boletero//////////
                            JSONArray json2 = new JSONArray(jdata);

                            // Each DATA item becomes one group of the info list, with its total
                            // and its count.
                            for (int i2 = 0; i2 < json2.length(); i2++) {

                                JSONObject jObject5 = new JSONObject(json2.getString(i2));

                                String b_venta = jObject5.getString("VENTABOLETOS");
                                String b_bolv = jObject5.getString("CANTIDADBOLETOS");

                                array.add(new ListaInfoBoletero(b_venta,b_bolv));
                                Boletero_id.add(b_venta);
                                Boletero_array.add(new ListaInfoBoletero(b_venta,b_bolv));
                                Boletero_array_array.add(array);

                            }
                            ////////////////////////////
                            if (bd.Bd_query_transaccion("delete from boletero") == false) {
                                errorr_Bd = true;
                            }

                            //Desanidado 2 Boletos cortados//////////
                            JSONArray json4 = new JSONArray(jdata2);

                            for (int i4 = 0; i4 < json4.length(); i4++) {

                                JSONObject jObject6 = new JSONObject(json4.getString(i4));

                                String a_indice = jObject6.getString("INDICE");
                                String a_id = jObject6.getString("ID");
                                String b_nombre = jObject6.getString("NOMBRE");
                                String a_valor = jObject6.getString("VALOR");
                                String c_color = jObject6.getString("COLOR");
                                String d_conteo = jObject6.getString("CONTEO");

                                // Doubling each single quote keeps a value inside its SQL string
                                // literal, so the text it's becomes 'it''s'.
                                if (bd.Bd_query_transaccion("insert into boletero(indice, id, nombre, valor, color, conteo)values ('"+ a_indice.replace("'", "''") +"','"+ a_id.replace("'", "''") + "','" + b_nombre.replace("'", "''") +"','"+ a_valor.replace("'", "''") +"','"+ c_color.replace("'", "''") +"','" + d_conteo.replace("'", "''")+"')") == false) {
                                    errorr_Bd = true;
                                }


                                array2.add(new ListaBoletosCortados(a_indice,a_id,b_nombre,a_valor,c_color,d_conteo));
                                BoleteroCo_id.add(a_indice);
                                Boletero_arrayC.add(new ListaBoletosCortados(a_indice,a_id,b_nombre,a_valor,c_color,d_conteo));
                                Boletero_array_arrayC.add(array2);


                            }
                            //Desanidado 3 Top5 Mejores
                            JSONArray json6 = new JSONArray(jdata4);

                            // TOP_MEJORES items fill the best-five rows; their SUMA text is later
                            // parsed as an integer when each row is shown.
                            for (int i6 = 0; i6 < json6.length(); i6++) {

                                JSONObject jObject7 = new JSONObject(json6.getString(i6));
                                String id_1 = jObject7.getString("INDICE");
                                String sumadad_1 = jObject7.getString("SUMA");
                                String patenten_1 = jObject7.getString("PATENTE");
                                String numero_1 = jObject7.getString("NUMERO");
                                String estado_1 = jObject7.getString("ESTADO");
                                String id_2 = jObject7.getString("ID");
                                String nboletee = jObject7.getString("NUMERO_BOLETERO");

                                array3.add(new ListaTopMejores(id_1,sumadad_1,patenten_1,numero_1,estado_1,id_2,nboletee));
                                Log.d("TOP5",""+jObject7);
                                Top5_id.add(id_1);
                                Top5_array.add(new ListaTopMejores(id_1,sumadad_1,patenten_1,numero_1,estado_1,id_2,nboletee));
                                Top5_array_array.add(array3);



                            }

                            //Desanidado 4 Top5 Peores
                            JSONArray json7 = new JSONArray(jdata3);

                            // TOP_PEORES items fill the worst-five rows in the same field order as
                            // the best-five ones.
                            for (int i7 = 0; i7 < json7.length(); i7++) {

                                JSONObject jObject8 = new JSONObject(json7.getString(i7));
                                String idp_1 = jObject8.getString("INDICE");
                                String sumadadp_1 = jObject8.getString("SUMA");
                                String patentenp_1 = jObject8.getString("PATENTE");
                                String numerop_1 = jObject8.getString("NUMERO");
                                String estadop_1 = jObject8.getString("ESTADO");
                                String idp_2 = jObject8.getString("ID");
                                String nboleteep = jObject8.getString("NUMERO_BOLETERO");

                                array4.add(new ListaTopPeores(idp_1,sumadadp_1,patentenp_1,numerop_1,estadop_1,idp_2,nboleteep));
                                Log.d("TOP5P_",""+jObject8);
                                Top5_idP.add(idp_1);
                                Top5_arrayP.add(new ListaTopPeores(idp_1,sumadadp_1,patentenp_1,numerop_1,estadop_1,idp_2,nboleteep));
                                Top5_array_arrayP.add(array4);

                            }

                            //Desanidado 5 Venta de boletos

                            JSONArray json10 = new JSONArray(jdata5);

                            // Each VENTA_BOLETOS item adds one slice: its integer PORCENTAJE as
                            // value, NOMBRE as label and the item's index as entry data.
                            for (int i10 = 0; i10 < json10.length(); i10++) {
                                JSONObject jObject10 = new JSONObject(json10.getString(i10));

                                 int por= jObject10.getInt("PORCENTAJE");
                                 String color3= jObject10.getString("NOMBRE");
                                 String color2= jObject10.getString("COLOR");

                             // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB; other
                             // text throws IllegalArgumentException, which neither catch below
                             // handles, so the fetch ends with no further state posted.
                             int c= Color.parseColor(color2);
                                RAWCOLOR.add(c);
                                Log.d("MENSAJE",":"+c);
                                x.add(new PieEntry(por,color3,i10));
                                y.add(color3);

                                // A one-element list, so this loop body runs exactly once for each
                                // sale item.
                                String[] arr = {color2};
                                List<String> list = Arrays.asList(arr);
                                for(String s : list) {
                                    System.out.println(s);
                                    array8.add(new ListaVentaBoletos(por,color3,color2));
                                    Venta_idP.add(color3);
                                    Venta_arrayP.add(new ListaVentaBoletos(por,color3,color2));
                                    Venta_array_arrayP.add(array8);
                                    // A new data set over the whole x list so far is built and set
                                    // on the chart for each item, so the last pass leaves a data
                                    // set holding every slice.
                                    PieDataSet dataSet = new PieDataSet(x, "");

                                    graficopastel.setDrawCenterText(true);
                                    graficopastel.setEntryLabelColor(Color.BLACK);
                                    dataSet.setValueLinePart1OffsetPercentage(80.f);
                                    graficopastel.setDragDecelerationFrictionCoef(0.93f);
                                    graficopastel.setDrawHoleEnabled(true);
                                    dataSet.setValueLinePart1Length(0.3f);
                                    dataSet.setValueLinePart2Length(0.3f);
                                    dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                                    dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                                    dataSet.setValueLineColor(Color.BLUE);
                                    PieData data2 = new PieData(dataSet);
                                    dataSet.setValueTextSize(9);
                                    graficopastel.setData(data2);
                                    // RAWCOLOR grows in step with x, so the n-th color goes to the
                                    // n-th slice.
                                    dataSet.setColors(RAWCOLOR);
                                    graficopastel.setData(data2);

                                    graficopastel.setUsePercentValues(true);
                                    // Rounds each slice's percentage and appends "%".
                                    data2.setValueFormatter(new MyValueFormatter());
                                    data2.setValueTextSize(13f);

                                    data2.setValueTextColor(Color.BLACK);
                                    graficopastel.setCenterTextSize(10);
                                    dataSet.setSliceSpace(0);
                                }
                            }

                        // The one-second delay comes before the UI state that refreshes the
                        // adapters and the chart, which read the lists filled above. A failed
                        // write to the local boletero table ends in the error state instead.
                        if (errorr_Bd) {
                            // The local table write failed, so the error state replaces the "1"
                            // state even though the lists were filled.
                            error = false;
                        } else {
                            // State "1" is posted only after every section of the reply has been
                            // parsed, so the adapters never redraw from half-filled lists.
                            Handler_Get_data_salidas.postDelayed(new Boletero.run_data_historial_alertas("1",""), 1000);
                        }
                        }
                    } else {
                        error = false;
                    }
                    bd.close();
                } catch (IOException e) {
                    error = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = false;
                }

                // Posted without delay, ahead of the trailing one-second wait below.
                if(error == false)
                {
                    Handler_Get_data_salidas.postDelayed(new Boletero.run_data_historial_alertas("error",""),0);
                }

            } else {
                // With no connection no request is made and the lists are left as they were.
                Handler_Get_data_salidas.postDelayed(new Boletero.run_data_historial_alertas("net_not",""),0);//no hay internet
            }
            // The next fetch starts once this one's states, "1" one second ahead, have run.
            FutureTask<Void> mostrado = new FutureTask<>(new Runnable() {
                public void run() {
                }
            }, null);
            // The main queue runs messages in order of due time, with ties in posting order, and
            // this task is posted after the "1" state with the same one-second delay, so it runs
            // after "1".
            Handler_Get_data_salidas.postDelayed(mostrado, 1000);
            try {
                mostrado.get();
            } catch (InterruptedException | ExecutionException e) {
            }
        }

        /**
         * Turns dd/MM/yyyy into yyyy-MM-dd by reversing the three slash-separated parts; text
         * without two slashes throws ArrayIndexOutOfBoundsException.
         */
        private String dateFormate(String dia){
            String fechadiv[] = dia.split("/");
            return fechadiv[2]+"-"+fechadiv[1]+"-"+fechadiv[0];
        }
    }

//Porcentaje
    public class MyValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;
        private String prueba;

        public MyValueFormatter(){
            // The pattern keeps no decimals and DecimalFormat rounds half to even, so 37.5 prints
            // "38" and 12.5 prints "12".
            mFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {
            // Grouping and separator symbols come from the default locale, so 1234.6 prints
            // "1,235%" where the locale groups with commas.
            return mFormat.format(value) + "%";
        }


    }





}
