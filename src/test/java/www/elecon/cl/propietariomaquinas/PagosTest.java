/*
 * Tests the payments area: the drawer entry that is not available yet, the day detail screen with
 * its machine, type and item filters, retries when the server fails, and the month detail with its
 * offline search and yearly summary. dia signs in, opens the day detail for line L1 with a HOY or
 * AYER day extra, and waits for the expected number of payment groups. cargado and pago then read
 * the list kept in pagos. A failing server comes from the HTTP.SERVIDOR system property, and a
 * lost connection from the shadow ConnectivityManager.
 */
package www.elecon.cl.propietariomaquinas;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import anfitrion.Anfitrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PagosTest extends Escenario {
    /**
     * Payments list of the open day detail. dia sets it and cargado and pago read it, so they need
     * dia first.
     */
    private ExpandableListView pagos;

    @Test
    public void pagosSaysProximamente() throws Exception {
        MainActivity m = entrar();
        m.onNavigationItemSelected(((NavigationView) m.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_pago_maquinas));
        assertTrue(verTexto("Proximamente", 3000));
        // Waiting after the placeholder appears shows that no LINEAS request is made in the
        // background.
        h.correr(1000);
        assertEquals(0, peticiones("LINEAS"));
    }

    private void dia(String dia, int pagosEsperados) throws Exception {
        entrar();
        // The day detail takes the line id, the line name and a day keyword through extras.
        h.actual().startActivity(new Intent(Anfitrion.app(), DetallePagosDiaActivity.class)
                .putExtra("linea", "L1").putExtra("nombre_linea", "Línea 1 Centro").putExtra("dia", dia));
        assertTrue(en(DetallePagosDiaActivity.class, 3000));
        pagos = h.actual().findViewById(R.id.DPD_content_pagos_list_exp);
        assertTrue(cargado(pagosEsperados));
    }

    private boolean cargado(int n) {
        return h.esperar(() -> pagos.isShown() && pagos.getExpandableListAdapter().getGroupCount() == n, 8000);
    }

    private View pago(int i) {
        // A fresh group view from the adapter, independent of scrolling and expansion.
        return pagos.getExpandableListAdapter().getGroupView(i, false, null, pagos);
    }

    @Test
    public void dayDetailListsTodaysIncomeWithItsAbonos() throws Exception {
        dia("HOY", 2);
        String hoy = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        // For HOY the date label shows today in dd/MM/yyyy.
        assertEquals(hoy, texto(h.actual().getWindow().getDecorView(), R.id.DPD_content_fecha_texview));
        View pagado = pago(0);
        assertEquals("09:00", texto(pagado, R.id.DPDP_fecha_pago));
        assertEquals("101", texto(pagado, R.id.DPDP_inumero));
        assertEquals("Recaudación", texto(pagado, R.id.DPDP_nombre_item));
        assertEquals("$ 150,000", texto(pagado, R.id.DPDP_monto_pago));
        // The first payment, whose single abono of $150,000 matches its amount, has an ok-coloured
        // abono text, while the second's is bad-coloured.
        assertEquals(color(R.color.colorStatusOk), colorTexto(pagado, R.id.DPDP_abono_pago));
        assertEquals(color(R.color.colorStatusBad), colorTexto(pago(1), R.id.DPDP_abono_pago));
        assertEquals(1, pagos.getExpandableListAdapter().getChildrenCount(0));
        View abono = pagos.getExpandableListAdapter().getChildView(0, 0, false, null, pagos);
        assertEquals("09:30:00 " + hoy, texto(abono, R.id.DPDA_fecha));
        assertEquals("$ 150,000", texto(abono, R.id.DPDA_monto));
        // With the default filters the request lists every machine of the line, quoted and
        // comma-joined, and items_in '1','2'.
        assertTrue(h.backend.peticiones.stream().anyMatch(p -> "'101','102','103'".equals(p.get("inumero_in")) && "'1','2'".equals(p.get("items_in"))));
    }

    @Test
    public void machineAndTypeFilterThePayments() throws Exception {
        dia("HOY", 2);
        ((Spinner) h.actual().findViewById(R.id.DPD_content_maquinas_spinner)).setSelection(2, false);
        assertTrue(cargado(1));
        assertEquals("102", texto(pago(0), R.id.DPDP_inumero));
        ((Spinner) h.actual().findViewById(R.id.DPD_content_maquinas_spinner)).setSelection(0, false);
        assertTrue(cargado(2));
        ((Spinner) h.actual().findViewById(R.id.DPD_content_tipo_spinner)).setSelection(1, false);
        assertTrue(h.esperar(() -> pagos.getExpandableListAdapter().getGroupCount() == 1
                && "Combustible".equals(texto(pago(0), R.id.DPDP_nombre_item)), 8000));
        assertTrue(pagos.performItemClick(pago(0), 0, 0));
        assertTrue(!pagos.isGroupExpanded(0));
        ((Spinner) h.actual().findViewById(R.id.DPD_content_item_spinner)).setSelection(2, false);
        assertTrue(verTexto("Sin Pagos", 8000));
        assertTrue(h.backend.peticiones.stream().anyMatch(p -> "'11'".equals(p.get("items_in"))));
    }

    @Test
    public void yesterdayAndAnEmptyDay() throws Exception {
        // Yesterday has one Arriendo payment, and the other date picked after it has none.
        dia("AYER", 1);
        assertEquals("Arriendo", texto(pago(0), R.id.DPDP_nombre_item));
        elegirFecha(h.actual().findViewById(R.id.DPD_content_fecha_texview), -2);
        assertTrue(verTexto("Sin Pagos", 8000));
    }

    @Test
    public void aFailingServerIsRetriedOnlyWhileTheDayDetailIsOpen() throws Exception {
        entrar();
        // Nothing listens on port 1 of the local host, so the screen's request fails and shows its
        // retry notice.
        System.setProperty(www.elecon.cl.propietariomaquinas.Utils.HTTP.SERVIDOR, "http://127.0.0.1:1");
        h.actual().startActivity(new Intent(Anfitrion.app(), DetallePagosDiaActivity.class)
                .putExtra("linea", "L1").putExtra("nombre_linea", "Línea 1 Centro").putExtra("dia", "HOY"));
        assertTrue(en(DetallePagosDiaActivity.class, 3000));
        assertTrue(verTexto("Error con Servidor, reintentando", 5000));
        h.actual().finish();
        assertTrue(en(MainActivity.class, 3000));
        // The real server is restored only after the screen closes. If retries outlived the
        // screen, one would reach the server within the run and be counted.
        System.setProperty(www.elecon.cl.propietariomaquinas.Utils.HTTP.SERVIDOR, h.backend.url());
        h.correr(4000);
        assertEquals(0, peticiones("RESUMEN_DETALLE"));
    }

    @Test
    public void monthDetailSearchesAgainOnceOnline() throws Exception {
        entrar();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) Anfitrion.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo activa = cm.getActiveNetworkInfo();
        // With no active network the month detail reports no internet. The original network info
        // is kept so it can be put back.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        h.actual().startActivity(new Intent(Anfitrion.app(), DetallePagosMesActivity.class)
                .putExtra("linea", "L1").putExtra("nombre_linea", "Línea 1 Centro"));
        assertTrue(en(DetallePagosMesActivity.class, 3000));
        assertTrue(verTexto("Sin Internet", 3000));
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(activa);
        // Once the network is back, the search action must send exactly one yearly summary
        // request.
        org.robolectric.Shadows.shadowOf(h.actual()).clickMenuItem(R.id.action_toolbar_dp_buscar);
        assertTrue(h.esperar(() -> peticiones("RESUMEN_DETALLE_ANIO") == 1, 5000));
    }

    @Test
    public void monthDetailListsTheYearByMonth() throws Exception {
        entrar();
        h.actual().startActivity(new Intent(Anfitrion.app(), DetallePagosMesActivity.class)
                .putExtra("linea", "L1").putExtra("nombre_linea", "Línea 1 Centro"));
        assertTrue(en(DetallePagosMesActivity.class, 3000));
        Spinner anios = h.actual().findViewById(R.id.DPM_cpntent_anio_spinner);
        ListView meses = h.actual().findViewById(R.id.DPM_content_pagos_list);
        assertTrue(h.esperar(() -> anios.getAdapter() != null && meses.isShown() && meses.getAdapter().getCount() > 0, 8000));
        String anio = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The year spinner ends with the current year, which is selected so the months shown are
        // this year's.
        assertEquals(anio, anios.getAdapter().getItem(anios.getAdapter().getCount() - 1));
        anios.setSelection(anios.getAdapter().getCount() - 1, false);
        String[] nombres = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
        // Calendar.MONTH is zero-based like the array, so March gives 2 and 'Marzo'.
        String mes = nombres[Calendar.getInstance().get(Calendar.MONTH)];
        // The last row of the list is the current month.
        assertTrue(h.esperar(() -> {
            View ultimo = meses.getAdapter().getView(meses.getAdapter().getCount() - 1, null, meses);
            return texto(ultimo, R.id.FPR_periodo).equals(mes);
        }, 8000));
        View actual = meses.getAdapter().getView(meses.getAdapter().getCount() - 1, null, meses);
        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DATE, -1);
        // Generated income includes yesterday's payments only when yesterday falls in the current
        // month. That gives 350,000 with them and 270,000 without, so yesterday adds 80,000.
        boolean ayerEsteMes = ayer.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
        assertEquals(ayerEsteMes ? "$ 350,000" : "$ 270,000", texto(actual, R.id.FPR_ingreso_generado));
        assertEquals("$ 70,000", texto(actual, R.id.FPR_ingreso_deuda));
        assertEquals(color(R.color.colorStatusBad), colorTexto(actual, R.id.FPR_ingreso_deuda));
        assertEquals("$ 40,000", texto(actual, R.id.FPR_egreso_generado));
        assertEquals(View.INVISIBLE, actual.findViewById(R.id.FPR_btn_detalle).getVisibility());
    }
}
