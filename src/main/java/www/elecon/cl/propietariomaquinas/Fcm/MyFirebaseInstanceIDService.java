/*
 * Saves the Firebase instance ID token whenever Firebase refreshes it, storing it under "FCM_ID"
 * in the private "PropMaq" preferences. If the sender-id string resource is missing, an empty
 * string is stored instead. A static helper sends an implicit broadcast carrying TIPO and MSN
 * extras.
 */
package www.elecon.cl.propietariomaquinas.Fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import www.elecon.cl.propietariomaquinas.R;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Obtenemos el token
        SharedPreferences preferences=getSharedPreferences("PropMaq",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        try {
            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
            // Lanza NotFoundException si el sender id no está definido
            getResources().getString(R.string.gcm_defaultSenderId);
            String refreshedToken = instanceId.getToken();
            Log.d(TAG, "FCM Registration Token: " + (refreshedToken == null ? "null" : "OK"));
            //Guardamos el token
            editor.putString("FCM_ID",refreshedToken);
            // commit writes synchronously, so the value is on disk before onTokenRefresh returns.
            editor.commit();
        }catch (Resources.NotFoundException r){
            r.printStackTrace();
            Log.d(TAG, "FCM Registration Token: "+"NO1");
            //Guardamos un token vacío
            editor.putString("FCM_ID","");
            editor.commit();
        }
    }

    static void BroadSend(Context context,String intente,String mensaje,String Tipo){
        Intent intent = new Intent(intente);
        intent.putExtra("TIPO", Tipo);
        intent.putExtra("MSN", mensaje);
        context.sendBroadcast(intent);
    }
}
