/*
 * Adds no behaviour of its own: it passes the application and config straight to the StAppMenu
 * constructor.
 */
package org.selralio.azahar.apps.asisoy;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.models.states.StAppMenu;

public class StMenuAsisoy extends StAppMenu {

    public StMenuAsisoy(Application app, Config config) {
        super(app, config);
    }
}
