/*
 * Holds one detail row: Orden and NombreControl are fixed at construction, while the two times and
 * both state fields can be replaced later through setters.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaTsDetalle {

    private String Orden;
    private String NombreControl;
    private String  Hprogra;
    private String Hreal;
    /**
     * The Estado text and the Cestado int are set separately, and changing one through its setter
     * leaves the other unchanged, so callers must keep them in step.
     */
    private String Estado;
    private int Cestado;


    public ListaTsDetalle(String Orden, String NombreControl, String Hprogra,String Hreal, String Estado, int Cestado){
        this.Orden = Orden;
        this.NombreControl = NombreControl;
        this.Hprogra = Hprogra;
        this.Hreal = Hreal;
        this.Estado = Estado;
        this.Cestado = Cestado;

    }

    public String get_Orden(){return Orden;}
    public String get_NombreControl(){return NombreControl;}
    public String get_Hprogra(){return Hprogra;}
    public String get_Hreal(){return Hreal;}
    public String get_Estado(){return Estado;}
    public int get_Cestado(){return Cestado;}

    public void set_Hprogra(String Hprogra){this.Hprogra= Hprogra;}
    public void set_Hreal(String Hreal){this.Hreal=Hreal;}
    public void set_Estado(String Estado){this.Estado=Estado;}
    public void set_Cestado(int Cestado){this.Cestado=Cestado;}

}
