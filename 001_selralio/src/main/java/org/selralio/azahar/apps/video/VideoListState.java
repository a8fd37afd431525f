package org.selralio.azahar.apps.video;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.models.states.StAppMenu;

/**
* Video List: list of videos stored in device
*/

public class VideoListState extends StAppMenu {
   
	/**
	 * Adds no behaviour; all list handling comes from StAppMenu.
	 */
	public VideoListState(Application app, Config config) {
		super(app, config);
	}
}
