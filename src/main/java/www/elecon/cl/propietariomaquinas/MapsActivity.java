/*
 * Shows a map centred on one machine named by the launching intent and keeps the machines reported
 * for the locally stored lines on it as custom markers. A bottom sheet shows the selected
 * machine's speed, time and an itemised detail list. A background thread posts each line's machine
 * ids to that line's server about once a second and merges the answers into the parallel lists
 * Maquinas_Id and Maquinas_array. It then queues runnables on a main-thread Handler that draw the
 * markers and update the sheet. onResume registers two receivers and either starts the thread or
 * asks for the map, onMapReady settles location permission before polling starts, and onPause
 * stops the thread and the receivers.
 */
package www.elecon.cl.propietariomaquinas;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.Bd.Bd;
import www.elecon.cl.propietariomaquinas.Listas.ListaMaquinasMapa;
import www.elecon.cl.propietariomaquinas.Listas.ListaTsDetalle;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;
import www.elecon.cl.propietariomaquinas.Utils.RecycleViewAdapter;
import www.elecon.cl.propietariomaquinas.Utils.RecycleViewGenericViewHolder;

/**
 * getMapAsync(this) in onResume hands the map back through onMapReady. Until then mMap is null, so
 * nothing that touches it may run before map_ready is true.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Intent action that BroadcastMap listens for while the activity is resumed.
     */
    public static final String ACTION = "propietariomaquinas.MAP";


    /**
     * True once onMapReady has finished its permission handling; onResume uses it to choose
     * between starting the polling and requesting the map again.
     */
    private boolean map_ready;
    /**
     * Set once the location permission dialog has been shown, so a second onMapReady after a
     * refusal does not ask again.
     */
    private boolean permiso_pedido;
    /**
     * Detector that the polling thread checks before each server request.
     */
    private ConnectionDetector cd;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;

    private TextView footer_vel;
    private TextView footer_fecha;

    /**
     * Adapter over TsDetalle_array; the UI runnables notify it after each merge.
     */
    private RecycleViewAdapter TsDetalle_lista_adapter_recycle;
    /**
     * TsDetalle_id and TsDetalle_array are parallel: the order key at index i belongs to the row
     * at index i. Both grow only by a paired add and are cleared together, and only main-thread
     * code touches them.
     */
    private final ArrayList <String>TsDetalle_id=new ArrayList<>();
    private final ArrayList <ListaTsDetalle>TsDetalle_array=new ArrayList<>();

    private LinearLayout footer_linear;
    private LinearLayout ts_linear;
    private TextView ts_none;
    private TextView ts_cond_var;
    private TextView ts_fechas;

    private SupportMapFragment mapFragment;
    private GoogleMap mMap;

    private Context ctx;
    /**
     * Holds only the latest no-internet Snackbar; each disconnect broadcast makes a new one.
     */
    private Snackbar MainSnackbar_internet;
    private RecyclerView ts_detalle;

    private Functions funciones;
    /**
     * Gate for the polling loop and for the queued UI runnables; it is true between onResume and
     * onPause.
     */
    private Boolean thread_live=false;
    // Filled by the polling thread and read by the UI thread.
    private List<String> Maquinas_Id = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Maquinas_Id.get(i) is the id of Maquinas_array.get(i). Both grow only by paired appends and
     * nothing removes entries, so every lookup goes through Maquinas_Id.indexOf and then indexes
     * Maquinas_array.
     */
    private List<ListaMaquinasMapa> Maquinas_array = Collections.synchronizedList(new ArrayList<ListaMaquinasMapa>());

    /**
     * The running polling thread, or null when none runs. The loop compares itself with this field
     * by identity, so clearing or replacing the field ends the old thread.
     */
    private Get_Maquinas_HTTP GMMH;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx=this;
        cd =new ConnectionDetector(ctx);
        map_ready =false;
        funciones=new Functions();
        setContentView(R.layout.activity_maps);

        // The subtitle reads numero_maquina and nombre_linea from the extras. getExtras() must not
        // be null, since onMapReady and the polling thread read the same Bundle later.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("Maquina " +getIntent().getExtras().getString("numero_maquina") + " - "+getIntent().getExtras().getString("nombre_linea"));

        // Obtain the SupportMapFragment
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // guardando vista contenedora del bottomSheet para luego usar BootomSheetBehaviour
        bottomSheet=findViewById(R.id.bottom_sheet);

        // bottomSheet configuracion
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The callback only swaps the arrow between down (expanded) and up (collapsed), with a
        // fade out and a fade in; dragging, settling and hidden change nothing.
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                ImageView arrow=(ImageView) findViewById(R.id.MAP_footer_arrow);
                switch (newState){
                    case BottomSheetBehavior.STATE_DRAGGING :                       break;
                    case BottomSheetBehavior.STATE_SETTLING:                        break;
                    case BottomSheetBehavior.STATE_EXPANDED :
                        arrow.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_out));
                        // The theme-aware getDrawable exists from API 21; older releases use the
                        // deprecated one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp, getApplicationContext().getTheme()));
                        }else{
                            //noinspection deprecation
                            arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                        }
                        arrow.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:                       // estado colapsado
                        arrow.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_out));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp, getApplicationContext().getTheme()));
                        }else{
                            //noinspection deprecation
                            arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                        }
                        arrow.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_in));
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:                          break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        footer_linear=(LinearLayout)findViewById(R.id.MAP_footer_linear);

        // A tap on the footer is handled 100 ms later through a Handler on the main thread, where
        // the current sheet state decides which state is requested.
        footer_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler()
                        .postDelayed(new Runnable() {
                            public void run() {
                                if(mBottomSheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED){
                                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                }
                                if(mBottomSheetBehavior.getState()==BottomSheetBehavior.STATE_COLLAPSED){
                                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                }
                            }
                        }, 100);

            }
        });

        footer_vel=(TextView)findViewById(R.id.MAP_footer_vel);
        footer_fecha=(TextView)findViewById(R.id.MAP_footer_fecha);

        ts_linear=(LinearLayout) findViewById(R.id.MAP_ts_linear);
        ts_cond_var=(TextView) findViewById(R.id.MAP_ts_cond_var);
        ts_fechas=(TextView) findViewById(R.id.MAP_ts_fechas);

        ts_detalle=(RecyclerView) findViewById(R.id.MAP_ts_detalle);
        ts_none=(TextView)findViewById(R.id.MAP_ts_none);

        // setadapter uses ts_detalle, which is looked up just above, so this call must stay after
        // the findViewById calls.
        setadapter();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate closes the activity with a plain finish.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet; only a back press with the sheet not expanded
        // leaves the activity.
        if(mBottomSheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED){
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else{
            super.onBackPressed();
        }
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);

        // The first camera target comes from the lat and lon extras, which are strings; a missing
        // or non-numeric value throws here.
        Double lat = Double.parseDouble(getIntent().getExtras().getString("lat"));
        Double lon = Double.parseDouble(getIntent().getExtras().getString("lon"));


        // Zoom 16 with north up around the launching machine. Later refreshes move the target but
        // keep whatever zoom the map then has.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().zoom(16).target(new LatLng(lat, lon)).bearing(0).build()));

        // From API 23 both location permissions must be granted at runtime. They are asked for
        // once; until the answer map_ready stays false and polling does not start here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // The dialog pauses the activity. On the next onResume, map_ready is still false,
                // so getMapAsync runs again and this method repeats with the new grant state. After
                // a refusal the machines are polled without the my-location layer.
                if (permiso_pedido) {
                    map_ready = true;
                } else {
                    permiso_pedido = true;
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }
            }else{
                // With both permissions granted, the my-location layer and its button turn on
                // before polling is allowed.
                mMap.setMyLocationEnabled(true);
                map_ready =true;
            }

        }else{
            // Below API 23 the permissions are granted at install time, so the layer is enabled
            // directly.
            mMap.setMyLocationEnabled(true);
            map_ready =true;
        }
        // The GMMH==null check keeps a thread already started by onResume from being doubled when
        // onMapReady runs again.
        if(GMMH==null && map_ready) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // After a pause in these 2 s, the next onResume starts the polling instead.
                    if (thread_live) {
                        GMMH = new Get_Maquinas_HTTP();
                        GMMH.start();
                    }
                }
            }, 2000);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // This flag must be true before any thread starts, because the loop and the posted
        // runnables check it first.
        thread_live=true;
        // Registered here and unregistered in onPause, so both receivers act only while the
        // activity is in the foreground.
        registerReceiver(BroadcastMap, new IntentFilter(ACTION));
        registerReceiver(ConnectivityChangeReceiverMap, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Example: on the first resume map_ready is false, so the map is requested. On a resume
        // after a pause map_ready is true and onPause has cleared GMMH, so a new thread starts at
        // once without the 2 s delay.
        if(map_ready) {
            if(GMMH==null){
                GMMH = new Get_Maquinas_HTTP();
                GMMH.start();
            }
        }else{
            mapFragment.getMapAsync(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The thread itself is not interrupted, so a request or sleep already in progress finishes
        // before the loop sees the change.
        thread_live=false;
        GMMH =null;
        // Exceptions from unregistering, such as for a receiver that was never registered, are
        // ignored.
        try{
            unregisterReceiver(BroadcastMap);
            unregisterReceiver(ConnectivityChangeReceiverMap);
        }catch (Exception ignored){}
    }

    /**
     * Reads MSN and TIPO from each broadcast; both extras must be present, or the lookup throws.
     */
    private final BroadcastReceiver BroadcastMap = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String MSN=intent.getExtras().getString("MSN").toString().trim();
            String TIPO=intent.getExtras().getString("TIPO").toString().trim();
        }
    };
    /**
     * Runs on every connectivity change. A restored connection dismisses the Snackbar if it is
     * shown; a lost one shows a new indefinite Snackbar anchored to the footer in the bad-status
     * colour with white text.
     */
    private final BroadcastReceiver ConnectivityChangeReceiverMap = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = new ConnectionDetector(ctx).isConnectingToInternet();
            if(isConnected){
                if(MainSnackbar_internet!=null){
                    if(MainSnackbar_internet.isShown()){
                        MainSnackbar_internet.dismiss();
                    }
                }
            }else{
                MainSnackbar_internet=Snackbar.make(footer_linear, R.string.error_not_internet, Snackbar.LENGTH_INDEFINITE);
                View sbView = MainSnackbar_internet.getView();
                // The theme-aware getColor exists from API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    sbView.setBackgroundColor(getResources().getColor(R.color.colorStatusBad, getApplicationContext().getTheme()));
                }else{
                    //noinspection deprecation
                    sbView.setBackgroundColor(getResources().getColor(R.color.colorStatusBad));
                }
                ((TextView) sbView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                MainSnackbar_internet.show();
            }
        }
    };

    /**
     * The layout manager auto-measures, so the list sizes to its rows inside the sheet. The
     * adapter is built over TsDetalle_array and setDataOnView reads that list by position, so
     * merges into it show after notifyDataSetChanged.
     */
    public void setadapter() {
        final LinearLayoutManager lista_view_layout_manager_recycle = new LinearLayoutManager(this);
        lista_view_layout_manager_recycle.setAutoMeasureEnabled(true);
        TsDetalle_lista_adapter_recycle = new RecycleViewAdapter(TsDetalle_array) {

            @Override
            public RecycleViewGenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ts_detalle, parent, false);
                return new TsDetalleViewHolderRecycleView(view);
            }


            @Override
            public void onBindViewHolder(RecycleViewGenericViewHolder viewHolder, int position) {
                super.onBindViewHolder(viewHolder, position);
            }
            class TsDetalleViewHolderRecycleView extends RecycleViewGenericViewHolder {
                private View ItemView;
                public TsDetalleViewHolderRecycleView (View itemView) {
                    super(itemView);
                    ItemView=itemView;
                    ts_orden = (TextView) itemView.findViewById(R.id.TS_Detalle_orden);
                    ts_nombre_control= (TextView) itemView.findViewById(R.id.TS_Detalle_nombre_control);
                    ts_hprogra = (TextView) itemView.findViewById(R.id.TS_Detalle_hprogra);
                    ts_hreal = (TextView) itemView.findViewById(R.id.TS_Detalle_hreal);
                    ts_estado = (TextView) itemView.findViewById(R.id.TS_Detalle_estado);

                }
                private TextView ts_orden;
                private TextView ts_nombre_control;
                private TextView ts_hprogra;
                private TextView ts_hreal;
                private TextView ts_estado;

                @Override
                public void setDataOnView(int position) {
                    // The tag is "row" with a leading space plus the position, e.g. " row3".
                    ItemView.setTag(" row" +position);
                    ListaTsDetalle data = TsDetalle_array.get(position);
                    ts_orden.setText(data.get_Orden());
                    ts_nombre_control.setText(data.get_NombreControl());
                    ts_hprogra.setText(data.get_Hprogra());
                    ts_hreal.setText(data.get_Hreal());
                    ts_estado.setText(data.get_Estado());
                    // cestado 0 to 4 picks the status colour; any other value leaves the text
                    // colour as it was.
                    switch (data.get_Cestado()){
                        case 0:     funciones.setTextColor(ctx,ts_estado,R.color.colorPrimary);         break;
                        case 1:     funciones.setTextColor(ctx,ts_estado,R.color.colorPrimaryDark);     break;
                        case 2:     funciones.setTextColor(ctx,ts_estado,R.color.colorStatusDesc);      break;
                        case 3:     funciones.setTextColor(ctx,ts_estado,R.color.colorStatusOk);        break;
                        case 4:     funciones.setTextColor(ctx,ts_estado,R.color.colorStatusBad);       break;
                    }
                }
            }
        };
        ts_detalle.setLayoutManager(lista_view_layout_manager_recycle);
        ts_detalle.setAdapter(TsDetalle_lista_adapter_recycle);
    }



    /**
     * The polling thread must be constructed on the main thread. Its Handler field binds to the
     * looper of the constructing thread, which makes every posted run_data_mis_maquinas run on the
     * UI thread. Both construction sites, onResume and the delayed runnable in onMapReady, run on
     * the main thread.
     */
    public class Get_Maquinas_HTTP extends Thread{
        private Handler Handler_Get_data_mis_maquinas = new Handler();
        /**
         * Loop counter; the server list is rebuilt from the database whenever the counter is a
         * multiple of 10.
         */
        private int cwhile=0;
        /**
         * One map per line that has machines, holding linea, nombre, server and inumeros, the
         * comma-joined machine numbers.
         */
        private ArrayList<HashMap<String,String>> Servers = new ArrayList<>();
        @Override
        public void run(){
            boolean allOk=true;
            // Settings are read once per thread start, so a change to Rut or TOKEN takes effect
            // only after the next pause and resume.
            SharedPreferences settings = getSharedPreferences("PropMaq", MODE_PRIVATE);
            String rut= settings.getString("Rut","12345678-9");
            // inumero and linea_pasada name the selected machine; its map key is linea_pasada +
            // "_" + inumero.
            String inumero= getIntent().getExtras().getString("id_maquina_linea");
            String linea_pasada= getIntent().getExtras().getString("linea");
            String token= settings.getString("TOKEN","");
            // thread_live is set true in onResume and false in onPause, which also drops GMMH. The
            // loop ends at its next check after a pause, even when a quick resume has started a
            // new thread, and queued runnables drop their work too.
            while (thread_live && GMMH == this) {

                //**********    mantener el bucle pero sin estar buscando maquinas a cada rato
                    if(cwhile %10==0){
                        // Rebuilt on iterations 0, 10, 20 and so on, while iterations 1 to 9 reuse
                        // the list. With the 1 s sleep plus 50 ms per server, a reload comes about
                        // every 10 s or more.
                        Servers.clear();
                        // The database is opened and closed inside this block, so no connection is
                        // held across the sleeps.
                        Bd db=new Bd(ctx);
                        db.abrir("Leer");
                        Cursor C_informe = db.Bd_query_select("select linea,nombre_linea,servidor_linea from " + "lineas" + "  ;");
                        if(C_informe.moveToFirst()) {
                            do {
                                // Builds a comma list of the line's machine numbers; for example
                                // rows 3, 7 and 12 give "3,7,12", because a comma goes in before
                                // every value but the first.
                                Cursor C_maquinas = db.Bd_query_select("Select inumero from maquinas where linea='"+C_informe.getString(0)+"' ");
                                String maquinas_internas_ids="";
                                if (C_maquinas.moveToFirst()) {
                                    do {
                                        if(!maquinas_internas_ids.equals("")){
                                            maquinas_internas_ids= maquinas_internas_ids+",";
                                        }
                                        maquinas_internas_ids=maquinas_internas_ids+C_maquinas.getString(0);
                                    } while(C_maquinas.moveToNext());
                                }
                                C_maquinas.close();
                                HashMap<String, String>m = new HashMap<>();
                                m.put("linea",C_informe.getString(0));
                                m.put("nombre",C_informe.getString(1));
                                m.put("server",C_informe.getString(2));
                                m.put("inumeros",maquinas_internas_ids);
                                // A line with no stored machines is left out, so no request is
                                // ever sent for it.
                                if(!maquinas_internas_ids.equals("")){
                                    Servers.add(m);
                                }

                            } while (C_informe.moveToNext());
                        }
                        C_informe.close();
                        db.close();
                    }
                // The counter is incremented after the check, so the first pass always loads the
                // list.
                cwhile++;
                allOk=true;
                for (int i = 0; i < Servers.size(); i++) {
                        // Connectivity is checked per server. When offline, that server is
                        // skipped, but the pause and the footer refresh still run.
                        if(cd.isConnectingToInternet()){
                            // The request body carries tipo MAPA, rut, local, the line and its
                            // machine numbers, the selected machine's inumero and the token.
                            Map<String, String> MapAfile = new HashMap<>();
                            MapAfile.put("tipo", "MAPA");
                            MapAfile.put("rut", rut);
                            MapAfile.put("local", "true");
                            MapAfile.put("inumeros",Servers.get(i).get("inumeros"));
                            MapAfile.put("linea",Servers.get(i).get("linea"));
                            MapAfile.put("inumero",inumero);
                            MapAfile.put("token",token);
                            try {
                                // The response is JSON with a boolean OK and a DATA string holding
                                // a JSON array of machines, where "[]" means none. An OK of false,
                                // an I/O error or malformed JSON only sets allOk to false for this
                                // round.
                                String resp= HTTP.post("https://"+Servers.get(i).get("server")+MainActivity.serverUrlLocal, MapAfile);
                                Log.i("RESp","resp: " +resp.trim());
                                JSONObject jObject = new JSONObject(resp.trim());
                                Boolean ok = jObject.getBoolean("OK");
                                String data = jObject.getString("DATA");
                                if (ok){
                                    if(!data.trim().equals("[]")) {
                                        JSONArray jarry = new JSONArray(data);
                                        // Each element's fields are read with getString. A missing
                                        // key raises JSONException, and the rest of this server's
                                        // array is dropped for this round.
                                        for (int p = 0; p < jarry.length(); p++) {
                                            JSONObject jo_mis_maquinas = jarry.getJSONObject(p);
                                            String latitud = jo_mis_maquinas.getString("latitud_maquina");
                                            String longitud = jo_mis_maquinas.getString("longitud_maquina");
                                            String velocidad = jo_mis_maquinas.getString("velocidad_maquina");
                                            String fecha = jo_mis_maquinas.getString("fecha_maquina");
                                            String numero = jo_mis_maquinas.getString("numero_maquina");
                                            String detencion = jo_mis_maquinas.getString("detencion_maquina");
                                            String color = jo_mis_maquinas.getString("color_maquina");
                                            String salida = jo_mis_maquinas.getString("salida_maquina");
                                            // The line's id and display name come from the server
                                            // entry, not from the response.
                                            String linea =Servers.get(i).get("linea");
                                            String nombre_linea =Servers.get(i).get("nombre");
                                            Bitmap icono;
                                            // Machine key: line "L2" and number "15" give "L2_15",
                                            // so the same number on two lines gives two markers.
                                            String MQid = linea + "_" + numero;
                                            if (!Maquinas_Id.contains(MQid)) {
                                                // The selected machine gets icon style 1 (primary
                                                // colours, white number); every other machine gets
                                                // style 2 (light colours, black number).
                                                if((linea_pasada+"_"+inumero).equals(MQid)) {
                                                    // color_maquina is parsed by Color.parseColor into
                                                    // the stripe colour.
                                                    icono = get_icono(1,Color.parseColor(color),numero);
                                                }else{
                                                    icono = get_icono(2,Color.parseColor(color),numero);

                                                }
                                                // The entry goes in before its id, so a UI
                                                // runnable that finds the id also finds the entry.
                                                Maquinas_array.add(new ListaMaquinasMapa(MQid, latitud, longitud, velocidad, fecha, numero, nombre_linea, detencion,color,linea,salida,icono,null));
                                                Maquinas_Id.add(MQid);
                                            } else {
                                                // For a known machine the fields are overwritten in
                                                // place. The icon drawn on first sight and the
                                                // marker stay, so a changed colour does not redraw
                                                // the stripe.
                                                Maquinas_array.get(Maquinas_Id.indexOf(MQid)).set_latitud_maquina(latitud);
                                                Maquinas_array.get(Maquinas_Id.indexOf(MQid)).set_longitud_maquina(longitud);
                                                Maquinas_array.get(Maquinas_Id.indexOf(MQid)).set_velocidad_maquina(velocidad);
                                                Maquinas_array.get(Maquinas_Id.indexOf(MQid)).set_fecha_maquina(fecha);
                                                Maquinas_array.get(Maquinas_Id.indexOf(MQid)).set_numero_maquina(numero);
                                                Maquinas_array.get(Maquinas_Id.indexOf(MQid)).set_nombre_linea_maquina(nombre_linea);
                                                Maquinas_array.get(Maquinas_Id.indexOf(MQid)).set_detencion_maquina(detencion);
                                                Maquinas_array.get(Maquinas_Id.indexOf(MQid)).set_color_maquina(color);
                                                Maquinas_array.get(Maquinas_Id.indexOf(MQid)).set_salida_maquina(salida);
                                            }

                                            // Queued with no delay so that the UI thread adds or
                                            // moves this machine's marker, since the map may only
                                            // be changed on the main thread.
                                            Handler_Get_data_mis_maquinas.postDelayed(new run_data_mis_maquinas("1", MQid), 0);
                                        }
                                    }
                                }else {
                                    allOk = false;
                                }
                            } catch (IOException e) {
                                allOk = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                allOk = false;
                            }
                        }
                    try {
                        // Pause of 50 ms between servers.
                        Thread.sleep(50);
                    }catch (Exception ex){
                        ex.getLocalizedMessage();
                    }
                    // After each server the camera and footer refresh, so the selected machine's
                    // data show as soon as its server has answered.
                    Handler_Get_data_mis_maquinas.postDelayed(new run_data_mis_maquinas("2", ""), 0);
                }

                if(allOk){

                }else{
                }
                // One more refresh after the round, then a 1 s pause. Example: 3 servers give 3
                // requests, 4 refreshes and at least 1.15 s of sleep per round.
                Handler_Get_data_mis_maquinas.postDelayed(new run_data_mis_maquinas("2", ""), 0);
                try {
                    Thread.sleep(1000);
                }catch (Exception ex){
                    ex.getLocalizedMessage();
                }
            }
        }


        /**
         * UI work queued by the thread. Type "1" places or moves the marker for the machine key in
         * data; type "2" ignores data and follows the selected machine.
         */
        private class run_data_mis_maquinas implements Runnable{
            private String tipo;
            private String data;
            public run_data_mis_maquinas(String tipo, String data) {
                this.tipo=tipo;
                this.data=data;
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                if(thread_live){
                    if(tipo.equals("1")){
                        TsDetalle_lista_adapter_recycle.notifyDataSetChanged();

                        // The first sighting creates the marker and stores it on the entry, and
                        // later runs only move it, so each machine has one marker.
                        if(Maquinas_array.get(Maquinas_Id.indexOf(data)).get_marker_maquina()==null){
                            // The selected machine's key is rebuilt from the extras to choose its
                            // zIndex.
                            String inumero= getIntent().getExtras().getString("id_maquina_linea");
                            String final_tem=getIntent().getExtras().getString("linea") + "_" + inumero;
                            // zIndex 1 draws the selected machine's marker above the others, which
                            // stay at 0.
                            float priority=0;
                            if(final_tem.equals(data)) {
                                priority=1;
                            }
                            Marker m_marker= mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(Maquinas_array.get(Maquinas_Id.indexOf(data)).get_latitud_maquina()), Double.parseDouble(Maquinas_array.get(Maquinas_Id.indexOf(data)).get_longitud_maquina())))
                                .flat(false)
                                .zIndex(priority)
                                .icon(BitmapDescriptorFactory.fromBitmap(Maquinas_array.get(Maquinas_Id.indexOf(data)).get_icono_maquina())));

                            Maquinas_array.get(Maquinas_Id.indexOf(data)).set_marker_maquina(m_marker);
                        }else{
                            Maquinas_array.get(Maquinas_Id.indexOf(data)).get_marker_maquina().setPosition(new LatLng(Double.parseDouble(Maquinas_array.get(Maquinas_Id.indexOf(data)).get_latitud_maquina()),Double.parseDouble(Maquinas_array.get(Maquinas_Id.indexOf(data)).get_longitud_maquina())));
                        }
                    }
                    if(tipo.equals("2")){
                        String inumero= getIntent().getExtras().getString("id_maquina_linea");
                        String final_tem=getIntent().getExtras().getString("linea") + "_" + inumero;

                        // Nothing happens until the selected machine has arrived in a response.
                        if(Maquinas_Id.size()>0){
                            if(Maquinas_Id.contains(final_tem)){
                                // The camera recentres on the selected machine at each refresh.
                                // The second update passes the current zoom, so a zoom set by the
                                // user is kept.
                                mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(Maquinas_array.get(Maquinas_Id.indexOf(final_tem)).get_latitud_maquina()), Double.parseDouble(Maquinas_array.get(Maquinas_Id.indexOf(final_tem)).get_longitud_maquina()))));
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                                        CameraPosition.builder().target(new LatLng(Double.parseDouble(Maquinas_array.get(Maquinas_Id.indexOf(final_tem)).get_latitud_maquina()), Double.parseDouble(Maquinas_array.get(Maquinas_Id.indexOf(final_tem)).get_longitud_maquina()))).zoom(mMap.getCameraPosition().zoom).build()));

                                // Speed and detention text are shown joined with no separator.
                                footer_vel.setText(Maquinas_array.get(Maquinas_Id.indexOf(final_tem)).get_velocidad_maquina() + Maquinas_array.get(Maquinas_Id.indexOf(final_tem)).get_detencion_maquina());
                                footer_fecha.setText(Maquinas_array.get(Maquinas_Id.indexOf(final_tem)).get_fecha_maquina());
                                String salida=Maquinas_array.get(Maquinas_Id.indexOf(final_tem)).get_salida_maquina();
                                // A salida of "[]" means no detail. Otherwise it is a JSON object
                                // with ts, cvariante, variante, conductor, fts_inicio, fts_fin and
                                // detalle, and a missing key sends control to the catch, skipping
                                // the remaining updates.
                                if(!salida.trim().equals("[]")){
                                    try {
                                        JSONObject jObject = new JSONObject(salida);
                                        boolean ts = jObject.getBoolean("ts");
                                        String cvariante = jObject.getString("cvariante");
                                        String variante = jObject.getString("variante");
                                        String conductor = jObject.getString("conductor");
                                        String ts_inicio = jObject.getString("fts_inicio");
                                        String ts_fin = jObject.getString("fts_fin");
                                        String detalle = jObject.getString("detalle");
                                        if(ts){
                                            // The panel and the placeholder swap only when the
                                            // state changes, so a steady panel is not animated
                                            // every second.
                                            if(ts_linear.getVisibility() == View.GONE){
                                                funciones.showHideViewEfect(ctx,ts_linear,true);
                                                funciones.showHideViewEfect(ctx,ts_none,false);
                                            }

                                            // detalle is an object whose values each parse to one
                                            // row, and rows merge by orden_control. New orders are
                                            // appended; known ones get new times, estado and
                                            // cestado, while their name stays as first received.
                                            JSONObject j_detalle = new JSONObject(detalle.trim());
                                            Iterator<String> keys = j_detalle.keys();
                                            while( keys.hasNext() ) {
                                                String key = keys.next();
                                                JSONObject Elem_TS = new JSONObject(j_detalle.getString(key));
                                                String T_orden = Elem_TS.getString("orden_control");
                                                String T_nombre = Elem_TS.getString("nombre_control");
                                                String T_hprogra= Elem_TS.getString("fmarcada_programada_s");
                                                String T_hreal= Elem_TS.getString("fmarcada_real_s");
                                                String T_estado= Elem_TS.getString("estado");
                                                int T_Cestado= Elem_TS.getInt("cestado");
                                                if (!TsDetalle_id.contains(T_orden )) {
                                                    TsDetalle_id.add(T_orden);
                                                    TsDetalle_array.add(new ListaTsDetalle(T_orden, T_nombre,T_hprogra,T_hreal,T_estado,T_Cestado));
                                                } else {
                                                    TsDetalle_array.get(TsDetalle_id.indexOf(T_orden)).set_Hprogra(T_hprogra);
                                                    TsDetalle_array.get(TsDetalle_id.indexOf(T_orden)).set_Hreal(T_hreal);
                                                    TsDetalle_array.get(TsDetalle_id.indexOf(T_orden)).set_Estado(T_estado);
                                                    TsDetalle_array.get(TsDetalle_id.indexOf(T_orden)).set_Cestado(T_Cestado);
                                                }
                                            }
                                        }else{
                                            // When ts turns false, the panel hides and the rows
                                            // are dropped, so a later true ts starts from an empty
                                            // list.
                                            if(ts_linear.getVisibility() == View.VISIBLE){
                                                funciones.showHideViewEfect(ctx,ts_linear,false);
                                                funciones.showHideViewEfect(ctx,ts_none,true);
                                                TsDetalle_id.clear();
                                                TsDetalle_array.clear();

                                            }
                                        }
                                        // Example: conductor " C1 ", cvariante "2" and variante
                                        // "V" give "C1 - [2] V".
                                        ts_cond_var.setText(conductor.trim()+ " - ["+cvariante+"] "+variante);
                                        ts_fechas.setText(ts_inicio+ " - "+ts_fin);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }else{
                                    if(ts_linear.getVisibility() == View.VISIBLE){
                                        funciones.showHideViewEfect(ctx,ts_linear,false);
                                        funciones.showHideViewEfect(ctx,ts_none,true);
                                        TsDetalle_id.clear();
                                        TsDetalle_array.clear();
                                    }
                                }
                                // Notified after every refresh of the selected machine, even when
                                // nothing changed.
                                TsDetalle_lista_adapter_recycle.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
        /**
         * Draws a marker bitmap 4 units wide and 8 high, where one unit is map_part_marker_size in
         * pixels. The shape is a box from y=1 to y=6 units ending in a point at (2, 8), and the
         * top unit stays transparent. Example: a 10 px unit gives a 40×80 bitmap with its tip at
         * (20, 80).
         */
        private Bitmap get_icono(int calidad, int color_fondo, String maquina){
            Bitmap bitmap = null;
            int ancho = getResources().getDimensionPixelSize(R.dimen.map_part_marker_size);
            int alto= ancho*8;
            bitmap = Bitmap.createBitmap(ancho*4,alto , Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            /* dibuja el cuerpo del marcador */
            Point point1_draw = new Point(0, ancho);
            Point point2_draw = new Point(ancho*4, ancho);
            Point point3_draw = new Point(ancho*4, ancho*2);
            Point point4_draw = new Point(ancho*4, ancho*6);
            Point point5_draw = new Point(ancho*2, ancho*8);
            Point point6_draw = new Point(0, ancho*6);
            Point point7_draw = new Point(0, ancho*2);
            Point point8_draw=new Point(ancho*2,ancho*4);
            Path mPath = new Path();
            mPath.moveTo(point1_draw.x, point1_draw.y);
            mPath.lineTo(point2_draw.x, point2_draw.y);
            mPath.lineTo(point3_draw.x, point3_draw.y);
            mPath.lineTo(point4_draw.x, point4_draw.y);
            mPath.lineTo(point5_draw.x, point5_draw.y);
            mPath.lineTo(point6_draw.x, point6_draw.y);
            mPath.lineTo(point7_draw.x, point7_draw.y);
            mPath.lineTo(point1_draw.x, point1_draw.y);
            mPath.close();
            Paint paint = new Paint();
            // Style 1 uses colorPrimary to colorPrimaryDark; any other style uses colorBackGround
            // to colorPrimaryLight.
            int[] colorsArray = {0,0};
            float[] positions = {0.0f, 1.0f};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(calidad==1){
                    colorsArray[0]=getResources().getColor(R.color.colorPrimary,getTheme());
                    colorsArray[1]=getResources().getColor(R.color.colorPrimaryDark,getTheme());
                }else{
                    colorsArray[0]=getResources().getColor(R.color.colorBackGround,getTheme());
                    colorsArray[1]=getResources().getColor(R.color.colorPrimaryLight,getTheme());
                }
            }else{
                if(calidad==1){
                    //noinspection deprecation
                    colorsArray[0]=getResources().getColor(R.color.colorPrimary);
                    //noinspection deprecation
                    colorsArray[1]=getResources().getColor(R.color.colorPrimaryDark);
                }else{
                    //noinspection deprecation
                    colorsArray[0]=getResources().getColor(R.color.colorBackGround);
                    //noinspection deprecation
                    colorsArray[1]=getResources().getColor(R.color.colorPrimaryLight);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            // The gradient runs vertically from 2 to 8 units, and CLAMP holds the first colour
            // above 2 units, where the stripe is drawn over it.
            Shader shader = new LinearGradient(0, ancho*2, 0, ancho*8, colorsArray,positions, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            canvas.drawPath(mPath, paint);

            /* dibuja franja superior con el color de la maquina */
            Paint paint2= new Paint();
            // The stripe is the band from 1 to 2 units across the full width, filled with the
            // machine's colour over the body.
            Path mPath2 = new Path();
            mPath2.moveTo(point1_draw.x, point1_draw.y);
            mPath2.lineTo(point2_draw.x, point2_draw.y);
            mPath2.lineTo(point3_draw.x, point3_draw.y);
            mPath2.lineTo(point7_draw.x, point7_draw.y);
            mPath2.lineTo(point1_draw.x, point1_draw.y);
            mPath2.close();
            paint2.setColor(color_fondo);
            paint2.setStyle(Paint.Style.FILL);
            paint2.setAntiAlias(true);
            canvas.drawPath(mPath2, paint2);
            /* dibuja numero maquina */
            paint2.setStyle(Paint.Style.FILL);
            // The number is white on style 1 and black otherwise, to contrast with the body
            // gradient.
            if(calidad==1) {
                paint2.setColor(Color.WHITE);
            }else {
                paint2.setColor(Color.BLACK);
            }
            paint2.setTextAlign(Paint.Align.CENTER);
            paint2.setTextSize((float) Math.round(getResources().getDimension(R.dimen.map_text_marker_size)));
            // Centred horizontally at x = 2 units, with the text baseline at y = 4 units inside
            // the body.
            canvas.drawText(maquina,point8_draw.x, point8_draw.y, paint2);

            return bitmap;
        }
    }
}
