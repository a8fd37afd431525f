/*
 * Menu state of the tic-tac application: it adds nothing and passes its parent and config
 * unchanged to StAppMenu.
 */
package org.selralio.azahar.apps.tictac;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.models.states.StAppMenu;

/**
 * State associated with the application menu.
 */
public class StMenuTictac extends StAppMenu {

    /**
     * Constructor.
     */
    public StMenuTictac(Application parent, Config config) {
        super(parent, config);
    }
}
