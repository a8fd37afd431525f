/*
 * Menu of icons for the photos named in the state's photos attribute. createNextElement hands out
 * the icons in list order. Selecting an icon disables the menu panel and opens a StPhoto as the
 * next state for that icon. updatePanel turns the menu panel back on.
 */
package org.selralio.azahar.apps.albumfotos;

import java.util.NoSuchElementException;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.models.states.StPictoMenu;

public final class StAlbum extends StPictoMenu {
	    
    private Picto[] photos;
    private int index = 0;
	
	public StAlbum(Application app, Config config) {

		super(app, config);
		
		final String photos = config.getValue(AppPhotoAlbum.ATT_PHOTOS);
		
		this.photos = ((AppPhotoAlbum) app).parsePhotosAttribute(photos);
	}

    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
    	
        enableMenuPanel(true);
    }

    /**
     * Moves index forward by one on each call and throws once every photo has been returned.
     */
    protected Component createNextElement(Panel parent, ScreenConfiguration scrConfig) {
    	
    	if (index >= photos.length) {
    		throw new NoSuchElementException("no more elements");
    	}
    	else {
    		return createIcon(parent, photos[index++], scrConfig, true);
    	}
    }

	protected int getNumberOfElements() {
        return photos.length;
    }

    static Class stPhotoClass;

	protected void onElementSelected(final Component element) {
        if(element instanceof Icon) {

            enableMenuPanel(false);

            Icon icon = (Icon) element;

            // The StPhoto Class object is looked up by name once and kept in the static field.
            Class c = stPhotoClass;
            if(c == null) {
                try {
                    c = Class.forName("org.selralio.azahar.apps.albumfotos.StPhoto");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                stPhotoClass = c;
            }
            
            // StPhoto gets an empty "state" config and takes its image from the selected icon.
            createNextState(icon, c, new Config("state"), true);
        }
	}

}
