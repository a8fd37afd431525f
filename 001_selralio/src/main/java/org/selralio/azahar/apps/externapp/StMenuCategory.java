package org.selralio.azahar.apps.externapp;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.models.states.StAppMenu;

/**
 * Estado que permite elegir entre distintas categorías.
 */
public class StMenuCategory extends StAppMenu {
	/**
	 * Constructor del estado
	 * 
	 * @param app
	 *            Dueño del estado
	 * @param config
	 *            Configuración del estado
	 */
	public StMenuCategory(Application app, Config config) {
		// Adds no behaviour; all category menu handling comes from StAppMenu.
		super(app, config);
	}
}
