/*
 * Group label plus a mutable list of child strings, read by MyExpandableListAdapter.
 */
package www.elecon.cl.propietariomaquinas.Utils;

import java.util.ArrayList;
import java.util.List;

public class Group {

    public String string;
    public final List<String> children = new ArrayList<String>();

    public Group(String string) {
        this.string = string;
    }

}
