/*
 * Runs one inner state, chosen from its configuration, and passes its lifecycle, message and
 * drawing calls through to it. createState makes the choice once, in the constructor. If the
 * photos attribute is non-empty, the mode attribute selects a menu album or a scrolled album.
 * Otherwise it makes a single-photo state. Messages of type 4 go to the application and all others
 * go to the inner state. Drawing calls reach the inner state only when it implements IDrawable.
 */
package org.selralio.azahar.apps.albumfotos;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IllegalConfigurationException;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;

public class AlbumPhotoStateWrapper extends State implements IDrawable {

    private static final String ATT_MODE = "mode";
    private static final String MODE_MENU = "Menu";
    private static final String MODE_SCROLL = "Scroll";

    /**
     * Set once in the constructor, after super has run, so createState can already use
     * getApplication().
     */
    private final State state;

    public AlbumPhotoStateWrapper(Application app, Config config) {

        super(app, config);

        this.state = createState(config);
    }

    public boolean isFinal() {
        return state.isFinal();
    }

    public void processMsg(Message msg) {

        switch (msg.getType()) {
            // Type 4 never reaches the inner state and goes straight to the application.
            case 4:
                getApplication().putMessage(msg);
                break;
            default:
                state.processMsg(msg);
        }
    }

    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {

        // the wrapped state draws with the wrapper's icon and picto
        state.setIcon(getIcon());
        state.setPicto(getPicto());

        // Copying the icon must happen before this call, because StPhoto.initNewPanel reads its
        // picto and background from getIcon().
        if (state instanceof IDrawable) {
            ((IDrawable) state).initNewPanel(panel, scrConfig);
        }
    }

    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {

        if (state instanceof IDrawable) {
            ((IDrawable) state).updatePanel(panel, scrConfig);
        }
    }

    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {

        if (state instanceof IDrawable) {
            ((IDrawable) state).destroyPanel(panel, scrConfig);
        }
    }

    private State createState(Config config) {

        final String photos = config.getValue(AppPhotoAlbum.ATT_PHOTOS);

        State state;

        // Only the length is tested, so any non-empty photos list selects an album state, whatever
        // its contents.
        if (photos.length() > 0) {

            final String mode = config.getValue(ATT_MODE);

            if (MODE_MENU.equals(mode)) {
                state = new StAlbum(getApplication(), config);
            }
            else if (MODE_SCROLL.equals(mode)) {
                state = new ScrolledAlbumState(getApplication(), config);
            }
            else {
                // A missing mode also lands here, because neither equals check matches null.
                throw new IllegalConfigurationException("Unknown presentation mode: " + mode);
            }
        }
        else {
            // The single-photo state gets a fresh, empty "state" config rather than this wrapper's
            // config; its image comes only from the icon copied in initNewPanel.
            state = new StPhoto(getApplication(), new Config("state"));
        }

        return state;
    }

}
