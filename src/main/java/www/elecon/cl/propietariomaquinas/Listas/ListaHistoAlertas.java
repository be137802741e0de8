/*
 * Holds one record of ten strings and one int, all set by the constructor. After construction only
 * fecha_fin_alerta, valor_alerta and alerta_cconfirmada can change. The other eight fields are
 * read-only, so replacing any of them means building a new instance.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaHistoAlertas
{
    private String calerta;
    private String nombre_evento;
    private String fecha_inicio_alerta;
    private String fecha_fin_alerta;
    private String latitud_alerta;
    private String longitud_alerta;
    private String velocidad_alerta;
    private String angulo_alerta;
    private String valor_alerta;
    private String color_linea;
    /**
     * This is the only field that is not a String. No range is checked, so any int given to the
     * constructor or to set_alerta_cconfirmada is stored as is.
     */
    private int alerta_cconfirmada;

    /**
     * The eleven parameters follow field order. The first ten are all Strings, so their order must
     * match the caller's exactly; only the last, an int, would be caught by the compiler if
     * misplaced.
     */
    public ListaHistoAlertas(String calerta, String nombre_evento, String fecha_inicio_alerta, String fecha_fin_alerta,
                             String latitud_alerta, String longitud_alerta, String velocidad_alerta, String angulo_alerta,
                             String valor_alerta, String color_linea, int alerta_cconfirmada)
    {
        this.calerta = calerta;
        this.nombre_evento = nombre_evento;
        this.fecha_inicio_alerta = fecha_inicio_alerta;
        this.fecha_fin_alerta = fecha_fin_alerta;
        this.latitud_alerta = latitud_alerta;
        this.longitud_alerta = longitud_alerta;
        this.velocidad_alerta = velocidad_alerta;
        this.angulo_alerta = angulo_alerta;
        this.valor_alerta = valor_alerta;
        this.color_linea = color_linea;
        this.alerta_cconfirmada = alerta_cconfirmada;
    }

    public String get_calerta(){ return calerta;}
    public String get_nombre_evento(){ return nombre_evento;}
    public String get_fecha_inicio_alerta(){ return fecha_inicio_alerta;}
    public String get_fecha_fin_alerta() {
        return fecha_fin_alerta;
    }
    public String get_latitud_alerta() {
        return latitud_alerta;
    }
    public String get_longitud_alerta() {
        return longitud_alerta;
    }
    public String get_velocidad_alerta() {
        return velocidad_alerta;
    }
    public String get_angulo_alerta() {
        return angulo_alerta;
    }
    public String get_valor_alerta() {
        return valor_alerta;
    }
    public String get_color_linea() {
        return color_linea;
    }
    public int get_alerta_cconfirmada(){return alerta_cconfirmada;}


    /**
     * Returns null after storing, the same way the String setters across these list classes do.
     */
    public String set_fecha_fin_alerta(String fecha_fin_alerta)
    {
        this.fecha_fin_alerta = fecha_fin_alerta;
        return null;
    }
    public String set_valor_alerta(String valor_alerta)
    {
        this.valor_alerta = valor_alerta;
        return null;
    }
    /**
     * Assigns the new int and always returns 0, not the old value.
     */
    public int set_alerta_cconfirmada(int alerta_cconfirmada)
    {
        this.alerta_cconfirmada = alerta_cconfirmada;
        return 0;
    }
}
