/*
 * Shows where one ticket was sold. onCreate unpacks the ticket detail from the intent
 * (coordinates, id, machine, state) and binds the labels and bottom sheet. onResume registers two
 * receivers and asks for the map; onMapReady then draws a custom marker at the sale point, fills
 * the machine and date labels, zooms there and enables the my-location layer. The map_ready and
 * permiso_pedido flags link onResume and onMapReady, so the map is requested again until the
 * location question is settled. get_icono paints the marker bitmap, the connectivity receiver
 * shows a Snackbar while offline, and onPause drops both receivers.
 */
package www.elecon.cl.propietariomaquinas;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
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
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import www.elecon.cl.propietariomaquinas.Listas.ListaBoleteroMapa;
import www.elecon.cl.propietariomaquinas.Listas.ListaDetalleBoletos;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.RecycleViewAdapter;

/**
 * Implementing OnMapReadyCallback lets getMapAsync in onResume hand the map to onMapReady.
 */
public class MapsActivityBoletero extends AppCompatActivity implements OnMapReadyCallback {
    //Variable general
    private Context ctx;
    private Functions funciones;
    private ConnectionDetector cd;
    private Snackbar MainSnackbar_internet;

    //Variables_mapa
    private GoogleMap mMap; //Mapa
    private SupportMapFragment mapFragment; //Fragmento del mapa
    private boolean map_ready; //indica cuando el mapa está listo
    /**
     * Set just before the runtime permission request; once it is true, a later onMapReady without
     * both permissions marks the map ready instead of asking again.
     */
    private boolean permiso_pedido; //el permiso de ubicacion se pide una vez
    private final static String TAG = "HA"; //Indica la etiqueta usada en el Log de este activity

    //Variables TS_detalle
    private final ArrayList<String> TsDetalle_id = new ArrayList<>();
    private final ArrayList<ListaBoleteroMapa> TsDetalle_array = new ArrayList<>();
    /**
     * True from onResume until onPause.
     */
    private Boolean thread_live = false;
    private ArrayList<String> Maquinas_Id = new ArrayList<>();
    private ArrayList<ListaBoleteroMapa> Maquinas_array = new ArrayList<>();

    //Variables_del buttonSheet
    private LinearLayout footer_linear;

    private LinearLayout ts_linear;
    private TextView ts_cond_var;
    private TextView ts_fechas;

    private TextView ts_none;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    //Adaptadores
    private RecycleViewAdapter TsDetalle_lista_adapter_recycle;
    private TextView idb,tipoboleto,valorb,fecha_venta,nombreppu,estadob;
    private String nombreboleto, estado, maquina, fecha, valor,patente;
    /**
     * Filled from the ticket detail in onCreate; latitud and longitud are the marker position that
     * onMapReady uses.
     */
    int id;
    double latitud, longitud;

    //Atributos
    public static final String ACTION = "propietariomaquinas.HA";

    //Constructor
    public MapsActivityBoletero() {
        // Required empty public constructor
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_maps_boletero);
        // Only the up arrow is guarded: an exception here, such as a theme without an action bar,
        // is printed and setup continues.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ctx = this;
        funciones = new Functions();
        map_ready = false;
        cd = new ConnectionDetector(ctx);

        getSupportActionBar().setTitle("Venta Boleto");
        getSupportActionBar().setSubtitle("Máquina " + getIntent().getExtras().getString("MAQUINA") + " - " + getIntent().getExtras().getString("PATENTE"));

        // The detail object is read from the Serializable extra "objeto1"; the cast throws
        // ClassCastException for any other stored type.
        ListaDetalleBoletos listaDetalleBoletos = (ListaDetalleBoletos) getIntent().getExtras().getSerializable("objeto1");

        // Coordinates arrive as strings: "-33.45" parses to -33.45, while a non-numeric value
        // throws NumberFormatException and null throws NullPointerException, which stops onCreate.
        latitud = Double.parseDouble(listaDetalleBoletos.getLatitud());
        longitud = Double.parseDouble(listaDetalleBoletos.getLongitud());
        // Integer.parseInt takes only whole numbers: "12" gives 12, but "12.0" throws
        // NumberFormatException.
        id = Integer.parseInt(listaDetalleBoletos.getId());
        maquina = listaDetalleBoletos.getBoletero();
        patente = listaDetalleBoletos.getPatente();
        fecha = listaDetalleBoletos.getFechaVentaB();
        nombreboleto = listaDetalleBoletos.getTboleto();
        valor = listaDetalleBoletos.getValorboleto();
        estado=listaDetalleBoletos.getEstadoboletero();
        // Bound here, but its text is set only at the end of onCreate.
        tipoboleto=findViewById(R.id.tipboleto);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        //Buttom sheet
        bottomSheet = findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from throws IllegalArgumentException unless the view sits in a
        // CoordinatorLayout with a BottomSheetBehavior in its layout params.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The arrow is looked up on each state change; dragging, settling and hidden
                // states leave its icon unchanged.
                ImageView arrow = findViewById(R.id.MAP_footer_arrow);
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        arrow.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_out));
                        // The getDrawable overload that takes a Theme exists from API 21
                        // (Lollipop); older devices use the single-argument form.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp, getApplicationContext().getTheme()));
                        } else {
                            arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
                        }
                        arrow.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        arrow.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_out));
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp, getApplicationContext().getTheme()));
                        } else {
                            arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
                        }
                        arrow.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_in));
                    }
                    break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        footer_linear = findViewById(R.id.MAP_footer_linear);
        footer_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick runs on the UI thread, so this Handler posts to the main looper, and the
                // check runs 100 ms after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An expanded sheet is asked to collapse.
                        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        // A collapsed sheet is asked to expand; dragging or settling states match
                        // neither check and are left alone.
                        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }

                    }
                }, 100);
            }
        });

        // nombreppu and fecha_venta get their text in onMapReady; the other labels get theirs at
        // the end of onCreate.
        idb =  findViewById(R.id.id_boleto);
        fecha_venta =  findViewById(R.id.fecha_venta);
        nombreppu = findViewById(R.id.maquina_patente);
        valorb =  findViewById(R.id.valor);
        estadob = findViewById(R.id.estado);

        ts_linear = findViewById(R.id.MAP_ts_linear);
        ts_cond_var = findViewById(R.id.MAP_ts_cond_var);
        ts_fechas = findViewById(R.id.MAP_ts_fechas);
        ts_none = findViewById(R.id.MAP_ts_none);
        //Cargando datos



        tipoboleto.setText(""+ getIntent().getExtras().getString("NOMBRE_BOLETO"));
        // These labels read the NOMBRE_BOLETO, VALOR and ID_BOLETERO extras rather than the parsed
        // detail object; a missing key shows as "null", for example "Valor $ null".
        valorb.setText("Valor $ " +getIntent().getExtras().getString("VALOR") );
        idb.setText("" + getIntent().getExtras().getString("ID_BOLETERO"));
        // Only the exact strings "true" and "false" set the state label and its colour; any other
        // value leaves the label as the layout defines it.
        if(estado.equals("true")){
            estadob.setText("Activo");
            funciones.setTextColor(ctx, estadob,R.color.colorac);
        }else  if(estado.equals("false")){
            estadob.setText("Inactivo");
            funciones.setTextColor(ctx, estadob,R.color.colorStatusBad);
        }
    }


    //Flecha para retroceder: cierra la actividad
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow arrives as android.R.id.home and closes the screen; other items
        // go to the default handling.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //Si el BottomSheet esta expandido , lo Colapza
    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sheet; only a second press, or a press with the sheet
        // not expanded, leaves the screen.
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
    //Carga el mapa
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs once per getMapAsync request. onResume keeps requesting the map until map_ready is
        // true. A later call draws the marker again on the same map, so the old one goes first.
        mMap = googleMap;
        mMap.clear();
        // The my-location button appears only once setMyLocationEnabled(true) runs further down.
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);

        //Ubicacion en el mapa
        LatLng pos_auto = new LatLng(latitud, longitud);

        if ((latitud + "_" + latitud).equals(id)) {
            Bitmap pos = get_icono(1, Color.BLUE, "X");
        } else {
            // Type 2 marker: a body with the colorBackGround to colorPrimaryLight gradient and a
            // black label, with the machine as its text; String.valueOf turns a null maquina into
            // "null".
            Bitmap pos = get_icono(2, Color.BLUE, String.valueOf(maquina));
            mMap.addMarker(new MarkerOptions()
                            .position(pos_auto)
                            .title("Venta de boleto - máquina")
                            .icon(BitmapDescriptorFactory.fromBitmap(pos)));


        }

        // Machine, plate and the nombre_linea extra form this label; together with the sale date
        // it is filled here rather than in onCreate.
        nombreppu.setText("Máquina " + getIntent().getExtras().getString("MAQUINA") + "-" + getIntent().getExtras().getString("PATENTE") + "  -  Línea: " + getIntent().getExtras().getString("nombre_linea"));
        fecha_venta.setText("" + getIntent().getExtras().getString("FECHA_VENTA"));
        //Mueve la camara al punto seleccionado
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(16).target(pos_auto).bearing(0).build()));

        //Habilita los permisos de ubicacion
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Both fine and coarse location must be granted; if only one is granted, the refused
            // or request branch runs instead.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                map_ready = true;
            } else if (permiso_pedido) {
                // Refused once: the map stays without the my-location layer.
                map_ready = true;
            } else {
                // map_ready stays false in this branch, so when the activity resumes after the
                // request, onResume asks for the map again. The next onMapReady then enables the
                // layer if access was granted, or takes the refused branch.
                permiso_pedido = true;
                // Asks for both permissions in one dialog, with request code 1.
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        } else {
            // Before Android M, location permissions are granted at install time, so the layer is
            // turned on directly.
            mMap.setMyLocationEnabled(true);
            map_ready = true;
        }
    }

    //Cuando inicia o  vuelve de un segundo plano
    @Override
    protected void onResume() {
        super.onResume();
        thread_live = true;

        // BroadcastMap listens for ACTION intents and ConnectivityChangeReceiverMap for network
        // changes; both are unregistered in onPause.
        registerReceiver(BroadcastMap, new IntentFilter(ACTION));
        registerReceiver(ConnectivityChangeReceiverMap, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (!map_ready) {
            // The map is requested again until map_ready is true. In practice that means until
            // location display has been enabled or the permission was refused.
            mapFragment.getMapAsync(this);
        }

    }

    //Se activa cuando la aplicacion entra en segundo plano
    @Override
    protected void onPause() {
        super.onPause();
        thread_live = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the empty catch lets onPause finish anyway.
        try {

            unregisterReceiver(BroadcastMap);
            unregisterReceiver(ConnectivityChangeReceiverMap);
        } catch (Exception e) {

        }
    }

    //Broadcast que verifica la conexion a internet
    private final BroadcastReceiver ConnectivityChangeReceiverMap = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The ctx parameter hides the field, so the activity's context is named explicitly.
            ConnectionDetector cd = new ConnectionDetector(MapsActivityBoletero.this.ctx);
            if (cd.isConnectingToInternet()) {
                // On reconnection, the offline notice is dismissed if one is showing; the null
                // check covers a connected broadcast that arrives before any notice was made.
                if (MainSnackbar_internet != null && MainSnackbar_internet.isShown()) {
                    MainSnackbar_internet.dismiss();
                }
            } else {
                // While offline, each broadcast builds a new indefinite Snackbar on footer_linear
                // and replaces the stored reference; it stays until a connected broadcast
                // dismisses it.
                MainSnackbar_internet = Snackbar.make(footer_linear, R.string.error_not_internet, Snackbar.LENGTH_INDEFINITE);

                View sbView = MainSnackbar_internet.getView();
                // The getColor overload that takes a Theme exists from API 23 (M); older devices
                // use the single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    sbView.setBackgroundColor(getResources().getColor(R.color.colorStatusBad, getApplicationContext().getTheme()));
                } else {
                    sbView.setBackgroundColor(getResources().getColor(R.color.colorStatusBad));
                }
                // snackbar_text is the design library's Snackbar message view; its text turns
                // white against the colorStatusBad background.
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);

                MainSnackbar_internet.show();
            }
        }
    };

    //Broadcast Bus (recibe cualquier Broadcast de este activity)
    private final BroadcastReceiver BroadcastMap = new BroadcastReceiver() {
        // Registered in onResume for ACTION intents; it reads the MSN and TIPO extras, trimmed.
        @Override
        public void onReceive(Context context, Intent intent) {
            String array_msg = intent.getExtras().getString("MSN").toString().trim();
            String tipo = intent.getExtras().getString("TIPO").toString().trim();
        }
    };

    //Crea y  dibuja el icono del marcador
    private Bitmap get_icono(int tipo, int color, String text) {
        // With s = map_part_marker_size in pixels, the bitmap is 4s wide and 8s tall, so s = 10
        // gives 40 by 80 pixels. left is 0, and top, right and bottom hold s, 4s and 8s.
        int tamano_icono = getResources().getDimensionPixelSize(R.dimen.map_part_marker_size);
        int left = 0;
        int top = tamano_icono;
        int right = tamano_icono * 4;
        int bottom = tamano_icono * 8;
        Bitmap make = Bitmap.createBitmap(right, bottom, Bitmap.Config.ARGB_8888);
        //Crea las coordenadas del icono
        Canvas c = new Canvas(make);
        // For s = 10 the points are (0,10), (40,10), (40,20), (40,60), (20,80), (0,60) and (0,20),
        // with the text anchor at (20,40). The rows above y = s stay transparent.
        Point top_left = new Point(left, left + top);
        Point top_right = new Point(left + right, left + top);
        Point center_right = new Point(left + right, left + tamano_icono * 2);
        Point inferior_right = new Point(left + right, left + tamano_icono * 6);
        Point bottom_center = new Point(left + tamano_icono * 2, left + bottom);
        Point inferior_left = new Point(left, left + tamano_icono * 6);
        Point center_left = new Point(left, left + tamano_icono * 2);
        Point inic_texto = new Point(left + tamano_icono * 2, left + tamano_icono * 4);
        //Crea un path y conecta las coordenadas anteriores
        Path path = new Path();
        // The outline is a pin: a full-width block from y = s to y = 6s that narrows to a tip at
        // the bottom centre.
        path.moveTo(top_left.x, top_left.y);
        path.lineTo(top_right.x, top_right.y);
        path.lineTo(center_right.x, center_right.y);
        path.lineTo(inferior_right.x, inferior_right.y);
        path.lineTo(bottom_center.x, bottom_center.y);
        path.lineTo(inferior_left.x, inferior_left.y);
        path.lineTo(center_left.x, center_left.y);
        path.lineTo(top_left.x, top_left.y);
        path.close();
        //Crea un paint sencillo
        Paint p = new Paint();
        //Coloca los gradientes de color correspondientes
        float[] pos = {0f, 1f};
        // Gradient stops sit at 0 and 1; both colours are filled from resources below, according
        // to tipo.
        int[] cols = {0, 0};

        // Tipo 1 runs from colorPrimary to colorPrimaryDark, and any other tipo from
        // colorBackGround to colorPrimaryLight. The getColor overload that takes a Theme exists
        // from API 23.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (tipo == 1) { //X
                cols[0] = getResources().getColor(R.color.colorPrimary, getTheme());
                cols[1] = getResources().getColor(R.color.colorPrimaryDark, getTheme());
            } else {
                cols[0] = getResources().getColor(R.color.colorBackGround, getTheme());//Positivo minimo
                cols[1] = getResources().getColor(R.color.colorPrimaryLight, getTheme());//Positivo maximo
            }
        } else { //inferior a android M
            if (tipo == 1) { //X
                cols[0] = getResources().getColor(R.color.colorPrimary);
                cols[1] = getResources().getColor(R.color.colorPrimaryDark);
            } else {
                cols[0] = getResources().getColor(R.color.colorBackGround);//Positivo minimo
                cols[1] = getResources().getColor(R.color.colorPrimaryLight);//Positivo maximo
            }
        }
        p.setStyle(Paint.Style.FILL);
        // The gradient runs vertically from y = 2s to the tip at 8s. CLAMP keeps the first colour
        // in the strip above 2s, which the border band then paints over.
        p.setShader(new LinearGradient(0.0f, center_left.y, 0.0f, bottom, cols, pos, Shader.TileMode.CLAMP));
        p.setAntiAlias(true);
        c.drawPath(path, p);
        //Crea el otro paint
        Paint p_borde = new Paint();
        //Crea un path y conecta las coordenadas anteriores
        Path path_borde = new Path();
        // The border band is the strip between y = s and y = 2s across the full width, filled with
        // the color argument over the body.
        path_borde.moveTo(top_left.x, top_left.y);
        path_borde.lineTo(top_right.x, top_right.y);
        path_borde.lineTo(center_right.x, center_right.y);
        path_borde.lineTo(center_left.x, center_left.y);
        path_borde.lineTo(top_left.x, top_left.y);
        path_borde.close();
        p_borde.setColor(color); //Seleccion el color del borde
        p_borde.setStyle(Paint.Style.FILL);
        p_borde.setAntiAlias(true);
        c.drawPath(path_borde, p_borde);
        p_borde.setStyle(Paint.Style.FILL);
        // The same Paint is reused for the label: white text for tipo 1, black for any other tipo.
        if (tipo == 1) { //X
            p_borde.setColor(Color.WHITE);
        } else {
            p_borde.setColor(Color.BLACK);
        }

        p_borde.setTextAlign(Paint.Align.CENTER);
        p_borde.setTextSize(Math.round(getResources().getDimension(R.dimen.map_text_marker_size)));
        // The text is centred at x = 2s with its baseline at y = 4s, inside the body below the
        // border band; for s = 10 that is (20,40).
        c.drawText(text, inic_texto.x, inic_texto.y, p_borde);

        return make;
    }
}
