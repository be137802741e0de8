/*
 * Robolectric tests of the ticket sales report in MainActivity and of the ticket detail and sale
 * map screens it opens. boletero signs in, selects the drawer item and waits for three ticket type
 * rows. detalle then taps the first row's icon to open DetalleBoletosActivity, and tocarBoleto
 * taps a ticket to open MapsActivityBoletero. filas renders each row of a list fresh and joins
 * chosen text fields with ' | ', so whole rows compare as single strings.
 */
package www.elecon.cl.propietariomaquinas;

import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import anfitrion.Anfitrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BoleteroTest extends Escenario {
    private MainActivity main;

    private void boletero() throws Exception {
        main = entrar();
        // Calls onNavigationItemSelected directly with the menu's nav_boletero item instead of
        // opening the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_boletero));
        h.correr(300);
        assertTrue(h.esperar(() -> lista(R.id.FSContent_resumen_listview2).getCount() == 3, 8000));
    }

    private ListView lista(int id) {
        return (ListView) main.findViewById(id);
    }

    /**
     * Builds a new row view for each adapter position without recycling and joins the texts of ids
     * in the order given: ticket, ventaa and bvendidoos give 'Adulto | $ 1,400 | Boletos
     * vendidos:2'.
     */
    private List<String> filas(int lista, int... ids) {
        ListView l = (ListView) main.findViewById(lista);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View f = l.getAdapter().getView(i, null, l);
            StringBuilder sb = new StringBuilder();
            for (int id : ids) {
                sb.append(sb.length() > 0 ? " | " : "").append(texto(f, id));
            }
            r.add(sb.toString());
        }
        return r;
    }

    @Test
    public void reportShowsTodaysSalesOfTheMachine() throws Exception {
        boletero();
        ExpandableListView totales = main.findViewById(R.id.FSContent_resumen_listview);
        View t = totales.getExpandableListAdapter().getGroupView(0, false, null, totales);
        // Totals: $1980 over 4 tickets, matching the type rows, since 1,400 + 230 + 350 = 1,980
        // and 2 + 1 + 1 = 4.
        assertEquals("$1980", texto(t, R.id.venta));
        assertEquals(" Boletos Vendidos: 4", texto(t, R.id.bvendidos));
        assertEquals(List.of("Adulto | $ 1,400 | Boletos vendidos:2", "Estudiante | $ 230 | Boletos vendidos:1",
                "Adulto Mayor | $ 350 | Boletos vendidos:1"), filas(R.id.FSContent_resumen_listview2, R.id.ticket, R.id.ventaa, R.id.bvendidoos));
        // getChildAt only returns laid-out rows, so a positive width shows the first row was
        // really measured on screen.
        assertTrue(lista(R.id.FSContent_resumen_listview2).getChildAt(0).findViewById(R.id.ticket).getWidth() > 0);
        // Each machine's total appears in listview3; listview4's first row is machine 103 at $ 0.
        assertEquals(List.of("101 | ABCD12 | $ 1,980", "102 | EFGH34 | $ 930", "103 | IJKL56 | $ 0"),
                filas(R.id.FSContent_resumen_listview3, R.id.MAQ, R.id.PPU, R.id.TotalRec));
        assertEquals("103 | IJKL56 | $ 0", filas(R.id.FSContent_resumen_listview4, R.id.MAQ, R.id.PPU, R.id.TotalRec).get(0));
        PieDataSet torta = ((PieChart) main.findViewById(R.id.graficopastel)).getData().getDataSet();
        assertEquals(3, torta.getEntries().size());
        assertEquals("Adulto", torta.getEntries().get(0).getLabel());
        // Adulto's slice is 50, which matches its 2 of the 4 tickets sold; the second slice's
        // color must be #FB8C00.
        assertEquals(50f, torta.getEntries().get(0).getY(), 0);
        assertEquals(android.graphics.Color.parseColor("#FB8C00"), (int) torta.getColors().get(1));
        assertEquals(3, SesionTest.filas("boletero"));
        // The request log must hold a BOLETEROINFO request for machine 101.
        assertTrue(h.backend.peticiones.stream().anyMatch(p -> "BOLETEROINFO".equals(p.get("tipo")) && "101".equals(p.get("maquina"))));
    }

    @Test
    public void twoQuickSearchesShowTheReportOnce() throws Exception {
        boletero();
        // Two searches in a row must still leave three rows and three slices after 4000 ms, not
        // duplicated entries.
        shadowOf(main).clickMenuItem(R.id.action_toolbar_fs_buscar);
        shadowOf(main).clickMenuItem(R.id.action_toolbar_fs_buscar);
        h.correr(4000);
        assertEquals(3, lista(R.id.FSContent_resumen_listview2).getCount());
        assertEquals(3, ((PieChart) main.findViewById(R.id.graficopastel)).getData().getDataSet().getEntries().size());
    }

    @Test
    public void anotherMachineOrRangeChangesTheReport() throws Exception {
        boletero();
        ((Spinner) main.findViewById(R.id.FSContent_maquinas_spinner)).setSelection(1, false);
        shadowOf(main).clickMenuItem(R.id.action_toolbar_fs_buscar);
        assertTrue(h.esperar(() -> lista(R.id.FSContent_resumen_listview2).getCount() == 2, 8000));
        assertEquals("Estudiante | $ 230", filas(R.id.FSContent_resumen_listview2, R.id.ticket, R.id.ventaa).get(1));
        elegirFecha(main.findViewById(R.id.HA_fdesde), 1);
        assertTrue(verTexto("Sin Datos", 8000));
        assertEquals(0, lista(R.id.FSContent_resumen_listview2).getCount());
    }

    private void detalle() throws Exception {
        boletero();
        // Clicking LMSS_IconText on a freshly built first row must open DetalleBoletosActivity.
        lista(R.id.FSContent_resumen_listview2).getAdapter().getView(0, null, lista(R.id.FSContent_resumen_listview2))
                .findViewById(R.id.LMSS_IconText).performClick();
        assertTrue(en(DetalleBoletosActivity.class, 3000));
    }

    private RecyclerView boletos() {
        return h.actual().findViewById(R.id.FSContent_resumen_listviewdetallr);
    }

    private String total() {
        ListView l = h.actual().findViewById(R.id.FSContent_resumen_listviewdetalletotal);
        // An empty total list yields "", so the comparisons simply come out false rather than
        // throwing.
        return l.getAdapter().getCount() == 0 ? "" : texto(l.getAdapter().getView(0, null, l), R.id.nombreb);
    }

    @Test
    public void ticketListFiltersByTypeAndTotals() throws Exception {
        detalle();
        Spinner tipos = h.actual().findViewById(R.id.FSContent__spinner_boletero);
        assertEquals(4, tipos.getAdapter().getCount());
        assertEquals("Todos", tipos.getAdapter().getItem(0));
        assertEquals("Adulto Mayor", tipos.getAdapter().getItem(2));
        // The first load lists all four tickets with total $ 1,980 and no 'Cargando' text. Type
        // index 1 narrows the list to two Adulto tickets at $ 700 each, $ 1,400 in all.
        assertTrue(h.esperar(() -> boletos().getAdapter().getItemCount() == 4 && "$ 1,980".equals(total()), 8000));
        assertFalse(pantalla().contains("Cargando"));
        View fila = boletos().getChildAt(0);
        assertEquals("ABCD12", texto(fila, R.id.patente));
        assertEquals("Activo", texto(fila, R.id.estado));
        tipos.setSelection(1, false);
        h.actual().findViewById(R.id.buscar).performClick();
        assertTrue(h.esperar(() -> boletos().getAdapter().getItemCount() == 2 && "$ 1,400".equals(total()), 8000));
        assertEquals("Adulto", texto(boletos().getChildAt(1), R.id.nombreboleto));
        assertEquals("$ 700", texto(boletos().getChildAt(1), R.id.valorventa));
        // A start date a day ahead gives 'Sin datos...', and moving it back to today brings back
        // the two Adulto tickets with no loading text.
        elegirFecha(h.actual().findViewById(R.id.HA_fdesde), 1);
        h.actual().findViewById(R.id.buscar).performClick();
        assertTrue(verTexto("Sin datos...", 8000));
        elegirFecha(h.actual().findViewById(R.id.HA_fdesde), 0);
        h.actual().findViewById(R.id.buscar).performClick();
        assertTrue(h.esperar(() -> boletos().getAdapter().getItemCount() == 2 && "$ 1,400".equals(total()), 8000));
        assertFalse(pantalla().contains("Cargando"));
    }

    @Test
    public void aLineWithoutMachinesHasNoSales() throws Exception {
        // Removes every machine on line L2 from h.backend.datos before the app loads, iterating
        // backwards so removals do not shift indexes still to visit.
        com.google.gson.JsonArray maquinas = h.backend.datos.getAsJsonArray("maquinas");
        for (int i = maquinas.size() - 1; i >= 0; i--) {
            if ("L2".equals(maquinas.get(i).getAsJsonObject().get("linea").getAsString())) {
                maquinas.remove(i);
            }
        }
        detalle();
        assertTrue(h.esperar(() -> boletos().getAdapter().getItemCount() == 4, 8000));
        ((Spinner) h.actual().findViewById(R.id.FSContent_lineas_spinner)).setSelection(1, false);
        h.correr(300);
        h.actual().findViewById(R.id.buscar).performClick();
        assertTrue(verTexto("Sin datos...", 8000));
        h.actual().finish();
        assertTrue(en(MainActivity.class, 3000));
        ((Spinner) main.findViewById(R.id.FSContent_lineas_spinner)).setSelection(1, false);
        h.correr(300);
        shadowOf(main).clickMenuItem(R.id.action_toolbar_fs_buscar);
        assertTrue(verTexto("Sin Datos", 8000));
    }

    @Test
    public void aSearchDuringTheFirstLoadListsTheTicketsOnce() throws Exception {
        detalle();
        // Waits for the field GD_Atask to be set before the search is started.
        assertTrue(h.esperar(() -> ReflectionHelpers.getField(h.actual(), "GD_Atask") != null, 3000));
        // The search starts while the first load waits for its answer.
        h.actual().findViewById(R.id.buscar).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
        // Two DETALLE_BOLETERO requests must be logged, yet after 8000 ms the list must hold the
        // four tickets once, not eight, with total $ 1,980.
        assertTrue(h.esperar(() -> peticiones("DETALLE_BOLETERO") == 2, 3000));
        h.correr(8000);
        assertEquals(4, boletos().getAdapter().getItemCount());
        assertEquals("$ 1,980", total());
    }

    private MapsActivityBoletero tocarBoleto() {
        // The row at adapter position 2 must have a bound view holder before a touch can reach it.
        assertTrue(h.esperar(() -> boletos().getAdapter().getItemCount() == 4 && boletos().findViewHolderForAdapterPosition(2) != null, 8000));
        View fila = boletos().findViewHolderForAdapterPosition(2).itemView;
        float x = fila.getX() + 5;
        float y = fila.getY() + 5;
        // Dispatches a DOWN and then an UP 50 ms later at 5 px inside the row, so the RecyclerView
        // receives the gesture as a tap.
        long t = SystemClock.uptimeMillis();
        boletos().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        boletos().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(en(MapsActivityBoletero.class, 3000));
        MapsActivityBoletero m = (MapsActivityBoletero) h.actual();
        assertTrue(h.esperar(() -> ReflectionHelpers.getField(m, "mMap") != null, 3000));
        return m;
    }

    @Test
    public void aTicketOpensItsSaleOnTheMap() throws Exception {
        detalle();
        MapsActivityBoletero m = tocarBoleto();
        GoogleMap map = ReflectionHelpers.getField(m, "mMap");
        // Position 2 is the Estudiante ticket 70003 sold at 06:50:30, and its marker sits at the
        // LATITUD extra -33.4300.
        assertEquals(-33.4300, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals("-33.4300", m.getIntent().getStringExtra("LATITUD"));
        View v = m.getWindow().getDecorView();
        assertEquals("Estudiante", texto(v, R.id.tipboleto));
        assertEquals("Valor $ 230", texto(v, R.id.valor));
        assertEquals("70003", texto(v, R.id.id_boleto));
        assertEquals("Activo", texto(v, R.id.estado));
        assertEquals("Máquina 101-ABCD12  -  Línea: Línea 1 Centro", texto(v, R.id.maquina_patente));
        assertTrue(texto(v, R.id.fecha_venta).endsWith(" 06:50:30"));
        // Without location permission, the request's dialog pauses and resumes the map twice.
        m.finish();
        assertTrue(en(DetalleBoletosActivity.class, 3000));
        // With location permissions denied, a second opening that is paused and resumed twice must
        // still carry one marker.
        shadowOf(Anfitrion.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MapsActivityBoletero sin = tocarBoleto();
        h.pila.peek().pause().resume();
        h.pila.peek().pause().resume();
        h.correr(300);
        assertEquals(1, ((GoogleMap) ReflectionHelpers.getField(sin, "mMap")).getMarkers().size());
    }
}
