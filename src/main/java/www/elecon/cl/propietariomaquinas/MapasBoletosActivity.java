/*
 * Shows the sale location screen for a ticket. It inflates the map layout and puts the machine
 * number and plate from the launching intent into the action bar. It also wires a bottom sheet
 * whose footer arrow points down when expanded and up when collapsed. All the work happens in
 * onCreate: tapping the footer strip posts a toggle of the sheet state, and the views bound at the
 * end are kept in fields. The launching intent must carry extras, because getExtras() is
 * dereferenced without a check.
 */
package www.elecon.cl.propietariomaquinas;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;

import www.elecon.cl.propietariomaquinas.Listas.ListaBoleteroMapa;
import www.elecon.cl.propietariomaquinas.Listas.ListaDetalleBoletos;
import www.elecon.cl.propietariomaquinas.Listas.ListaTsDetalle;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.RecycleViewAdapter;

public class MapasBoletosActivity extends AppCompatActivity {
    //Variable general
    private Context ctx;
    private Functions funciones;
    private ConnectionDetector cd;
    private Snackbar MainSnackbar_internet;

    //Variables_mapa
    private GoogleMap mMap; //Mapa
    private SupportMapFragment mapFragment; //Fragmento del mapa
    private boolean map_ready; //indica cuando el mapa está listo
    private final static String TAG = "HA"; //Indica la etiqueta usada en el Log de este activity

    //Variables TS_detalle
    private final ArrayList<String> TsDetalle_id = new ArrayList<>();
    private final ArrayList<ListaTsDetalle> TsDetalle_array = new ArrayList<>();
    private Boolean thread_live = false;
    private ArrayList<String> Maquinas_Id = new ArrayList<>();
    private ArrayList<ListaBoleteroMapa> Maquinas_array = new ArrayList<>();

    //Variables_del buttonSheet
    private LinearLayout footer_linear;
    private TextView footer_vel;
    private TextView footer_fecha;

    private LinearLayout ts_linear;
    private TextView ts_cond_var;
    private TextView ts_fechas;
    private RecyclerView ts_detalle;
    private TextView ts_none;

    private BottomSheetBehavior mBottomSheetBehavior;
    private View bottomSheet;
    //Adaptadores
    private RecycleViewAdapter TsDetalle_lista_adapter_recycle;

    //Atributos
    public static final String ACTION = "propietariomaquinas.HA";

    //Constructor
    public MapasBoletosActivity() {
        // Required empty public constructor
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById below; without it those lookups find no
        // views and the listener and callback setup on them cannot run.
        setContentView(R.layout.activity_mapas_boletos);
        // Only the up arrow is guarded here: an exception, such as a theme without an action bar,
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

        getSupportActionBar().setTitle("Ubicación Venta");
        // getString returns null for a missing key, and string concatenation prints it as "null";
        // with MAQUINA 7 and PATENTE AB1234 the subtitle reads "Máquina 7 - AB1234".
        getSupportActionBar().setSubtitle("Máquina " + getIntent().getExtras().getString("MAQUINA") + " - " + getIntent().getExtras().getString("PATENTE"));

        // The ticket detail travels as a Serializable extra under "objeto1"; the cast throws
        // ClassCastException if another type is stored under that key.
        ListaDetalleBoletos listaDetalleBoletos = (ListaDetalleBoletos) getIntent().getExtras().getSerializable("objeto1");

        // The fragment is found among those inflated from the layout, so this lookup depends on
        // setContentView having run.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        //Buttom sheet
        bottomSheet = findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from throws IllegalArgumentException unless the view is a
        // CoordinatorLayout child whose layout params carry a BottomSheetBehavior.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The arrow is looked up on each state change; dragging, settling and hidden
                // states leave its icon as it is.
                ImageView arrow = findViewById(R.id.MAP_footer_arrow);
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        // For an expanded sheet, the icon is swapped to the down arrow between a
                        // fade-out and a fade-in on the same view.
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
                // toggle runs 100 ms after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An expanded sheet is asked to collapse.
                        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        // A collapsed sheet is asked to expand; states such as dragging or
                        // settling match neither check and are left alone.
                        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }

                    }
                }, 100);
            }
        });
        // These footer and detail views are only bound here; onCreate sets no text on them, so
        // they show what the layout defines.
        footer_vel = findViewById(R.id.MAP_footer_vel);
        footer_fecha = findViewById(R.id.MAP_footer_fecha);

        ts_linear = findViewById(R.id.MAP_ts_linear);
        ts_cond_var = findViewById(R.id.MAP_ts_cond_var);
        ts_fechas = findViewById(R.id.MAP_ts_fechas);
        ts_detalle = findViewById(R.id.MAP_ts_detalle);
        ts_none = findViewById(R.id.MAP_ts_none);
    }

}
