package www.elecon.cl.propietariomaquinas.Listas;

/**
 * One slice of the ticket sales pie: its PORCENTAJE, NOMBRE and COLOR from VENTA_BOLETOS.
 */
public class ListaVentaBoletos {
    private int porcentaje;
    private String nombre;
    private String color;

    public ListaVentaBoletos(int porcentaje, String nombre, String color) {
        this.porcentaje = porcentaje;
        this.nombre = nombre;
        this.color = color;
    }
}
