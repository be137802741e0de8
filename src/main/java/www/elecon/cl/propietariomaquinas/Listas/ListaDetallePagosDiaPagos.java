/*
 * Stores one entry made of four strings and two int amounts, mMontoPago and mAbonoPago. Everything
 * is fixed at construction except the id, which set_IdPago can replace. The amounts are plain int,
 * so a caller adding many of them in an int can wrap past Integer.MAX_VALUE.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaDetallePagosDiaPagos
{
    private String mIdPago;
    private String mFechaPago;
    private String mNombreItem;
    private String mInunero;
    private int mMontoPago;
    private int mAbonoPago;

    public ListaDetallePagosDiaPagos(String IdPago, String FechaPago,String NombreItem, String Inumero, int MontoPago, int AbonoPago) {
        this.mIdPago = IdPago;
        this.mFechaPago = FechaPago;
        this.mNombreItem = NombreItem;
        // The field is spelled mInunero and its getter is get_Inunero, while the constructor
        // parameter is Inumero; all three refer to the same value.
        this.mInunero = Inumero;
        this.mMontoPago = MontoPago;
        this.mAbonoPago = AbonoPago;
    }

    public String get_IdPago(){ return mIdPago;}
    public String get_FechaPago(){ return mFechaPago;}
    public String get_NombreItem(){ return mNombreItem;}
    public String get_Inunero(){ return mInunero;}
    public int get_MontoPago(){ return mMontoPago;}
    public int get_AbonoPago(){ return mAbonoPago;}

    public void set_IdPago(String idPago){this.mIdPago = idPago;}
}
