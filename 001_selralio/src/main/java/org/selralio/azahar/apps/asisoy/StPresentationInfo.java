/*
 * Lists every configured message that has non-empty text, each as a row of disabled pictos, and
 * wraps the rows in a scroll panel when they do not fit. Each row panel stores its message config
 * under a data key and reports mouse events to the application as message 3, carrying the clicked
 * component. The owner then calls processSelection with that component. processSelection copies
 * the colour of this state's picto into the message config and moves on to a StMessage state for
 * it.
 */
package org.selralio.azahar.apps.asisoy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.BorderGradient;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.ui.panel.IconPanelDef;
import org.selralio.azahar.core.ui.panel.ScrollPanel;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class StPresentationInfo extends State implements IDrawable, MouseListener {
    /**
     * Key under which each row panel keeps its own message Config; processSelection reads it back.
     */
    private static final String DATA_KEY_CONFIG = "config";

    private static final Picto PICTO_SEE = PictoBase.getInstance().getPicto("ojo sistema");

    private final List listInfoPanel = new ArrayList();

    public StPresentationInfo(Application app, Config config) {
        super(app, config);
    }

    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
        Config[] msgConfigList = getMsgConfigList();
        Color background = panel.getBackground();
        Point size = scrConfig.getDefaultIconSize();

        // Calculate if we need a scroll panel or not
        Panel parent = panel;
        Point visibleSize = parent.getSize();
        // Each row needs at least a tenth of the height as spare space. With a height of 500 and
        // icons 100 high, minSpacing is 50 and five rows fit, but they leave 0 spare pixels. That
        // is less than 5 * 50, so only four rows count as visible.
        int minSpacing = visibleSize.y / 10;
        int visibleRows = visibleSize.y / size.y;
        if (visibleSize.y % size.y < visibleRows * minSpacing) {
            visibleRows--;
        }
        // More messages than visible rows switches to a scroll panel. Its two arrows take twice
        // the arrow size from the height, and the row count is then worked out again with the same
        // spacing rule.
        if (msgConfigList.length > visibleRows) {
            panel = new ScrollPanel(parent, 2);
            panel.setBackground(background);
            visibleSize.y -= 2 * ((ScrollPanel) panel).getArrowSize();
            visibleRows = visibleSize.y / size.y;
            if (visibleSize.y % size.y < visibleRows * minSpacing) {
                visibleRows--;
            }
        }
        // The visible height is split evenly, e.g. 500 / 5 = 100. If the height fits no icon row,
        // it is split as one row.
        int msgHeight = visibleSize.y / Math.max(1, visibleRows);

        // Generate the message panels
        IconPanelDef.Data panelData = new IconPanelDef.Data(1, 1, msgConfigList.length, -1, msgHeight);
        final IconPanelDef gPanel = new IconPanelDef(panel, panelData);
        gPanel.setBackground(background);
        gPanel.addPaintListener(new BorderGradient(scrConfig.getDefaultGradientSize()));
        // The grid is set as content only when the scroll panel was created; otherwise it sits
        // directly in the original panel.
        if (msgConfigList.length > visibleRows) {
            ((ScrollPanel) panel).setContent(gPanel);
        }
        for (int i = 0; i < msgConfigList.length; i++) {
            GroupPanel msgPanel = new GroupPanel(gPanel, new GroupPanel.Data(1, 4, 1));
            GridCenterData gcData = new GridCenterData();
            gcData.widthHint = visibleSize.x;
            gcData.heightHint = msgHeight;
            msgPanel.setLayoutData(gcData);
            msgPanel.setBackground(background);
            msgPanel.addMouseListener(this);
            msgPanel.setBorderSize(scrConfig.getDefaultGradientSize());
            // The config stored here is what processSelection reads back when this row is clicked.
            msgPanel.setData(DATA_KEY_CONFIG, msgConfigList[i]);
            listInfoPanel.add(msgPanel);
            // Insert each message in the panels
            String message = msgConfigList[i].getValue(AppAsisoy.MESSAGE);
            Picto[] pictos = AppAsisoy.getPictos(message);
            for (int j = 0; j < pictos.length; j++) {
                Icon icon = new Icon(msgPanel, pictos[j]);
                // Icons are disabled and get no mouse listener of their own; only the row panel
                // listens.
                icon.setEnabled(false);
                icon.setLayoutData(new GridCenterData(-1, size.y));
            }
        }
    }

    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
    }

    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
    }

    public void processMsg(Message msg) {
    }

    public void onMouseEvent(MouseEvent event) {
        // The component travels as message data, and StCategory handles it only when it is a
        // Component.
        postMsgToApp(3, event.component);
    }

    void processSelection(Component component) {
        // A hidden icon with the fixed picto is added beside the selected row and handed to the
        // next state together with the row's config.
        Icon icon = new Icon(component.getParent(), PICTO_SEE);
        icon.setData("picto", PICTO_SEE);
        icon.setVisible(false);
        Config config = (Config) component.getData(DATA_KEY_CONFIG);
        Picto picto = PictoBase.getInstance().getPicto(getConfig().getValue("picto"));
        // The colour comes from this state's own picto, looked up by name in its config. It is
        // stored under "color", which StMessage reads for its background; the selected row's
        // Config object is changed in place.
        config.setValue("color", picto.getColor().toString());
        createNextState(icon, StMessage.class, config, false);
    }

    private Config[] getMsgConfigList() {
        // Sections whose message is empty are removed from the returned list before it is copied,
        // so the array keeps config order without them.
        List configList = getConfig().getSections("state");
        for (Iterator it = configList.iterator(); it.hasNext();) {
            Config config = (Config) it.next();
            String msgString = config.getValue(AppAsisoy.MESSAGE);
            if (msgString.length() == 0)
                it.remove();
        }
        Config[] res = new Config[configList.size()];
        configList.toArray(res);
        return res;
    }
}
