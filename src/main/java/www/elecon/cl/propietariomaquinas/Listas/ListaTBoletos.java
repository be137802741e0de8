/*
 * Wraps one text value, set at construction and replaceable through setValor, which returns null.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaTBoletos {
    private String valor;

    public ListaTBoletos(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
    public String setValor(String valor) {
        this.valor = valor;

        return null;
    }
}
