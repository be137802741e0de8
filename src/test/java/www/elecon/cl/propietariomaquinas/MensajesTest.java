/*
 * Covers the messages screen: rows grouped under day headers, search, opening and deleting a
 * message, sync with the server and incoming push messages. mensajes signs in, picks the messages
 * drawer entry and waits for n rows. filas, contador and tinte read the rows on screen, the
 * drawer's unread counter and the read-state icon tint. leido queries the local mensajes table
 * directly, and sync runs the download task to completion. Tests can then check that local state
 * survives a full sync, which they request by setting VSMEN to -1.
 */
package www.elecon.cl.propietariomaquinas;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import anfitrion.Anfitrion;
import www.elecon.cl.propietariomaquinas.Bd.Bd;
import www.elecon.cl.propietariomaquinas.Bd.getMensajesToBd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MensajesTest extends Escenario {
    private MainActivity main;
    private RecyclerView lista;

    private void mensajes() throws Exception {
        // The default data holds three messages for this owner.
        mensajes(3);
    }

    private void mensajes(int n) throws Exception {
        main = entrar();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_mensajes));
        h.correr(300);
        lista = main.findViewById(R.id.FSM_list);
        // The count comes from the adapter, while filas reads only the rows laid out on screen.
        assertTrue(h.esperar(() -> lista.isShown() && lista.getAdapter().getItemCount() == n, 8000));
    }

    private String contador() {
        return ((TextView) main.findViewById(R.id.tv_nav_drawer_count)).getText().toString();
    }

    /** Title of each row on screen, with its day header when shown. */
    private List<String> filas() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            View f = lista.getChildAt(i);
            TextView dia = f.findViewById(R.id.FSML_Fecha);
            // A row whose header is hidden contributes only its title, so the resulting strings
            // also show which rows start a new day.
            l.add((dia.getVisibility() == View.VISIBLE ? dia.getText() + " " : "") + ((TextView) f.findViewById(R.id.FSML_Titulo)).getText());
        }
        return l;
    }

    /**
     * Returns LEIDO_M as stored ('true' or 'false' text), or null when no row has that CID_MD,
     * which is how deletion is checked. cidMd goes into the SQL unquoted, so callers pass numeric
     * ids.
     */
    static String leido(String cidMd) {
        Bd bd = new Bd(Anfitrion.app()).abrir("Leer");
        Cursor c = bd.Bd_query_select("select LEIDO_M from mensajes where CID_MD=" + cidMd);
        String r = c.moveToFirst() ? c.getString(0) : null;
        // The cursor and database are closed on every call, so repeated calls leave nothing open.
        c.close();
        bd.close();
        return r;
    }

    private void sync() {
        // A one-element array lets the completion lambda set a flag the method can read, since
        // captured locals must be effectively final.
        boolean[] listo = {false};
        // The task gets its own Bd instance and the app's server URL, and its last argument is the
        // completion callback that sets the flag.
        new getMensajesToBd(Anfitrion.app(), MainActivity.serverUrl, new Bd(Anfitrion.app()), () -> listo[0] = true).execute();
        assertTrue(h.esperar(() -> listo[0], 5000));
    }

    private android.graphics.ColorFilter tinte(int color) {
        // Builds the SRC_ATOP filter a row icon is expected to carry, so assertEquals can compare
        // it with the icon's filter.
        return new android.graphics.PorterDuffColorFilter(main.getResources().getColor(color), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void listShowsMessagesNewestFirstUnderDayHeaders() throws Exception {
        // The message added now makes four rows. The newest is dated today, so its expected header
        // is computed from the current date.
        h.backend.nuevoMensaje(RUT, "Aviso de hoy", "Oficina", "Texto");
        mensajes(4);
        String hoy = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(List.of(hoy + " Aviso de hoy", "2026-12-10 Mantención programada", "2026-12-01 Pago recibido", "2026-11-02 Bienvenido"), filas());
        // The counter shows 3 with four messages because the oldest is already read. It carries
        // the other tint at row 3, while unread rows use the bad-status tint.
        assertEquals("3", contador());
        assertEquals(tinte(R.color.colorStatusBad), ((android.widget.ImageView) lista.getChildAt(1).findViewById(R.id.FSML_Leido)).getColorFilter());
        assertEquals(tinte(R.color.colorStatusM), ((android.widget.ImageView) lista.getChildAt(3).findViewById(R.id.FSML_Leido)).getColorFilter());
    }

    @Test
    public void searchFiltersByTitleAndSubtitle() throws Exception {
        mensajes();
        ((EditText) main.findViewById(R.id.FSMSearchEditText)).setText("máquina 1");
        assertTrue(h.esperar(() -> lista.getAdapter().getItemCount() == 1 && filas().size() == 1, 5000));
        assertEquals("2026-12-10 Mantención programada", filas().get(0));
        ((EditText) main.findViewById(R.id.FSMSearchEditText)).setText("PAGO");
        assertTrue(h.esperar(() -> filas().equals(List.of("2026-12-01 Pago recibido")), 5000));
    }

    @Test
    public void readingAMessageMarksItReadEverywhere() throws Exception {
        mensajes();
        ((NotificationManager) Anfitrion.app().getSystemService(Context.NOTIFICATION_SERVICE)).notify(43, new Notification());
        // The top row is the newest default message, stored as CID_MD 403.
        lista.getChildAt(0).findViewById(R.id.FSML_Linear).performClick();
        assertTrue(en(MensajeActivity.class, 3000));
        MensajeActivity m = (MensajeActivity) h.actual();
        assertEquals("Mantención programada", m.getSupportActionBar().getTitle().toString());
        assertEquals("Máquina 102", ((TextView) m.findViewById(R.id.MM_Subtitulo)).getText().toString());
        assertEquals("La máquina 102 tiene mantención el lunes.", ((TextView) m.findViewById(R.id.MM_Cuerpo)).getText().toString());
        assertEquals("2026-12-10 16:45:00", ((TextView) m.findViewById(R.id.MM_Fecha)).getText().toString());
        assertTrue(h.esperar(() -> "true".equals(leido("403")), 5000));
        // Opening the message must mark it read in the table and leave no notifications.
        assertEquals(0, shadowOf((NotificationManager) Anfitrion.app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        m.finish();
        // With three messages and one already read, the counter starts at 2 and drops to 1 once
        // this one is read.
        assertTrue(h.esperar(() -> "1".equals(contador()), 8000));
        // Setting VSMEN to -1 makes the next sync a full one. The read flag must still be true
        // afterwards, so it has to come back from the server's copy.
        Anfitrion.prefs().edit().putString("VSMEN", "-1").commit();
        sync();
        assertEquals("true", leido("403"));
    }

    @Test
    public void deletingAMessageRemovesItForGood() throws Exception {
        mensajes();
        // The second row is message 402.
        lista.getChildAt(1).findViewById(R.id.FSML_Linear).performClick();
        assertTrue(en(MensajeActivity.class, 3000));
        MensajeActivity m = (MensajeActivity) h.actual();
        shadowOf(m).clickMenuItem(R.id.action_toolbar_mm_eliminar);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming finishes the screen and removes row 402 locally. The list falls to two rows
        // and the counter to 1, and a full sync must not bring the message back.
        assertEquals("Estas Seguro ?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(h.esperar(m::isFinishing, 5000));
        assertNull(leido("402"));
        assertTrue(h.esperar(() -> lista.getAdapter().getItemCount() == 2 && "1".equals(contador()), 8000));
        Anfitrion.prefs().edit().putString("VSMEN", "-1").commit();
        sync();
        assertNull(leido("402"));
    }

    @Test
    public void fullSyncReplacesAndIncrementalSyncKeeps() throws Exception {
        entrar();
        // Sign-in's first sync must have stored VSMEN as 3 before the test goes on.
        assertTrue(h.esperar(() -> "3".equals(Anfitrion.prefs().getString("VSMEN", "")), 5000));
        // Row 999 exists only locally. An incremental sync must keep it while adding the new
        // server message 405 unread, and VSMEN moves to 5.
        new Bd(Anfitrion.app()).abrir("Escribir").Bd_query_transaccion(
                "insert into mensajes(CID_MD,CID_M,CID_D,LEIDO_M,TITULO_M,SUBTITULO_M,CUERPO_M,FECHA_M) values (999,99,1,'false','x','x','x','2026-01-01 00:00:00')");
        h.backend.nuevoMensaje(RUT, "Nuevo", "Sub", "Cuerpo");
        sync();
        assertEquals("false", leido("999"));
        assertEquals("false", leido("405"));
        assertEquals("5", Anfitrion.prefs().getString("VSMEN", ""));
        assertTrue(h.backend.recibidos().contains("405"));
        // A full sync then drops the local-only row and keeps 401 read. It leaves four rows: the
        // three default messages plus 405.
        Anfitrion.prefs().edit().putString("VSMEN", "-1").commit();
        sync();
        assertNull(leido("999"));
        assertEquals("true", leido("401"));
        assertEquals(4, SesionTest.filas("mensajes"));
    }

    @Test
    public void pushedMessageNotifiesAndReachesTheList() throws Exception {
        mensajes();
        // nuevoMensaje returns the push payload for the new message, which is then delivered as a
        // push.
        Map<String, String> push = h.backend.nuevoMensaje(RUT, "Reunión", "Jueves 10:00", "Reunión de propietarios.");
        h.push(push);
        NotificationManager nm = (NotificationManager) Anfitrion.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The push posts notification 45 with the title and subtitle as its content. Its intent
        // opens MainActivity with FROM set to MENSAJE.
        Notification n = shadowOf(nm).getNotification(45);
        assertEquals("Reunión", shadowOf(n).getContentTitle().toString());
        assertEquals("Jueves 10:00", shadowOf(n).getContentText().toString());
        Intent abre = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), abre.getComponent().getClassName());
        assertEquals("MENSAJE", abre.getStringExtra("FROM"));
        // The pushed message arrives unread, so the list gains a row and the counter goes from 2
        // to 3.
        assertTrue(h.esperar(() -> lista.getAdapter().getItemCount() == 4 && "3".equals(contador()), 8000));
        assertEquals("false", leido("405"));
    }
}
