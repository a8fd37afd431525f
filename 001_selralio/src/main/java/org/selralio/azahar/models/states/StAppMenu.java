/*
 * Menu state whose entries are the child "state" sections of its own config. It builds one
 * animated picto icon per entry, storing that entry's config on the icon. When an icon is
 * selected, it loads the class named in the entry, disables the menu panel and opens that class as
 * the next state. The index field is a cursor over the entries that StMenu.initNewPanel advances
 * once per element.
 */
package org.selralio.azahar.models.states;

import java.util.List;
import java.util.NoSuchElementException;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;

public class StAppMenu extends StPictoMenu {

    private static final String DATA_KEY_CONFIG = "config";
    /**
     * Captured once in the constructor, so the number and order of entries are fixed for the life
     * of the state.
     */
    private final Config[] elementsInfo;
    /**
     * Next entry for createNextElement; it is reset to 0 when another state is opened, so a later
     * initNewPanel starts again from the first entry.
     */
    private int index = 0;
    
    public StAppMenu(Application app, Config config) {
        super(app, config);
        List elementList = config.getSections(IStateConfig.ELE_STATE);
        elementsInfo = new Config[elementList.size()];
        elementList.toArray(elementsInfo);
    }

    /**
     * Re-enables the panel that onElementSelected disabled before switching state.
     */
    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
        enableMenuPanel(true);
    }

    protected final Component createNextElement(Panel parent, ScreenConfiguration scrConfig) {
        // StMenu asks for exactly getNumberOfElements elements, so this is reached only if the
        // cursor was not reset between panel builds.
        if (index >= elementsInfo.length) {
            throw new NoSuchElementException("no more elements");
        }
        Icon icon = createIcon(parent, elementsInfo[index++], scrConfig);
        return icon;
    }

    protected Icon createIcon(Panel parent, Config config, ScreenConfiguration scrConfig) {
        Icon icon = null;
        // An unknown picto name gives null, and the entry then yields a null icon that StMenu
        // skips when it adds listeners.
        Picto picto = PictoBase.getInstance().getPicto(config.getValue(IStateConfig.ATT_PICTO));
        if (picto != null) {
            // shuffle=true lets visible icons animate in from the application's bottom icon.
            icon = createIcon(parent, picto, scrConfig, true);
            // The entry config travels on the icon so that onElementSelected can find the next
            // state without an index lookup.
            icon.setData(DATA_KEY_CONFIG, config);
        } else {
            Log.logError(new StringBuffer("Element ").append(config.getValue(IStateConfig.ATT_ID)).append(" cannot be created.").toString());
        }
        return icon;
    }
    
    protected final int getNumberOfElements() {
        return elementsInfo.length;
    }

    protected final void onElementSelected(Component element) {
    	if (element instanceof Icon) {
    		Icon icon = (Icon)element;
    		Config nextStateConfig = (Config)icon.getData(DATA_KEY_CONFIG);
    		Log.logDebug(new StringBuffer("next state id = ").append(nextStateConfig.getValue(IStateConfig.ATT_ID)).toString());
    		String className = nextStateConfig.getValue(IStateConfig.ATT_CLASS);
    		try {
    			// Uses this class's loader; a ClassNotFoundException is logged and leaves the menu
    			// enabled and the cursor unchanged.
    			Class nextStateClass = getClass().getClassLoader().loadClass(className);
    			index = 0;
    			enableMenuPanel(false);
    			createNextState(icon, nextStateClass, nextStateConfig, true);
    		} catch (ClassNotFoundException e) {
    			Log.logThrowable(e);
    		}
    	}
    }
    
}
