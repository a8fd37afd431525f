/*
 * Application subclass that overrides only finish, with an empty body.
 */
package org.selralio.azahar.apps.hola;

import org.selralio.azahar.core.Application;

public class AppHola extends Application {

    /**
     * Empty body that does not call super.finish().
     */
    @Override
    protected void finish() {
    }
}
