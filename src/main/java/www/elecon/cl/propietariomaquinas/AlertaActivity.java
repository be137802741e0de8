/*
 * Shows one machine alert. onCreate copies the machine, line, position, colour and date from the
 * launching intent into fields that the map callback and the spoken announcement read later. When
 * the map is ready, it centres on the alert position and places a marker bitmap drawn in code. For
 * alerts whose type and origin extras are both "1", the speech engine's init callback starts a
 * background task that repeatedly sounds, vibrates and speaks the alert until it is cancelled or
 * finishes its rounds; onPause shuts the engine and cancels the task. A confirmation thread finds
 * the line's server in the local database, posts the confirmation over HTTP and hands progress and
 * outcome back to the button through a handler.
 */
package www.elecon.cl.propietariomaquinas;

import android.Manifest;
import android.content.Context;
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.Bd.Bd;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;

public class AlertaActivity extends AppCompatActivity  implements OnMapReadyCallback, TextToSpeech.OnInitListener{

    private GoogleMap mMap;
    private String tipo_alerta, lat_alerta, lon_alerta, maquina_alerta, nombre_alerta, fecha_alerta, cevemaq_alerta;
    /**
     * colorlinea_alerta goes to Color.parseColor, so it must be a form that method accepts, such
     * as #RRGGBB; linea is the key looked up in the local lineas table.
     */
    private String linea_alerta, colorlinea_alerta, linea;
    private TextToSpeech tts;
    private MediaPlayer player;
    /**
     * Set only after a successful engine init; the announcement loop waits on it, and onPause
     * calls stop only when it is true.
     */
    private Boolean tts_ok=false;
    private Context ctx;
    /**
     * The running announcement task; onPause, the task's own onCancelled and any confirmation
     * message clear it.
     */
    private Habla habla;
    private TextView AlertaText;
    private SupportMapFragment mapFragment;
    private boolean map_ready;
    private boolean permiso_pedido;
    /**
     * Together with tipo_alerta, this decides in onInit whether the spoken announcement starts;
     * both must be "1".
     */
    private String from_alerta;

    private ActionProcessButton AlertaBtnConf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx=this;
        // These flags let the alert appear over the lock screen, wake the display and keep it on
        // while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_alerta);
        // If the action bar is missing, the exception is only logged here.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The engine starts asynchronously and reports through onInit, which is the only place the
        // announcement can start.
        tts = new TextToSpeech(this, this);

        //-- Google Map --//
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.AlertaMap);

        //-- Objetos --//
        AlertaText = (TextView) findViewById(R.id.AlertaText);
        AlertaBtnConf = (ActionProcessButton) findViewById(R.id.AlertaBtnConfirma);
        // Progress mode makes the values posted by the confirmation thread, 20 up to 80, show as a
        // filling bar.
        AlertaBtnConf.setMode(ActionProcessButton.Mode.PROGRESS);

        //-- Bundle --//
        tipo_alerta= getIntent().getExtras().getString("tipo_alerta");
        nombre_alerta= getIntent().getExtras().getString("nombre_alerta");
        lat_alerta= getIntent().getExtras().getString("lat_alerta");
        lon_alerta= getIntent().getExtras().getString("lon_alerta");
        maquina_alerta= getIntent().getExtras().getString("maquina_alerta");
        fecha_alerta= getIntent().getExtras().getString("fecha_alerta");
        cevemaq_alerta= getIntent().getExtras().getString("cevemaq_alerta");
        linea_alerta= getIntent().getExtras().getString("linea_alerta");
        linea= getIntent().getExtras().getString("linea");
        colorlinea_alerta= getIntent().getExtras().getString("colorlinea_alerta");
        from_alerta= getIntent().getExtras().getString("from_alerta");

        //-- Actionbar --//
        getSupportActionBar().setTitle("Alerta - "+nombre_alerta);
        getSupportActionBar().setSubtitle("Maquina "+maquina_alerta+" - "+linea_alerta);

        AlertaText.setText(fecha_alerta);
        // The confirm button starts hidden, and the date is the only text shown.
        AlertaBtnConf.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInit(int status) {
        Log.i("TTS status",""+status);
        if (status == TextToSpeech.SUCCESS) {
            // Spanish with a Mexico region, given as three-letter codes.
            Locale spa = new Locale("spa", "MEX");
            tts.setLanguage(spa);
            tts_ok=true;
            if(tipo_alerta.equals("1") && from_alerta.equals("1")) {
                Handler handler = new Handler();
                // After half a second, the player and task are created on this handler's thread.
                // The loop then runs on the shared thread pool rather than the default serial
                // executor.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The default notification sound is reused for every round. If create
                        // returns null, the loop only waits.
                        player = MediaPlayer.create(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        habla = new Habla("Alerta " + nombre_alerta + ", maquina " + maquina_alerta + ", " + linea_alerta);
                        habla.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, 500);
            }
        }
    }

    /**
     * Shows a message with a colour-resource background and white text; the theme-aware getColor
     * exists from API 23, so older versions use the plain overload.
     */
    private void SnackBarShow(View view, int color, String msn, int duration){
        Snackbar snackbar = Snackbar.make(view, msn, duration);
        View snackbarView = snackbar.getView();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            snackbarView.setBackgroundColor(getResources().getColor(color,getApplicationContext().getTheme()));
        }else{
            snackbarView.setBackgroundColor(getResources().getColor(color));
        }
        // The text view id comes from the support design library's snackbar layout.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /** MAPS **/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A later call draws the marker again on the same map, so the old one goes first.
        mMap.clear();
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Both coordinates are parsed from strings; a value Double.parseDouble rejects throws
        // here, before any marker is drawn.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(16).target(new LatLng(Double.parseDouble(lat_alerta),Double.parseDouble(lon_alerta))).build()));
        // From API 23, location permission is checked at runtime. It is asked for once: while
        // map_ready is false, the next onResume requests the map again, and after a refusal the
        // map stays without the my-location layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both fine and coarse location must be granted before the my-location layer is turned
            // on.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                map_ready = true;
            }else if(permiso_pedido){
                map_ready = true;
            }else{
                permiso_pedido = true;
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }else{
            mMap.setMyLocationEnabled(true);
            map_ready = true;
        }
        // The marker uses style 1 of get_icono, the line colour for its top band and the machine
        // number as its label.
        MarkerOptions moptions = new MarkerOptions()
                .position(new LatLng(Double.parseDouble(lat_alerta),Double.parseDouble(lon_alerta)))
                .flat(false)
                .icon(BitmapDescriptorFactory
                .fromBitmap(get_icono(1,Color.parseColor(colorlinea_alerta), maquina_alerta)));
        mMap.addMarker(moptions);

        mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(lat_alerta),Double.parseDouble(lon_alerta))));
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Repeats until onMapReady has enabled the my-location layer or the permission was refused.
        if(!map_ready) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // tts is already null if an earlier pause shut it down; stop is only called on an engine
        // that initialised.
        if(tts!=null){
            if(tts_ok) {
                tts.stop();
            }
            tts.shutdown();
        }
        // With tts null, the running loop just polls. An engine is only created in onCreate, so
        // the announcement does not return on resume.
        tts=null;
        if(habla!=null){
            // cancel(true) interrupts the task's thread, so a sleep in progress ends early and the
            // loop's next isCancelled check exits.
            habla.cancel(true);
        }
        habla=null;
    }

    /**
     * Raises the music stream to its maximum; flags 0 means no volume panel is shown. The
     * announcement calls this once, before its first round.
     */
    public void subevolumen() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                0);
    }

    /**
     * Repeats the announcement off the main thread, reading the activity's tts, player and tts_ok
     * fields directly rather than taking parameters.
     */
    public class Habla extends AsyncTask<String, String, String> {
        private String msn_habla;

        public Habla(String msn_habla) {
            this.msn_habla = msn_habla;
        }

        @Override
        protected String doInBackground(String... params) {
            // An empty message skips the loop, and the task ends at once.
            if(!msn_habla.equals("")) {
                subevolumen();
                // Only completed announcements count towards the limit
                int x = 0;
                // At about 4.5 s per round (1 s after the sound, 3.5 s after the speech), 150
                // rounds last at least about 11 minutes unless cancelled.
                while (x < 150) {
                    if (isCancelled()) {
                        break;
                    }
                    // While tts, player or tts_ok is unavailable, the loop polls once a second
                    // without counting. In that state only cancellation stops it.
                    // onPause may null tts at any moment, so this pass works on its own reference.
                    TextToSpeech voz = tts;
                    if (voz != null && player != null && tts_ok) {
                        // A round starts only when the sound has ended and nothing is being
                        // spoken. Otherwise the pass ends at once and the loop checks again,
                        // without sleeping or counting.
                        if (!player.isPlaying() && !voz.isSpeaking()) {
                            // Play Sound
                            player.start();
                            // Vibrate Phone
                            Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(200);
                            // Wait
                            try {
                                // Gives the notification sound a second before the speech begins.
                                Thread.sleep(1000);
                            } catch (Exception h) {
                                h.getLocalizedMessage();
                            }
                            // Speak message
                            voz.speak(msn_habla.toLowerCase(), TextToSpeech.QUEUE_FLUSH, null);
                            try {
                                // QUEUE_FLUSH drops anything still queued, and this pause lets the
                                // phrase play before the next round's checks.
                                Thread.sleep(3500);
                            } catch (Exception h) {
                                h.getLocalizedMessage();
                            }
                            x = x + 1;
                        }
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception h) {
                        }
                    }
                }
            }
            // The result is unused; onPostExecute only calls the superclass.
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // AsyncTask runs this on the main thread after a cancel, so the field is cleared
            // whichever caller cancelled.
            habla=null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }
    }

    /**
     * Draws a pin-shaped marker whose size scales with one dimension unit. Type 1 uses the primary
     * colours and white text; other values use the background and light colours with black text.
     */
    private Bitmap get_icono(int tipo, int color, String name) {
        int detXS=getResources().getDimensionPixelSize(R.dimen.map_part_marker_size);
        // For a 10 px unit, the bitmap is 40 px wide and 80 px tall.
        int altura=detXS*8, ancho=detXS*4;
        Bitmap bm = Bitmap.createBitmap(ancho,altura, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // For that 10 px unit, the outline runs (0,10), (40,10), (40,20), (40,60), down to the tip
        // at (20,80), then up through (0,60) and (0,20). The strip from y 0 to 10 stays
        // transparent. Point h at (20,40) is the text anchor.
        Point a = new Point(0, detXS),
                b = new Point(ancho, detXS),
                c = new Point(ancho, detXS*2),
                d = new Point(ancho, detXS*6),
                e = new Point(detXS*2, altura),
                f = new Point(0,detXS*6),
                g = new Point(0,detXS*2),
                h = new Point(detXS*2, ancho);
        Path path = new Path();

        path.moveTo(a.x,a.y);
        path.lineTo(b.x,b.y);
        path.lineTo(c.x,c.y);
        path.lineTo(d.x,d.y);
        path.lineTo(e.x,e.y);
        path.lineTo(f.x,f.y);
        path.lineTo(g.x,g.y);
        path.lineTo(a.x,a.y);
        path.close();

        Paint paint = new Paint();
        // Two stops at 0 and 1 give a plain two-colour gradient.
        int[] colores = new int[]{0, 0};
        float[] grad = new float[]{0f, 1f};
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (tipo == 1) {
                colores[0] = getResources().getColor(R.color.colorPrimary,getTheme());
                colores[1] = getResources().getColor(R.color.colorPrimaryDark,getTheme());
            } else {
                colores[0] = getResources().getColor(R.color.colorBackGround,getTheme());
                colores[1] = getResources().getColor(R.color.colorPrimaryLight,getTheme());
            }
        }else{
            if (tipo == 1) {
                colores[0] = getResources().getColor(R.color.colorPrimary);
                colores[1] = getResources().getColor(R.color.colorPrimaryDark);
            } else {
                colores[0] = getResources().getColor(R.color.colorBackGround);
                colores[1] = getResources().getColor(R.color.colorPrimaryLight);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        // The gradient runs vertically from 2 to 8 units (20 to 80 px for a 10 px unit); CLAMP
        // holds the first colour above that, where the line-colour band is painted over it.
        paint.setShader(new LinearGradient(0, detXS*2, 0,altura, colores, grad, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);

        Paint iconoColor = new Paint();
        // This rectangle, from 1 to 2 units down across the full width, is filled with the line
        // colour.
        Point a2 = new Point(0, detXS),
                b2 = new Point(ancho, detXS),
                c2 = new Point(ancho, detXS*2),
                h2 = new Point(0,detXS*2);

        Path path2 = new Path();

        path2.moveTo(a2.x,a2.y);
        path2.lineTo(b2.x,b2.y);
        path2.lineTo(c2.x,c2.y);
        path2.lineTo(h2.x,h2.y);
        path2.lineTo(a2.x,a2.y);
        path2.close();

        iconoColor.setColor(color);
        iconoColor.setStyle(Paint.Style.FILL);
        iconoColor. setAntiAlias(true);
        canvas.drawPath(path2,iconoColor);

        iconoColor.setStyle(Paint.Style.FILL);
        if(tipo==1) {
            iconoColor.setColor(Color.WHITE);
        }else {
            iconoColor.setColor(Color.BLACK);
        }
        iconoColor.setTextAlign(Paint.Align.CENTER);
        iconoColor.setTextSize(Math.round(getResources().getDimension(R.dimen.map_text_marker_size)));
        // drawText uses y as the baseline, so the centred label sits just above the pin's vertical
        // middle.
        canvas.drawText(name,h.x,h.y,iconoColor);

        return bm;
    }
    /** FIN MAPS**/

    //-- Conf_Alerta --//
    private class ConfirmaAlerta extends Thread{
        /**
         * A private copy of the alert's value, shadowing the activity field of the same name.
         */
        private String cevemaq_alerta;
        /**
         * The no-argument Handler binds to the looper of the thread that constructs this object.
         * UI updates in run_ConfirmaAlerta need that to be the main thread.
         */
        private Handler Handler_ConfirmaAlerta = new Handler();

        private ConfirmaAlerta(String cevemaq_alerta){
            this.cevemaq_alerta = cevemaq_alerta;
        }

        /**
         * All database and network work happens on this thread, and each result returns through
         * the handler as a code: 4 for progress, 1 for a reply, 2 for an I/O error, 3 for no
         * connection.
         */
        public void run(){
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            if (cd.isConnectingToInternet()) {
                Bd bd = new Bd(ctx);
                String servidor = "", basedato="";
                bd.abrir("Leer");
                // Single quotes are doubled so the line name stays one SQL string literal.
                String lineaSql = linea == null ? null : linea.replace("'", "''");
                Cursor c_lineas = bd.Bd_query_select("select servidor_linea,basedato_linea from lineas where linea ='"+lineaSql+"' ");
                // If several rows match, the last one's server and database win. With none, both
                // stay empty strings and the URL is built from the suffix alone.
                if (c_lineas.moveToFirst()) {
                    do {
                        servidor = c_lineas.getString(0);
                        basedato = c_lineas.getString(1);
                    } while (c_lineas.moveToNext());
                }
                c_lineas.close();
                bd.close();
                Map<String, String> parametros = new HashMap<String, String>();
                SharedPreferences settings = getSharedPreferences("PropMaq", 0);
                // Stored identity and token values, with fixed defaults when nothing has been
                // saved.
                String rut = settings.getString("Rut","12345678-9");
                String imei = settings.getString("Imei","0");
                String token2 = settings.getString("TOKEN","");
                parametros.put("tipo","CEV");
                parametros.put("cevemaq_alerta",cevemaq_alerta);
                parametros.put("rut",rut);
                parametros.put("local",""+true);
                parametros.put("imei",imei);
                parametros.put("token",token2);
                parametros.put("basedato",basedato);

                try {
                    // The URL joins the server found above with MainActivity.serverUrlLocal. The
                    // call blocks this thread until it returns.
                    String respuesta = HTTP.post("https://"+servidor+MainActivity.serverUrlLocal, parametros);
                    //-- Progreso Anima --//
                    boolean wait_anima=true;
                    // The bar animates only after the reply arrives. It posts 20, 40, 60 and 80
                    // with a 300 ms sleep after each of the first three, then posts the reply as
                    // code 1.
                    int p_anima=20;
                    while (wait_anima) {
                        Handler_ConfirmaAlerta.postDelayed(new run_ConfirmaAlerta("4",""+p_anima), 0);
                        p_anima=p_anima+20;
                        // At 100 the loop ends before sleeping, so 80 is the last progress value
                        // posted.
                        if(p_anima>80){
                            wait_anima=false;
                            continue;
                        }
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }
                    }

                    Handler_ConfirmaAlerta.postDelayed(new run_ConfirmaAlerta("1", respuesta), 0);
                } catch (IOException e) {
                    // An IOException from the post becomes code 2, with empty data.
                    String respuesta = "";
                    Handler_ConfirmaAlerta.postDelayed(new run_ConfirmaAlerta("2", respuesta), 0);
                }

            }else{
                // With no connection, nothing is read or sent.
                Handler_ConfirmaAlerta.postDelayed(new run_ConfirmaAlerta("3",""),0);
            }
        }

        /**
         * Runs on the handler's thread and branches on the code. The error codes share the reset
         * of the button to progress 0.
         */
        private class run_ConfirmaAlerta implements Runnable{
            private String tipo;
            private String data;

            public run_ConfirmaAlerta(String tipo, String data){
                this.tipo=tipo;
                this.data=data;
            }

            public void run() {
                if(tipo.equals("4")){
                    AlertaBtnConf.setProgress(Integer.parseInt(data));
                }

                // Every message stops the spoken announcement, including progress ticks, so the
                // first tick at 20 already silences it.
                if(habla!=null){
                    habla.cancel(true);
                    habla=null;
                }
                if(tipo.equals("1")){
                    if(data!=null && !data.equals("")) {
                        try {
                            // The reply must be a JSON object with a boolean OK. A non-object
                            // reply or a missing key throws JSONException and takes the error
                            // branch.
                            JSONObject json = new JSONObject(data.trim());
                            if (json.getBoolean("OK")) {
                                SnackBarShow(AlertaBtnConf,R.color.colorStatusOk,"Confirmada", Snackbar.LENGTH_SHORT);
                                // Finishing a second later keeps the success message briefly
                                // visible before the activity closes.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            } else {
                                SnackBarShow(AlertaBtnConf,R.color.colorStatusBad,"Error con Servidor",Snackbar.LENGTH_LONG);
                                // Returns the button to an empty bar, ready for another attempt.
                                AlertaBtnConf.setMode(ActionProcessButton.Mode.PROGRESS);
                                AlertaBtnConf.setProgress(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SnackBarShow(AlertaBtnConf,R.color.colorStatusBad,"Error con Servidor",Snackbar.LENGTH_LONG);
                            AlertaBtnConf.setMode(ActionProcessButton.Mode.PROGRESS);
                            AlertaBtnConf.setProgress(0);
                        }
                    }else {
                        SnackBarShow(AlertaBtnConf,R.color.colorStatusBad,"Error con Servidor",Snackbar.LENGTH_LONG);
                    }
                }

                if(tipo.equals("2")){
                    SnackBarShow(AlertaBtnConf,R.color.colorStatusBad,"Error con Servidor",Snackbar.LENGTH_LONG);
                    AlertaBtnConf.setMode(ActionProcessButton.Mode.PROGRESS);
                    AlertaBtnConf.setProgress(0);
                }

                if(tipo.equals("3")) {
                    SnackBarShow(AlertaBtnConf, R.color.colorStatusBad, "Sin Internet", Snackbar.LENGTH_LONG);
                    AlertaBtnConf.setMode(ActionProcessButton.Mode.PROGRESS);
                    AlertaBtnConf.setProgress(0);
                }
            }
        }
    }
    //-- Fin Conf_Alerta --//
}
