/*
 * Holds one control entry as twelve strings, including two Lat/Lon pairs and the horaProgra and
 * horaReal times; ListaSalidas keeps a list of these. Every field is set in the constructor and
 * can be replaced on its own through its set_ method, and no check ties any field to another.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaSalidasControles {


    private String vorden;
    private String ncontrol;
    private String sentido;
    /**
     * Both coordinate pairs are text, so a caller must parse them before computing a distance or
     * placing them on a map; an empty or malformed string only fails at that point.
     */
    private String Lat1Control;
    private String Lon1Control;
    private String Lat2Control;
    private String Lon2Control;
    /**
     * horaProgra and horaReal are separate strings, so any gap between them is worked out outside
     * this class, and nothing here keeps their formats alike.
     */
    private String horaProgra;
    private String horaReal;
    private String multa;
    private String ctipo;
    private String ntipo;

    /**
     * Parameters are assigned in their declared order and are all Strings, so passing Lon1Control
     * where Lat1Control belongs compiles without error.
     */
    public ListaSalidasControles(String vorden, String ncontrol, String sentido, String Lat1Control,
                                 String Lon1Control,String Lat2Control, String Lon2Control, String horaProgra,
                                 String horaReal, String multa, String ctipo, String ntipo){
        this.vorden = vorden;
        this.ncontrol = ncontrol;
        this.sentido = sentido;
        this.Lat1Control = Lat1Control;
        this.Lon1Control = Lon1Control;
        this.Lat2Control = Lat2Control;
        this.Lon2Control = Lon2Control;
        this.horaProgra = horaProgra;
        this.horaReal = horaReal;
        this.multa = multa;
        this.ctipo = ctipo;
        this.ntipo = ntipo;

    }


    public String get_vorden(){return vorden;}

    public String get_ncontrol(){return ncontrol;}

    public String get_sentido(){return sentido;}

    public String get_Lat1Control(){return Lat1Control;}

    public String get_Lon1Control(){return Lon1Control;}

    public String get_Lat2Control(){return Lat2Control;}

    public String get_Lon2Control(){return Lon2Control;}

    public String get_horaProgra(){return horaProgra;}

    public String get_horaReal(){return horaReal;}

    public String get_multa(){return multa;}

    public String get_ctipo(){return ctipo;}

    public String get_ntipo(){return ntipo;}

    public void set_vorden(String vorden){this.vorden = vorden;}

    public void set_ncontrol(String ncontrol){this.ncontrol = ncontrol;}

    public void set_sentido(String sentido){this.sentido = sentido;}

    public void set_Lat1Control(String Lat1Control){this.Lat1Control = Lat1Control;}

    public void set_Lon1Control(String Lon1Control){this.Lon1Control = Lon1Control;}

    public void set_Lat2Control(String Lat2Control){this.Lat2Control = Lat2Control;}

    public void set_Lon2Control(String Lon2Control){this.Lon2Control = Lon2Control;}

    public void set_horaProgra(String horaProgra){this.horaProgra = horaProgra;}

    public void set_horaReal(String horaReal){this.horaReal = horaReal;}

    public void set_multa(String multa){this.multa = multa;}

    public void set_ctipo(String ctipo){this.ctipo = ctipo;}

    public void set_ntipo(String ntipo){this.ntipo = ntipo;}
}
