/*
 * Displays one message and lets the user delete it. onCreate rebuilds the message from a JSON
 * extra and fills the title bar and the subtitle, body and date views. If the message is unread,
 * it clears its notification and starts readMensajesToBd to mark it read on the server and in the
 * local table. The toolbar's delete item asks for confirmation and runs deleteMensajesToBd,
 * closing the screen when that task finishes; the up arrow just closes it.
 */
package www.elecon.cl.propietariomaquinas;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import www.elecon.cl.propietariomaquinas.Bd.Bd;
import www.elecon.cl.propietariomaquinas.Bd.deleteMensajesToBd;
import www.elecon.cl.propietariomaquinas.Bd.readMensajesToBd;
import www.elecon.cl.propietariomaquinas.Listas.ListaMensajes;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.Functions;

public class MensajeActivity extends AppCompatActivity {
    private static final String TAG = "MM";
    /**
     * Evaluates to "propietariomaquinas.MM".
     */
    public static final String ACTION = "propietariomaquinas." + TAG;
    private Context ctx;
    private Functions funciones;
    private ConnectionDetector cd;
    private RelativeLayout MMStatus_relative;
    private ProgressBar MMStatus_progress;
    private TextView MMStatus_text;
    private LinearLayout MMContent_linear;
    private TextView MM_Subtitulo,MM_Cuerpo,MM_Fecha;
    private Snackbar Snackbar;
    private ListaMensajes mensaje=null;
    private boolean carga_cabezera=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensaje);

        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        ctx = this;
        funciones = new Functions();
        cd = new ConnectionDetector(ctx);
        getSupportActionBar().setSubtitle("");
        MMStatus_relative =(RelativeLayout) findViewById(R.id.MM_status_relative);
        MMStatus_progress=(ProgressBar) findViewById(R.id.MM_status_progress);
        MMStatus_text=(TextView) findViewById(R.id.MM_status_textview);
        // The loading status is shown here and hidden again once the fields are filled, all before
        // onCreate returns.
        MMStatus_relative.setVisibility(View.VISIBLE);
        MMStatus_progress.setVisibility(View.VISIBLE);
        MMStatus_text.setVisibility(View.VISIBLE);
        MMStatus_text.setText("Cargando ...");
        funciones.setProgressDeterminateDrawableColor(ctx, MMStatus_progress, R.color.colorStatusOk);
        funciones.setProgressIndeterminateDrawableColor(ctx, MMStatus_progress,R.color.colorStatusOk);
        MMContent_linear=(LinearLayout) findViewById(R.id.MM_content_linear);
        MM_Subtitulo=(TextView) findViewById(R.id.MM_Subtitulo);
        MM_Cuerpo=(TextView) findViewById(R.id.MM_Cuerpo);
        MM_Fecha=(TextView) findViewById(R.id.MM_Fecha);
        Gson gson = new Gson();
        // The starting Intent must carry extras with the message serialised by Gson under
        // "ListaMensajeObjeto". Without extras, getExtras() returns null and onCreate fails here.
        mensaje = gson.fromJson(getIntent().getExtras().getString("ListaMensajeObjeto"), ListaMensajes.class);
        getSupportActionBar().setTitle(mensaje.get_TITULO_M());
        MM_Subtitulo.setText(mensaje.get_SUBTITULO_M());
        MM_Cuerpo.setText(mensaje.get_CUERPO_M());
        MM_Fecha.setText(mensaje.get_FECHA_M());
        MMStatus_relative.setVisibility(View.GONE);
        // Only unread messages trigger the notification cancel and the read task, so reopening a
        // message already marked read sends nothing.
        if(!mensaje.get_LEIDO_M())
        {
            NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is CID_M parsed as an int, so CID_M must be a decimal number
            // such as "15". Anything else throws NumberFormatException.
            nMgr.cancel(Integer.parseInt(mensaje.get_CID_M()));
            // The empty callback means the screen neither waits for nor reacts to the outcome of
            // marking the message read.
            new readMensajesToBd(ctx,
                    "https://app.example/sitio/sistemas/sgdo/peticiones/peticiones_propmaq_newtoken.php",
                    new Bd(ctx),
                    mensaje.get_CID_MD(),
                    new Runnable() {
                        @Override
                        public void run() {

                        }
                    }).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_mensaje, menu);
        return true;
    }
    //----------------------------
//   Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            // Deletion is routed through funciones.showDialogConfirm with the prompt "Estas Seguro
            // ?", and the task starts only inside the Runnable given to it. finish() runs from the
            // task's callback, which deleteMensajesToBd calls after the post whether or not the
            // row was removed.
            case R.id.action_toolbar_mm_eliminar:{
                funciones.showDialogConfirm(ctx, "Estas Seguro ?", "Si", "No", new Runnable() {
                    @Override
                    public void run() {
                        new deleteMensajesToBd(ctx,
                                "https://app.example/sitio/sistemas/sgdo/peticiones/peticiones_propmaq_newtoken.php",
                                new Bd(ctx),
                                mensaje.get_CID_MD(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }).execute();
                    }
                }, null);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    //-----------------------------------------
//        On Resume
    @Override
    protected void onResume() {
        super.onResume();
    }


}
