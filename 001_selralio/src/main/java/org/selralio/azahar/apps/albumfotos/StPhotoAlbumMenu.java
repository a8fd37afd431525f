/*
 * App menu state for the photo album that adds nothing to StAppMenu and passes its arguments
 * straight to that constructor.
 */
package org.selralio.azahar.apps.albumfotos;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.models.states.StAppMenu;

public class StPhotoAlbumMenu extends StAppMenu {
	
	public StPhotoAlbumMenu(Application app, Config config) {
        super(app, config);
    }
}
