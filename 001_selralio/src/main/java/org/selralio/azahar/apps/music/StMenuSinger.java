/*
 * Menu state that hands the application and configuration to the inherited app menu and adds no
 * behaviour of its own.
 */
package org.selralio.azahar.apps.music;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.models.states.StAppMenu;

public class StMenuSinger extends StAppMenu
{

    public StMenuSinger(Application app, Config conf)
    {
        super(app, conf);
    }

}
