/*
 * Shows the messages stored in a local database table as a date-grouped list, with a search box
 * and a status area. On each resume the fragment registers two receivers and, one second later,
 * runs a server sync through getMensajesToBd. That task's callback broadcasts to the main screen
 * and starts a Get_Mensajes_BD thread. The thread reads the "mensajes" table, optionally filtered
 * by the search text, and posts the rows back to the UI thread. There the shared lists are
 * refilled and the adapter is notified, while run_data_historial_alertas switches the status area
 * by step code. Tapping a row opens MensajeActivity with that row serialized as JSON.
 */
package www.elecon.cl.propietariomaquinas.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import www.elecon.cl.propietariomaquinas.Bd.Bd;
import www.elecon.cl.propietariomaquinas.Bd.getMensajesToBd;
import www.elecon.cl.propietariomaquinas.Listas.ListaMensajes;
import www.elecon.cl.propietariomaquinas.MensajeActivity;
import www.elecon.cl.propietariomaquinas.R;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.RecycleViewAdapter;
import www.elecon.cl.propietariomaquinas.Utils.RecycleViewGenericViewHolder;

public class Mensajes extends  android.support.v4.app.Fragment {

    /**
     * Action that BroadcastFrag listens for while the fragment is resumed. A broadcast carrying
     * TIPO "RELOAD" starts a new sync.
     */
    public static final String ACTION = "propietariomaquinas.FragMensajes";
    /**
     * Set from the container's context in onCreateView and used by every helper, receiver and
     * thread below, so it is null before the view exists.
     */
    public Context ctx = null;
    private View   FSRootView;

    private LinearLayout FSContent_linear;

    private EditText                  FSMSearchEditText;
    private RecyclerView              FSM_mensajes_list;
    private RecycleViewAdapter        FSM_mensajes_list_adapter_recycle;

    private Functions    funciones;
    private ConnectionDetector cd;
    private RelativeLayout                  FSMtatus_relative;
    private TextView                        FSMtatus_text;
    private ProgressBar                     FSMtatus_progress;

    /**
     * Only the most recently started thread is referenced. The lifecycle methods set it to null,
     * which drops the reference but does not stop a thread already running.
     */
    private   Get_Mensajes_BD                     GPRH;
    /**
     * Created on the first status step and reused for every later message, anchored to
     * FSContent_linear.
     */
    private Snackbar Snackbar_2;

    /**
     * Holds the CID_MD of each row, index for index with Mensajes_array.
     */
    private final ArrayList<String>         Mensajes_id            = new ArrayList<>();
    /**
     * The adapter is built over this exact instance, so it is only cleared and refilled in place,
     * on the UI thread, and never reassigned.
     */
    private final ArrayList<ListaMensajes>  Mensajes_array            = new ArrayList<>();
    private boolean                         onResume               = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        FSRootView = inflater.inflate(R.layout.fragment_mensajes, container, false);
        // Relies on a non-null container, meaning the fragment is placed inside a layout
        // container; without one this line throws.
        ctx = container.getContext();
        cd = new ConnectionDetector(ctx);
        funciones = new Functions();

        FSMtatus_relative = (RelativeLayout) FSRootView.findViewById(R.id.FSMtatus_relative);
        FSMtatus_progress = (ProgressBar) FSRootView.findViewById(R.id.FSMtatus_progress);
        FSMtatus_text = (TextView) FSRootView.findViewById(R.id.FSMtatus_text);
        // The status area starts visible with "Cargando ..." and the list stays hidden until step
        // "1" of a load reveals it.
        FSMtatus_relative.setVisibility(View.VISIBLE);
        FSMtatus_progress.setVisibility(View.VISIBLE);
        FSMtatus_text.setVisibility(View.VISIBLE);
        FSMtatus_text.setText("Cargando ...");
        funciones.setProgressDeterminateDrawableColor(ctx, FSMtatus_progress, R.color.colorStatusOk);
        funciones.setProgressIndeterminateDrawableColor(ctx, FSMtatus_progress, R.color.colorStatusOk);

        FSContent_linear = (LinearLayout)  FSRootView.findViewById(R.id.FSContent_linear);
        FSContent_linear.setVisibility(View.GONE);
        FSM_mensajes_list = (RecyclerView) FSRootView.findViewById(R.id.FSM_list);
        FSM_mensajes_list.setVisibility(View.GONE);

        FSMSearchEditText = (EditText) FSRootView.findViewById(R.id.FSMSearchEditText);
        FSMSearchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {  }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {  }

            // Every edit starts a new reading thread, so typing three characters starts three
            // reads. Each one replaces the list when its result is posted, so the list shows
            // whichever result is applied last.
            @Override
            public void afterTextChanged(Editable s)
            {
                GPRH = new Get_Mensajes_BD();
                GPRH.start();
            }

        });

        // Only the outer container fades in here; the list itself stays GONE until a load
        // completes.
        funciones.showHideViewEfect(ctx, FSContent_linear, true);
        // Must run after FSM_mensajes_list has been looked up, because setadapter configures it.
        setadapter();
        return FSRootView;
    }

    /**
     * Switches the status area to "Sincronizando ..." and hides the list, then fetches from the
     * server into a new Bd. It is called from the delayed runnable in onResume, from a RELOAD
     * broadcast and from the toolbar search item.
     */
    public void syncMensajes(){
        FSMtatus_progress.setVisibility(View.VISIBLE);
        FSMtatus_text.setText("Sincronizando ...");
        funciones.showHideViewEfect(ctx, FSMtatus_relative, true);
        funciones.showHideViewEfect(ctx, FSM_mensajes_list, false);

        new getMensajesToBd(	ctx,
                                "https://app.example/sitio/sistemas/sgdo/peticiones/peticiones_propmaq_newtoken.php",
                                new Bd(ctx),
                                new Runnable(){
                                    @Override
                                    public void run() {
                                        // With these arguments BroFrame puts "CMEN" under TIPO and
                                        // the empty string under MSN.
                                        Mensajes.BroFrame(ctx, "propietariomaquinas.MAIN", "", "CMEN");
                                        // The local read starts only after the sync callback runs,
                                        // so it picks up whatever the task wrote into the table.
                                        GPRH  = new Get_Mensajes_BD();
                                        GPRH.start();
                                    }
                                })
                        .execute();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume. onPause, onStop and onDestroyView all try to unregister, and
        // after the first, unregisterReceiver throws IllegalArgumentException, which their empty
        // catch blocks swallow.
        getActivity().registerReceiver(BroadcastFrag , new IntentFilter(ACTION));
        getActivity().registerReceiver(ConnectivityChangeReceiverFrag, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The Handler is created on the UI thread here, so the runnable runs there after 1000 ms
        // and can touch views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                onResume = true;
                syncMensajes();
            }
        }, 1000);

    }

    @Override
    public void onPause() {
        super.onPause();
        GPRH = null;
        try {
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        } catch(Exception e){}
    }

    @Override
    public void onStop() {
        super.onStop();
        GPRH = null;
        try {
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        } catch(Exception e){}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GPRH = null;
        try {
            getActivity().unregisterReceiver(BroadcastFrag);
            getActivity().unregisterReceiver(ConnectivityChangeReceiverFrag);
        } catch(Exception e){}
    }

    /**
     * Builds an anonymous RecycleViewAdapter over Mensajes_array. Its holder's setDataOnView fills
     * each row from the list entry at the given position.
     */
    public void setadapter(){

        LinearLayoutManager layout_Manager = new LinearLayoutManager(ctx);
        // Auto-measure lets the RecyclerView size itself from its rows when its layout uses
        // wrap_content.
        layout_Manager.setAutoMeasureEnabled(true);
        FSM_mensajes_list_adapter_recycle = new RecycleViewAdapter( Mensajes_array) {
            @Override
            public RecycleViewGenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View itemView =     LayoutInflater.from(parent.getContext()).inflate(R.layout.list_mensajes, parent, false);
                return new TsDetalleViewHolderRecycleView(itemView);
            }

            @Override
            public void onBindViewHolder(RecycleViewGenericViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }

            class TsDetalleViewHolderRecycleView extends RecycleViewGenericViewHolder {

                private View             ItemView;

                private TextView         FSML_Fecha;
                private LinearLayout     FSML_Linear;
                private ImageView        FSML_Leido;
                private TextView         FSML_Titulo;
                private TextView         FSML_Subtitulo;
                private TextView         FSML_Hora;


                public TsDetalleViewHolderRecycleView(View itemView) {
                    super(itemView);
                    ItemView = itemView;

                    FSML_Fecha = (TextView) itemView.findViewById(R.id.FSML_Fecha);
                    FSML_Linear   = (LinearLayout) itemView.findViewById(R.id.FSML_Linear);
                    FSML_Leido    = (ImageView) itemView.findViewById(R.id.FSML_Leido);

                    FSML_Titulo = (TextView) itemView.findViewById(R.id.FSML_Titulo);
                    FSML_Subtitulo     = (TextView) itemView.findViewById(R.id.FSML_Subtitulo);
                    FSML_Hora         = (TextView) itemView.findViewById(R.id.FSML_Hora);

                }

                @Override
                public void setDataOnView(final int position) {
                    ItemView.setTag(" row" + position);

                    // Captured as final so the click listener below serializes this row even after
                    // the holder is rebound.
                    final ListaMensajes elegido = Mensajes_array.get(position);


                    // FECHA_M must be at least 16 characters. A value shaped like "YYYY-MM-DD
                    // hh:mm:ss" gives "YYYY-MM-DD" here and " hh:mm", with its leading space at
                    // index 10, for the hour. A shorter value throws
                    // StringIndexOutOfBoundsException.
                    FSML_Fecha.setText(elegido.get_FECHA_M().substring(0,10));

                    FSML_Titulo.setText(elegido.get_TITULO_M());
                    FSML_Subtitulo.setText(elegido.get_SUBTITULO_M());
                    FSML_Hora.setText(elegido.get_FECHA_M().substring(10,16));

                    // Read rows tint the icon colorStatusM and unread rows colorStatusBad.
                    if (elegido.get_LEIDO_M()){
                        funciones.setImageViewColorFilter(ctx, FSML_Leido, R.color.colorStatusM);
                    } else {
                        funciones.setImageViewColorFilter(ctx, FSML_Leido, R.color.colorStatusBad);
                    }

                    // showFecha is computed in the reading thread, so only the first row of each
                    // date shows the date header.
                    if (elegido.get_showFecha()){
                        FSML_Fecha.setVisibility(View.VISIBLE);
                    } else {
                        FSML_Fecha.setVisibility(View.GONE);
                    }

                    // If the row layout lacks FSML_Linear, the row is still shown but cannot be
                    // clicked.
                    if (FSML_Linear != null) {
                        FSML_Linear.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                Intent intent = new Intent(ctx, MensajeActivity.class);
                                // The whole row goes to the new activity as a Gson JSON string
                                // under the key "ListaMensajeObjeto".
                                intent.putExtra("ListaMensajeObjeto", new Gson().toJson(elegido));

                                startActivity(intent);
                            }
                        });




                    }

                }
            }
        };
        FSM_mensajes_list.setLayoutManager(layout_Manager);
        FSM_mensajes_list.setAdapter(FSM_mensajes_list_adapter_recycle);
    }



    /**
     * Worker thread that reads the local table and hands the results to its handler, which applies
     * them to the views.
     */
    public class Get_Mensajes_BD extends Thread{

        /**
         * A Handler built this way binds to the Looper of the thread that constructs the object,
         * not this worker thread. Construction therefore has to happen on a thread with a Looper,
         * such as the UI thread where the TextWatcher builds it.
         */
        private Handler Handler_Get_data_salidas = new Handler();

        @Override
        public void run() {






            // Step "0" is posted first, so the status reads "Buscando ..." and the list is hidden
            // while the query runs.
            Handler_Get_data_salidas.postDelayed(new run_data_historial_alertas("0", ""), 0);
            Boolean status = true;
            String search = FSMSearchEditText.getText().toString();



            Log.i("MEN", search);

            // The rows are read into these lists here. The adapter holds the Mensajes_array
            // instance, which is refilled from them on the UI thread, just before
            // notifyDataSetChanged in the "1" step, so the list never sees it change.
            final ArrayList<String> mensajes_id = new ArrayList<>();
            final ArrayList<ListaMensajes> mensajes = new ArrayList<>();
            Bd bd = new Bd(ctx);
            bd.abrir("Leer");

            // Both queries select the same eight columns in the same order, which the getString
            // indexes 0 to 7 below depend on.
            String query = "";
            if (!search.equals("")){
                // Single quotes are doubled so the search text stays inside the SQL literal
                query = "select CID_MD,CID_M,CID_D,LEIDO_M,TITULO_M,SUBTITULO_M,CUERPO_M,FECHA_M ";
                query += " from mensajes";
                query += " where 1=1 ";
                // Both sides are upper-cased, so a search for "abc" matches a title containing
                // "ABC" or "Abc". The match is made against either the title or the subtitle.
                query += " and (upper(TITULO_M) like '%"+ search.toUpperCase().replace("'", "''") +"%' ";
                query += "    or upper(SUBTITULO_M) like '%"+ search.toUpperCase().replace("'", "''") +"%')";
            } else {
                query = "select CID_MD,CID_M,CID_D,LEIDO_M,TITULO_M,SUBTITULO_M,CUERPO_M,FECHA_M ";
                query += " from mensajes";
                query += " where 1=1 ";
            }
            // Newest first, compared as text. Rows sharing the same first ten characters come out
            // consecutively, which the date grouping below needs.
            query += " order by  FECHA_M desc;";

            Cursor cConfig = bd.Bd_query_select(query);

            // An empty result leaves both lists empty, and step "1" then shows "Sin Datos".
            if (cConfig.moveToFirst()) {

                // Date part of the previous row. It starts empty, so the first row always shows
                // its date.
                String d = "";

                do {
                    //Obtenemos los valores de nuestro cursor
                    String CID_MD = cConfig.getString(0);
                    String CID_M = cConfig.getString(1);
                    String CID_D = cConfig.getString(2);
                    String LEIDO_M = cConfig.getString(3);

                    String TITULO_M = cConfig.getString(4);
                    String SUBTITULO_M = cConfig.getString(5);
                    String CUERPO_M = cConfig.getString(6);
                    String FECHA_M = cConfig.getString(7);

                    Boolean showFecha = true;

                    // For three rows whose first ten characters read A, A, B, showFecha comes out
                    // true, false, true.
                    if (d.equals(FECHA_M.substring(0,10))){
                        showFecha = false;
                    } else {
                        d = FECHA_M.substring(0,10);
                    }


                    Log.i("MENSAJE", FECHA_M);
                    //Asignamos valores
                    mensajes_id.add(CID_MD);
                    // LEIDO_M is stored as text, and only the exact string "true" counts as read.
                    // Any other value, such as "TRUE" or "1", is treated as unread.
                    mensajes.add(new ListaMensajes(CID_MD, CID_M, CID_D, (LEIDO_M.equals("true")), TITULO_M, SUBTITULO_M, CUERPO_M, FECHA_M, showFecha));

                } while (cConfig.moveToNext());
            }
            // The cursor and database are closed before the results are handed to the UI thread.
            cConfig.close();

            bd.close();

			/*********** MENSAJES ************************************************************************************** */

            Handler_Get_data_salidas.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler's thread 500 ms after posting. Both lists are replaced
                    // together, then step "1" is called directly rather than posted, so the
                    // adapter is notified in the same turn as the change.
                    Mensajes_id.clear();
                    Mensajes_array.clear();
                    Mensajes_id.addAll(mensajes_id);
                    Mensajes_array.addAll(mensajes);
                    new run_data_historial_alertas("1", "").run();
                }
            }, 500);


            if (!status){
                Handler_Get_data_salidas.postDelayed(new run_data_historial_alertas("error", ""), 0);
            }


        }

        private String dateFormate(String dateIN){
            String dateOUT = "";
            String[] tFecha         = dateIN.split("/");
            dateOUT = tFecha[2] +"-"+tFecha[1]+"-"+tFecha[0];
            return dateOUT;
        }

        /**
         * Applies one status step chosen by tipo: "net_not", "error", "0" or "1". The checks are
         * independent ifs, so an unknown tipo only restyles the snackbar.
         */
        private class run_data_historial_alertas implements Runnable
        {
            private String tipo = null;
            private String data = "";

            public run_data_historial_alertas (String tipo, String data){
                this.tipo = tipo;
                this.data = data;
            }

            public void run()
            {
                // LENGTH_INDEFINITE keeps the snackbar on screen until one of the steps below
                // dismisses it.
                if (Snackbar_2 == null){
                    Snackbar_2 = Snackbar.make(FSContent_linear, "", Snackbar.LENGTH_INDEFINITE);
                }

                // The red background and white text are reapplied on every step, even when no
                // message is shown.
                View sbView = Snackbar_2.getView();
                funciones.setViewBackgroundColor(ctx, sbView, R.color.colorStatusBad);
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);

                if (this.tipo.equals("net_not")){
                    Snackbar_2.setText("Sin Internet");
                    Snackbar_2.show();
                    funciones.setProgressIndeterminateDrawableColor(ctx, FSMtatus_progress, R.color.colorStatusBad);
                }

                if (this.tipo.equals("error")) {
                    Snackbar_2.setText("Error con Servidor");
                    Snackbar_2.show();

                    funciones.setProgressIndeterminateDrawableColor(ctx, FSMtatus_progress, R.color.colorStatusBad);
                    FSMtatus_progress.setVisibility(View.INVISIBLE);
                    FSMtatus_text.setText("Sin Datos");
                }

                // Start of a load: the progress bar is shown, the list is hidden, any earlier
                // error snackbar is cleared and the bar returns to the OK color.
                if (this.tipo.equals("0")){
                    FSMtatus_progress.setVisibility(View.VISIBLE);
                    FSMtatus_text.setText("Buscando ...");
                    FSMtatus_relative.setVisibility(View.VISIBLE);
                    FSM_mensajes_list.setVisibility(View.GONE);

                    if (Snackbar_2.isShown()) {
                        Snackbar_2.dismiss();
                    }

                    funciones.setProgressIndeterminateDrawableColor(ctx, FSMtatus_progress, R.color.colorStatusOk);
                }

                // End of a load. The adapter is notified after the lists were refilled. With no
                // rows, the status stays with "Sin Datos"; otherwise it fades out. The list fades
                // in either way.
                if (this.tipo.equals("1")){
                    FSMtatus_progress.setVisibility(View.INVISIBLE);
                    if (Snackbar_2.isShown()){
                        Snackbar_2.dismiss();
                    }

                    FSM_mensajes_list_adapter_recycle.notifyDataSetChanged();

                    if (Mensajes_array.size() == 0){
                        FSMtatus_text.setText("Sin Datos");
                    } else {
                        funciones.showHideViewEfect(ctx, FSMtatus_relative, false);
                    }

                    FSMtatus_progress.setVisibility(View.INVISIBLE);
                    funciones.showHideViewEfect(ctx, FSM_mensajes_list, true);

                }
            }
        }

    }


    /**
     * Reads both extras, but only a TIPO of "RELOAD" has an effect, which is a full sync.
     */
    private final BroadcastReceiver BroadcastFrag 					= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String Msn 	= intent.getExtras().getString("MSN").toString().trim();
            String Tipo = intent.getExtras().getString("TIPO").toString().trim();

            if (Tipo.equals("RELOAD")){
                syncMensajes();
            }
        }
    };

    private final BroadcastReceiver ConnectivityChangeReceiverFrag	= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = new ConnectionDetector(ctx).isConnectingToInternet();
        }
    };

    /**
     * Sends an implicit broadcast with the given action. The third parameter is stored under MSN
     * and the fourth under TIPO, so callers pass the type code last.
     */
    static void BroFrame(Context context, String ACTION, String tipo, String Msn) {
        final Intent intent = new Intent(ACTION);
        intent.putExtra("TIPO", Msn);
        intent.putExtra("MSN", tipo);
        context.sendBroadcast(intent);
    }

    private void SnackBarShow(View v, int ColorBack, String msn, int time){

        Snackbar snackbar1 = Snackbar.make(v, msn, time);
        View sbView = snackbar1.getView();

        Functions funciones = new Functions();
        funciones.setViewBackgroundColor(getContext(), sbView, ColorBack);
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar1.show();

    }

    private void AlertShow(String Titulo, String Pregunta, String Opcion1, String Opcion2, final Runnable func)
    {

        AlertDialog.Builder adb;
        adb = new AlertDialog.Builder(ctx,  R.style.AppCompatAlertDialogStyle );

        if (!Titulo.equals("")) adb.setTitle(Titulo);
        adb.setMessage(Pregunta)
            .setCancelable(false)

            .setPositiveButton(Opcion1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    func.run();
                }
            })
            .setNegativeButton(Opcion2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        AlertDialog alert = adb.create();
        alert.show();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        // Adds the fragment's toolbar actions, including the search item handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.toolbar_fragment_mensajes, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Despite the id, this action runs a full server sync followed by a local read; it does
        // not just filter.
        if (id == R.id.action_toolbar_fm_buscar) {
            syncMensajes();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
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
}
