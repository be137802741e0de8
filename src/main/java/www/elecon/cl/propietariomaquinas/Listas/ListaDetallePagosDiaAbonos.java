/*
 * Stores an id, a text value and an int amount for one entry. Only the id can change after
 * construction, because mFechaAbono and mMontoAbono have getters but no setters.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaDetallePagosDiaAbonos
{
    private String mIdPago;
    private String mFechaAbono;
    private int mMontoAbono;

    public ListaDetallePagosDiaAbonos(String IdPago, String FechaAbono, int MontoAbono) {
        this.mIdPago = IdPago;
        this.mFechaAbono = FechaAbono;
        this.mMontoAbono = MontoAbono;
    }

    public String get_IdPago(){ return mIdPago;}
    public String get_FechaAbono(){ return mFechaAbono;}
    public int get_MontoAbono(){ return mMontoAbono;}

    public void set_IdPago(String idPago){this.mIdPago = idPago;}
}
