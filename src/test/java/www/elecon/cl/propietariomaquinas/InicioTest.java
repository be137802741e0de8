package www.elecon.cl.propietariomaquinas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import anfitrion.Anfitrion;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    private Anfitrion h;

    @Before
    public void setUp() throws Exception {
        h = new Anfitrion();
    }

    @After
    public void tearDown() {
        h.parar();
    }

    @Test
    public void freshInstallReachesSignInScreen() {
        h.abrirApp();
        h.servicioToken();
        assertTrue(h.esperar(() -> h.actual() instanceof LoginActivity, 10000));
        assertTrue(h.actual().findViewById(R.id.LoginRut).isShown());
        assertTrue(h.actual().findViewById(R.id.btnSignIn).isShown());
    }
}
