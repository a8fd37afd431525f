/*
 * Replaces the "reference" sections inside a state config with the matching "state" sections of a
 * root config, matched by their "id" attribute. StateFactory calls solveReferences before building
 * a state.
 */
package org.selralio.azahar.models.states;

import java.util.Iterator;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.utilities.Log;

public final class ReferenceSolver {

    private Config root;
    
    public ReferenceSolver(Config root) {
        if (root == null) {
            throw new IllegalArgumentException();
        }
        this.root = root;
    }
    
    /**
     * Each reference section is removed and the found state section is added in its place.
     * References that cannot be found are logged and left in the config.
     */
    void solveReferences(Config config) {
        for (Iterator it = config.getSections(IStateConfig.DATA_KEY_REFERENCE).iterator(); it.hasNext(); ) {
            Config ref = (Config)it.next();
            Config c = getState(getID(ref));
            if (c != null) {
                config.removeSection(ref);
                config.addSection(c);
            } else {
                Log.logError(new StringBuffer("Reference not found: ")
                        .append(getID(ref)).toString());
            }
        }
    }
    
    /**
     * Linear scan of the root's state sections. The first one with an equal id wins, and null
     * means none matched. Sections without an id never match, because equals(null) is false.
     */
    public Config getState(String id) {
        if (id == null) {
            throw new IllegalArgumentException();
        }
        Config ret = null;
        for (Iterator it = root.getSections(IStateConfig.ELE_STATE).iterator(); it.hasNext(); ) {
            Config c = (Config)it.next();
            if (id.equals(getID(c))) {
                ret = c;
                break;
            }
        }
        return ret;
    }    

    private static String getID(Config config) {
        return config.getValue(IStateConfig.ATT_ID);
    }
}
