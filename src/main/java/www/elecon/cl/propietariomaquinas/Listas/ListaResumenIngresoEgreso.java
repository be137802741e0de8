/*
 * Holds one summary row of integer amounts under a text key, grouped into ingreso and egreso sets
 * of pago, abono and diferencia. All seven values come from the constructor, and afterwards the
 * amounts can be replaced through setters while the key stays fixed.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaResumenIngresoEgreso {
    private String key_nombre;
    private int pago_ingreso;
    private int abono_ingreso;
    /**
     * diferencia_ingreso is supplied by the caller rather than computed from pago_ingreso and
     * abono_ingreso, and changing either of those later leaves it untouched.
     */
    private int diferencia_ingreso;
    private int pago_egreso;
    private int abono_egreso;
    /**
     * The same holds for diferencia_egreso: a caller that updates pago_egreso to 500 must also set
     * the difference itself.
     */
    private int diferencia_egreso;


    public ListaResumenIngresoEgreso(String key_nombre, int pago_ingreso, int abono_ingreso, int diferencia_ingreso, int pago_egreso, int abono_egreso, int diferencia_egreso){
        this.key_nombre = key_nombre;
        this.pago_ingreso = pago_ingreso;
        this.abono_ingreso = abono_ingreso;
        this.diferencia_ingreso = diferencia_ingreso;
        this.pago_egreso = pago_egreso;
        this.abono_egreso = abono_egreso;
        this.diferencia_egreso = diferencia_egreso;
    }

    public String get_key_nombre(){return key_nombre;}

    public int get_pago_ingreso(){return pago_ingreso;}

    public int get_abono_ingreso(){return abono_ingreso;}

    public int get_diferencia_ingreso(){return diferencia_ingreso;}

    public int get_pago_egreso(){return pago_egreso;}

    public int get_abono_egreso(){return abono_egreso;}

    public int get_diferencia_egreso(){return diferencia_egreso;}

    public void set_pago_ingresoe(int pago_ingreso){this.pago_ingreso = pago_ingreso;}
    public void set_abono_ingreso(int abono_ingreso){this.abono_ingreso = abono_ingreso;}
    public void set_diferencia_ingreso(int diferencia_ingreso){this.diferencia_ingreso = diferencia_ingreso;}
    public void set_pago_egreso(int pago_egreso){this.pago_egreso = pago_egreso;}
    public void set_abono_egreso(int abono_egreso){this.abono_egreso = abono_egreso;}
    public void set_diferencia_egreso(int diferencia_egreso){this.diferencia_egreso = diferencia_egreso;}
}
