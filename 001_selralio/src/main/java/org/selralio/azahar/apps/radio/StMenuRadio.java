/*
 * Menu state for the radio app that adds nothing to StAppMenu.
 */
package org.selralio.azahar.apps.radio;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.models.states.StAppMenu;

public class StMenuRadio extends StAppMenu
{
    /**
     * All behaviour comes from StAppMenu, built with this app and config.
     */
    public StMenuRadio(Application app, Config conf)
    {
        super(app, conf);
    }
}
