/*
 * Pairs two strings, ventaboletos and cantidadboletos, which are set at construction and
 * replaceable by setters that return null. Both stay as text, and nothing here checks that they
 * are numeric.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaInfoBoletero {
    private String ventaboletos;
    private String cantidadboletos;

    public ListaInfoBoletero( String ventaboletos, String cantidadboletos)
    {
        this.ventaboletos = ventaboletos;
        this.cantidadboletos = cantidadboletos;
    }

    public String get_ventaboletos() {
        return ventaboletos;
    }
    public String get_cantidadboletos() {
        return cantidadboletos;
    }

    public String set_ventaboletos(String ventaboletos) {
        this.ventaboletos = ventaboletos;
        return null;
    }
    public String set_cantidadboletos(String cantidadboletos) {
        this.cantidadboletos = cantidadboletos;
        return null;
    }


}
