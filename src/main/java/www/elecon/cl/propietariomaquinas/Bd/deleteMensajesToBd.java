/*
 * Tells the server that a message was deleted and, once the server confirms, removes that message
 * from the local mensajes table, all in a background task. doInBackground posts the request with
 * the stored token, parses the reply and runs the delete. onPostExecute then always runs the
 * supplied callback, whatever happened.
 */
package www.elecon.cl.propietariomaquinas.Bd;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.Utils.HTTP;

public class deleteMensajesToBd extends AsyncTask<Void, Integer, String> {
    private Bd mBD = null; //Classe p/ gerenciar o banco de dados
    private String mServerUrl = null; //Endereço do servidor para consulta
    private  String midsMsn="";
    private Runnable mRunCallback = null; //Runnable para ser chamada após a sincronização s
    private Context mCtx;

    public deleteMensajesToBd(Context ctx, String serverUrl, Bd db, String ids, Runnable runCallback) {
        mBD = db;
        mServerUrl = serverUrl;
        mCtx = ctx;
        mRunCallback = runCallback;
        midsMsn = ids;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The reply must carry both OK and TOKEN_BAD as booleans; if either is missing, the
     * JSONException is swallowed and nothing is deleted. The Bd passed to the constructor is
     * replaced by a fresh instance here.
     */
    @Override
    protected String doInBackground(Void... unused) {
        SharedPreferences preferences = mCtx.getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
        String token = preferences.getString("TOKEN","");
        Map<String, String> params = new HashMap<String, String>();
        params.put("tipo","MENSAJES_ELIMINADOS");
        params.put("token",token);
        params.put("idsMsn",midsMsn);
        String content = null;
        try {
            content = HTTP.post(mServerUrl, params);//Obtem o conteúdo
            Log.i("readMensajesToBd",content);
            if (content != null) { //Se há conteúdo
                try {
                    content = content.trim();//Remove espaços do conteúdo
                    JSONObject json = new JSONObject(content);
                    Boolean ok = json.getBoolean("OK");
                    Boolean tokenBAD= json.getBoolean("TOKEN_BAD");
                    if (ok) { //Se "OK" for verdadeiro
                        mBD = new Bd(mCtx);
                        mBD.abrir("Escribir");
                        // The whole ids string becomes one quoted literal, so it matches a single
                        // CID_MD. For example, ids "42" gives where CID_MD ='42'.
                        Boolean result=mBD.Bd_query_transaccion("delete from  mensajes "
                                +" where CID_MD ="+DatabaseUtils.sqlEscapeString(String.valueOf(midsMsn))+" ");
                        mBD.close();
                    }
                } catch (JSONException e) {
                }
            }
        }  catch (IOException e) {
            content = null;
        }
        return content;
    }

    @Override
    protected void onPostExecute(String result) {


        // Runs on the UI thread even when the post failed or the server refused, so the callback
        // cannot assume the row is gone.
        mRunCallback.run(); //Executa a runnnable
    }

    @Override
    protected void onCancelled() {
    }
}
