/*
 * Turns incoming Firebase data messages into high-priority notifications on one shared channel,
 * chosen by the TIPO field of a nested JSON payload. UPDATE opens the app's store listing, ALERTA
 * opens AlertaActivity, and MENSAJE opens MainActivity. Alerts also start a ConfirmaAlerta thread,
 * which looks up the line's server and database in the local lineas table and posts a confirmation
 * over HTTP. Messages are passed to getMensajesToBd, whose callback uses BroFrame to broadcast to
 * other screens. Parsing and posting errors are caught once at the end and only logged, so a
 * malformed message shows nothing.
 */
package www.elecon.cl.propietariomaquinas.Fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.AlertaActivity;
import www.elecon.cl.propietariomaquinas.Bd.Bd;
import www.elecon.cl.propietariomaquinas.Bd.getMensajesToBd;
import www.elecon.cl.propietariomaquinas.MainActivity;
import www.elecon.cl.propietariomaquinas.R;
import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;
import www.elecon.cl.propietariomaquinas.Utils.WakeLocker;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Taken before any parsing, and acquire is skipped while WakeLocker reports a hold.
        if(!WakeLocker.isHeld()) {
            WakeLocker.acquire(getApplicationContext());

        }

            // getData holds the message's string key/value pairs, and only the "data" key is read.
            // If that key is absent, ms is null and ms.toString() throws, which lands in the outer
            // catch.
            Map<String, String> remoteMessageData = remoteMessage.getData();
            Log.i("FCM", "" + remoteMessageData);
            try {
                String ms = (String) remoteMessageData.get("data");
                // The message is three levels of JSON: "data" holds title, message and payload;
                // payload holds TIPO (plus DATA for ALERTA and MENSAJE); DATA holds the record's
                // fields. payload, message and title are all required even for types that ignore
                // them, or getString throws JSONException and no notification is shown.
                JSONObject jo = new JSONObject(ms.toString());
                String payload = jo.getString("payload");
                String message = jo.getString("message");
                String title = jo.getString("title");

                // Android's org.json getString returns a nested object as its JSON text, so
                // payload parses whether it was sent as an object or as an encoded string.
                JSONObject jo1 = new JSONObject(payload.toString());
                String Tipo = jo1.getString("TIPO");
                Log.i("FCM", "" + Tipo);

                // The three TIPO checks are separate ifs, but their values are distinct, so at
                // most one branch runs. Any other TIPO is parsed and then ignored.
                if(Tipo.equals("UPDATE")){
                    Log.i("UPDATE", "UPDATE");

                    // Targets this app's own listing through the market: scheme. Request code 0
                    // with flags 0 means a later UPDATE gets back the same PendingIntent instead
                    // of a new one.
                    Intent notintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    PendingIntent pintent = PendingIntent.getActivity(this, 0, notintent, 0);

                    //Configuramos notificacion
                    final NotificationCompat.Builder builder;
                    // This channel id must match the channel created below, or Android O and later
                    // will not display the notification.
                    builder = new NotificationCompat.Builder(this,"www.elecon.cl.propietarios_1");
                    // setPriority and setDefaults only decide sound and heads-up display below
                    // Android O. From O on, the channel's IMPORTANCE_HIGH and sound settings apply
                    // instead.
                    builder.setSmallIcon(R.drawable.ic_cellphone_arrow_down_white_24dp)
                            .setAutoCancel(true)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .setContentTitle("Actualización pendiente")
                            .setContentText("Presiona aquí")
                            .setAutoCancel(true)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                            .setLights(Color.RED, 3000, 3000)
                            .setContentIntent(pintent)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setDefaults(Notification.DEFAULT_SOUND);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setChannelId("www.elecon.cl.propietarios_1");
                    }

                    // Creating a channel whose id already exists does not reset it. Android keeps
                    // the importance, lights, vibration and sound stored the first time, so edits
                    // to these values only reach installs that have never created the channel.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("www.elecon.cl.propietarios_1", "Avisos", NotificationManager.IMPORTANCE_HIGH);
                        channel.enableLights(true);
                        channel.enableVibration(true);
                        channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI,
                                new AudioAttributes.Builder()
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                        .build());
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(channel);
                        }
                    }

                    // The fixed id 0 makes each new UPDATE replace the previous update
                    // notification instead of adding another.
                    notificationManager.notify(0, builder.build());

                }

                //ALERTA
                if (Tipo.equals("ALERTA")) {
                    // These empty defaults are never displayed: if parsing fails partway, the
                    // JSONException catch below skips the notification entirely.
                    String tipo_alerta = "";
                    String nombre_alerta = "";
                    String lat_alerta = "";
                    String lon_alerta = "";
                    String maquina_alerta = "";
                    String fecha_alerta = "";
                    String cevemaq_alerta = "";
                    String linea_alerta = "";
                    String linea = "";
                    String colorlinea_alerta = "";
                    // DATA is read outside the inner try, so a missing DATA key goes to the outer
                    // catch, while malformed JSON inside DATA is caught by the inner one.
                    String DATA = jo1.getString("DATA");

                    try {
                        // Every field is required; one missing key throws before any Intent is
                        // built, so a partial alert is never posted.
                        JSONObject jsonObject = new JSONObject(DATA.trim());
                        tipo_alerta = jsonObject.getString("tipo_alerta");
                        nombre_alerta = jsonObject.getString("nombre_alerta");
                        lat_alerta = jsonObject.getString("lat_alerta");
                        lon_alerta = jsonObject.getString("lon_alerta");
                        maquina_alerta = jsonObject.getString("maquina_alerta");
                        fecha_alerta = jsonObject.getString("fecha_alerta");
                        cevemaq_alerta = jsonObject.getString("cevemaq_alerta");
                        linea_alerta = jsonObject.getString("linea_alerta");
                        linea = jsonObject.getString("linea");
                        colorlinea_alerta = jsonObject.getString("colorlinea_alerta");

                        // Only tipo_alerta "1" and "2" post a notification. The two branches match
                        // except for the from_alerta extra they pass. Any other value posts
                        // nothing and sends no confirmation.
                        if (tipo_alerta.equals("1")) {
                            Intent intent1 = new Intent(this, AlertaActivity.class);
                            // NEW_TASK is required to start an activity from a service context;
                            // CLEAR_TOP clears activities stacked above an existing AlertaActivity
                            // in that task.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent1.putExtra("tipo_alerta", tipo_alerta);
                            intent1.putExtra("nombre_alerta", nombre_alerta);
                            intent1.putExtra("lat_alerta", lat_alerta);
                            intent1.putExtra("lon_alerta", lon_alerta);
                            intent1.putExtra("maquina_alerta", maquina_alerta);
                            intent1.putExtra("fecha_alerta", fecha_alerta);
                            intent1.putExtra("cevemaq_alerta", cevemaq_alerta);
                            intent1.putExtra("linea_alerta", linea_alerta);
                            intent1.putExtra("linea", linea);
                            intent1.putExtra("colorlinea_alerta", colorlinea_alerta);
                            intent1.putExtra("from_alerta", "1");

                            // cevemaq_alerta is both the request code and the notification id; for
                            // example, "1532" gives 1532 for both. A repeat alert with the same
                            // number therefore replaces the earlier one, and FLAG_CANCEL_CURRENT
                            // drops the old PendingIntent so the new extras are delivered. A
                            // non-numeric value throws NumberFormatException, which escapes the
                            // inner JSONException catch, so nothing is posted and no confirmation
                            // is sent.
                            PendingIntent intent2 = PendingIntent.getActivity(this, Integer.parseInt(cevemaq_alerta), intent1, PendingIntent.FLAG_CANCEL_CURRENT);
                            //Configuramos notificacion
                            NotificationCompat.Builder builder;
                            builder = new NotificationCompat.Builder(this,"www.elecon.cl.propietarios_1");

                            builder.setSmallIcon(R.drawable.ic_warning_white_24dp)
                                    .setContentTitle("Alerta " + nombre_alerta)
                                    .setContentText(linea_alerta + ", Maquina " + maquina_alerta + ", " + fecha_alerta)
                                    .setAutoCancel(true)
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                    .setAutoCancel(true)
                                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                    .setLights(Color.RED, 3000, 3000)
                                    .setContentIntent(intent2)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setDefaults(Notification.DEFAULT_SOUND);

                            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                builder.setChannelId("www.elecon.cl.propietarios_1");
                            }

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                NotificationChannel channel = new NotificationChannel("www.elecon.cl.propietarios_1", "Avisos", NotificationManager.IMPORTANCE_HIGH);
                                channel.enableLights(true);
                                channel.enableVibration(true);
                                channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI,
                                        new AudioAttributes.Builder()
                                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                .build());
                                if (notificationManager != null) {
                                    notificationManager.createNotificationChannel(channel);
                                }
                            }

                            // Alert and MENSAJE notifications share one untagged id space, so an
                            // alert and a message with the same number replace each other.
                            notificationManager.notify(Integer.parseInt(cevemaq_alerta), builder.build());
                            // The confirmation starts only after the notification is posted, on
                            // its own thread, so a slow or failed request cannot hold back the
                            // alert.
                            new ConfirmaAlerta(cevemaq_alerta, linea).start();

                        } else if (tipo_alerta.equals("2")) {

                            // Same steps as the branch above; only from_alerta differs ("2" here).
                            // The same numeric rule applies to cevemaq_alerta.
                            Intent intent1 = new Intent(this, AlertaActivity.class);

                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent1.putExtra("tipo_alerta", tipo_alerta);
                            intent1.putExtra("nombre_alerta", nombre_alerta);
                            intent1.putExtra("lat_alerta", lat_alerta);
                            intent1.putExtra("lon_alerta", lon_alerta);
                            intent1.putExtra("maquina_alerta", maquina_alerta);
                            intent1.putExtra("fecha_alerta", fecha_alerta);
                            intent1.putExtra("cevemaq_alerta", cevemaq_alerta);
                            intent1.putExtra("linea_alerta", linea_alerta);
                            intent1.putExtra("linea", linea);
                            intent1.putExtra("colorlinea_alerta", colorlinea_alerta);
                            intent1.putExtra("from_alerta", "2");
                            PendingIntent intent2 = PendingIntent.getActivity(this, Integer.parseInt(cevemaq_alerta), intent1, PendingIntent.FLAG_CANCEL_CURRENT);

                            //Configuramos notificacion
                            NotificationCompat.Builder builder;
                            builder = new NotificationCompat.Builder(this,"www.elecon.cl.propietarios_1");
                            builder.setSmallIcon(R.drawable.ic_warning_white_24dp)
                                    .setContentTitle("Alerta " + nombre_alerta)
                                    .setContentText(linea_alerta + ", Maquina " + maquina_alerta + ", " + fecha_alerta)
                                    .setAutoCancel(true)
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                    .setAutoCancel(true)
                                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                    .setLights(Color.RED, 3000, 3000)
                                    .setContentIntent(intent2)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setDefaults(Notification.DEFAULT_SOUND);

                            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                builder.setChannelId("www.elecon.cl.propietarios_1");
                            }

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                NotificationChannel channel = new NotificationChannel("www.elecon.cl.propietarios_1", "Avisos", NotificationManager.IMPORTANCE_HIGH);
                                channel.enableLights(true);
                                channel.enableVibration(true);
                                channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI,
                                        new AudioAttributes.Builder()
                                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                .build());
                                if (notificationManager != null) {
                                    notificationManager.createNotificationChannel(channel);
                                }
                            }
                            notificationManager.notify(Integer.parseInt(cevemaq_alerta), builder.build());
                            new ConfirmaAlerta(cevemaq_alerta, linea).start();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                //MENSAJE
                if (Tipo.equals("MENSAJE")) {
                    // Unlike ALERTA, parse errors here have no inner catch and go straight to the
                    // outer one.
                    String DATA = jo1.getString("DATA");
                    JSONObject jsonObject = new JSONObject(DATA.trim());
                    // IDM must be numeric because it becomes both the request code and the
                    // notification id. Repeats of one message replace each other, and a
                    // non-numeric value throws before anything is posted.
                    String idm = jsonObject.getString("IDM");

                    Intent intent1 = new Intent(this, MainActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra("FROM", "MENSAJE");
                    intent1.putExtra("IDM", idm);
                    PendingIntent intent2 = PendingIntent.getActivity(this, Integer.parseInt(idm), intent1, PendingIntent.FLAG_CANCEL_CURRENT);

                    //Configuramos notificacion
                    NotificationCompat.Builder builder;
                    builder = new NotificationCompat.Builder(this,"www.elecon.cl.propietarios_1");
                    builder.setSmallIcon(R.drawable.ic_email_outline_white_24dp)
                            .setAutoCancel(true)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(""+title)
                            .setContentText(""+message)
                            .setAutoCancel(true)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                            .setLights(Color.RED, 3000, 3000)
                            .setContentIntent(intent2)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setDefaults(Notification.DEFAULT_SOUND);

                    NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setChannelId("www.elecon.cl.propietarios_1");
                    }

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("www.elecon.cl.propietarios_1", "Avisos", NotificationManager.IMPORTANCE_HIGH);
                        channel.enableLights(true);
                        channel.enableVibration(true);
                        channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI,
                                new AudioAttributes.Builder()
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                        .build());
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(channel);
                        }
                    }

                    notificationManager.notify(Integer.parseInt(idm), builder.build());
                    // Runs after the notification is posted and receives the app context, a
                    // request URL and a fresh Bd. The Runnable it is given broadcasts CMEN to the
                    // propietariomaquinas.MAIN action and RELOAD to
                    // propietariomaquinas.FragMensajes, each with an empty MSN.
                    new getMensajesToBd(getApplicationContext(), "https://servidor.example/sitio/sistemas/sgdo/peticiones/peticiones_propmaq_newtoken.php", new Bd(getApplicationContext()), new Runnable() {
                        @Override
                        public void run() {
                            BroFrame(getApplicationContext(), "propietariomaquinas.MAIN", "", "CMEN");
                            BroFrame(getApplicationContext(), "propietariomaquinas.FragMensajes", "", "RELOAD");
                        }
                    }).execute();

                }

            }catch (Exception ex) {
                // Catches everything thrown in the try above, including NullPointerException,
                // JSONException and NumberFormatException, and logs only the exception message.
                Log.e(TAG,"Exception: "+ex.getMessage());

            }

    }

    /**
     * Sends an implicit broadcast whose action is the String parameter named Intent, with TIPO and
     * MSN extras, the same shape BroadSend uses. Inside new Intent(Intent), the first Intent still
     * resolves to the class and the argument to the variable.
     */
    static void BroFrame(Context context,String Intent,String mensaje,String Tipo){
        Intent intent = new Intent(Intent);
        intent.putExtra("TIPO", Tipo);
        intent.putExtra("MSN", mensaje);
        context.sendBroadcast(intent);
    }

    /**
     * Confirms one received alert to the server that owns its line, using the alert number and
     * line code captured at construction. All database and network work happens on this thread,
     * not on the one that delivered the message.
     */
    private class ConfirmaAlerta extends Thread{
        private String cevemaq_alerta;
        private String linea;
        private  ConfirmaAlerta(String cevemaq_alerta,String linea){
            this.cevemaq_alerta = cevemaq_alerta;
            this.linea = linea;
        }

        @Override
        public void run() {

            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            // With no connection, no request is made and nothing is kept for a later attempt.
            if (cd.isConnectingToInternet()) {
                Bd bd = new Bd(getApplicationContext());
                bd.abrir("Leer");
                // Se escapan las comillas simples del valor recibido en la notificación
                Cursor cursor = bd.Bd_query_select("select servidor_linea,basedato_linea from lineas where linea ='" + linea.replace("'", "''") + "' ");
                String servidor = "";
                String db = "";
                if (cursor.moveToFirst()) {
                    do {
                        servidor = cursor.getString(0);
                        db = cursor.getString(1);
                    } while (cursor.moveToNext());
                }
                // The cursor and database are closed before the network call, so neither stays
                // open during the HTTP wait.
                cursor.close();
                bd.close();

                Map paramsPeticion = new HashMap();
                SharedPreferences share = getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
                // Fallbacks for keys never written: rut "12345678-9", imei "0", token "". TOKEN is
                // a different key from the FCM_ID that onTokenRefresh writes.
                String rut = share.getString("Rut", "12345678-9");
                String imei = share.getString("Imei", "0");
                String token = share.getString("TOKEN", "");

                // The request carries tipo CEV, the alert number, rut, local=true, imei, token and
                // the line's database name.
                paramsPeticion.put("tipo", "CEV");

                paramsPeticion.put("cevemaq_alerta", cevemaq_alerta);
                paramsPeticion.put("rut", rut);
                paramsPeticion.put("local", "true");
                paramsPeticion.put("imei", imei); //IMEI
                paramsPeticion.put("token", token); //TOKEN
                paramsPeticion.put("basedato", db); //DATABASE

                try {
                    // HTTP.post blocks until the server answers, which is why this runs on a
                    // Thread. Only IOException is caught, and its message is logged under the same
                    // tag as the response.
                    String responser = HTTP.post("https://" + servidor + MainActivity.serverUrlLocal, paramsPeticion);
                    Log.i("ConfirmaAlerta", responser);
                } catch (IOException e) {
                    Log.i("ConfirmaAlerta", e.getMessage());
                }
            }
        }
    }

}
