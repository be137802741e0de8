/*
 * Holds one ranked row of seven strings that mirrors ListaTopMejores field for field; each value
 * comes from the constructor and can be replaced by a setter that returns null. Because sumada is
 * text, comparing rows by it as strings would put "100" before "20", so any ranking must convert
 * it first.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaTopPeores {
    private String _cda;
    private String sumada;
    private String patente;
    private String numero;
    private String estado;
    private String id;
    private String numero_boletero;


    /**
     * Argument order is cda, sumada, patente, numero, estado, id, numero_boletero; all are
     * Strings, so swapping two of them compiles without error.
     */
    public ListaTopPeores(String cda, String sumada, String patente, String numero, String estado, String id, String numero_boletero) {
        _cda = cda;
        this.sumada = sumada;
        this.patente = patente;
        this.numero = numero;
        this.estado = estado;
        this.id = id;
        this.numero_boletero = numero_boletero;
    }

    public String get_cda() {
        return _cda;
    }
    public String set_cda(String cda) {
        _cda=cda;
        return null;
    }
    /**
     * Returns the raw text, which is null or empty if the caller passed that in.
     */
    public String getSumada() {
        return sumada;
    }
    public String setSumada(String sumada) {
        this.sumada=sumada;
        return null;
    }
    public  String getPatente(){
        return patente;
    }
    public  String setPatente(String patente){
        this.patente=patente;
        return null;
    }
    public String getNumero() {
        return numero;
    }
    public  String setNumero(String numero){
        this.numero=numero;
        return null;
    }
    public  String getEstado(){
        return estado;
    }
    public String seEstado(String estado) {
        this.estado=estado;
        return null;
    }
    public  String getId() {
        return id;
    }
    public  String setId(String id){
        this.id=id;
        return null;
    }
    public  String getNumeroboletero() {
        return numero_boletero;
    }
    public  String setNumeroboletero(String numero_boletero){
        this.numero_boletero=numero_boletero;
        return null;
    }
}
