package org.selralio.azahar.apps.hola;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.models.states.StAppMenu;

/**
 * Este estado extiende la funcionalidad de {@link StAppMenu}.
 *
 * @see org.selralio.azahar.models.states.StAppMenu
 */
public final class StMenuHola extends StAppMenu {
  
    /**
     * Only passes app and cfg on to StAppMenu; this final class adds nothing more.
     */
    public StMenuHola(Application app, Config cfg ) {
        super(app, cfg);
    }
       
}
