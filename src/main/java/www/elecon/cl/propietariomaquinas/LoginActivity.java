/*
 * Signs the user in with a rut and password and stores the session for the rest of the app.
 * attemptLogin checks that both fields are filled and that the device is online, then starts
 * UserLoginTask. mAuthTask is non-null only while that task runs, which blocks a second attempt.
 * The task shows fake progress on the button and posts the rut and the MD5 hex of the password to
 * the server. It then reads OK and TOKEN from the JSON reply: on success it writes the session to
 * the "PropMaq" preferences and closes the screen, otherwise it shows a red snackbar.
 */
package www.elecon.cl.propietariomaquinas;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import www.elecon.cl.propietariomaquinas.Utils.ConnectionDetector;
import www.elecon.cl.propietariomaquinas.Utils.Functions;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;

/**
 * A login screen that offers login via rut/password.
 */
public class LoginActivity extends AppCompatActivity {

    private static final int REQUEST_READ_CONTACTS = 0;
    private static final String TAG = "LoginActivity";

    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    /**
     * Running login task, null when none is in progress.
     */
    private UserLoginTask mAuthTask = null;

    // UI references.
    private EditText LoginRut;
    private EditText LoginPass;
    private ActionProcessButton btnSignIn;
    private Functions funciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        funciones = new Functions();

        // Set up the login form.
        LoginRut = (EditText) findViewById(R.id.LoginRut);

        LoginPass = (EditText) findViewById(R.id.LoginPassword);
        // Only the keyboard's GO action submits; other actions return false and get the default
        // handling.
        LoginPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        LoginRut.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView textView, final int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // NEXT on the rut field moves focus to the password field by hand and marks the
                // event handled.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    LoginPass.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        btnSignIn = (ActionProcessButton) findViewById(R.id.btnSignIn);
        // In PROGRESS mode the button shows a bar driven by setProgress, which the task updates
        // from 0 to 100.
        btnSignIn.setMode(ActionProcessButton.Mode.PROGRESS);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    @Override
    public void onBackPressed(){
        // The whole task goes to the background and this activity is finished, so Back leaves the
        // app instead of returning to a screen behind the login.
        moveTaskToBack(true);
        finish();
    }

    private void attemptLogin() {
        // A task is already running; mAuthTask is cleared only in onPostExecute or onCancelled.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        LoginRut.setError(null);
        LoginPass.setError(null);

        // Store values at the time of the login attempt.
        String sRut = LoginRut.getText().toString();
        String sPassword = LoginPass.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(sPassword)) {
            LoginPass.setError(getString(R.string.error_field_required));
            focusView = LoginPass;
            cancel = true;
        }

        // Check for a valid rut.
        if (TextUtils.isEmpty(sRut)) {
            LoginRut.setError(getString(R.string.error_field_required));
            focusView = LoginRut;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Connectivity is checked before the task is created, so mAuthTask stays null when
            // offline and the user can try again.
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            if(cd.isConnectingToInternet()){
                mAuthTask = new UserLoginTask(sRut, sPassword);
                mAuthTask.execute((Void) null);
            }
            else{
                Snackbar snackbar=Snackbar.make(LoginPass, R.string.error_not_internet, Snackbar.LENGTH_LONG);

                final View snackbarView = snackbar.getView();

                funciones.setViewBackgroundColor(LoginActivity.this, snackbarView, R.color.colorStatusBad);

                // snackbar_text is the design library's message view inside the snackbar; it is
                // made white to stand out on the colorStatusBad background.
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }

        }
    }

    private boolean isRutValid(String rut) {
        return rut.length() > 0;
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }



    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Integer, String> {

        private final String mRut;
        private final String mPassword;

        UserLoginTask(String rut, String password) {
            mRut = rut;
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btnSignIn.setProgress(0);
            // Both fields lose focus while the request runs; setFocusableInTouchMode(true) in
            // onPostExecute and onCancelled makes them focusable again.
            LoginRut.setFocusable(false);
            LoginPass.setFocusable(false);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The loop publishes 20, 40, 60 and 80, then progress reaches 100 and the loop stops.
            // It sleeps 300 ms after each of the first three, about 0.9 s before the request, and
            // an interrupt only cuts a sleep short.
            int progress=20;
            boolean signIn=true;
            while (signIn) {
                publishProgress(progress);
                progress = progress + 20;
                if(progress>80) {
                    signIn=false;
                    continue;
                }
                try {
                    // Let the progress animation advance.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }

            // The request sends tipo "CHK", the raw rut and the MD5 hex of the password, the same
            // hash that is later stored as "Pass".
            String response = "";
            Map<String, String> params = new HashMap<>();
            params.put("tipo", "CHK");
            params.put("rut", mRut);
            params.put("pass", md5(mPassword));
            try {
                // On IOException the task returns "", which is not null; onPostExecute then fails
                // to parse it as JSON and shows "Error Con Servidor".
                response = HTTP.post("https://servidor.example/sitio/sistemas/sgdo/peticiones/peticiones_propmaq_newtoken.php", params);
            } catch (IOException e) {
                return "";
            }

            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            btnSignIn.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(final String response) {
            // mAuthTask is cleared first, so attemptLogin accepts a new attempt whatever the reply
            // was.
            mAuthTask = null;
            btnSignIn.setProgress(100);
            LoginRut.setFocusableInTouchMode(true);
            LoginPass.setFocusableInTouchMode(true);

            // One snackbar is prepared with empty text and styled once; each failure branch below
            // only sets its text and shows it.
            Snackbar snackbar = Snackbar.make(LoginPass, "", Snackbar.LENGTH_LONG);
            final View snackbarView = snackbar.getView();
            funciones.setViewBackgroundColor(LoginActivity.this.getApplicationContext(), snackbarView, R.color.colorStatusBad);
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.trim());
                    // getBoolean and getString throw when a key is missing, and TOKEN is read
                    // before OK is tested. So a reply without TOKEN goes to "Error Con Servidor"
                    // even when OK is false.
                    Boolean ok = jsonObject.getBoolean("OK");
                    String token = jsonObject.getString("TOKEN");
                    if (ok) {
                        // apply() writes the preferences in the background; finish() then closes
                        // the login and returns to whatever screen started it.
                        SharedPreferences sharedPreferences = LoginActivity.this.getSharedPreferences("PropMaq", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edi = sharedPreferences.edit();
                        edi.putBoolean("Sesion", true);
                        edi.putString("Rut", mRut);
                        edi.putString("Pass", md5(mPassword));
                        edi.putString("TOKEN", token);
                        edi.putString("VSMEN","-1");
                        edi.apply();
                        LoginActivity.this.finish();

                        Log.d("MENSAJE", "RUT"+mRut);

                    } else {
                        snackbar.setText("Datos incorrectos").show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    snackbar.setText("Error Con Servidor").show();
                }
            } else {
                snackbar.setText("Error Con Servidor").show();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            LoginRut.setFocusableInTouchMode(true);
            LoginPass.setFocusableInTouchMode(true);
        }

        /**
         * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
         * digits, or "" if MD5 is not available.
         */
        public final String md5(final String s) {
            try {
                // Create MD5 Hash
                MessageDigest digest = MessageDigest
                        .getInstance("MD5");
                digest.update(s.getBytes());
                byte messageDigest[] = digest.digest();

                // Create Hex String
                StringBuilder hexString = new StringBuilder();
                for (byte aMessageDigest : messageDigest) {
                    // Masking with 0xFF makes the signed byte positive (-1 becomes 255, "ff"). The
                    // while loop pads short values, so 0x0A's "a" becomes "0a" and each byte
                    // always gives two digits.
                    String h = Integer.toHexString(0xFF & aMessageDigest);
                    while (h.length() < 2)
                        h = "0" + h;
                    hexString.append(h);
                }
                return hexString.toString();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
