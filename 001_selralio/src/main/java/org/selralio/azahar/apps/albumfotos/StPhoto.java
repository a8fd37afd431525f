/*
 * Shows one picto filling the whole panel and posts message 4 on any tap. The picto and background
 * come from getIcon(), so an icon must be set before initNewPanel; AlbumPhotoStateWrapper sets one
 * through setIcon. Messages are ignored, and update and destroy do nothing.
 */
package org.selralio.azahar.apps.albumfotos;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class StPhoto extends State implements IDrawable {

    public StPhoto(Application app, Config config) {

        super(app, config);
    }

    public boolean isFinal() {
        return true;
    }

    public void processMsg(Message msg) {
    }

    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {

        final Icon icon = new Icon(panel, getIcon().getPicto());

        icon.setBackground(getIcon().getBackground());

        // Sizing the icon to the panel makes the photo fill the screen and makes the whole area
        // respond to taps.
        icon.setSize(panel.getSize());

        icon.addMouseListener(new MouseListener() {

            public void onMouseEvent(MouseEvent event) {

                postMsgToApp(4);
            }
        });
        
        panel.layout();
    }

    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
    }

    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
    }
    
}
