/*
 * Main screen of the app, which runs a startup chain, keeps a drawer of fragments and keeps a
 * local copy of lines and machines in step with a server. On each resume it registers two
 * receivers, checks the location permissions and stores the device's ANDROID_ID under "Imei". It
 * then runs inicio, which waits for an FCM_ID to appear in the "PropMaq" preferences, and then
 * inicio_dos, which either opens the login screen or syncs messages and posts a registration
 * request through SendRegHttp_Atask. The registration reply updates the drawer name, session
 * state, update prompt and the lineas/maquinas tables, and chooses the first fragment. The
 * MainActivo and sin_internet fields are shared by the delayed retries and the connectivity
 * receiver, so each step can resume at the right point after a pause or after the connection comes
 * back.
 */
package www.elecon.cl.propietariomaquinas;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import www.elecon.cl.propietariomaquinas.Bd.Bd;
import www.elecon.cl.propietariomaquinas.Bd.getMensajesToBd;
import www.elecon.cl.propietariomaquinas.Fragments.Boletero;
import www.elecon.cl.propietariomaquinas.Fragments.Mensajes;
import www.elecon.cl.propietariomaquinas.Fragments.MisMaquinas;
import www.elecon.cl.propietariomaquinas.Fragments.Pagos;
import www.elecon.cl.propietariomaquinas.Fragments.Salidas;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;

/**
 * Acts as its own drawer listener, so onNavigationItemSelected receives every drawer tap and turns
 * it into a fragment swap, an activity launch or the exit request.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";
    public static final String ACTION = "propietariomaquinas.MAIN";
    /**
     * The activity itself, kept so that inner tasks, receivers and runnables can open preferences,
     * the database and dialogs.
     */
    private Context ctx;
    private TextView MainEstado;
    private ProgressBar MainProgress;
    private RelativeLayout MainLayout;
    private FrameLayout fragment;
    private Functions funciones = new Functions();
    private RelativeLayout MainSesion_relative;
    private TextView MainSesion_text;
    /**
     * True only between onResume and onPause. The FCM polling thread and every delayed retry check
     * it, so they stop once the screen is paused.
     */
    private Boolean MainActivo = false;
    private Snackbar MainSnackbar;
    /**
     * Holds the registration task that is in flight. While it is non-null, inicio_dos posts no
     * second request. It is reset to null in onPostExecute and onCancelled.
     */
    private SendRegHttp_Atask SRH_Atask = null;
    /**
     * Tells the connectivity receiver what to resume. 0 means nothing is pending, 1 means inicio
     * stopped for lack of internet, 2 means the registration was not sent, and 3 means the link
     * dropped after startup finished.
     */
    private int sin_internet = 0;
    /**
     * Set only once inicio_dos has scheduled the registration, so a lost connection during startup
     * does not yet raise the offline snackbar.
     */
    private Boolean onResumido_listo=false; //PROTEGER SNACKBAR
    private Toolbar toolbar;
    /**
     * Set to "MENSAJE" when the launching intent asks for the messages screen. It is read and
     * cleared when the first registration reply picks the opening fragment.
     */
    String FROM = "";

    private NavigationView navigationView;
    TextView mensajesC;
    TextView tv_nav_drawer_count;

    /**
     * Request code given to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Registration endpoint that SendRegHttp_Atask posts to. It is also handed to getMensajesToBd
     * for the message sync.
     */
    public static final String serverUrl = "https://api.example/sitio/sistemas/sgdo/peticiones/peticiones_propmaqelecon_newtoken.php";

    public static String serverUrlLocal = "/sitio/sistemas/sgdo/peticiones/peticiones_propmaqelecon_newtoken.php";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ctx = this;
        // Cleared again here so that a recreated activity starts with the offline snackbar held
        // back.
        onResumido_listo = false;


        Bd bd = new Bd(ctx);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);


        MainLayout = (RelativeLayout) findViewById(R.id.MainLayoutInicio);
        MainProgress = (ProgressBar) findViewById(R.id.MainProgress);
        MainEstado = (TextView) findViewById(R.id.MainEstado);
        // On API 21 and lower the indeterminate spinner is tinted by hand with the accent color.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
            MainProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
        // The splash layout, spinner and status text start visible. The status text reports each
        // startup step until a successful registration reply runs the transition to the main
        // content.
        MainLayout.setVisibility(View.VISIBLE);
        MainProgress.setVisibility(View.VISIBLE);
        MainEstado.setVisibility(View.VISIBLE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is hidden during the splash and is handed to showViewEfectMain when the
        // registration reply arrives.
        toolbar.setVisibility(View.GONE);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        fragment = (FrameLayout) findViewById(R.id.fragment);
        MainSesion_text = (TextView) findViewById(R.id.MainSesion_text);
        MainSesion_relative = (RelativeLayout) findViewById(R.id.MainSesion_relative);

        // Clears the stored session for installs with versionCode 12 or lower whose saved
        // VERSION_CODE differs. For example, a first run with versionCode 10 reads 0, removes
        // Sesion, NOM, SU and VS, and saves 10, so the next start skips this. With versionCode 13
        // nothing is removed and VERSION_CODE is never written.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            SharedPreferences settings = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
            int versionCode = pinfo.versionCode;
            int versionCode_actual = settings.getInt("VERSION_CODE", 0);
            if (versionCode_actual != versionCode && versionCode <= 12) {
                SharedPreferences.Editor edit = settings.edit();
                edit.remove("Sesion");
                edit.remove("NOM");
                edit.remove("SU");
                edit.remove("VS");
                edit.putInt("VERSION_CODE", versionCode);
                edit.commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The action view of the messages drawer item, which shows the unread count that
        // cantidadMensajes writes.
        mensajesC = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_mensajes));
        tv_nav_drawer_count = (TextView) findViewById(R.id.tv_nav_drawer_count);
        tv_nav_drawer_count.setVisibility(View.GONE);

        // Opened from a notification-style intent with extra FROM = "MENSAJE", the first fragment
        // shown after registration becomes the messages list. Any other value is ignored.
        if (getIntent() != null && getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
            if (getIntent().getExtras().getString("FROM") != null) {
                if (getIntent().getExtras().getString("FROM").equals("MENSAJE")) {
                    FROM = "MENSAJE";
                }
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Counts unread messages by walking the cursor of rows whose LEIDO_M holds the text 'false'.
     * It writes the count to both the drawer item and the drawer header badge. It runs from the
     * message-sync callback and from the CMEN broadcast.
     */
    private void cantidadMensajes() {

        Bd bd = new Bd(ctx);
        bd.abrir("Leer");

        String QUERY = "select CID_MD,CID_D,LEIDO_M,TITULO_M,SUBTITULO_M,CUERPO_M,FECHA_M " +
                " from mensajes " +
                "where 1=1 " +
                " and LEIDO_M ='false' order by  FECHA_M desc;";
        // Incremented once per cursor row. For example, 3 unread rows give "3" on both badges,
        // while 0 rows blank the item text and hide the header badge.
        int CONT = 0;
        Cursor cursor = bd.Bd_query_select(QUERY);
        if (cursor.moveToFirst()) {
            do {
                CONT++;
            } while (cursor.moveToNext());
        }
        cursor.close();

        bd.close();

        mensajesC.setGravity(Gravity.CENTER_VERTICAL);
        mensajesC.setTypeface(null, Typeface.BOLD);
        mensajesC.setTextColor(getResources().getColor(R.color.colorStatusBad));
        if (CONT == 0) {
            mensajesC.setText("");
            tv_nav_drawer_count.setVisibility(View.GONE);
        } else {
            mensajesC.setText("" + CONT);
            tv_nav_drawer_count.setVisibility(View.VISIBLE);
            tv_nav_drawer_count.setText("" + CONT);
        }


    }

    /**
     * Creates a single default-importance channel whose id and name are fixed strings. Any
     * notification posted to it on API 26 and above must use that same channel id.
     */
    private void createNotificationChannel() {

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id is the key that the system stores the channel under, so changing it
            // creates a second channel instead of renaming this one.
            NotificationChannel channel = new NotificationChannel("www.elecon.cl.propietarios", "Elecon", importance);
            channel.setDescription("Elecon");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, and only a closed drawer lets the activity
        // handle it.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_maquinas) {
            setFragment(0, item);
        } else if (id == R.id.nav_pago_maquinas) {
            setFragment(1, item);
        } else if (id == R.id.nav_salidas) {
            setFragment(2, item);
        } else if (id == R.id.nav_boletero) {
            setFragment(3, item);
        } else if (id == R.id.nav_mensajes) {
            setFragment(4, item);
        } else if (id == R.id.nav_info) {
            Intent i = new Intent(ctx, InfoActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_salir) {
            // Exit needs a connection. Offline, the tap only closes the drawer and leaves the
            // session as it was.
            if (internet()) {
                new UnRegistra().execute();
                Toast.makeText(this, "Saliendo", Toast.LENGTH_SHORT).show();
            }
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Replaces the content of the fragment container according to op. Cases 1 to 3 read MENU's
     * title directly, so only cases 0 and 4 accept a null MENU, which is how the registration
     * reply calls them. Any op outside 0 to 4 and -1 commits nothing.
     */
    private void setFragment(int op, MenuItem MENU) {

        FragmentTransaction fragTransaccion = getSupportFragmentManager().beginTransaction();

        switch (op) {
            case 0:
                fragTransaccion.replace(fragment.getId(), new MisMaquinas()).commit();
                if (MENU == null) {
                    // With no tapped item, the title is taken from the first drawer entry, which
                    // is the machines item.
                    toolbar.setTitle(navigationView.getMenu().getItem(0).getTitle());
                } else {
                    toolbar.setTitle(MENU.getTitle());
                }
                break;
            case 1:
                fragTransaccion.replace(R.id.fragment, new Pagos()).commit();
                toolbar.setTitle(MENU.getTitle());
                break;
            case 2:
                fragTransaccion.replace(R.id.fragment, new Salidas()).commit();
                toolbar.setTitle(MENU.getTitle());
                break;
            case 3:
                fragTransaccion.replace(R.id.fragment, new Boletero()).commit();
                toolbar.setTitle(MENU.getTitle());
                break;
            case 4:
                fragTransaccion.replace(R.id.fragment, new Mensajes()).commit();
                // When called from code rather than a tap, the messages entry is checked by hand
                // so the drawer highlight matches the content shown.
                if (MENU == null) {
                    toolbar.setTitle(navigationView.getMenu().getItem(4).getTitle());
                    navigationView.getMenu().getItem(4).setChecked(true);

                } else {
                    toolbar.setTitle(MENU.getTitle());
                }
                break;
            case -1:
                // Clears the container's views directly without a fragment transaction.
                fragment.removeAllViewsInLayout();
                break;
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        MainActivo = false;
        onResumido_listo = false;

        // Exceptions from unregistering the two receivers are swallowed.
        try {
            unregisterReceiver(BroadcastMain);
            unregisterReceiver(ConnectivityChangeReceiver);
        } catch (Exception EX) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivo = true;
        registerReceiver(ConnectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(BroadcastMain, new IntentFilter(ACTION));

        // From API 23, inicio runs only when both location permissions are granted. Otherwise they
        // are requested with code 1 and startup waits for a later onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ///PERMISOS
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                SharedPreferences save = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
                // The ANDROID_ID is saved under the key "Imei". Both SendRegHttp_Atask and
                // UnRegistra send that key to the server as imei.
                String IDUNICO = Settings.Secure.getString(ctx.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                SharedPreferences.Editor edit = save.edit();
                edit.putString("Imei", IDUNICO);
                edit.apply();


                inicio();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                MainEstado.setText("Necesito los permisos.");
            }
        } else {
            SharedPreferences save = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
            String IDUNICO = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPreferences.Editor edit = save.edit();
            edit.putString("Imei", IDUNICO);
            edit.apply();

            inicio();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Snackbar.make(MainLayout, "Es Necesario para continuar", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                break;

            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(ctx, "Es Necesario para continuar", Toast.LENGTH_SHORT).show();
                }
                break;

            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(ctx, "Es Necesario para continuar", Toast.LENGTH_SHORT).show();
                }
                break;

            }
        }
    }

    /**
     * Picks the startup path from the stored FCM_ID. If it is empty, inicio_Fcm runs after 400 ms
     * when online. Otherwise the spinner is hidden and inicio_dos runs after 500 ms.
     */
    private void inicio() {

        SharedPreferences save = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
        String FCM = save.getString("FCM_ID", "");
        if (FCM.equals("")) {
            if (internet()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inicio_Fcm();
                    }
                }, 400);

            } else {
                // sin_internet = 1 lets ConnectivityChangeReceiver call inicio again once a
                // connection appears.
                MainEstado.setText("Necesito Internet para continuar");
                sin_internet = 1;
            }
        } else {
            MainProgress.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inicio_dos();
                }
            }, 500);
        }
    }

    /**
     * Checks internet and Play Services, then starts a background thread that waits for another
     * part of the app to save FCM_ID. The next step is handed back to the UI thread.
     */
    private void inicio_Fcm() {
        if (internet()) {

            if (checkPlayServices()) {
                MainEstado.setText("Revisando Registro, esto puede demorar.");
                // Created here on the UI thread, so runnables posted to it from the polling thread
                // run on the UI thread, where views may be touched.
                final android.os.Handler handler = new android.os.Handler();
                Thread CiclarCargaUnica = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Espera a que se guarde el FCM_ID mientras la actividad siga activa
                        Boolean CICLAR_CARGA = true;
                        // Polls the preferences once per second. The loop ends when a non-empty
                        // FCM_ID is read or when onPause clears MainActivo, and either exit posts
                        // the next step.
                        while (MainActivo && CICLAR_CARGA) {
                            String FCM = ctx.getSharedPreferences("PropMaq", Context.MODE_PRIVATE).getString("FCM_ID", "");
                            Log.i("FCM_ID", FCM);
                            if (!FCM.equals("")) {
                                CICLAR_CARGA = false;
                            }
                            try {
                                // Checks happen about 1 s apart, so a token saved 2.3 s after the
                                // thread starts is seen on the third pass.
                                Thread.sleep(1000);
                            } catch (Exception EX) {
                                EX.getLocalizedMessage();
                            }
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (internet()) {
                                    inicio_dos();
                                } else {
                                    MainEstado.setText("Necesito Internet para continuar");
                                    sin_internet = 1;
                                }
                            }
                        }, 0);

                    }
                });
                CiclarCargaUnica.start();
            } else {
                MainEstado.setText("Necesito Los servivios de Google Play");
            }

        } else {
            MainEstado.setText("Necesito Internet para continuar");
            sin_internet = 1;
        }
    }

    /**
     * Without the Sesion flag, the login screen is started on top of this one. With it, messages
     * are synced and, 300 ms later, the registration request is sent with mOp 1.
     */
    private void inicio_dos() {
        internet();
        SharedPreferences pre = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
        Boolean Sesion = pre.getBoolean("Sesion", false);
        if (!Sesion) {
            Intent i = new Intent(ctx, LoginActivity.class);
            startActivity(i);
        } else {
            // Receives the endpoint, a fresh Bd and a Runnable that recounts unread messages for
            // the drawer badges.
            new getMensajesToBd(ctx, serverUrl, new Bd(ctx), new Runnable() {
                @Override
                public void run() {
                    cantidadMensajes();
                }
            }).execute();

            // The welcome text is shown only while the splash layout is still up.
            if (MainLayout.getVisibility() == View.VISIBLE) {
                MainEstado.setVisibility(View.GONE);
                MainEstado.setText("Bienvenido");
                funciones.showHideViewEfect(ctx, MainEstado, true);
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {//PARA ESPERAR

                    if (internet()) {
                        // A request already in flight makes this run a no-op, so repeated resumes
                        // or reconnects cannot stack registrations.
                        if (SRH_Atask != null) {
                            return;
                        }
                        SRH_Atask = new SendRegHttp_Atask(1);
                        SRH_Atask.execute();

                    } else {
                        // sin_internet = 2 makes the connectivity receiver dismiss the snackbar
                        // and rerun inicio_dos once online.
                        sin_internet = 2;
                        SnackBarShow();
                    }
                    // From here on, ConnectivityChangeReceiver may show the offline snackbar when
                    // the link drops.
                    onResumido_listo = true;
                }
            }, 300);
        }
    }

    /**
     * Logs the user out locally and closes the activity. It resets the session flag, the VS
     * values, the token and the stored version, and sets VSMEN to "-1". FCM_ID, Imei and Rut are
     * kept, so the next start skips the FCM wait.
     */
    public void clearSessonFinish() {
        SharedPreferences _pre = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = _pre.edit();
        edit.putBoolean("Sesion", false);
        edit.putString("VS", "");
        edit.putString("VS_S", "");
        edit.putString("TOKEN", "");
        edit.putString("VERSION_APK","");
        edit.putString("VSMEN", "-1");
        edit.apply();
        finish();
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A user-resolvable problem shows the
     * system dialog, any other problem finishes the activity, and both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
                Log.d("MENSAJE", "FINISH 2");
            }
            return false;
        }
        return true;
    }

    /**
     * Sends the REG request and applies the reply. mOp chooses the retry path: 0 shows a status
     * message and retries inicio_Fcm, while 1 retries inicio_dos. This class creates it only with
     * 1.
     */
    public class SendRegHttp_Atask extends AsyncTask<String, String, String> {

        private int mOp;

        public SendRegHttp_Atask(int op) {
            mOp = op;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {
            String res = null;
            Map<String, String> postDataParams = new HashMap<String, String>();
            SharedPreferences pre = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
            String T = "REG";
            String RUT = pre.getString("Rut", "12345678-9");
            String IMEI = pre.getString("Imei", "0");
            String FCM_ID = pre.getString("FCM_ID", "");
            String VS = pre.getString("VS", "");
            String VS_SESION = pre.getString("VS_S", "0");
            String token = pre.getString("TOKEN", "");
            // The device API level, sent as text.
            String vapi = Build.VERSION.SDK_INT + "";
            String from = "elecon";
            Log.d("MENSAJE", "PRUEBAS"+IMEI);
            PackageInfo pinfo = null;
            try {
                pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            SharedPreferences save = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = save.edit();
            // VERSION_APK holds the PackageInfo's string form until an OK reply overwrites it with
            // the numeric versionCode before the version comparison.
            edit.putString("VERSION_APK",String.valueOf(pinfo));
            edit.apply();

            postDataParams.put("tipo", T);
            postDataParams.put("rut", RUT);
            postDataParams.put("imei", IMEI);
            postDataParams.put("FCM_ID", FCM_ID);
            // vapk carries versionName, while the comparison in onPostExecute uses versionCode.
            postDataParams.put("vapk", pinfo.versionName);
            postDataParams.put("vapi", vapi);
            postDataParams.put("vs", VS);
            postDataParams.put("vs_sesion", VS_SESION);
            postDataParams.put("token", token);
            postDataParams.put("from", from);
            Log.d("MENSAJE", "PRUEBAS IMEI"+IMEI);

            try {
                res = HTTP.post(serverUrl, postDataParams);
            } catch (IOException IOE) {
            }

            return res;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            SRH_Atask = null;
            if (s != null) {
                try {
                    // Every key read below is required. A reply missing any of them throws
                    // JSONException and goes to the 1.5 s retry path.
                    JSONObject json = new JSONObject(s.trim());
                    Boolean OK = json.getBoolean("OK");
                    String NOM = json.getString("NOM");
                    Boolean NEWVS = json.getBoolean("NEWVS");
                    String VS = json.getString("VS");
                    String LINEASS = json.getString("LINEAS");
                    String MAQUINAS = json.getString("MAQUINAS");
                    Boolean SESION = json.getBoolean("SESION");
                    String VS_SESION = json.getString("VS_SESION");
                    String VERSION = json.getString("VERSION");
                    Boolean TOKEN_BAD = json.getBoolean("TOKEN_BAD");

                    // The name from the reply is written into the drawer header.
                    TextView PEPE = (TextView) navigationView.findViewById(R.id.NAV_Nombre);
                    PEPE.setText(NOM);

                    Log.d("MENSAJE","DE VERSION: "+VERSION);

                    // A rejected token ends the session and finishes the activity, while the rest
                    // of this method still runs on the reply.
                    if (TOKEN_BAD) {
                        clearSessonFinish();
                        Log.d("MENSAJE", "FINISH3");
                    }

                    if (OK) {
                        SharedPreferences save = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = save.edit();
                        try {
                            // The server's VERSION string is compared with the installed
                            // versionCode as text. For example, a server value of "15" against
                            // installed 14 gives "15" ≠ "14" and shows the update dialog, while
                            // "14" matches and shows nothing.
                            Integer verPlay = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
                            Log.d("MENSAJE", "VERSION PINFO: "+verPlay);

                            SharedPreferences save2 = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit2 = save2.edit();
                            edit2.putString("VERSION_APK",String.valueOf(verPlay));
                            edit2.apply();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        String smartver = save.getString("VERSION_APK", "");
                        Log.d("MENSAJE"," VERSION "+VERSION+"-----"+smartver);
                        if(!VERSION.equals(smartver)) {

                            pop_nueva_version();

                            Log.d("MENSAJE"," NO SON IGUALES");
                        } else {
                            Log.d("MENSAJE"," SON IGUALES");
                        }


                        // A stored VS_S of "" is treated as a new session and takes the server's
                        // value. A different non-empty value logs the user out. For example,
                        // stored "7" and server "7" keeps the session, but stored "7" and server
                        // "8" calls clearSessonFinish.
                        String VS_SESIONByPre = save.getString("VS_S", "");
                        if (!VS_SESIONByPre.equals(VS_SESION) && !VS_SESIONByPre.equals("")) {
                            clearSessonFinish();
                            Log.d("MENSAJE"," SESION VS_SESION "+VS_SESION);
                            Log.d("MENSAJE"," SESION VS_S "+VS_SESIONByPre);
                            Log.d("MENSAJE", "FINISH4");
                        } else {
                            // This editor is applied only in the SESION branch below, which is
                            // where VS_S and VS actually reach the preferences.
                            edit.putString("VS_S", VS_SESION);
                        }

                        // NEWVS means the server sent a new data set. Both tables are emptied and
                        // refilled from the reply, and every statement's result is folded into the
                        // L and M error flags.
                        if (NEWVS) {

                            Bd bd = new Bd(ctx);
                            bd.abrir("Escribir");
                            Boolean L = false; //false no hay error

                            if (!bd.Bd_query_transaccion("delete from " + "lineas")) {
                                L = true;
                            }

                            // LINEAS arrives as a string holding a JSON array, so it is parsed a
                            // second time. Each element needs LINEA, NOMBRE_LINEA, SERVIDOR_LINEA
                            // and BASEDATO_LINEA.
                            JSONArray LINEAS = new JSONArray(LINEASS.trim());
                            for (int i = 0; i < LINEAS.length(); i++) {
                                JSONObject obj = LINEAS.getJSONObject(i);
                                String LINEA = obj.getString("LINEA");
                                String NOMBRE_L = obj.getString("NOMBRE_LINEA");
                                String SERVIDOR_L = obj.getString("SERVIDOR_LINEA");
                                String BASEDATO_L = obj.getString("BASEDATO_LINEA");

                                if (SERVIDOR_L.equals("legacy.example")) {
                                    SERVIDOR_L+=":81";
                                }

                                // Each value is put in a quoted SQL literal with single quotes
                                // doubled, so a name ab'c is written as 'ab''c'.
                                String CONDICION = "insert into " +
                                        "lineas(linea,nombre_linea,servidor_linea,basedato_linea)" +
                                        "values " +
                                        "('" +
                                        LINEA.replace("'", "''") + "'," +
                                        "'" + NOMBRE_L.replace("'", "''") + "'," +
                                        "'" + SERVIDOR_L.replace("'", "''") + "'," +
                                        "'" + BASEDATO_L.replace("'", "''") + "')";
                                if (!bd.Bd_query_transaccion(CONDICION)) {
                                    L = true;
                                }
                            }

                            // Un error en lineas tambien impide guardar la nueva VS
                            Boolean M = L;
                            if (!bd.Bd_query_transaccion("delete from " + "maquinas")) {
                                M = true;
                            }
                            JSONArray MAQUINASS = new JSONArray(MAQUINAS.trim());
                            for (int i = 0; i < MAQUINASS.length(); i++) {
                                JSONObject obj = MAQUINASS.getJSONObject(i);
                                String LINEA = obj.getString("LINEA");
                                String INUMERO = obj.getString("INUMERO");

                                // Same quoting as for lineas. Each machine row needs LINEA and
                                // INUMERO.
                                String CONDICION = "insert into " +
                                        "maquinas(linea,inumero)" +
                                        "values " +
                                        "('" +
                                        LINEA.replace("'", "''") + "'," +
                                        "'" + INUMERO.replace("'", "''") + "')";
                                if (!bd.Bd_query_transaccion(CONDICION)) {
                                    M = true;
                                }
                            }

                            // The new VS is stored only when every delete and insert succeeded.
                            // Any failure keeps the old stored VS value.
                            if (!M) {
                                edit.putString("VS", VS);
                            }

                            bd.close();
                        }

                        // While the splash is still visible, the reply runs the transition to the
                        // main content and picks the first fragment: messages when FROM is
                        // "MENSAJE" (FROM is then cleared), machines otherwise.
                        if (MainLayout.getVisibility() == View.VISIBLE) {
                            funciones.showViewEfectMain(ctx, MainLayout, toolbar, false);
                                if(FROM.equals("MENSAJE")){
                                    setFragment(4, null);
                                    FROM = "";
                                } else {
                                    setFragment(0, null);
                                }

                        }

                        // SESION decides whether the fragment area or the session notice is shown.
                        // It is stored as SesionMain, and both branches apply the pending edits.
                        if (SESION) {
                            funciones.showHideViewEfect(ctx, fragment, true);
                            funciones.showHideViewEfect(ctx, MainSesion_relative, false);
                            edit.putBoolean("SesionMain", true);
                            edit.apply();
                            Log.d("MENSAJE", " SESION TRUE");
                        } else {
                            funciones.showHideViewEfect(ctx, fragment, false);
                            funciones.showHideViewEfect(ctx, MainSesion_relative, true);
                            edit.putBoolean("SesionMain", false);
                            edit.apply();
                            Log.d("MENSAJE", " SESIONMAIN");
                        }
                        // With mOp 0, a successful reply runs inicio_dos, which sends a second
                        // registration with mOp 1.
                        if (mOp == 0) {
                            inicio_dos();
                            Log.d("MENSAJE", " INICIO DOS()");
                        }
                    } else {

                        // A reply with OK false is retried after 1.5 s, and only while the
                        // activity is still active.
                        if (mOp == 0) {
                            MainEstado.setText("Ha ocurrido un error con el servidor!, Reintentado...");
                        }

                        Handler hadler = new Handler();
                        hadler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (MainActivo) {
                                    if (mOp == 0) inicio_Fcm();
                                    if (mOp == 1) inicio_dos();
                                }
                            }
                        }, 1500);
                    }
                } catch (JSONException e) {

                    // A malformed or incomplete reply uses the same 1.5 s retry as an OK false
                    // reply.
                    e.printStackTrace();
                    if (mOp == 0) {
                        MainEstado.setText("Ha ocurrido un error con el servidor!, Reintentado...");
                    }

                    Handler hadler = new Handler();
                    hadler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MainActivo) {
                                if (mOp == 0) inicio_Fcm();
                                if (mOp == 1) inicio_dos();
                            }
                        }
                    }, 1500);
                }
            } else {

                // No reply at all, from an IOException in doInBackground, is retried the same way.
                if (mOp == 0) {
                    MainEstado.setText("Ha ocurrido un error con el servidor!, Reintentado...");
                }

                Handler hadler = new Handler();
                hadler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivo) {
                            if (mOp == 0) inicio_Fcm();
                            if (mOp == 1) inicio_dos();
                        }
                    }
                }, 1500);
            }
        }

        @Override
        protected void onCancelled() {
            SRH_Atask = null;
        }
    }


    /**
     * On every connectivity change, a connection resumes the step stored in sin_internet. State 1
     * reruns inicio after 600 ms, state 2 dismisses the snackbar and reruns inicio_dos after 300
     * ms, and state 3 only dismisses the snackbar. A loss of connection shows the snackbar once
     * startup is done.
     */
    private BroadcastReceiver ConnectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Handler handler = new Handler();

            ConnectionDetector CD = new ConnectionDetector(ctx);
            if (CD.isConnectingToInternet()) {
                if (sin_internet == 1) {
                    final int mili = 600;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The state is reset inside the delayed runnable, so a second change
                            // event within the 600 ms can post inicio again.
                            sin_internet = 0;
                            if (MainActivo) {
                                inicio();
                            }
                        }
                    }, mili);

                }
                if (sin_internet == 2) {
                    if (MainSnackbar != null) {
                        if (MainSnackbar.isShown()) {
                            MainSnackbar.dismiss();
                        }
                    }
                    final int mili = 300;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sin_internet = 0;
                            if (MainActivo) {
                                inicio_dos();
                            }
                        }
                    }, mili);
                }
                if (sin_internet == 3) {
                    sin_internet = 0;
                    if (MainSnackbar != null) {
                        if (MainSnackbar.isShown()) {
                            MainSnackbar.dismiss();
                        }
                    }
                }

            } else {
                // Before inicio_dos has finished scheduling, a loss of connection is ignored here.
                // The startup steps report offline state through MainEstado instead.
                if (onResumido_listo) {
                    sin_internet = 3;
                    SnackBarShow();
                }
            }
        }
    };

    /**
     * Asks ConnectionDetector on the application context, and only a true result means online.
     */
    private boolean internet() {
        ConnectionDetector CD = new ConnectionDetector(getApplicationContext());
        Boolean isInternet = CD.isConnectingToInternet();
        if (isInternet) {
            return true;
        }
        return false;
    }

    private void SnackBarShow() {

        // The snackbar is indefinite, so it stays until the connectivity receiver dismisses it.
        // The reference is kept in MainSnackbar for that dismissal.
        MainSnackbar = Snackbar.make(MainLayout, R.string.error_not_internet, Snackbar.LENGTH_INDEFINITE);
        View snackBarView = MainSnackbar.getView();
        int mColorStatusBad = R.color.colorStatusBad;
        Functions funciones = new Functions();
        funciones.setViewBackgroundColor(this, snackBarView, mColorStatusBad);
        TextView snackTextMessage = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        snackTextMessage.setTextColor(Color.WHITE);

        MainSnackbar.show();

    }

    /**
     * Handles in-app broadcasts with action ACTION. Each intent must carry both MSN and TIPO
     * string extras. TIPO "CMEN" recounts unread messages, and "MSN_IN" currently triggers
     * nothing.
     */
    private BroadcastReceiver BroadcastMain = new BroadcastReceiver() { //Broadcast reciever para instrucciones externas
        @Override
        public void onReceive(Context context, Intent intent) {
            String MSG = intent.getExtras().getString("MSN").toString().trim();
            String TIPO = intent.getExtras().getString("TIPO").toString().trim();

            if (TIPO.equals("MSN_IN")) {
            }

            if (TIPO.equals("CMEN")) {
                cantidadMensajes();
            }
        }
    };

    private void pop_nueva_version() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("¿Desea actualizar la versión de la aplicación?").setCancelable(false).setNeutralButton("Actualizar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String link1 = "market://details?id="+getPackageName();
                intent.setData(Uri.parse(link1));
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(ctx, " No encuentro Marker Google Play", Toast.LENGTH_LONG).show();
                }
            }
        }).setNegativeButton("Ahora no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();

    }

    /**
     * Loads this package's Play Store page with Jsoup, using a 5 s timeout, and returns the text
     * of the first div whose itemprop is softwareVersion. The result is null when the request
     * fails or no such element exists.
     */
    public class VersionChecker extends AsyncTask<String, String, String> {

        String newVersion;

        @Override
        protected String doInBackground(String... params) {

            try {
                String JS = getPackageName();
                Document document = Jsoup
                        .connect(
                                "https://play.google.com/store/apps/details?id=" +JS+"&hl=es")
                        .timeout(5000)
                        .userAgent(
                                "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get();
                Element element = document.select("div[itemprop=softwareVersion]").first();
                if (element != null) {
                    newVersion = element.ownText();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return newVersion;

        }
    }

    /**
     * Logs the device out. The background step posts a UNR request to every server listed in the
     * lineas table and then empties lineas and maquinas. onPostExecute then clears the session and
     * finishes.
     */
    public class UnRegistra extends AsyncTask<String, String, String> {
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {
            String res = null;
            // Connectivity is checked again on the worker thread. Offline, no request is sent and
            // the tables are kept, but onPostExecute still clears the session.
            if (internet()) {
                Map<String, String> postDataParams = new HashMap<String, String>();

                SharedPreferences pre = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
                String RUT = pre.getString("Rut", "12345678-9");
                String IMEI = pre.getString("Imei", "0");
                String FCM_ID = pre.getString("FCM_ID", "");
                String TOKEN = pre.getString("TOKEN", "");

                postDataParams.put("tipo", "UNR");
                postDataParams.put("rut", RUT);
                postDataParams.put("imei", IMEI);
                // local = "true" goes with each request, which is sent to the servers from lineas
                // rather than to serverUrl.
                postDataParams.put("local", "true");
                postDataParams.put("FCM_ID", FCM_ID);
                postDataParams.put("token", TOKEN);

                Bd bd = new Bd(ctx);
                bd.abrir("Leer");
                String QUERY = "select servidor_linea from " + "lineas" + "  ";
                // res keeps only the last reply that came back. A server that fails with an
                // IOException does not stop the request to the others.
                Cursor cursor = bd.Bd_query_select(QUERY);
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            // Builds each URL from the stored host, which may include ":81", and
                            // the shared path in serverUrlLocal.
                            res = HTTP.post("https://"+cursor.getString(0)+serverUrlLocal, postDataParams);
                            Log.d("UNR RES",""+res.trim());
                        } catch (IOException IOE) {
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                bd.close();


                // The database is closed after reading and opened again for writing before both
                // tables are emptied.
                bd.abrir("Escribir");
                Boolean MAQ = false;
                Boolean LIN = false;
                if (!bd.Bd_query_transaccion("delete from " + "lineas")) {
                    LIN = true;
                }

                if (!bd.Bd_query_transaccion("delete from " + "maquinas")) {
                    MAQ = true;
                }
                bd.close();
            }

            return res;
        }

        protected void onProgressUpdate(String... values) {
        }

        /**
         * Logout happens whatever the servers replied. The reply is parsed only for its OK flag,
         * and that flag is not used afterwards.
         */
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            SRH_Atask = null;
            clearSessonFinish();
            Log.d("MENSAJE", "FINISH");
            if (s != null) {
                try {
                    JSONObject json = new JSONObject(s.trim());
                    Boolean OK = json.getBoolean("OK");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Finishes the enclosing activity.
         */
        private void finishh() {

            finish();
        }

        protected void onCancelled() {

        }

    }
}
