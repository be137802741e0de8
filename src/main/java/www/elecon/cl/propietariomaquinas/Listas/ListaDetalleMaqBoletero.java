/*
 * Groups four string values, indice, inumero, patente and total. The constructor sets them
 * together, and setters that return null change them one at a time. total is kept as text, so any
 * summing or formatting is left to the caller.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaDetalleMaqBoletero
{
    private String indice;
    private String inumero;
    private String patente;
    private String total;

    /**
     * Parameters come in field order: indice, inumero, patente, total.
     */
    public ListaDetalleMaqBoletero(String indice, String inumero, String patente, String total) {

        this.indice = indice;
        this.inumero = inumero;
        this.patente = patente;
        this.total = total;
    }


    public String getIndice() {
        return indice;
    }

    public String setIndice(String indice)
    {

        this.indice = indice;
        return null;
    }

    public String getTotal() {
        return total;
    }

    public String setTotal(String total)
    {

        this.total = total;
        return null;
    }

    public String getInumero()
    {
        return inumero;
    }

    public String setPatente(String patente)
    {

        this.patente = patente;
        return null;
    }

    public String getPatente()
    {
        return patente;
    }

    public String setInumero(String inumero)
    {

        this.inumero = inumero;
        return null;
    }

}
