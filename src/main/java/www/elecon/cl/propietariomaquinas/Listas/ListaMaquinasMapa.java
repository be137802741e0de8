/*
 * Holds one machine's data for a map view: the caller passes every value into the constructor,
 * reads them back through the get_ methods and can replace each one through the matching set_
 * method. All text values, coordinates and speed included, are stored exactly as given and are
 * never parsed or checked here. The Bitmap and Marker are kept by reference, so the object shares
 * those instances with whoever created them instead of owning copies.
 */
package www.elecon.cl.propietariomaquinas.Listas;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;

public class ListaMaquinasMapa {
    /**
     * The text fields are plain strings: a coordinate such as "-33.45" stays text until a caller
     * converts it, and null is accepted for any of them.
     */
    private String id_maquina_linea;
    private String latitud_maquina;
    private String longitud_maquina;
    private String velocidad_maquina;
    private String fecha_maquina;
    private String numero_maquina;
    private String nombre_linea_maquina;
    private String detencion_maquina;
    private String color_maquina;
    private String id_linea;
    private String salida_maquina;

    /**
     * The icon is the same Bitmap instance that was passed in, and get_icono_maquina hands that
     * instance back, so any change made to it elsewhere shows here too.
     */
    private Bitmap icono_maquina;
    /**
     * The Marker is kept as the same instance, so a caller holding it through get_marker_maquina
     * can move or remove the marker that is actually drawn.
     */
    private Marker marker_maquina;

    /**
     * Arguments are assigned by position and the first eleven are all Strings, so swapping
     * latitude and longitude at a call site compiles without error but stores each value under the
     * wrong field.
     */
    public  ListaMaquinasMapa(String id_maquina_linea,String latitud_maquina, String longitud_maquina,String velocidad_maquina,String fecha_maquina,
                              String numero_maquina,String nombre_linea_maquina,String detencion_maquina,String color_maquina,String id_linea, String salida_maquina,
                              Bitmap bmpicono_maquina, Marker marker_maquina){
        this.id_maquina_linea= id_maquina_linea;
        this.latitud_maquina= latitud_maquina;
        this.longitud_maquina=longitud_maquina;
        this.velocidad_maquina=velocidad_maquina;
        this.fecha_maquina=fecha_maquina;
        this.numero_maquina=numero_maquina;
        this.nombre_linea_maquina=nombre_linea_maquina;
        this.detencion_maquina=detencion_maquina;
        this.color_maquina=color_maquina;
        this.id_linea=id_linea;
        this.salida_maquina = salida_maquina;
        // The parameter bmpicono_maquina is stored in icono_maquina.
        this.icono_maquina = bmpicono_maquina;
        this.marker_maquina = marker_maquina;
    }




    public String get_id_maquina_linea(){return id_maquina_linea;}
    public String get_latitud_maquina(){return latitud_maquina;}
    public String get_longitud_maquina(){return longitud_maquina;}
    public String get_velocidad_maquina(){return velocidad_maquina;}
    public String get_fecha_maquina(){return fecha_maquina;}
    public String get_numero_maquina(){return numero_maquina;}
    public String get_nombre_linea_maquina(){
        return  nombre_linea_maquina;
    }
    public String get_detencion_maquina(){return detencion_maquina;}
    public String get_color_maquina(){return color_maquina;}
    public String get_id_linea(){return id_linea;}
    public String get_salida_maquina(){return salida_maquina;}
    public Bitmap get_icono_maquina(){return icono_maquina;}
    public  Marker get_marker_maquina(){return marker_maquina;}

    /**
     * Each setter overwrites its field and returns null, so the return value carries nothing and
     * callers can ignore it.
     */
    public String set_id_maquina_linea(String id_maquina_linea){
        this.id_maquina_linea=id_maquina_linea;
        return null;
    }

    public String set_latitud_maquina(String latitud_maquina){
        this.latitud_maquina = latitud_maquina;
        return null;
    }

    public String set_longitud_maquina(String longitud_maquina){
        this.longitud_maquina = longitud_maquina;
        return null;
    }

    public String set_velocidad_maquina(String velocidad_maquina){
        this.velocidad_maquina = velocidad_maquina;
        return null;
    }

    public String set_fecha_maquina(String fecha_maquina){
        this.fecha_maquina = fecha_maquina;
        return null;
    }

    public String set_numero_maquina(String numero_maquina){
        this.numero_maquina = numero_maquina;
        return null;
    }

    public String set_nombre_linea_maquina(String nombre_linea_maquina){
        this.nombre_linea_maquina = nombre_linea_maquina;
        return null;
    }

    public String set_detencion_maquina(String detencion_maquina){
        this.detencion_maquina = detencion_maquina;
        return null;
    }

    public String set_color_maquina(String color_maquina){
        this.color_maquina = color_maquina;
        return null;
    }

    public String set_id_linea(String id_linea){
        this.id_linea = id_linea;
        return null;
    }

    public String set_salida_maquina(String salida_maquina){
        this.salida_maquina = salida_maquina;
        return null;
    }

    /**
     * Replacing the icon here does not change what the Marker displays; only this object's
     * reference moves.
     */
    public Bitmap set_icono_maquina(Bitmap icono_maquina){
        this.icono_maquina = icono_maquina;
        return null;
    }

    /**
     * This setter only changes which Marker the object points to and does nothing to the one it
     * held before.
     */
    public Marker set_marker_maquina(Marker marker_maquina){
        this.marker_maquina = marker_maquina;
        return null;
    }

}
