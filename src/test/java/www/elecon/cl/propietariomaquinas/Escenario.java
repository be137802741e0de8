/*
 * Base class for the Robolectric tests: each test gets a new Anfitrion in h before it runs and
 * calls h.parar() after it. entrar signs in against h.backend with HTTP.post, writes the session
 * into the app's preferences and opens MainActivity. The other helpers tap popup menus and date
 * pickers and wrap common checks around h.esperar and h.actual().
 */
package www.elecon.cl.propietariomaquinas;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import anfitrion.Anfitrion;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;

import static org.junit.Assert.assertTrue;

/** Each test starts with a fresh backend stand-in and a fresh install. */
@RunWith(RobolectricTestRunner.class)
public abstract class Escenario {
    public static final String RUT = "11111111-1";
    public static final String PASS = "clave123";
    protected Anfitrion h;

    @Before
    public void arrancar() throws Exception {
        h = new Anfitrion();
    }

    @After
    public void parar() {
        h.parar();
    }

    /** Signs in through the backend as LoginActivity does, then opens the app on Mis Máquinas. */
    protected MainActivity entrar(String rut, String pass) throws Exception {
        // The login request carries tipo CHK, the rut and the hex MD5 of the password. The
        // returned TOKEN is stored with Sesion true, the rut, VSMEN -1 and an FCM_ID, committed
        // synchronously before abrirApp runs.
        Map<String, String> p = new HashMap<>();
        p.put("tipo", "CHK");
        p.put("rut", rut);
        p.put("pass", md5(pass));
        String token = new org.json.JSONObject(HTTP.post(h.backend.url() + "/login", p)).getString("TOKEN");
        Anfitrion.prefs().edit().putBoolean("Sesion", true).putString("Rut", rut).putString("TOKEN", token)
                .putString("VSMEN", "-1").putString("FCM_ID", "token-push").commit();
        MainActivity main = h.abrirApp();
        // The toolbar must be shown within 10000 ms before the caller continues.
        assertTrue(h.esperar(() -> main.findViewById(R.id.toolbar).isShown(), 10000));
        return main;
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Gives lower-case hex with two digits per byte, so the result is always 32 characters;
        // getBytes uses the platform default charset.
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    protected MainActivity entrar() throws Exception {
        return entrar(RUT, PASS);
    }

    /** Taps the item with that title in the popup menu on screen. */
    protected void tocarMenu(String titulo) {
        h.correr(100);
        // Reads WindowManagerGlobal's mViews by reflection and searches the most recently added
        // window root for its first ListView, which assumes the popup is the newest window.
        java.util.List<android.view.View> raices = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance"), "mViews");
        android.widget.ListView l = buscarLista(raices.get(raices.size() - 1));
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Matches each item's toString against the title and clicks the match through
            // performItemClick; with no match it throws AssertionError.
            if (l.getAdapter().getItem(i).toString().equals(titulo)) {
                l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
                h.correr(100);
                return;
            }
        }
        throw new AssertionError("no menu item " + titulo);
    }

    private static android.widget.ListView buscarLista(android.view.View v) {
        // Searches depth-first and returns the first ListView in child order, or null when there
        // is none.
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = buscarLista(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Taps a date field and picks the day dia days from today in its date picker. */
    protected void elegirFecha(android.view.View campo, int dia) {
        campo.performClick();
        h.correr(300);
        // The picker is looked up by the tag Datepickerdialog in the current activity's fragment
        // manager, so the field must open it under that tag. The day is relative to today (-1 is
        // yesterday, 2 is two days ahead) and is confirmed with mdtp_ok.
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog)
                h.actual().getFragmentManager().findFragmentByTag("Datepickerdialog");
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, dia);
        dpd.onDayOfMonthSelected(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        dpd.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        h.correr(300);
    }

    protected long peticiones(String tipo) {
        // Counts the logged requests whose tipo parameter equals tipo.
        return h.backend.peticiones.stream().filter(p -> tipo.equals(p.get("tipo"))).count();
    }

    protected static String texto(android.view.View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    protected static int colorTexto(android.view.View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getCurrentTextColor();
    }

    protected static int color(int id) {
        return Anfitrion.app().getResources().getColor(id);
    }

    protected String pantalla() {
        return Anfitrion.pantalla(h.actual());
    }

    protected boolean verTexto(String texto, long ms) {
        // True once the screen text from Anfitrion.pantalla contains texto, within ms.
        return h.esperar(() -> pantalla().contains(texto), ms);
    }

    protected boolean en(Class<? extends Activity> cls, long ms) {
        return h.esperar(() -> cls.isInstance(h.actual()), ms);
    }
}
