/*
 * Drives the machine list screen, its lock and events dialogs, the more menu, the map screen and
 * the polling threads, and checks each against the test backend's data. Each test starts through
 * misMaquinas, which signs in and waits for the two line groups. fila then expands a group and
 * returns the on-screen row of one machine, which texto, colorTexto and candado read. Some tests
 * change the backend data or pause and resume a screen between waits, so the app's next fetch must
 * pick up the change. hilos counts live worker threads owned by one screen, so duplicate pollers
 * can be caught.
 */
package www.elecon.cl.propietariomaquinas;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import anfitrion.Anfitrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MaquinasTest extends Escenario {
    /**
     * Machine list of the current MainActivity. misMaquinas sets it and grupo and fila read it, so
     * those helpers need misMaquinas to run first.
     */
    private ExpandableListView lista;

    private MainActivity misMaquinas() throws Exception {
        MainActivity m = entrar();
        lista = m.findViewById(R.id.FMMList);
        // The data has two lines, so waiting for both groups makes sure the adapter is filled
        // before any row is read.
        assertTrue(h.esperar(() -> lista.isShown() && lista.getExpandableListAdapter().getGroupCount() == 2, 10000));
        return m;
    }

    /**
     * Builds a fresh header view from the adapter instead of finding the on-screen one, so it
     * works whether the group is expanded or scrolled out of view.
     */
    private View grupo(int g) {
        return lista.getExpandableListAdapter().getGroupView(g, false, null, lista);
    }

    /** The row on screen of machine c of line g, its line expanded. */
    private View fila(int g, int c) {
        // Expanding only when collapsed keeps an already open group open, since another
        // expandGroup call would not change it but a collapse would hide the rows.
        if (!lista.isGroupExpanded(g)) {
            lista.expandGroup(g);
        }
        // getChildAt takes an index among the laid-out children, not a flat position, so the first
        // visible position is subtracted; for example, flat position 3 with first visible 1 gives
        // child index 2.
        int plana = lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
        h.esperar(() -> lista.getChildAt(plana - lista.getFirstVisiblePosition()) != null, 2000);
        return lista.getChildAt(plana - lista.getFirstVisiblePosition());
    }

    /**
     * Tells the lock state from the resource the icon was created from. An open padlock goes with
     * the movement alert off, and confirming the activation switches it to the closed one.
     */
    private boolean candado(View fila, int drawable) {
        return shadowOf(((ImageView) fila.findViewById(R.id.MC_bt_mov)).getDrawable()).getCreatedFromResId() == drawable;
    }

    private AlertDialog dialogo() {
        h.correr(200);
        // getLatestDialog returns the most recently shown dialog, which may still be an older one
        // if it is read too soon after the click. The cast expects a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void linesShowCountsAndMachinesTheirState() throws Exception {
        misMaquinas();
        View l1 = grupo(0);
        assertEquals("Línea 1 Centro", texto(l1, R.id.MH_nombre_linea));
        assertEquals("1", texto(l1, R.id.MH_cantidad_mok));
        assertEquals("1", texto(l1, R.id.MH_cantidad_mbad));
        assertEquals("1", texto(l1, R.id.MH_cantidad_mdesc));
        View l2 = grupo(1);
        assertEquals("2", texto(l2, R.id.MH_cantidad_mok));
        assertEquals("0", texto(l2, R.id.MH_cantidad_mdesc));
        ExpandableListAdapter a = lista.getExpandableListAdapter();
        assertEquals(3, a.getChildrenCount(0));
        View m101 = fila(0, 0);
        assertEquals("101", texto(m101, R.id.MC_num_maquina));
        assertEquals("En ruta", texto(m101, R.id.MC_status_nombre_maquina));
        assertEquals("101A - Pedro Soto", texto(m101, R.id.MC_var_condu_maquina));
        assertEquals("45 km/h", texto(m101, R.id.MC_vel_det_maquina));
        assertEquals("2 Salidas", texto(m101, R.id.MC_cvueltas_maquina));
        // Status text colour follows the machine state: the first row is ok, the second bad and
        // the third offline.
        assertEquals(color(R.color.colorStatusOk), colorTexto(m101, R.id.MC_status_nombre_maquina));
        assertEquals(color(R.color.colorStatusBad), colorTexto(fila(0, 1), R.id.MC_status_nombre_maquina));
        View m103 = fila(0, 2);
        assertEquals(color(R.color.colorStatusDesc), colorTexto(m103, R.id.MC_status_nombre_maquina));
        // The offline machine adds a stopped suffix to its zero speed, while the running one shows
        // only its speed.
        assertEquals("0 km/h - Detenido", texto(m103, R.id.MC_vel_det_maquina));
        // Machine 101 starts with its alert off (open lock) and the second machine with it on
        // (closed lock).
        assertTrue(candado(m101, R.drawable.ic_lock_open_black_24dp));
        assertTrue(candado(fila(0, 1), R.drawable.ic_lock_black_24dp));
    }

    @Test
    public void lockTurnsTheMovementAlertOnAndOff() throws Exception {
        misMaquinas();
        // Tapping the lock of a machine whose alert is off asks to activate it.
        fila(0, 0).findViewById(R.id.MC_bt_mov).performClick();
        AlertDialog d = dialogo();
        assertEquals("¿ Activar alerta de Movimiento ?", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The icon changes only after the request completes, hence the wait. Checking the recorded
        // requests as well proves the change went through the server and not just the view.
        assertTrue(h.esperar(() -> candado(fila(0, 0), R.drawable.ic_lock_black_24dp), 8000));
        assertTrue(h.backend.peticiones.stream().anyMatch(p -> "11=1".equals(p.get("SetMaqEv"))));
        // A second tap on the now closed lock runs the same confirm flow and reopens it, so the
        // toggle works both ways.
        fila(0, 0).findViewById(R.id.MC_bt_mov).performClick();
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(h.esperar(() -> candado(fila(0, 0), R.drawable.ic_lock_open_black_24dp), 8000));
    }

    @Test
    public void eventsDialogSavesEveryEvent() throws Exception {
        misMaquinas();
        fila(0, 0).findViewById(R.id.MC_bt_eventos).performClick();
        assertTrue(h.esperar(() -> ShadowDialog.getLatestDialog() != null, 5000));
        AlertDialog d = dialogo();
        // The dialog lists three events, the first being Movimiento. Item 1 starts checked from
        // the machine's current settings.
        assertEquals(3, d.getListView().getAdapter().getCount());
        assertEquals("Movimiento", d.getListView().getAdapter().getItem(0).toString());
        assertTrue(d.getListView().isItemChecked(1));
        shadowOf(d.getListView()).performItemClick(2);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The saved value covers every event, not just the changed one. Unchecked Movimiento gives
        // 11=0, the pre-checked second 12=1 and the newly clicked third 13=1.
        assertTrue(h.esperar(() -> h.backend.peticiones.stream().anyMatch(p -> "11=0;12=1;13=1".equals(p.get("SetMaqEv"))), 5000));
        fila(0, 0).findViewById(R.id.MC_bt_eventos).performClick();
        // Reopening must create a new dialog instance, so the test waits until the latest dialog
        // differs from d before reading it.
        assertTrue(h.esperar(() -> ShadowDialog.getLatestDialog() != d, 5000));
        // The reopened dialog reflects the saved change, with the third event checked.
        assertTrue(dialogo().getListView().isItemChecked(2));
    }

    @Test
    public void aMachineWithoutEventsSaysSinEventos() throws Exception {
        misMaquinas();
        fila(1, 1).findViewById(R.id.MC_bt_eventos).performClick();
        assertTrue(verTexto("Sin Eventos", 5000));
    }

    @Test
    public void offlineMachineRefusesLockAndMap() throws Exception {
        misMaquinas();
        fila(0, 2).findViewById(R.id.MC_bt_mov).performClick();
        assertTrue(verTexto("Maquina Offline", 3000));
        fila(0, 2).findViewById(R.id.MC_bt_mapa).performClick();
        // After the map tap the current activity must still be MainActivity, and the SETMAQEVE
        // count must be zero, so neither tap changed anything.
        h.correr(500);
        assertTrue(h.actual() instanceof MainActivity);
        assertEquals(0, peticiones("SETMAQEVE"));
    }

    @Test
    public void moreMenuOpensTheAlertHistory() throws Exception {
        misMaquinas();
        fila(0, 0).findViewById(R.id.MC_bt_mas).performClick();
        // The more button opens a menu. Its history entry opens the alert history for that
        // machine, whose subtitle joins the machine number and the line name.
        tocarMenu("Historial Alertas");
        assertTrue(en(HistorialAlertasActivity.class, 3000));
        assertEquals("Maquina 101 - Línea 1 Centro", ((HistorialAlertasActivity) h.actual()).getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void machinesThatNoLongerComeAreRemoved() throws Exception {
        misMaquinas();
        h.backend.datos.getAsJsonArray("maquinas").remove(1);
        assertTrue(h.esperar(() -> lista.getExpandableListAdapter().getChildrenCount(0) == 2, 8000));
        assertEquals("103", texto(fila(0, 1), R.id.MC_num_maquina));
        assertEquals("0", texto(grupo(0), R.id.MH_cantidad_mbad));
    }

    @Test
    public void anOwnerWithoutMachinesIsToldSo() throws Exception {
        // Removing index 5 from the machines array before signing in as another owner is expected
        // to leave that owner with no machines, so the status text must say so.
        h.backend.datos.getAsJsonArray("maquinas").remove(5);
        MainActivity m = entrar("33333333-3", "inactivo");
        assertTrue(h.esperar(() -> texto(m.getWindow().getDecorView(), R.id.FMMStatus_text).equals("Usted no posee Máquinas"), 10000));
    }

    @Test
    public void mapShowsEveryMachineAndTheSelectedTrip() throws Exception {
        misMaquinas();
        fila(0, 0).findViewById(R.id.MC_bt_mapa).performClick();
        assertTrue(en(MapsActivity.class, 3000));
        MapsActivity mapa = (MapsActivity) h.actual();
        // mMap is a private MapsActivity field read by reflection. It is null until the map is
        // ready, and then it must hold one marker per machine, five here.
        assertTrue(h.esperar(() -> ReflectionHelpers.getField(mapa, "mMap") != null
                && ((GoogleMap) ReflectionHelpers.getField(mapa, "mMap")).getMarkers().size() == 5, 10000));
        GoogleMap map = ReflectionHelpers.getField(mapa, "mMap");
        // The selected machine's marker is the one raised to z-index 1. Both it and the camera
        // target must sit at that machine's latitude.
        Marker sel = map.getMarkers().stream().filter(k -> k.getZIndex() == 1).findFirst().get();
        assertEquals(-33.4489, sel.getPosition().latitude, 1e-6);
        assertEquals(-33.4489, map.getCameraPosition().target.latitude, 1e-6);
        // Machine 101's trip is under way, so the detail list has three entries and the trip panel
        // is visible, unlike the finished trip at the end of this class.
        assertTrue(h.esperar(() -> ((RecyclerView) mapa.findViewById(R.id.MAP_ts_detalle)).getAdapter().getItemCount() == 3, 5000));
        assertEquals("45 km/h", ((TextView) mapa.findViewById(R.id.MAP_footer_vel)).getText().toString());
        assertEquals("Pedro Soto - [101A] Centro - Norte", ((TextView) mapa.findViewById(R.id.MAP_ts_cond_var)).getText().toString());
        assertEquals("08:00 - 09:15", ((TextView) mapa.findViewById(R.id.MAP_ts_fechas)).getText().toString());
        assertTrue(h.esperar(() -> mapa.findViewById(R.id.MAP_ts_linear).getVisibility() == View.VISIBLE, 3000));
        assertFalse(mapa.findViewById(R.id.MAP_ts_none).getVisibility() == View.VISIBLE);
    }

    /**
     * Keeps only live threads of class cls whose implicit outer-instance field this$0 is duenio.
     * cls.isInstance runs first, so only instances of cls are reflected on, and cls must be a
     * non-static inner class for this$0 to exist.
     */
    private static long hilos(Class<?> cls, Object duenio) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> cls.isInstance(t) && t.isAlive() && ReflectionHelpers.getField(t, "this$0") == duenio).count();
    }

    @Test
    public void aQuickPauseKeepsOnePollingThread() throws Exception {
        MainActivity m = misMaquinas();
        // The MisMaquinas fragment is the outer instance of its polling threads, so it is fetched
        // here to be matched in hilos.
        Object fragmento = m.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof www.elecon.cl.propietariomaquinas.Fragments.MisMaquinas).findFirst().get();
        // pause().resume() on the screen's controller stands in for a brief interruption.
        h.pila.peek().pause().resume();
        h.correr(4000);
        // After the resume, exactly one polling thread of this fragment may still be alive.
        assertEquals(1, hilos(www.elecon.cl.propietariomaquinas.Fragments.MisMaquinas.Get_MisMaquinas_HTTP.class, fragmento));
    }

    @Test
    public void mapPollsWithoutLocationAndAfterAQuickPause() throws Exception {
        misMaquinas();
        // Location permissions are denied before the map opens, so polling must not depend on
        // them.
        shadowOf(Anfitrion.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        fila(0, 0).findViewById(R.id.MC_bt_mapa).performClick();
        assertTrue(en(MapsActivity.class, 3000));
        MapsActivity mapa = (MapsActivity) h.actual();
        assertTrue(h.esperar(() -> ReflectionHelpers.getField(mapa, "mMap") != null, 3000));
        // The permission dialog pauses and resumes the screen.
        h.pila.peek().pause().resume();
        // Markers must still reach five with the permission denied.
        assertTrue(h.esperar(() -> ((GoogleMap) ReflectionHelpers.getField(mapa, "mMap")).getMarkers().size() == 5, 10000));
        // A second quick pause must not leave two map pollers either.
        h.pila.peek().pause().resume();
        h.correr(3500);
        assertEquals(1, hilos(MapsActivity.Get_Maquinas_HTTP.class, mapa));
    }

    @Test
    public void tripPanelHidesWhenTheTripIsOver() throws Exception {
        misMaquinas();
        fila(0, 1).findViewById(R.id.MC_bt_mapa).performClick();
        assertTrue(en(MapsActivity.class, 3000));
        MapsActivity mapa = (MapsActivity) h.actual();
        assertTrue(h.esperar(() -> ((TextView) mapa.findViewById(R.id.MAP_ts_cond_var)).getText().toString().contains("Ana Díaz"), 10000));
        assertEquals(View.GONE, mapa.findViewById(R.id.MAP_ts_linear).getVisibility());
        assertEquals(View.VISIBLE, mapa.findViewById(R.id.MAP_ts_none).getVisibility());
    }
}
