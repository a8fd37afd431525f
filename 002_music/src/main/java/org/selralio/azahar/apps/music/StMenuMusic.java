package org.selralio.azahar.apps.music;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.models.states.AppStates;
import org.selralio.azahar.models.states.StAppMenu;
import org.selralio.azahar.models.states.State;

/**
 * Menú de la aplicación de música.
 */
public class StMenuMusic extends StAppMenu {


    /**
     * Configura el estado.
     *
     * @param app    Aplicación a la que pertenece el estado
     * @param prevSt Estado anterior
     * @param config Configuración del estado
     * @param data   Información a pasar al estado
     */
    public StMenuMusic(final AppStates app, final State prevSt, final Config config, final Object data) {

        // Adds nothing of its own; all menu behaviour comes from StAppMenu, driven by the given
        // Config and data.
        super(app, prevSt, config, data);
    }
}
