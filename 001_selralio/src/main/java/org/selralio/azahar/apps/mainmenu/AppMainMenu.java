/*
 * Main-menu application whose finish step stops the notification icon blinking in its active
 * state.
 */
package org.selralio.azahar.apps.mainmenu;

import org.selralio.azahar.core.Application;

public final class AppMainMenu extends Application
{
    protected void finish()
    {
        ((StMenuMain)getActiveState()).stopNotificationBlinking();
    }
}
