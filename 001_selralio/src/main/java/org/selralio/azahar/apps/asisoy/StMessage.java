/*
 * Shows one configured message as a row of pictos on the configured colour, and plays it on a
 * background thread. initNewPanel builds the row and starts that thread. Any mouse event on the
 * panel or on an icon interrupts the thread, stops the shared audio player and posts message 4 to
 * the application. isFinal returns true, and incoming messages are ignored.
 */
package org.selralio.azahar.apps.asisoy;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.IconPanelDef;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class StMessage extends State implements IDrawable, MouseListener {

    /**
     * Set by initNewPanel and read by onMouseEvent, so a click is only handled after the panel has
     * been set up.
     */
    private Thread playThread;

    public StMessage(Application app, Config config) {
        super(app, config);
    }

    public boolean isFinal() {
        return true;
    }

    public void processMsg(Message msg) {
    }

    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
    }

    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
        // The "color" value is the one that StPresentationInfo.processSelection writes into this
        // config before switching here.
        panel.setBackground(getConfig().getColorValue("color"));
        Picto[] pictos = AppAsisoy.getPictos(getConfig().getValue(AppAsisoy.MESSAGE));
        IconPanelDef.Data panelData = new IconPanelDef.Data(1, pictos.length, 1);
        final IconPanelDef iconPanel = new IconPanelDef(panel, panelData);
        iconPanel.setBackground(panel.getBackground());
        iconPanel.setBorderSize(scrConfig.getDefaultGradientSize());
        // The panel and every icon share this listener, so a click anywhere on the message ends
        // it.
        iconPanel.addMouseListener(this);
        Point size = scrConfig.getDefaultIconSize();
        for (int i = 0; i < pictos.length; i++) {
            Icon icon = new Icon(iconPanel, pictos[i]);
            icon.setLayoutData(new GridCenterData(-1, size.y));
            icon.addMouseListener(this);
        }
        // Playback runs on its own thread. An interrupt from onMouseEvent ends it through the
        // caught InterruptedException, with nothing else to clean up.
        playThread = new Thread(new Runnable() {
            public void run() {
                try {
                    iconPanel.syncPlay();
                } catch (InterruptedException e) {
                    // Nothing to do
                }
            }
        });
        // As a daemon, the thread does not keep the JVM alive if playback is still running at
        // exit.
        playThread.setDaemon(true);
        playThread.start();
    }

    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
    }

    public void onMouseEvent(MouseEvent event) {
        // The audio player is stopped as well as the thread being interrupted, and only then is
        // message 4 posted.
        playThread.interrupt();
        AudioPlayer.getInstance().stop();
        postMsgToApp(4);
    }
}
