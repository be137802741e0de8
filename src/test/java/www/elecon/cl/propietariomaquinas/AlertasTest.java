/*
 * Robolectric tests of the alert history screen, the alert map screen and pushed alerts. Most
 * tests sign in with entrar and then either open HistorialAlertasActivity for machine 101 through
 * historial, reading rows with fila and fondo, or pass payload maps to h.push and check
 * notifications and h.backend.confirmada. Checks on asynchronous results go through h.esperar with
 * a millisecond limit.
 */
package www.elecon.cl.propietariomaquinas;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import anfitrion.Anfitrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlertasTest extends Escenario {
    private HistorialAlertasActivity ha;
    private ListView lista;

    /**
     * Puts the machine in both numero_maquina and id_maquina_cliente, with a fixed line name and
     * code, and requires a shown, non-empty list within 8000 ms before any test reads it.
     */
    private void historial(String maquina) throws Exception {
        entrar();
        Intent i = new Intent(Anfitrion.app(), HistorialAlertasActivity.class).putExtra("numero_maquina", maquina)
                .putExtra("id_maquina_cliente", maquina).putExtra("nombre_linea", "Línea 1 Centro").putExtra("linea", "L1");
        h.actual().startActivity(i);
        assertTrue(en(HistorialAlertasActivity.class, 3000));
        ha = (HistorialAlertasActivity) h.actual();
        lista = ha.findViewById(R.id.HA_alertas);
        assertTrue(h.esperar(() -> lista.isShown() && lista.getAdapter().getCount() > 0, 8000));
    }

    private View fila(int i) {
        // A row built with no recycled view reflects the adapter's current data.
        return lista.getAdapter().getView(i, null, lista);
    }

    private int fondo(View v, int id) {
        // Assumes a ColorDrawable background and returns its color.
        return ((ColorDrawable) v.findViewById(id).getBackground()).getColor();
    }

    private boolean filas(int n) {
        // True once the adapter holds exactly n rows and the list is shown, within 8000 ms.
        return h.esperar(() -> lista.getAdapter().getCount() == n && lista.isShown(), 8000);
    }

    @Test
    public void historyListsTodaysAlertsWithTheirState() throws Exception {
        historial("101");
        assertEquals(2, lista.getAdapter().getCount());
        View a = fila(0);
        assertEquals("Exceso de velocidad", texto(a, R.id.HA_alerta_nombre_evento));
        // Times carry today's date as dd/MM/yyyy, so the expected strings are built from the
        // current date.
        String hoy = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        assertEquals("07:40:00 " + hoy, texto(a, R.id.HA_alerta_finicio));
        assertEquals("07:42:10 " + hoy, texto(a, R.id.HA_alerta_ffin));
        // The first alert starts marked colorStatusBad, and the second has no end time, shown as
        // an empty string.
        assertEquals(ha.getResources().getColor(R.color.colorStatusBad), fondo(a, R.id.HA_status_alerta_confirmada));
        assertEquals("", texto(fila(1), R.id.HA_alerta_ffin));
        Spinner eventos = ha.findViewById(R.id.HA_eventos);
        assertEquals(4, eventos.getAdapter().getCount());
        assertEquals("Todos", eventos.getAdapter().getItem(0));
    }

    @Test
    public void eventAndDateRangeFilterTheAlerts() throws Exception {
        historial("101");
        Spinner eventos = ha.findViewById(R.id.HA_eventos);
        // Index 2 leaves one alert. After the start date moves back a day there are two rows, and
        // the request log must show cevento 2 with an fdesde ending in 00:00:00.
        eventos.setSelection(2);
        assertTrue(filas(1));
        assertEquals("Exceso de velocidad", texto(fila(0), R.id.HA_alerta_nombre_evento));
        elegirFecha(ha.findViewById(R.id.HA_fdesde), -1);
        assertTrue(filas(2));
        assertEquals(ha.getResources().getColor(R.color.colorStatusOk), fondo(fila(1), R.id.HA_status_alerta_confirmada));
        assertTrue(h.backend.peticiones.stream().anyMatch(p -> "2".equals(p.get("cevento")) && p.get("fdesde").endsWith(" 00:00:00")));
        // A start two days ahead, past the end date, is copied into the end field, and that range
        // has no alerts.
        elegirFecha(ha.findViewById(R.id.HA_fdesde), 2);
        assertEquals(((TextView) ha.findViewById(R.id.HA_fdesde)).getText(), ((TextView) ha.findViewById(R.id.HA_fhasta)).getText());
        assertTrue(verTexto("Sin Alertas", 8000));
    }

    @Test
    public void confirmingAnAlertRecordsItAndReloads() throws Exception {
        historial("101");
        fila(0).findViewById(R.id.HA_alerta_mas).performClick();
        tocarMenu("Confirmar");
        assertTrue(verTexto("Confirmada", 5000));
        // Exactly one confirmation of 5001 must be recorded, and the reloaded first row must turn
        // colorStatusOk.
        assertEquals(1, h.backend.confirmada("5001"));
        assertTrue(h.esperar(() -> ((ColorDrawable) fila(0).findViewById(R.id.HA_status_alerta_confirmada).getBackground()).getColor()
                == ha.getResources().getColor(R.color.colorStatusOk), 8000));
    }

    private AlertaActivity verPosicion() {
        // Opens the first row's menu, taps 'Ver posición' and returns the AlertaActivity, which
        // must come to the front within 3000 ms.
        fila(0).findViewById(R.id.HA_alerta_mas).performClick();
        tocarMenu("Ver posición");
        assertTrue(en(AlertaActivity.class, 3000));
        return (AlertaActivity) h.actual();
    }

    @Test
    public void positionOpensTheAlertScreenOnTheMap() throws Exception {
        historial("101");
        AlertaActivity a = verPosicion();
        assertEquals("Alerta - Exceso de velocidad", a.getSupportActionBar().getTitle().toString());
        assertEquals("Maquina 101 - Línea 1 Centro", a.getSupportActionBar().getSubtitle().toString());
        assertTrue(texto(a.getWindow().getDecorView(), R.id.AlertaText).startsWith("07:40:00 "));
        // mMap is read by reflection and must be non-null within 3000 ms before its markers are
        // read.
        assertTrue(h.esperar(() -> ReflectionHelpers.getField(a, "mMap") != null, 3000));
        GoogleMap map = ReflectionHelpers.getField(a, "mMap");
        Marker m = map.getMarkers().get(0);
        assertEquals(-33.4450, m.getPosition().latitude, 1e-6);
        assertEquals(4 * a.getResources().getDimensionPixelSize(R.dimen.map_part_marker_size), m.getIcon().getWidth());
        // No text may have been spoken, since this test never calls the speech engine's init
        // listener.
        assertNull(shadowOf((TextToSpeech) ReflectionHelpers.getField(a, "tts")).getLastSpokenText());
        // Without location permission, the request's dialog pauses and resumes the screen.
        a.onBackPressed();
        assertTrue(en(HistorialAlertasActivity.class, 3000));
        // With both location permissions denied, a second opening that is paused and resumed twice
        // must still end with exactly one marker.
        shadowOf(Anfitrion.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        AlertaActivity sin = verPosicion();
        assertTrue(h.esperar(() -> ReflectionHelpers.getField(sin, "mMap") != null, 3000));
        h.pila.peek().pause().resume();
        h.pila.peek().pause().resume();
        h.correr(300);
        assertEquals(1, ((GoogleMap) ReflectionHelpers.getField(sin, "mMap")).getMarkers().size());
    }

    @Test
    public void alertScreenClosesSilentlyBeforeOrWithoutTheSpeechEngine() throws Exception {
        historial("101");
        // Runs once with no init result (null) and once with ERROR. In both cases closing must
        // destroy the screen, speak nothing and leave the history with two rows.
        for (Integer informe : new Integer[]{null, TextToSpeech.ERROR}) {
            AlertaActivity a = verPosicion();
            TextToSpeech tts = ReflectionHelpers.getField(a, "tts");
            if (informe != null) {
                shadowOf(tts).getOnInitListener().onInit(informe);
            }
            a.onBackPressed();
            assertTrue(en(HistorialAlertasActivity.class, 3000));
            assertTrue(a.isDestroyed());
            assertNull(shadowOf(tts).getLastSpokenText());
            assertTrue(filas(2));
        }
    }

    private NotificationManager notificaciones() {
        return (NotificationManager) Anfitrion.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushedAlertNotifiesConfirmsAndAnnounces() throws Exception {
        entrar();
        // Gives the shadow media player a 300 ms entry for the default notification sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Anfitrion.app(),
                android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(300, 0));
        // Alert 5004 pushed with "1" must be confirmed once and notified under id 5004, and its
        // intent must open AlertaActivity with from_alerta "1".
        h.push(h.backend.pushAlerta("5004", "1"));
        assertTrue(h.esperar(() -> h.backend.confirmada("5004") == 1, 5000));
        Notification n = shadowOf(notificaciones()).getNotification(5004);
        assertEquals("Alerta Exceso de velocidad", shadowOf(n).getContentTitle().toString());
        Intent abre = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AlertaActivity.class.getName(), abre.getComponent().getClassName());
        assertEquals("1", abre.getStringExtra("from_alerta"));
        h.actual().startActivity(abre);
        assertTrue(en(AlertaActivity.class, 3000));
        AlertaActivity a = (AlertaActivity) h.actual();
        TextToSpeech tts = ReflectionHelpers.getField(a, "tts");
        // Reporting SUCCESS to the init listener must lead to the lower-cased announcement of
        // event, machine and line.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(h.esperar(() -> "alerta exceso de velocidad, maquina 102, línea 1 centro".equals(shadowOf(tts).getLastSpokenText()), 8000));
    }

    @Test
    public void confirmedPushOnlyNotifies() throws Exception {
        entrar();
        // With "2" the alert is still confirmed once, and from_alerta is "2".
        h.push(h.backend.pushAlerta("5001", "2"));
        assertTrue(h.esperar(() -> h.backend.confirmada("5001") == 1, 5000));
        assertEquals("2", shadowOf(shadowOf(notificaciones()).getNotification(5001).contentIntent).getSavedIntent().getStringExtra("from_alerta"));
    }

    @Test
    public void unknownOrMalformedPushesPostNothing() throws Exception {
        entrar();
        // A "3" push, a payload with TIPO OTRA, non-JSON data and an empty map must all leave no
        // notification and no confirmation of 5001.
        Map<String, String> otra = h.backend.pushAlerta("5001", "3");
        h.push(otra);
        Map<String, String> rara = new HashMap<>();
        rara.put("data", "{\"payload\":\"{\\\"TIPO\\\":\\\"OTRA\\\"}\",\"message\":\"m\",\"title\":\"t\"}");
        h.push(rara);
        rara.put("data", "no es json");
        h.push(rara);
        h.push(new HashMap<>());
        h.correr(500);
        assertEquals(0, shadowOf(notificaciones()).size());
        assertEquals(0, h.backend.confirmada("5001"));
    }

    @Test
    public void updatePushPostsTheUpdateNotice() throws Exception {
        Map<String, String> m = new HashMap<>();
        // An UPDATE payload is handled without signing in and posts notification 0 titled
        // 'Actualización pendiente', whose intent data starts with a market details URI.
        m.put("data", "{\"payload\":{\"TIPO\":\"UPDATE\"},\"message\":\"\",\"title\":\"\"}");
        h.push(m);
        Notification n = shadowOf(notificaciones()).getNotification(0);
        assertNotNull(n);
        assertEquals("Actualización pendiente", shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getData().toString().startsWith("market://details?id="));
    }
}
