package www.elecon.cl.propietariomaquinas.Bd;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.Utils.HTTP;

/**
 * Fetches the criticidad_mejora entries and replaces the local table. Only the HTTP call runs in
 * the background; parsing and the writes run in onPostExecute on the main thread.
 */
public class getCriticidadMejoraToBd extends AsyncTask<Void, Integer, String> {


    private String mIdUsuario;
    private String mIdEmpresa;
    private Bd mBD = null; //Classe p/ gerenciar o banco de dados
    private String mServerUrl = null; //Endereço do servidor para consulta
    private Runnable mRunCallback = null; //Runnable para ser chamada após a sincronização
    private Context mCtx;


    public getCriticidadMejoraToBd(String id_usuario, String id_empresa, String serverUrl, Bd db, Context ctx, Runnable runCallback) {
        mIdUsuario = id_usuario;
        mIdEmpresa = id_empresa;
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
        Map<String, String> params = new HashMap<String, String>();
        params.put("tipo","CRIMEJORA");
        params.put("id_usuario",mIdUsuario);
        params.put("id_empresa",mIdEmpresa);

        String content = null;
        try {
            content = HTTP.post(mServerUrl, params);//Obtem o conteúdo
        }  catch (IOException e) {
            content = null;
        }
        return content;
    }

    @Override
    protected void onPostExecute(String result) {

        if (result != null) { //Se há conteúdo
            try {
                result = result.trim();//Remove espaços do conteúdo
                JSONObject json = new JSONObject(result);
                Boolean ok = json.getBoolean("OK");
                // CRIMEJORA is read before OK is checked, so a response without that key is
                // dropped as a JSONException even when OK is false.
                String criticidad_mejora = json.getString("CRIMEJORA");
                if (ok) { //Se "OK" for verdadeiro
                    // CRIMEJORA holds a JSON array encoded as a string, hence the second parse. It
                    // is parsed before the table is opened, so a bad array leaves the table as it
                    // was.
                    JSONArray jsodata_json_array=new JSONArray(criticidad_mejora.trim());
                    mBD = new Bd(mCtx);
                    mBD.abrir("Escribir");
                    // The table is emptied first, so the rows below replace earlier data rather
                    // than merge with it.
                    mBD.Bd_query("TRANSACCION","DELETE FROM criticidad_mejora");

                    for (int i = 0; i < jsodata_json_array.length(); i++) {
                        // A malformed row is skipped, and the loop continues with the next one.
                        try {
                            JSONObject row = jsodata_json_array.getJSONObject(i);
                            String id = row.getString("ID_CRIMEJORA");
                            String nombre_criticidad_mejora = row.getString("NOM_CRIMEJORA");

                            mBD.Bd_query("TRANSACCION",
                                    "INSERT INTO  criticidad_mejora (id_criticidad_mejora,nombre_criticidad_mejora) "
                                    +" VALUES ("+DatabaseUtils.sqlEscapeString(id)+","
                                    +DatabaseUtils.sqlEscapeString(nombre_criticidad_mejora)+") ");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    mBD.close();
                }
            } catch (JSONException e) {
            }
        }

        // Runs whether the sync succeeded, the response failed to parse, or the server was
        // unreachable.
        mRunCallback.run(); //Executa a runnnable
    }

    @Override
    protected void onCancelled() {
    }
}
