/*
 * Holds one record of eighteen string values, all passed to the constructor, each with its own
 * get_ and set_ method. No field is parsed, so every value stays exactly as the text given, and
 * any conversion is left to callers, which must cope with null or non-numeric strings. Setters
 * change one field per call and return null, so a caller updating several fields leaves the record
 * partly changed between calls.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaMaquinas
{
    private String id_maquina_linea;
    private String id_maquina_cliente;
    private String numero_maquina;
    private String variante_maquina;
    private String conductor_maquina;
    private String velocidad_maquina;
    private String detencion_maquina;
    private String ultimo_cevento_maquina;
    private String tipo_estado_maquina;
    private String texto_estado_maquina;
    private String fecha_estado_maquina;
    private String is_eve_mov_on;
    private String cconf_eve_mov;
    private String servidor;
    private String basedato;
    private String lat;
    private String lon;

    /**
     * cvueltas_dia is declared apart from the other fields but is handled exactly like them. It is
     * the last constructor parameter and has its own getter and setter.
     */
    private String cvueltas_dia;

    /**
     * The eighteen String parameters follow field order, ending with lat, lon and cvueltas_dia.
     * Because they all share one type, a swap between any two compiles and shows up only as wrong
     * values at run time.
     */
    public ListaMaquinas( String id_maquina_linea, String id_maquina_cliente, String numero_maquina, String variante_maquina,
                          String conductor_maquina, String velocidad_maquina, String detencion_maquina,
                          String ultimo_cevento_maquina, String tipo_estado_maquina, String texto_estado_maquina,
                          String fecha_estado_maquina, String is_eve_mov_on,String cconf_eve_mov,
                          String servidor,String basedato, String lat, String lon, String cvueltas_dia)
    {
        this.id_maquina_linea = id_maquina_linea;
        this.id_maquina_cliente = id_maquina_cliente;
        this.numero_maquina = numero_maquina;
        this.variante_maquina = variante_maquina;
        this.conductor_maquina = conductor_maquina;
        this.velocidad_maquina = velocidad_maquina;
        this.detencion_maquina = detencion_maquina;
        this.ultimo_cevento_maquina = ultimo_cevento_maquina;
        this.tipo_estado_maquina = tipo_estado_maquina;
        this.texto_estado_maquina = texto_estado_maquina;
        this.fecha_estado_maquina = fecha_estado_maquina;
        // is_eve_mov_on holds a String, not a boolean, so get_is_eve_mov_on returns whatever text
        // the caller passed in. No comparison to a true or false value is made here.
        this.is_eve_mov_on = is_eve_mov_on;
        this.cconf_eve_mov = cconf_eve_mov;
        this.servidor = servidor;
        this.basedato = basedato;
        // lat and lon are kept as the strings given; this class neither checks nor converts them.
        this.lat = lat;
        this.lon = lon;
        this.cvueltas_dia = cvueltas_dia;
    }

    /**
     * Getters return the stored references directly, so a null stays null.
     */
    public String get_id_maquina_linea() {return id_maquina_linea;}
    public String get_id_maquina_cliente(){ return id_maquina_cliente;}
    public String get_numero_maquina(){ return numero_maquina;}
    public String get_variante_maquina(){ return variante_maquina;}
    public String get_conductor_maquina(){ return conductor_maquina;}
    public String get_velocidad_maquina(){ return velocidad_maquina;}
    public String get_detencion_maquina(){ return detencion_maquina;}
    public String get_ultimo_cevento_maquina(){ return ultimo_cevento_maquina;}
    public String get_tipo_estado_maquina(){ return tipo_estado_maquina;}
    public String get_texto_estado_maquina() {
        return texto_estado_maquina;
    }
    public String get_fecha_estado_maquina() {
        return fecha_estado_maquina;
    }
    public String get_is_eve_mov_on() {
        return is_eve_mov_on;
    }
    public String get_cconf_eve_mov() {
        return cconf_eve_mov;
    }
    public String get_servidor() {
        return servidor;
    }
    public String get_basedato() {
        return basedato;
    }
    public String get_lat() {
        return lat;
    }
    public String get_lon() {
        return lon;
    }
    public String get_cvueltas_dia() {
        return cvueltas_dia;
    }

    /**
     * Each setter assigns one field and returns null, so the result of a call carries no
     * information.
     */
    public String set_id_maquina_linea(String id_maquina_linea) {
        this.id_maquina_linea = id_maquina_linea;
        return null;
    }
    /**
     * These four one-line setters behave exactly like the multi-line ones: they assign the field,
     * then return null.
     */
    public String set_id_maquina_cliente(String id_maquina_cliente){ this.id_maquina_cliente = id_maquina_cliente; return null;}
    public String set_numero_maquina(String numero_maquina){this.numero_maquina =numero_maquina; return null;}
    public String set_variante_maquina(String variante_maquina){ this.variante_maquina = variante_maquina; return null; }
    public String set_conductor_maquina(String conductor_maquina ){ this.conductor_maquina = conductor_maquina; return null;}
    public String set_velocidad_maquina(String velocidad_maquina) {
        this.velocidad_maquina = velocidad_maquina;
        return null;
    }
    public String set_detencion_maquina( String detencion_maquina) {
        this.detencion_maquina = detencion_maquina;
        return null;
    }
    public String set_ultimo_cevento_maquina( String ultimo_cevento_maquina) {
        this.ultimo_cevento_maquina = ultimo_cevento_maquina;
        return null;
    }
    public String set_tipo_estado_maquina(String tipo_estado_maquina) {
        this.tipo_estado_maquina = tipo_estado_maquina;
        return null;
    }
    public String set_texto_estado_maquina(String texto_estado_maquina) {
        this.texto_estado_maquina = texto_estado_maquina;
        return null;
    }
    public String set_fecha_estado_maquina( String fecha_estado_maquina) {
        this.fecha_estado_maquina = fecha_estado_maquina;
        return null;
    }
    public String set_is_eve_mov_on(String is_eve_mov_on) {
        this.is_eve_mov_on = is_eve_mov_on;
        return null;
    }
    public String set_cconf_eve_mov(String cconf_eve_mov) {
        this.cconf_eve_mov = cconf_eve_mov;
        return null;
    }
    public String set_servidor(String servidor) {
        this.servidor = servidor;
        return null;
    }
    public String set_basedato(String basedato) {
        this.basedato = basedato;
        return null;
    }
    /**
     * set_lat and set_lon are independent. A caller moving the pair must call both, and between
     * the two calls the record holds the new value of one and the old value of the other.
     */
    public String set_lat(String lat) {
        this.lat = lat;
        return null;
    }
    public String set_lon(String lon) {
        this.lon = lon;
        return null;
    }
    public String set_cvueltas_dia(String cvueltas_dia) {
        this.cvueltas_dia = cvueltas_dia;
        return null;
    }
}
