/*
 * Checks that a freshly opened app reaches the login activity and shows its RUT field and sign-in
 * button there.
 */
package www.elecon.cl.propietariomaquinas;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class InicioTest extends Escenario {

    @Test
    public void freshInstallReachesSignInScreen() {
        h.abrirApp();
        h.servicioToken();
        assertTrue(en(LoginActivity.class, 10000));
        assertTrue(h.actual().findViewById(R.id.LoginRut).isShown());
        assertTrue(h.actual().findViewById(R.id.btnSignIn).isShown());
    }
}
