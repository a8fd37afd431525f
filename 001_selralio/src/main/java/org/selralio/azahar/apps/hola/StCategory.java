package org.selralio.azahar.apps.hola;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.models.states.StAppMenu;

/**
 * Este estado extiende la funcionalidad de {@link StAppMenu}.
 *
 * @see org.selralio.azahar.models.states.StAppMenu
 */
public class StCategory extends StAppMenu {

    /**
     * Only passes app and cfg on to StAppMenu; this class adds no behaviour of its own.
     */
    public StCategory(Application app, Config cfg) {
        super(app, cfg);
    }
    
}
