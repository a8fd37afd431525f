package org.selralio.azahar.apps.tictac;

import org.selralio.azahar.core.Application;

/**
 * Aplicación para indicar el tiempo acabado o restante.
 */
public class AppTictac extends Application {
    
    /**
     * Left empty: finishing and saving configuration do nothing in this application.
     */
    protected void finish() {
    }

    protected void saveConfig() {
    }
}
