/*
 * Stand-in for the phone that hosts the app, under Robolectric: it grants the location permissions
 * as a user would, taps the launcher, plays the push host's part (starting the token service,
 * delivering pushes), moves activities through their lifecycle as the system does when one opens
 * another, and reads what the screen shows. It runs the backend stand-in and points the app at it.
 */
package anfitrion;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.function.BooleanSupplier;

import servidor.Backend;
import www.elecon.cl.propietariomaquinas.Fcm.MyFirebaseInstanceIDService;
import www.elecon.cl.propietariomaquinas.Fcm.MyFirebaseMessagingService;
import www.elecon.cl.propietariomaquinas.MainActivity;
import www.elecon.cl.propietariomaquinas.Utils.HTTP;

import static org.robolectric.Shadows.shadowOf;

public class Anfitrion {
    public final Backend backend;
    /** The activities on screen, top last. */
    public final Deque<ActivityController<? extends Activity>> pila = new ArrayDeque<>();

    public Anfitrion() throws Exception {
        backend = new Backend();
        System.setProperty(HTTP.SERVIDOR, backend.url());
        // A phone has an ANDROID_ID; Robolectric's settings start without one.
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("PropMaq", 0);
    }

    /** Closes the app's screens, which stops their polling threads, then the backend. */
    public void parar() {
        while (!pila.isEmpty()) {
            try {
                pila.pop().pause().stop().destroy();
            } catch (RuntimeException e) {
                // already paused or destroyed
            }
        }
        backend.parar();
        System.clearProperty(HTTP.SERVIDOR);
    }

    /** A launcher tap, or the intent a notification carries. */
    public MainActivity abrirApp(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        pila.push(c);
        return c.get();
    }

    public MainActivity abrirApp() {
        return abrirApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The push host starts the token service, which refreshes the token. */
    public void servicioToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
    }

    /** The push host delivers a data message. */
    public void push(Map<String, String> data) {
        MyFirebaseMessagingService s = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        s.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("app").setData(data).build());
    }

    public Activity actual() {
        return pila.peek().get();
    }

    /**
     * Runs the main thread while the app works in the background, following the activities it
     * opens and closes, until cond holds; false after ms milliseconds.
     */
    public boolean esperar(BooleanSupplier cond, long ms) {
        long fin = System.currentTimeMillis() + ms;
        long antes = System.nanoTime();
        while (System.currentTimeMillis() < fin) {
            // The main thread's clock follows the real one, as on a phone.
            long ahora = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max((ahora - antes) / 1000000, 5)));
            antes = ahora - (ahora - antes) % 1000000;
            seguirActividades();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets the app run for ms milliseconds. */
    public void correr(long ms) {
        esperar(() -> false, ms);
    }

    @SuppressWarnings("unchecked")
    private void seguirActividades() {
        ActivityController<? extends Activity> top = pila.peek();
        if (top == null) {
            return;
        }
        if (top.get().isFinishing()) {
            pila.pop();
            top.pause().stop().destroy();
            ActivityController<? extends Activity> debajo = pila.peek();
            if (debajo != null && !debajo.get().isFinishing()) {
                debajo.restart().resume();
            }
            return;
        }
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                top.pause().stop();
                pila.push(Robolectric.buildActivity(cls, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts the screen shows, top activity first, one visible TextView a line. */
    public static String pantalla(Activity a) {
        StringBuilder sb = new StringBuilder("[" + a.getClass().getSimpleName() + "] " + a.getTitle() + "\n");
        leer(a.getWindow().getDecorView(), sb);
        int nombre = a.getResources().getIdentifier("NAV_Nombre", "id", a.getPackageName());
        View nav = a.findViewById(a.getResources().getIdentifier("nav_view", "id", a.getPackageName()));
        if (nav != null && nav.findViewById(nombre) != null) {
            sb.append("Menú: ").append(((TextView) nav.findViewById(nombre)).getText()).append('\n');
        }
        return sb.toString();
    }

    private static void leer(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t.length() > 0) {
                sb.append(t).append('\n');
            } else if (h != null && h.length() > 0) {
                sb.append('(').append(h).append(")\n");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                leer(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
