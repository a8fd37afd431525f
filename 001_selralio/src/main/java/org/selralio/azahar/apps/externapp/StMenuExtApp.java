/*
 * Declares a menu state that adds nothing of its own, so all its behaviour comes from StAppMenu.
 */
package org.selralio.azahar.apps.externapp;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.models.states.StAppMenu;

/**
 * Estado que permite controlar aplicaciones externas.
 *
 */
public class StMenuExtApp extends StAppMenu {

    /**
     * Passes the owning application and the state's configuration straight to StAppMenu.
     */
    public StMenuExtApp(Application app, Config config) {
        super(app, config);
    }
}
