package org.selralio.azahar.apps.video;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.models.states.StAppMenu;

/**
* Video Menu: menu of the video application
*/

public class VideoMenuState extends StAppMenu {
   
	/**
	 * Adds no behaviour; all menu handling comes from StAppMenu.
	 */
	public VideoMenuState(Application app, Config config) {
		super(app, config);
	}
}
