/*
 * Holds the eleven string values of one item and can be passed through Java serialization as a
 * whole object. Values are stored exactly as given, and each has a getter and a setter. There is
 * no validation or conversion, so latitud, longitud and valorboleto remain text that callers must
 * parse themselves.
 */
package www.elecon.cl.propietariomaquinas.Listas;

import java.io.Serializable;

/**
 * Because the class implements Serializable, every field must stay serializable; all of them are
 * String today. No serialVersionUID is declared, so the JVM derives one from the class shape, and
 * adding, removing or retyping members changes it.
 */
public class ListaDetalleBoletos implements Serializable
{

    private String tboleto;
    private String patente;
    private String id;
    private String boletero;
    private String tarjetasalidafecha;
    private String valorboleto;
    private String latitud;
    private String longitud;
    private String imeii;
    private String fechaVentaB;
    private String estadoboletero;

    /**
     * Parameter order differs from field order: id comes first, then tboleto, and imeii comes
     * last, after estadoboletero. All eleven are Strings, so a caller passing values in field
     * order would compile and silently mix them up.
     */
    public ListaDetalleBoletos(String id,String tboleto ,String patente, String boletero, String tarjetasalidafecha, String latitud, String longitud,
                               String valorboleto, String fechaVentaB,String estadoboletero, String imeii)
    {

        this.id = id;
        this.tboleto = tboleto;
        this.patente = patente;
        this.boletero = boletero;
        this.tarjetasalidafecha = tarjetasalidafecha;
        this.valorboleto = valorboleto;
        this.latitud = latitud;
        this.longitud = longitud;
        this.imeii = imeii;
        this.fechaVentaB = fechaVentaB;
        this.estadoboletero = estadoboletero;
    }

    public String getId() {
        return id;
    }

    /**
     * Every setter in this class returns null after assigning, so the result can be ignored.
     */
    public String setId(String id) {

        this.id = id;
        return null;
    }

    public String getBoletero() {
        return boletero;
    }

    public String setBoletero(String boletero) {

        this.boletero = boletero;
        return null;
    }

    public String getPatente() {
        return patente;
    }

    public String setPatente(String patente) {

        this.patente = patente;
        return null;
    }

    public String getTboleto()
    {
        return tboleto;
    }

    /**
     * This sets the tboleto field even though the method reads setTboletero; the class has no
     * setTboleto.
     */
    public String setTboletero(String tboleto)
    {

        this.tboleto = tboleto;
        return null;
    }

    public String getTarjetasalidafecha() {
        return tarjetasalidafecha;
    }

    public String setTarjetasalidafecha(String tarjetasalidafecha)
    {

        this.tarjetasalidafecha = tarjetasalidafecha;
        return null;
    }

    public String getValorboleto() {
        return valorboleto;
    }

    public String setValorboleto(String valorboleto)
    {
        this.valorboleto = valorboleto;
        return null;
    }

    public String getLatitud() {
        return latitud;
    }

    public String setLatitud(String latitud)
    {
        this.latitud = latitud;
        return null;
    }

    public String getLongitud()
    {
        return longitud;
    }

    public String setLongitud(String longitud) {

        this.longitud = longitud;
        return null;
    }

    public String getImeii() {
        return imeii;
    }

    public String setImeii(String imeii)
    {

        this.imeii = imeii;
        return null;
    }

    public String getFechaVentaB() {
        return fechaVentaB;
    }

    public String setFechaVentaB(String fechaVentaB)
    {

        this.fechaVentaB = fechaVentaB;
        return null;
    }

    public String getEstadoboletero() {
        return estadoboletero;
    }

    public String setEstadoboletero(String estadoboletero)
    {

        this.estadoboletero = estadoboletero;
        return null;
    }
}
