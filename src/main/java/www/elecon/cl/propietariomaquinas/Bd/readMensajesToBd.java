/*
 * Tells the server that a message was read and, once the server confirms, marks that message as
 * read locally, in a background task. doInBackground posts MENSAJES_LEIDOS with the stored token
 * and the id, parses the reply and runs the update. onPostExecute then runs the supplied callback
 * in every case.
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

public class readMensajesToBd extends AsyncTask<Void, Integer, String> {
    private Bd mBD = null; //Classe p/ gerenciar o banco de dados
    private String mServerUrl = null; //Endereço do servidor para consulta
    private  String midsMsn="";
    private Runnable mRunCallback = null; //Runnable para ser chamada após a sincronização s
    private Context mCtx;

    public readMensajesToBd(Context ctx, String serverUrl, Bd db, String ids, Runnable runCallback) {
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

    @Override
    protected String doInBackground(Void... unused) {
        SharedPreferences preferences = mCtx.getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
        String token = preferences.getString("TOKEN","");
        Map<String, String> params = new HashMap<String, String>();
        params.put("tipo","MENSAJES_LEIDOS");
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
                    // The reply needs both OK and TOKEN_BAD as booleans. A missing key throws
                    // JSONException, which is swallowed, so the row stays unread locally.
                    if (ok) { //Se "OK" for verdadeiro
                        mBD = new Bd(mCtx);
                        mBD.abrir("Escribir");
                        // LEIDO_M is a TEXT column and stores the word 'true'. The id string is
                        // quoted whole, so id "42" gives where CID_MD ='42' and updates that one
                        // message.
                        Boolean result=mBD.Bd_query_transaccion("update mensajes set LEIDO_M='true' "
                                +" where CID_MD ="+DatabaseUtils.sqlEscapeString(String.valueOf(midsMsn))+" ");
                        mBD.close();
                    }
                } catch (JSONException e) {
                }
            }
        }  catch (IOException e) {
            content = null;
        }

        // onPostExecute does not use the returned reply; null means the post threw IOException.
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
