/*
 * Wraps a single string, cantidadB, which the constructor sets and setCantidadB replaces while
 * returning null.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaMaquinasBoletero
{

    private String cantidadB;

    public ListaMaquinasBoletero( String cantidadB)
    {
        this.cantidadB = cantidadB;
    }

    public String getCantidadB()
    {
        return cantidadB;
    }

    public String setCantidadB(String cantidadB) {
        this.cantidadB = cantidadB;
        return null;
    }
}
