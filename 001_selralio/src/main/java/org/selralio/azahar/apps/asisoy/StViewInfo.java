/*
 * Shows every configured non-empty message as its own slide, in a show that advances automatically
 * using the screen's scanner wait time. initNewPanel hides the bottom panel, registers a step with
 * the application and starts the show. Message types 8 and 9 stop and restart the show. Type 15
 * stops it, disables the panel and removes the step. A click on any slide or icon does the same as
 * type 15 and then posts message 4 to the application.
 */
package org.selralio.azahar.apps.asisoy;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.AutomatedSequenceDriver;
import org.selralio.azahar.core.ui.panel.IconPanelDef;
import org.selralio.azahar.core.ui.panel.SlideShowPanel;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class StViewInfo extends State implements IDrawable, MouseListener {
    private static final Picto PICTO_SEE = PictoBase.getInstance().getPicto("ojo sistema");

    /**
     * Created in initNewPanel. processMsg, destroyPanel and onMouseEvent all use it, so they must
     * only be called after the panel has been set up.
     */
    private SlideShowPanel globalPanel;

    public StViewInfo(Application app, Config config) {
        super(app, config);
    }

    public boolean isFinal() {
        return true;
    }

    public void processMsg(Message msg) {
        switch (msg.getType()) {
            case 8:
                globalPanel.stopShow();
                break;

            case 9:
                globalPanel.startShow();
                break;

            case 15:
                globalPanel.stopShow();
                globalPanel.setEnabled(false);
                // Removes the step that initNewPanel registered.
                getApplication().removeStepTeacch();
                break;
        }
    }

    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
        String[] messages = getMessages();
        getApplication().showBottomPanel(false);
        // Creates the slide show of messages
        globalPanel = new SlideShowPanel(panel);
        globalPanel
                .setDriver(new AutomatedSequenceDriver(globalPanel, scrConfig.getScannerWaitTime(), true));

        globalPanel.setBackground(panel.getBackground());

        // The step added here is removed again both in the type 15 branch and in onMouseEvent.
        getApplication().addStepTeacch(PICTO_SEE, true, this);
        Point size = scrConfig.getDefaultIconSize();
        for (int i = 0; i < messages.length; i++) {
            Picto[] pictos = AppAsisoy.getPictos(messages[i]);
            // Each message becomes one child panel, and so one slide of the show.
            IconPanelDef.Data panelData = new IconPanelDef.Data(1, pictos.length, 1);
            final IconPanelDef childPanel = new IconPanelDef(globalPanel, panelData);
            childPanel.setBackground(panel.getBackground());
            childPanel.setBorderSize(scrConfig.getDefaultGradientSize());
            childPanel.addMouseListener(this);
            for (int j = 0; j < pictos.length; j++) {
                Icon icon = new Icon(childPanel, pictos[j]);
                icon.setLayoutData(new GridCenterData(-1, size.y));
                icon.addMouseListener(this);
            }
        }
        // Layout runs after every slide has been added and before startShow.
        panel.layout();
        globalPanel.layout();
        globalPanel.startShow();
    }

    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
    }

    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
        // Only the show is stopped here; the registered step and the hidden bottom panel are left
        // as they are.
        globalPanel.stopShow();
    }

    public void onMouseEvent(MouseEvent event) {
        globalPanel.stopShow();
        globalPanel.setEnabled(false);
        // These are the same steps as message type 15, followed by posting message 4 to the
        // application.
        getApplication().removeStepTeacch();
        postMsgToApp(4);
    }

    private String[] getMessages() {
        // Collects the message text of each "state" section whose message is non-empty, in config
        // order, without changing the sections list.
        List msgList = getConfig().getSections("state");
        List messages = new LinkedList();
        for (Iterator it = msgList.iterator(); it.hasNext();) {
            Config config = (Config) it.next();
            String value = config.getValue(AppAsisoy.MESSAGE);
            if (value.length() > 0)
                messages.add(value);
        }
        String[] result = new String[messages.size()];
        messages.toArray(result);
        return result;
    }
}
