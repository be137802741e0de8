package www.elecon.cl.propietariomaquinas.Listas;

/**
 * Hourly sales row. Boletero only keeps an empty list of them.
 */
public class ListaVentaHoraria {
}
