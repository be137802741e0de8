/*
 * Carries six string values for one item, taken in constructor order and exposed through paired
 * getters and setters. Nothing here converts valor or conteo to numbers, so a caller that needs
 * arithmetic must parse them and cope with null or non-numeric text itself.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaBoletosCortados
{

    private String _c;
    private String idd;
    private String nombre;
    private String valor;
    private String colorr;
    private String conteo;

    /**
     * Arguments arrive in the order _c, idd, nombre, valor, colorr, conteo. Every parameter is a
     * String, so a swap at the call site compiles and shows up only as wrong values.
     */
    public ListaBoletosCortados(String _c, String idd, String nombre, String valor, String colorr, String conteo) {

        this._c = _c;
        this.idd = idd;
        this.nombre = nombre;
        this.valor = valor;
        this.colorr = colorr;
        this.conteo = conteo;

    }

    public String get_c() {
        return _c;
    }

    /**
     * Each setter in this class assigns its field and returns null; the String return type holds
     * no value.
     */
    public String set_c(String _c) {
        this._c = _c;
        return null;
    }

    public String getIdd() {
        return idd;
    }

    public String setIdd(String idd) {
        this.idd = idd;
        return null;
    }

    public String getNombre() {
        return nombre;
    }

    public String setNombre(String nombre) {
        this.nombre = nombre;
        return null;
    }

    public String getValor() {
        return valor;
    }

    public String setValor(String valor) {
        this.valor = valor;
        return null;
    }

    public String getColorr() {
        return colorr;
    }

    public String setColorr(String colorr) {
        this.colorr = colorr;
        return null;
    }

    public String getConteo() {
        return conteo;
    }

    public String setConteo(String conteo) {
        this.conteo = conteo;
        return null;
    }
}
