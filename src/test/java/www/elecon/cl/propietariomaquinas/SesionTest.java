/*
 * Robolectric tests of sign-in and the session kept on the device, each driven through
 * LoginActivity or MainActivity with the helpers inherited from Escenario. Each test acts on a
 * screen, then checks some mix of the stored preferences, the local tables counted by filas, the
 * text on screen and the requests the backend recorded. Several tests change the backend's data or
 * reachability partway through to force a path, such as a new data version, a sign-in on another
 * device or an unreachable server. Many start from entrar, which returns the signed-in
 * MainActivity.
 */
package www.elecon.cl.propietariomaquinas;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import www.elecon.cl.propietariomaquinas.Bd.Bd;
import www.elecon.cl.propietariomaquinas.Fragments.Mensajes;
import www.elecon.cl.propietariomaquinas.Fragments.MisMaquinas;

import anfitrion.Anfitrion;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SesionTest extends Escenario {

    /**
     * The token service is run before waiting for LoginActivity. startWaitsForThePushToken shows
     * that without it the app stays on MainActivity.
     */
    private LoginActivity login() {
        h.abrirApp();
        h.servicioToken();
        assertTrue(en(LoginActivity.class, 10000));
        return (LoginActivity) h.actual();
    }

    /**
     * Fills both fields and clicks sign-in in one step. Empty strings pass straight through, which
     * is how the required-field checks are driven.
     */
    private void escribir(LoginActivity l, String rut, String pass) {
        ((EditText) l.findViewById(R.id.LoginRut)).setText(rut);
        ((EditText) l.findViewById(R.id.LoginPassword)).setText(pass);
        l.findViewById(R.id.btnSignIn).performClick();
    }

    /**
     * Opens a new Bd for reading on every call. The table name is joined into the SQL as is, so
     * only the fixed names used here are passed.
     */
    static int filas(String tabla) {
        Bd bd = new Bd(Anfitrion.app()).abrir("Leer");
        Cursor c = bd.Bd_query_select("select count(*) from " + tabla);
        // count(*) always yields exactly one row, so moving to it and reading column 0 needs no
        // empty check. The cursor and database are closed before returning because esperar may
        // call this repeatedly while polling.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        bd.close();
        return n;
    }

    @Test
    public void signInStoresTheSessionAndOpensMisMaquinas() {
        LoginActivity l = login();
        escribir(l, RUT, PASS);
        assertTrue(en(MainActivity.class, 10000));
        // Sesion and Rut are the preferences a completed sign-in must leave behind. The title
        // check then confirms that MisMaquinas is the first screen.
        assertTrue(Anfitrion.prefs().getBoolean("Sesion", false));
        assertEquals(RUT, Anfitrion.prefs().getString("Rut", ""));
        assertTrue(verTexto("Línea 1 Centro", 10000));
        assertEquals("Mis Máquinas", ((MainActivity) h.actual()).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void emptyFieldsShowTheRequiredError() {
        LoginActivity l = login();
        escribir(l, "", "");
        String requerido = l.getString(R.string.error_field_required);
        assertEquals(requerido, ((EditText) l.findViewById(R.id.LoginRut)).getError().toString());
        assertEquals(requerido, ((EditText) l.findViewById(R.id.LoginPassword)).getError().toString());
        // With only the rut filled, its error must clear while the password error stays, so each
        // field is checked on its own.
        escribir(l, RUT, "");
        assertNull(((EditText) l.findViewById(R.id.LoginRut)).getError());
        assertEquals(requerido, ((EditText) l.findViewById(R.id.LoginPassword)).getError().toString());
        // Validation failures must be caught before any CHK request leaves the device.
        assertEquals(0, peticiones("CHK"));
    }

    @Test
    public void wrongPasswordSaysDatosIncorrectos() {
        LoginActivity l = login();
        escribir(l, RUT, "otra");
        assertTrue(verTexto("Datos incorrectos", 10000));
        // A rejected password must leave Sesion unset.
        assertFalse(Anfitrion.prefs().getBoolean("Sesion", false));
    }

    @Test
    public void unreachableServerSaysErrorConServidor() {
        LoginActivity l = login();
        // The server is stopped only after the login screen is up, so the failure comes from the
        // sign-in request itself. The wait is raised to 20 s for that error text.
        h.backend.parar();
        escribir(l, RUT, PASS);
        assertTrue(verTexto("Error Con Servidor", 20000));
        assertTrue(h.actual() instanceof LoginActivity);
    }

    @Test
    public void registrationFillsNameTablesAndUnreadCount() throws Exception {
        MainActivity m = entrar();
        NavigationView nav = m.findViewById(R.id.nav_view);
        assertEquals("Juan Pérez", ((TextView) nav.findViewById(R.id.NAV_Nombre)).getText().toString());
        // Two lines and five machines are expected from the REG answer for this owner.
        assertEquals(2, filas("lineas"));
        assertEquals(5, filas("maquinas"));
        // The drawer counter is filled asynchronously, hence the wait. The same count must also
        // appear on the Mensajes item's action view.
        assertTrue(h.esperar(() -> "2".equals(((TextView) m.findViewById(R.id.tv_nav_drawer_count)).getText().toString()), 5000));
        TextView accion = (TextView) MenuItemCompat.getActionView(nav.getMenu().findItem(R.id.nav_mensajes));
        assertEquals("2", accion.getText().toString());
        assertEquals(View.VISIBLE, m.findViewById(R.id.fragment).getVisibility());
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MisMaquinas);
        // No dialog may appear while the server's version_apk matches the app's version.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDifferentVersionAsksToUpdate() throws Exception {
        // Sets version_apk to 26, which differs from the 25.0 that InfoActivity shows. REG returns
        // it as VERSION, and the app must answer with an update dialog.
        h.backend.datos.addProperty("version_apk", "26");
        entrar();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
    }

    @Test
    public void inactiveSessionShowsMainSesion() throws Exception {
        // This account is expected to be inactive, so REG answers SESION false. The app must then
        // show MainSesion and store SesionMain as false.
        MainActivity m = entrar("33333333-3", "inactivo");
        assertTrue(h.esperar(() -> m.findViewById(R.id.MainSesion_relative).getVisibility() == View.VISIBLE, 5000));
        assertFalse(Anfitrion.prefs().getBoolean("SesionMain", true));
    }

    @Test
    public void openedFromAMessageNoticeShowsMensajes() throws Exception {
        Anfitrion.prefs().edit().putBoolean("Sesion", true).commit();
        MainActivity m = entrar(RUT, PASS);
        // The first activity is finished and the clock advanced so that the launch with
        // FROM=MENSAJE creates a new MainActivity. That activity must open straight on Mensajes.
        m.finish();
        h.correr(200);
        Intent i = new Intent(Anfitrion.app(), MainActivity.class).putExtra("FROM", "MENSAJE");
        MainActivity m2 = h.abrirApp(i);
        assertTrue(h.esperar(() -> m2.findViewById(R.id.toolbar).isShown(), 10000));
        assertTrue(m2.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof Mensajes);
        assertEquals("Mensajes", m2.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void registrationRetriesUntilTheServerAnswers() throws Exception {
        String servidor = h.backend.url();
        entrar();
        h.actual().finish();
        h.correr(200);
        // Loopback port 1 refuses connections, so registration keeps failing and the toolbar stays
        // hidden for the 3 s. Once the property is restored to the saved address, a later retry
        // must succeed and show it.
        System.setProperty(HTTP.SERVIDOR, "http://127.0.0.1:1");
        MainActivity m = h.abrirApp();
        h.correr(3000);
        assertFalse(m.findViewById(R.id.toolbar).isShown());
        System.setProperty(HTTP.SERVIDOR, servidor);
        assertTrue(h.esperar(() -> m.findViewById(R.id.toolbar).isShown(), 5000));
    }

    @Test
    public void aBadTokenEndsTheSession() {
        // The TOKEN value here was never issued, so REG answers TOKEN_BAD. The app must then
        // finish, clear Sesion and blank TOKEN. FCM_ID is preset so the start does not halt at the
        // push-token wait.
        Anfitrion.prefs().edit().putBoolean("Sesion", true).putString("TOKEN", "vencido").putString("FCM_ID", "t").commit();
        MainActivity m = h.abrirApp();
        assertTrue(h.esperar(m::isFinishing, 5000));
        assertFalse(Anfitrion.prefs().getBoolean("Sesion", true));
        assertEquals("", Anfitrion.prefs().getString("TOKEN", "x"));
    }

    @Test
    public void aSignInElsewhereEndsThisSession() throws Exception {
        MainActivity m = entrar();
        // A second CHK for the same rut raises the server's session version. Pausing and resuming
        // the top activity triggers another REG, whose changed VS_SESION must end this session.
        entrarEnOtroEquipo();
        h.pila.peek().pause().resume();
        assertTrue(h.esperar(m::isFinishing, 5000));
        assertFalse(Anfitrion.prefs().getBoolean("Sesion", true));
    }

    private void entrarEnOtroEquipo() throws Exception {
        java.util.Map<String, String> p = new java.util.HashMap<>();
        p.put("tipo", "CHK");
        p.put("rut", RUT);
        // The password goes as its MD5 because CHK compares it with pass_md5.
        p.put("pass", md5(PASS));
        HTTP.post(h.backend.url(), p);
    }

    @Test
    public void tablesAreRebuiltOnlyForANewDataVersion() throws Exception {
        entrar();
        // Machines are deleted behind the app's back. A resume with an unchanged version_datos
        // must leave the table empty. Raising it to 8 makes REG answer NEWVS true, so the five
        // machines return and VS stores "8".
        new Bd(Anfitrion.app()).abrir("Escribir").Bd_query_transaccion("delete from maquinas");
        h.pila.peek().pause().resume();
        h.correr(2000);
        assertEquals(0, filas("maquinas"));
        h.backend.datos.addProperty("version_datos", "8");
        h.pila.peek().pause().resume();
        assertTrue(h.esperar(() -> filas("maquinas") == 5, 5000));
        assertEquals("8", Anfitrion.prefs().getString("VS", ""));
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        MainActivity m = entrar();
        android.view.Menu menu = ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
        // Each row holds a menu item id, the fragment class expected in R.id.fragment and the
        // toolbar title.
        Object[][] casos = {
                {R.id.nav_pago_maquinas, www.elecon.cl.propietariomaquinas.Fragments.Pagos.class, "Pagos"},
                {R.id.nav_salidas, www.elecon.cl.propietariomaquinas.Fragments.Salidas.class, "Salidas"},
                {R.id.nav_boletero, www.elecon.cl.propietariomaquinas.Fragments.Boletero.class, "Boletero"},
                {R.id.nav_mensajes, Mensajes.class, "Mensajes"},
                {R.id.nav_maquinas, MisMaquinas.class, "Mis Máquinas"}};
        for (Object[] c : casos) {
            m.onNavigationItemSelected(menu.findItem((Integer) c[0]));
            // 2.5 s lets the fragment change and its loading finish before the checks run.
            h.correr(2500);
            assertTrue(((Class<?>) c[1]).isInstance(m.getSupportFragmentManager().findFragmentById(R.id.fragment)));
            assertEquals(c[2], m.getSupportActionBar().getTitle().toString());
        }
        // Info opens InfoActivity rather than a fragment, so it is checked after the loop.
        m.onNavigationItemSelected(menu.findItem(R.id.nav_info));
        assertTrue(en(InfoActivity.class, 3000));
        assertTrue(pantalla().contains("Versión 25.0"));
    }

    @Test
    public void salirUnregistersOnEveryLineAndEndsTheSession() throws Exception {
        MainActivity m = entrar();
        android.view.Menu menu = ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
        // At least two MAQ requests must arrive first, one per line. MAQ calls that carry FCM_ID
        // are what add the device to the server's registrations that salir has to remove.
        assertTrue(h.esperar(() -> peticiones("MAQ") >= 2, 5000));
        assertFalse(h.backend.registros(RUT).isEmpty());
        m.onNavigationItemSelected(menu.findItem(R.id.nav_salir));
        assertTrue(h.esperar(m::isFinishing, 5000));
        // Exactly one UNR per line is expected, two in all. After that the local tables must be
        // empty and the server must hold no registration for the rut; the assertion message lists
        // any that remain.
        long unr = h.backend.peticiones.stream().filter(p -> "UNR".equals(p.get("tipo"))).count();
        assertEquals(2, unr);
        assertEquals(0, filas("lineas"));
        assertEquals(0, filas("maquinas"));
        assertFalse(Anfitrion.prefs().getBoolean("Sesion", true));
        assertTrue(h.backend.registros(RUT).toString(), h.backend.registros(RUT).isEmpty());
    }

    @Test
    public void startWaitsForThePushToken() {
        MainActivity m = h.abrirApp();
        // With no push token, the app stays on MainActivity and shows the registration notice.
        // After servicioToken, the stored FCM_ID must equal the Firebase token and the app must
        // move on to login.
        assertTrue(verTexto("Revisando Registro, esto puede demorar.", 3000));
        h.correr(1500);
        assertTrue(h.actual() instanceof MainActivity);
        h.servicioToken();
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), Anfitrion.prefs().getString("FCM_ID", ""));
        assertTrue(en(LoginActivity.class, 5000));
    }

    @Test
    public void offlineStartWaitsForTheNetwork() {
        org.robolectric.shadows.ShadowConnectivityManager red = shadowOf(
                (android.net.ConnectivityManager) Anfitrion.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        // The active network is saved first so it can be restored after the offline start.
        android.net.NetworkInfo activa = ((android.net.ConnectivityManager) Anfitrion.app()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        red.setActiveNetworkInfo(null);
        h.abrirApp();
        assertTrue(verTexto("Necesito Internet para continuar", 3000));
        red.setActiveNetworkInfo(activa);
        // Restoring the network alone is not enough: the connectivity broadcast is what lets the
        // waiting start continue.
        Anfitrion.app().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        h.servicioToken();
        assertTrue(en(LoginActivity.class, 5000));
        // The network is dropped again so the sign-in is refused on the device with
        // error_not_internet, and no CHK is sent.
        red.setActiveNetworkInfo(null);
        escribir((LoginActivity) h.actual(), RUT, PASS);
        assertTrue(verTexto(h.actual().getString(R.string.error_not_internet), 3000));
        assertEquals(0, peticiones("CHK"));
    }
}
