/*
 * Holds one record: an id, a name, three int counts and a list of strings. The three counts are
 * stored separately and are never compared with the list, so nothing here keeps their sum equal to
 * the list size. The id has no setter; every other field can be replaced.
 */
package www.elecon.cl.propietariomaquinas.Listas;

import java.util.ArrayList;

public class ListaLineas
{
    private String mIdLinea;
    private String mNombreLinea;
    private int mCantidadMaqOk;
    private int mCantidadMaqBad;
    private int mCantidadMaqDesc;
    /**
     * The list passed in is stored as the same object, not a copy. Adding to or removing from it
     * through the caller's reference, or through get_MaquinasLinea, changes this record too.
     */
    private ArrayList<String> mMaquinasLinea;

    /**
     * CantidadM, CantidadMB and CantidadMD are stored, in that order, into mCantidadMaqOk,
     * mCantidadMaqBad and mCantidadMaqDesc.
     */
    public ListaLineas(String IdLinea, String NombreLinea, int CantidadM, int CantidadMB,int CantidadMD, ArrayList<String> MaquinasLinea)
    {
        this.mIdLinea = IdLinea;
        this.mNombreLinea = NombreLinea;
        this.mCantidadMaqOk = CantidadM;
        this.mCantidadMaqBad = CantidadMB;
        this.mCantidadMaqDesc = CantidadMD;
        this.mMaquinasLinea = MaquinasLinea;
    }

    public String get_IdLinea(){ return mIdLinea;}
    public String get_NombreLinea(){ return mNombreLinea;}
    public int get_CantidadMOk(){ return mCantidadMaqOk;}
    public int get_CantidadMBad(){ return mCantidadMaqBad;}
    public int get_CantidadMDesc(){ return mCantidadMaqDesc;}
    public ArrayList<String> get_MaquinasLinea(){return mMaquinasLinea;}

    public String set_NombreLinea(String NombreLinea) {
        this.mNombreLinea = NombreLinea;
        return null;
    }
    public String set_CantidadMOk(int CantidadMOk) {
        this.mCantidadMaqOk = CantidadMOk;
        return null;
    }
    public String set_CantidadMBad(int CantidadMB) {
        this.mCantidadMaqBad = CantidadMB;
        return null;
    }
    public String set_CantidadMDesc(int CantidadMD) {
        this.mCantidadMaqDesc = CantidadMD;
        return null;
    }
    public ArrayList<String> set_MaquinasLinea(ArrayList<String> mMaquinasLinea) {
        this.mMaquinasLinea = mMaquinasLinea;
        return null;
    }
}
