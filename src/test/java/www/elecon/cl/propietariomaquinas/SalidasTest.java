/*
 * Tests the trips screen reached from the drawer: trips of the selected line and date grouped by
 * machine, changing the date or line, empty results, repeated searches, and the detail screen with
 * each control point of a trip. salidas signs in, opens the screen and waits for two machine
 * groups. cargado and a then read the expandable list kept in lista. Row views are built straight
 * from the adapter, so the checks do not depend on expansion or scrolling.
 */
package www.elecon.cl.propietariomaquinas;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SalidasTest extends Escenario {
    private MainActivity main;
    private ExpandableListView lista;

    private void salidas() throws Exception {
        main = entrar();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_salidas));
        h.correr(300);
        lista = main.findViewById(R.id.FSContent_resumen_listview);
        // The first line has two machines with trips on the default date.
        assertTrue(cargado(2));
    }

    private boolean cargado(int maquinas) {
        return h.esperar(() -> lista.isShown() && lista.getExpandableListAdapter().getGroupCount() == maquinas, 8000);
    }

    private ExpandableListAdapter a() {
        return lista.getExpandableListAdapter();
    }

    @Test
    public void todaysTripsOfTheFirstLineByMachine() throws Exception {
        salidas();
        // The first line is selected by default.
        assertEquals("Línea 1 Centro", ((Spinner) main.findViewById(R.id.FSContent_lineas_spinner)).getSelectedItem());
        View g = a().getGroupView(0, false, null, lista);
        assertEquals("101", texto(g, R.id.LMS_num_maquina));
        assertEquals("2 Salidas", texto(g, R.id.LMS_cvueltas_maquina));
        // The first trip of machine 101 passed three controls: two ok, one bad and none in the AB
        // column. It has no fine, so its abono text is ok-coloured.
        View t = a().getChildView(0, 0, false, null, lista);
        assertEquals("06:30", texto(t, R.id.LMSS_HoraText));
        assertEquals("101", texto(t, R.id.LMSS_MaquinaText));
        assertEquals("101A", texto(t, R.id.LMSS_VarianteText));
        assertEquals("Pedro Soto", texto(t, R.id.LMSS_Conductor));
        assertEquals("3", texto(t, R.id.LMSS_CControlesText));
        assertEquals("2", texto(t, R.id.LMSS_OkText));
        assertEquals("1", texto(t, R.id.LMSS_BadText));
        assertEquals("0", texto(t, R.id.LMSS_ABText));
        assertEquals("$0", texto(t, R.id.LMSS_Multa));
        assertEquals(color(R.color.colorStatusOk), colorTexto(t, R.id.LMSS_AbonoText));
        // The second trip carries one AB and one SD count.
        View t2 = a().getChildView(0, 1, false, null, lista);
        assertEquals("1", texto(t2, R.id.LMSS_ABText));
        assertEquals("1", texto(t2, R.id.LMSS_SDText));
        // The first trip of the second machine shows $5000 in the abono column in the bad colour.
        View multado = a().getChildView(1, 0, false, null, lista);
        assertEquals("$5000", texto(multado, R.id.LMSS_AbonoText));
        assertEquals(color(R.color.colorStatusBad), colorTexto(multado, R.id.LMSS_AbonoText));
    }

    @Test
    public void anotherDayOrLineChangesTheTrips() throws Exception {
        salidas();
        // Moving the date back one leaves one machine with one trip at 17:00, and going back to
        // offset 0 restores two machines.
        elegirFecha(main.findViewById(R.id.FSContent_fecha_text), -1);
        assertTrue(cargado(1));
        assertEquals("1 Salidas", texto(a().getGroupView(0, false, null, lista), R.id.LMS_cvueltas_maquina));
        assertEquals("17:00", texto(a().getChildView(0, 0, false, null, lista), R.id.LMSS_HoraText));
        elegirFecha(main.findViewById(R.id.FSContent_fecha_text), 0);
        assertTrue(cargado(2));
        ((Spinner) main.findViewById(R.id.FSContent_lineas_spinner)).setSelection(1, false);
        assertTrue(h.esperar(() -> lista.isShown() && a().getGroupCount() == 1
                && "201".equals(texto(a().getGroupView(0, false, null, lista), R.id.LMS_num_maquina)), 8000));
        assertTrue(h.backend.peticiones.stream().anyMatch(p -> "TARJETAS".equals(p.get("tipo")) && "bd_costa".equals(p.get("bdato"))));
    }

    @Test
    public void aDayWithoutTripsSaysSinDatos() throws Exception {
        salidas();
        // The date picked with offset 3 has no trips, so the status view must show Sin Datos.
        elegirFecha(main.findViewById(R.id.FSContent_fecha_text), 3);
        assertTrue(h.esperar(() -> "Sin Datos".equals(texto(main.getWindow().getDecorView(), R.id.FSStatus_text))
                && main.findViewById(R.id.FSStatus_relative).isShown(), 8000));
    }

    @Test
    public void twoQuickSearchesListTheTripsOnce() throws Exception {
        salidas();
        // Two searches fired back to back must not list the results twice, so there are still two
        // groups.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_toolbar_fs_buscar);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_toolbar_fs_buscar);
        h.correr(3000);
        assertEquals(2, a().getGroupCount());
    }

    @Test
    public void anOwnerWithoutLinesSaysSinDatos() throws Exception {
        // Gives owner index 1 an empty lines array before signing in with that owner's
        // credentials.
        h.backend.datos.getAsJsonArray("propietarios").get(1).getAsJsonObject().add("lineas", new com.google.gson.JsonArray());
        main = entrar("22222222-2", "costa456");
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_salidas));
        assertTrue(h.esperar(() -> "Sin Datos".equals(texto(main.getWindow().getDecorView(), R.id.FSStatus_text)), 8000));
    }

    @Test
    public void aTripOpensItsControlPoints() throws Exception {
        salidas();
        // Tapping the icon of the first trip opens its detail, which repeats the trip's time and
        // driver.
        a().getChildView(0, 0, false, null, lista).findViewById(R.id.LMSS_IconText).performClick();
        assertTrue(en(DetalleSalidaActivity.class, 3000));
        DetalleSalidaActivity d = (DetalleSalidaActivity) h.actual();
        assertEquals("06:30", texto(d.getWindow().getDecorView(), R.id.DSS_HoraText));
        assertEquals("Pedro Soto", texto(d.getWindow().getDecorView(), R.id.DSS_Conductor));
        ExpandableListView controles = d.findViewById(R.id.DSS_content_pagos_list_exp);
        // That trip's three controls match the control count in its row.
        assertEquals(3, controles.getExpandableListAdapter().getGroupCount());
        View ok = controles.getExpandableListAdapter().getGroupView(0, false, null, controles);
        assertEquals("Terminal Norte", texto(ok, R.id.FSALSalidasControlesNombreText));
        assertEquals("06:30", texto(ok, R.id.FSALSalidasControlesHoraText));
        assertEquals("OK", texto(ok, R.id.FSALSalidasControlesMinText));
        // An on-time control reads OK in the ok colour with a neutral fine colour, while a late
        // one reads Atrasado with both in the bad colour.
        assertEquals(color(R.color.colorStatusOk), colorTexto(ok, R.id.FSALSalidasControlesMinText));
        assertEquals(color(R.color.colorStatusM), colorTexto(ok, R.id.FSALSalidasControlesMultaText));
        View tarde = controles.getExpandableListAdapter().getGroupView(1, false, null, controles);
        assertEquals("Atrasado", texto(tarde, R.id.FSALSalidasControlesMinText));
        assertEquals(color(R.color.colorStatusBad), colorTexto(tarde, R.id.FSALSalidasControlesMinText));
        assertEquals(color(R.color.colorStatusBad), colorTexto(tarde, R.id.FSALSalidasControlesMultaText));
    }

    @Test
    public void controlStatesHaveTheirColours() throws Exception {
        salidas();
        // The second trip's controls at indexes 1 and 2 use the AB and SD colours, matching its AB
        // and SD counts.
        a().getChildView(0, 1, false, null, lista).findViewById(R.id.LMSS_IconText).performClick();
        assertTrue(en(DetalleSalidaActivity.class, 3000));
        DetalleSalidaActivity d = (DetalleSalidaActivity) h.actual();
        ExpandableListView controles = d.findViewById(R.id.DSS_content_pagos_list_exp);
        assertEquals(color(R.color.colorStatusAB), colorTexto(controles.getExpandableListAdapter().getGroupView(1, false, null, controles), R.id.FSALSalidasControlesMinText));
        assertEquals(color(R.color.colorStatusSD), colorTexto(controles.getExpandableListAdapter().getGroupView(2, false, null, controles), R.id.FSALSalidasControlesMinText));
    }
}
