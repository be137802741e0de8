/*
 * The start: runs the app as its user would on the phone (see Anfitrion), against the backend
 * stand-in, and prints what each screen shows. With -Drut= and -Dpass= it signs in as that owner.
 * Run: mvn test -Dtest=Start [-Drut=11111111-1 -Dpass=clave123]
 */
package anfitrion;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import www.elecon.cl.propietariomaquinas.LoginActivity;
import www.elecon.cl.propietariomaquinas.R;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The app leaves cursors open; the warnings would bury the screens printed below.
        org.robolectric.util.ReflectionHelpers.callStaticMethod(Class.forName("dalvik.system.CloseGuard"), "setEnabled",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false));
        Anfitrion h = new Anfitrion();
        try {
            h.abrirApp();
            h.servicioToken();
            h.esperar(() -> h.actual() instanceof LoginActivity || h.actual().findViewById(R.id.fragment) != null
                    && h.actual().findViewById(R.id.toolbar).getVisibility() == android.view.View.VISIBLE, 15000);
            String rut = System.getProperty("rut");
            if (rut != null && h.actual() instanceof LoginActivity) {
                System.out.println(Anfitrion.pantalla(h.actual()));
                Activity login = h.actual();
                ((EditText) login.findViewById(R.id.LoginRut)).setText(rut);
                ((EditText) login.findViewById(R.id.LoginPassword)).setText(System.getProperty("pass", ""));
                login.findViewById(R.id.btnSignIn).performClick();
                h.esperar(() -> !(h.actual() instanceof LoginActivity), 10000);
            }
            h.correr(6000);
            System.out.println(Anfitrion.pantalla(h.actual()));
        } finally {
            h.parar();
        }
    }
}
