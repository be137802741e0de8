/*
 * Downloads messages from the server in a background task, stores those not yet present in the
 * mensajes table, then acknowledges their receipt to the server. doInBackground reads the token,
 * the Imei and the last synced version VSMEN from the PropMaq preferences, then posts a MENSAJES
 * request. It inserts the returned rows, saves the reply's VS as the new VSMEN and posts
 * MENSAJES_RECIBIDOS with the ids it handled. onPostExecute only runs the callback. VSMEN ties
 * successive calls together: "-1" means nothing has been synced yet, and the table is cleared
 * first.
 */
package www.elecon.cl.propietariomaquinas.Bd;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.Utils.HTTP;

public class getMensajesToBd extends AsyncTask<Void, Integer, String> {
    private Bd mBD = null; //Classe p/ gerenciar o banco de dados
    private String mServerUrl = null; //Endereço do servidor para consulta
    private Runnable mRunCallback = null; //Runnable para ser chamada após a sincronização s
    private Context mCtx;
    /**
     * Holds the last synced message version. "-1" is both the preference default and the marker
     * for a full resync.
     */
    private String VSMEN="-1";

    public getMensajesToBd(Context ctx, String serverUrl, Bd db, Runnable runCallback) {
        mBD = db;
        mServerUrl = serverUrl;
        mCtx = ctx;
        mRunCallback = runCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... unused) {
        SharedPreferences preferences = mCtx.getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
        VSMEN = preferences.getString("VSMEN","-1");
        String token = preferences.getString("TOKEN","");
        String imei = preferences.getString("Imei","0");
        Map<String, String> params = new HashMap<String, String>();
        params.put("tipo","MENSAJES");
        params.put("token",token);
        params.put("from","elecon");
        params.put("vsmen",VSMEN);
        params.put("imei",imei);

        String content = null;
        try {
            content = HTTP.post(mServerUrl, params);//Obtem o conteúdo
            Log.i("getMensajesToBd",content);
            if (content != null) { //Se há conteúdo
                // Set once the database is open for writing, so a row that fails to parse closes it.
                Boolean abierta = false;
                try {
                    content = content.trim();//Remove espaços do conteúdo
                    JSONObject json = new JSONObject(content);
                    // All four keys OK, TOKEN_BAD, DATA and VS are read before the database is
                    // opened, so a reply missing any of them throws here and changes nothing
                    // locally.
                    Boolean ok = json.getBoolean("OK");
                    Boolean tokenBAD= json.getBoolean("TOKEN_BAD");
                    String data_json = json.getString("DATA");
                    String vs = json.getString("VS");
                    if (ok) { //Se "OK" for verdadeiro
                        mBD = new Bd(mCtx);
                        mBD.abrir("Escribir");
                        abierta = true;
                        // On a first sync the table is emptied so that only the server's list
                        // remains. Later syncs keep existing rows and add to them.
                        if (VSMEN.equals("-1")){
                                Boolean result2=mBD.Bd_query_transaccion("delete from "
                                        +Bd.ID_TABLA_MENSAJES);
                        }
                        JSONArray jsodata_json_array=new JSONArray(data_json.trim());
                        String mensage="";
                        // un error en cualquier mensaje aborta toda la sincronizacion
                        for (int i = 0; i < jsodata_json_array.length(); i++) {
                            // Each row must carry all eight fields. One missing field throws
                            // JSONException, which leaves the rows inserted so far in place,
                            // because each insert is its own statement, and skips saving VS. The
                            // next sync then asks for the same version again, and the existence
                            // check below keeps those rows from being doubled.
                            JSONObject row = jsodata_json_array.getJSONObject(i);
                            String id_b = row.getString("CID_MD");
                            String id_b_c = row.getString("CID_M");
                            String id_emp = row.getString("CID_D");
                            String leido = row.getString("LEIDO_M");
                            String TITULO_M = row.getString("TITULO_M");
                            String SUBTITULO_M = row.getString("SUBTITULO_M");
                            String CUERPO_M = row.getString("CUERPO_M");
                            String FECHA_M = row.getString("FECHA_M");

                            // The select on CID_MD makes the insert conditional: resultado ends
                            // true if any row exists with that id, so an id repeated within one
                            // reply or across syncs is stored once.
                            String consulta1="select CID_MD  from mensajes where CID_MD="+DatabaseUtils.sqlEscapeString(id_b)+" ";
                            Cursor c=mBD.Bd_query_select(consulta1);
                            Boolean resultado=false;
                            if(c.moveToFirst()){
                                do{
                                    resultado=true;
                                }while(c.moveToNext());
                            }
                            c.close();
                            if(!resultado) {
                                String consulta2 = "insert into " + Bd.ID_TABLA_MENSAJES + "("
                                        + "CID_MD,"
                                        + "CID_M,"
                                        + "CID_D,"
                                        + "LEIDO_M,"
                                        + "TITULO_M,"
                                        + "SUBTITULO_M,"
                                        + "CUERPO_M,"
                                        + "FECHA_M"
                                        + ")"
                                        + "values "
                                        + "(" + DatabaseUtils.sqlEscapeString(id_b) + "," + DatabaseUtils.sqlEscapeString(id_b_c) + "," + DatabaseUtils.sqlEscapeString(id_emp) + ","
                                        + DatabaseUtils.sqlEscapeString(leido) + "," + DatabaseUtils.sqlEscapeString(TITULO_M) + ","
                                        + DatabaseUtils.sqlEscapeString(SUBTITULO_M) + "," + DatabaseUtils.sqlEscapeString(CUERPO_M) + ","
                                        + DatabaseUtils.sqlEscapeString(FECHA_M)
                                        + ")";

                                Boolean result3 = mBD.Bd_query_transaccion(consulta2);
                            }
                            // Every id of the reply is collected, including ones already stored.
                            // For example, ids 7 then 9 give "7,9".
                            if (mensage.equals("")){
                                mensage=id_b;
                            }
                            else{
                                mensage =mensage+","+id_b;
                            }
                        }
                        // VS is saved only after the loop finishes, so a partly processed reply
                        // does not advance the version.
                        SharedPreferences.Editor edit = preferences.edit(); //Obtem editor do sharedPreferences
                        edit.putString("VSMEN", vs);
                        edit.apply(); //Altera VSMEN para a nova versão
                        mBD.close();
                        // The acknowledgement is sent only when the reply held at least one
                        // message. Its reply replaces content, which becomes the task's result, or
                        // null if this post throws.
                        if(!mensage.equals("")){

                            Map<String, String> params2 = new HashMap<String, String>();
                            params2.put("tipo","MENSAJES_RECIBIDOS");
                            params2.put("token",token);
                            params2.put("idsMsn",mensage);
                            try {
                                content = HTTP.post(mServerUrl, params2);//Obtem o conteúdo
                                Log.i("MENSAJES_RECIBIDOS",content);
                            } catch (IOException e) {
                                content = null;
                            }
                        }
                        mBD.close();
                    }
                } catch (JSONException e) {
                    if (abierta) {
                        mBD.close();
                    }
                }
            }
        }  catch (IOException e) {
            content = null;
        }
        return content;
    }

    @Override
    protected void onPostExecute(String result) {


        mRunCallback.run(); //Executa a runnnable
    }

    @Override
    protected void onCancelled() {
    }
}
