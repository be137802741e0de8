/*
 * Holds one record built from text identifiers and time, five integer counts, three multa strings,
 * a conductor string and a list of ListaSalidasControles entries. Every value is fixed after
 * construction except the icon, which starts as a fixed drawable and can be swapped through
 * set_Icon.
 */
package www.elecon.cl.propietariomaquinas.Listas;

import java.util.ArrayList;

import www.elecon.cl.propietariomaquinas.R;

public class ListaSalidas {

    private String mCa_tarjetasalida;
    private String mHora;
    private String mMaquina;
    private String mCvariante;
    /**
     * The five counts are stored independently, and nothing here checks that mCcok, mCcbad, mCcsd
     * and mCcab add up to mCcontroles.
     */
    private int mCcontroles;
    private  int mCcok;
    private  int mCcbad;
    private  int mCcsd;
    private  int mCcab;
    private  String mMulta;
    private String mMultap;
    private String mMultae;
    /**
     * The list is kept by reference, and get_ListaSalidaControles returns that same list, so
     * adding or removing entries through it changes this record.
     */
    private ArrayList<ListaSalidasControles> mListaSalidaControles;
    private int mIcon;
    private String mConductor;


    public ListaSalidas(String Ca_tarjetasalida, String Hora, String Maquina, String Cvariante, int Ccontroles,
                        int Ccok, int Ccbad,int Ccsd,int Ccab,String Multa, String Multap, String Multae,
                        ArrayList<ListaSalidasControles> ListaSalidaControles, String Conductor ){
        this.mCa_tarjetasalida = Ca_tarjetasalida;
        this.mHora = Hora;
        this.mMaquina = Maquina;
        this.mCvariante = Cvariante;
        this.mCcontroles = Ccontroles;
        this.mCcok = Ccok;
        this.mCcbad = Ccbad;
        this.mCcsd = Ccsd;
        this.mCcab = Ccab;
        this.mMulta = Multa;
        this.mMultap = Multap;
        this.mMultae = Multae;
        this.mListaSalidaControles = ListaSalidaControles;
        // The icon is not a constructor argument: every new record starts with the
        // ic_keyboard_arrow_right_black_24dp resource id, and set_Icon is the only way to change
        // it.
        this.mIcon = R.drawable.ic_keyboard_arrow_right_black_24dp;
        this.mConductor = Conductor;

    }

    public String get_Ca_tarjetasalida(){ return mCa_tarjetasalida;}
    public String get_Hora(){ return mHora;}
    public String get_Maquina(){ return mMaquina;}
    public String get_Cvariante(){ return mCvariante;}
    public int get_Ccontroles(){ return mCcontroles;}
    public int get_Ccok() {return mCcok;}
    public int get_Ccbad() {return  mCcbad;}
    public int get_Ccsd() {return  mCcsd;}
    public int get_Ccab() {return  mCcab;}
    public String get_Multa() {return mMulta;}
    public String get_Multap() {return mMultap;}
    public String get_Multae() {return mMultae;}
    public int get_Icon(){return mIcon;}
    public ArrayList<ListaSalidasControles> get_ListaSalidaControles() {return mListaSalidaControles;}
    public String get_Conductor(){return mConductor;}

    public void set_Icon(int icon){
        mIcon = icon;
    }




}
