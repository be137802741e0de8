/*
 * Holds one message exactly as passed to the constructor; with getters only, its values are fixed
 * once built.
 */
package www.elecon.cl.propietariomaquinas.Listas;

public class ListaMensajes  {

    private String CID_MD;
    private String CID_M;
    private String CID_D;
    /**
     * Boxed Boolean, so it may be null, and unboxing a null value in a condition throws
     * NullPointerException.
     */
    private Boolean LEIDO_M;
    private String TITULO_M;
    private String SUBTITULO_M;
    private String CUERPO_M;
    private String FECHA_M;
    /**
     * The same null caveat applies here, and the value is stored as given rather than derived from
     * FECHA_M.
     */
    private Boolean showFecha;




    public ListaMensajes(String CID_MD, String CID_M, String CID_D, Boolean LEIDO_M, String TITULO_M, String SUBTITULO_M, String CUERPO_M, String FECHA_M, Boolean showFecha){
        this.CID_MD = CID_MD;
        this.CID_M = CID_M;
        this.CID_D = CID_D;
        this.LEIDO_M = LEIDO_M;
        this.TITULO_M = TITULO_M;
        this.SUBTITULO_M = SUBTITULO_M;
        this.CUERPO_M = CUERPO_M;
        this.FECHA_M = FECHA_M;
        this.showFecha = showFecha;

    }


    public String get_CID_MD(){return CID_MD;}
    public String get_CID_M(){return CID_M;}
    public String get_CID_D(){return CID_D;}
    public Boolean get_LEIDO_M(){return LEIDO_M;}
    public String get_TITULO_M(){return TITULO_M;}
    public String get_SUBTITULO_M(){return SUBTITULO_M;}
    public String get_CUERPO_M(){return CUERPO_M;}
    public String get_FECHA_M(){return FECHA_M;}
    public Boolean get_showFecha(){return showFecha;}


}
