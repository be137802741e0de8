/*
 * Holds one record of four strings and a Google Maps Marker. All five are given to the
 * constructor, and each can be read through a get_ method and replaced through a set_ method. No
 * value is parsed or checked, so latitud_maquina and longitud_maquina stay as text, and a null
 * passed in is kept and later returned as is.
 */
package www.elecon.cl.propietariomaquinas.Listas;

import com.google.android.gms.maps.model.Marker;

public class ListaBoleteroMapa
{

    private String id_maquina_linea;
    private String latitud_maquina;
    private String longitud_maquina;
    private String fecha;
    /**
     * Only the reference to the Marker passed in is stored, so changes made to that same marker
     * elsewhere show through get_marker_maquina.
     */
    private Marker marker_maquina;

    public ListaBoleteroMapa( String id_maquina_linea, String latitud_maquina, String longitud_maquina, String fecha, Marker marker_maquina)
    {
        this.id_maquina_linea = id_maquina_linea;
        this.latitud_maquina = latitud_maquina;
        this.longitud_maquina = longitud_maquina;
        this.fecha = fecha;
        this.marker_maquina = marker_maquina;
    }

    public String get_id_maquina_linea() {
        return id_maquina_linea;
    }
    public String get_latitud_maquina() {
        return latitud_maquina;
    }
    public String get_longitud_maquina() {
        return longitud_maquina;
    }
    public String get_fecha() {
        return fecha;
    }
    public Marker get_marker_maquina() {
        return marker_maquina;
    }

    public String set_id_maquina_linea(String id_maquina_linea) {
        this.id_maquina_linea = id_maquina_linea;
        return null;
    }
    public String set_latitud_maquina(String latitud_maquina) {
        this.latitud_maquina = latitud_maquina;
        return null;
    }
    public String set_longitud_maquina(String longitud_maquina) {
        this.longitud_maquina = longitud_maquina;
        return null;
    }
    public String set_fecha(String fecha) {
        this.fecha = fecha;
        return null;
    }
    /**
     * Like every setter in this class, it stores the argument and returns null instead of the
     * previous value, so the result of a call carries nothing.
     */
    public Marker set_marker_maquina(Marker marker_maquina) {
        this.marker_maquina = marker_maquina;
        return null;
    }

}
