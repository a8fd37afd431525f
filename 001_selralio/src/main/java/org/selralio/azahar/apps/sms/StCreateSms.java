/*
 * Builds a screen where the user composes a message from pictograms. initNewPanel fills a grid
 * with the application's pictos, wrapped in a scroll panel when they do not fit, and adds a bottom
 * strip below it. Each tap on a grid icon hides that icon, copies it into the strip and appends
 * its picto to phrase, up to MAX_PICTOS. Tapping the strip posts message type 3 back to this
 * state. processMsg then turns the chosen pictos into an Sms, stores its text in the config under
 * "text" and opens StSendSms. initNewPanel must run before any mouse event, because it creates the
 * panels and resets counter.
 */
package org.selralio.azahar.apps.sms;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.GridData;
import org.selralio.azahar.core.ui.GridLayout;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.ui.panel.IconPanelDef;
import org.selralio.azahar.core.ui.panel.ScrollPanel;
import org.selralio.azahar.internal.ApplicationInfo;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.services.sms.Sms;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class StCreateSms extends State implements IDrawable, MouseListener {
  private static final String ATT_ELEMENTS = "elements";
  /**
   * Shared singleton used to look up the pictos belonging to this application by its localized
   * name.
   */
  private static final PictoBase pictobase = PictoBase.getInstance();
  private static final int MAX_PICTOS = 4;
  private Panel bottomPanel, pictoPanel, statePanel;
  /**
   * Picked pictos in tap order; only the first counter entries are meaningful.
   */
  private final Picto[] phrase = new Picto[MAX_PICTOS];
  /**
   * Number of pictos picked so far, from 0 to MAX_PICTOS; initNewPanel resets it.
   */
  private int counter;

  public StCreateSms(Application app, Config config) {
    super(app, config);
  }

  public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
    getApplication().removeStepTeacch();
    // Resets the count but not the array; the reset is enough because onMsgIconPushed reads only
    // the first counter entries.
    counter = 0;
    ApplicationInfo appInfo = getApplication().getContext().getApplicationInfo();
    LanguageBundle lang = appInfo.getLanguageBundle();
    Picto[] pictos = pictobase.getAppPictos(lang.getString("application_name"));
    int resol, nElem, rows, cols;
    nElem = getConfig().getIntValue(ATT_ELEMENTS, MAX_PICTOS);
    // Maps the configured element count to a grid; for example 4 gives rows 2 and cols 2, 1 gives
    // 1 by 1, and 3 gives 2 rows by 1 column.
    rows = (nElem / 2 == 0) ? 1 : 2;
    cols = (nElem == 2 || nElem == 4) ? 2 : 1;
    resol = rows * cols;
    
    statePanel = panel;
    statePanel.setLayout(new GridLayout(1, false));
    // Scrolling is needed only when there are more pictos than grid cells (resol).
    final boolean useScroll = pictos.length > resol;
    
    Point visibleSize = panel.getSize();
    // The grid may use only the panel height left after the top and bottom sections, one of which
    // is the bottom strip.
    visibleSize.y -= scrConfig.getTopBottomSectionsHeight();

    if (useScroll) {
      panel = new ScrollPanel(statePanel, 2);
      panel.setLayoutData(new GridData(4, 4, true, true));
      panel.setBackground(statePanel.getBackground());
      // The scroll panel's up and down arrows take space too, so their height is removed twice.
      visibleSize.y -= 2 * ((ScrollPanel) panel).getArrowSize();
    }
    IconPanelDef.Data panelData =
      new IconPanelDef.Data(1, cols, (int) (((float) pictos.length) / cols + .5f), -1, visibleSize.y / rows);
    pictoPanel = new IconPanelDef(panel, panelData);

    // With scrolling, the icon panel lives inside the scroll panel; otherwise it fills the state
    // panel's grid directly.
    if (useScroll) {
      ((ScrollPanel) panel).setContent(pictoPanel);
    } else {
      pictoPanel.setLayoutData(new GridData(4, 4, true, true));
    }
    pictoPanel.setBackground(panel.getBackground());
    pictoPanel.setBorderSize(scrConfig.getDefaultGradientSize());
    Point iconSize = scrConfig.getDefaultIconSize();
    Icon icon;
    for (int i = 0; i < pictos.length; i++) {
      icon = new Icon(pictoPanel, pictos[i]);
      // Stores the picto on the icon so onGlobalPanelPressed can recover it from the tapped
      // component.
      icon.setData("picto", pictos[i]);
      icon.setLayoutData(new GridCenterData(-1, iconSize.y));
      icon.addMouseListener(this);
    }
    
    // Created after the grid, so it sits below it in the state panel's single-column layout.
    bottomPanel = createBottomPanel(statePanel, scrConfig);
  }

  public void updatePanel(final Panel panel, ScreenConfiguration scrConfig) {
    // Re-enables the panel that onBottomPanelPressed disabled, for when this state is shown again.
    statePanel.setEnabled(true);
    getApplication().addStepTeacch(null, false, null);
  }

  public void destroyPanel(final Panel panel, ScreenConfiguration scrConfig) {
  }

  public void processMsg(Message msg) {
    switch (msg.getType()) {
      // Type 15 only re-adds the step entry; type 3 is the message posted by onBottomPanelPressed.
      case 15:
        getApplication().addStepTeacch(null, false, null);
        break;
      case 3:
        onMsgIconPushed(msg);
        break;
    }
  }

  public void onMouseEvent(MouseEvent event) {
    Component component = event.component;
    if (component == bottomPanel) {
      onBottomPanelPressed();
    } else if (component.getParent() == pictoPanel) {
      onGlobalPanelPressed(component);
    }
  }

  private Panel createBottomPanel(Panel parent, ScreenConfiguration scrConfig) {
    final Panel panel = new GroupPanel(parent, new GroupPanel.Data(1, MAX_PICTOS, 1));
    final GridData gd = new GridData(4, 4, true, false);
    // The strip's height matches the section height that initNewPanel subtracted from the grid's
    // space.
    gd.heightHint = scrConfig.getTopBottomSectionsHeight();
    panel.setLayoutData(gd);
    panel.addMouseListener(this);
    panel.setBorderSize(scrConfig.getDefaultGradientSize());
    return panel;
  }

  private void onMsgIconPushed(Message msg) {
    bottomPanel.setFrame(true);
    // Copies only the picked entries, so a phrase of 2 pictos yields an Sms of 2, not 4.
    Picto[] pictos = new Picto[counter];
    for (int i = 0; i < counter; i++) {
      pictos[i] = phrase[i];
    }
    Sms sms = new Sms(pictos);
    // StSendSms reads this text back through Sms.parseSms, because both states share the same
    // config.
    getConfig().setValue("text", sms.toString());
    Icon icon = getIcon();
    createNextState(icon, StSendSms.class, getConfig(), false);
    // Opening the next state may already have disposed the strip, so the frame is cleared only if
    // it still exists.
    if (!bottomPanel.isDisposed()) {
      bottomPanel.setFrame(false);
    }
  }

  private void onBottomPanelPressed() {
    // An empty phrase is ignored, so no message with no pictos is created.
    if (counter == 0) {
      return;
    }
    // Blocks further taps until updatePanel re-enables the panel.
    statePanel.setEnabled(false);
    postMsgToApp(3);
  }

  private void onGlobalPanelPressed(Component component) {
    // Further taps are ignored once the strip holds MAX_PICTOS pictos.
    if (counter >= MAX_PICTOS) {
      return;
    }
    Picto picto = (Picto) component.getData("picto");
    // Hiding the tapped icon keeps the same picto from being picked twice.
    component.setVisible(false);
    Icon icon = new Icon(bottomPanel, picto);
    icon.setEnabled(false);
    ScreenConfiguration scrConfig = getApplication().getContext().getScreenManager().getConfig();
    Point size = scrConfig.getDefaultIconSize();
    icon.setLayoutData(new GridCenterData(-1, size.y));
    // The post-increment keeps counter equal to the number of filled entries.
    phrase[counter++] = picto;
    // Re-lays out the strip so the newly added icon gets a position.
    bottomPanel.layout();
  }
  
}
