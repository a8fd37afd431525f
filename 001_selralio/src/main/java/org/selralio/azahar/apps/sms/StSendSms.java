/*
 * Shows a confirmation screen with the receiver's picto, the composed message as a row of pictos,
 * and a send icon. The receiver ID and the message text come from this state's config under
 * "receiver" and "text". Only the send icon listens for taps. A tap disables it and posts message
 * type 3, and processMsg then opens StSendedSms with the same config.
 */
package org.selralio.azahar.apps.sms;

import java.util.Iterator;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.BorderGradient;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.ui.panel.IconPanelDef;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.services.sms.Sms;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class StSendSms extends State implements IDrawable, MouseListener {
  private static final ContactBase contactbase = ContactBase.getInstance();
  private static final Picto SEND_MESSAGE = PictoBase.getInstance().getPicto("enviar mensaje sistema");

  public StSendSms(Application app, Config config) {
    super(app, config);
  }

  public void initNewPanel(final Panel panel, ScreenConfiguration scrConfig) {
    getApplication().removeStepTeacch();
    GroupPanel gPanel = new GroupPanel(panel, new GroupPanel.Data(1, 1, 3));
    gPanel.setBackground(panel.getBackground());
    gPanel.addPaintListener(new BorderGradient(scrConfig.getDefaultGradientSize()));

    Point iconSize = scrConfig.getBigIconSize();

    Contact2 receiver = contactbase.getByID(getConfig().getValue("receiver"));

    // The receiver and message icons are disabled because they are for display only.
    Icon icon = new Icon(gPanel, receiver.getPicto());
    icon.setLayoutData(new GridCenterData(-1, iconSize.y));
    icon.setEnabled(false);

    Point size = panel.getSize();
    Sms sms = Sms.parseSms(getConfig().getValue("text"));
    IconPanelDef smsPanel = new IconPanelDef(gPanel, new IconPanelDef.Data(1, sms.length(), 1));
    smsPanel.setBackground(panel.getBackground());
    smsPanel.setBorderSize(scrConfig.getDefaultGradientSize());
    // The message strip spans the full panel width and one third of its height.
    smsPanel.setLayoutData(new GridCenterData(size.x, size.y / 3));

    // Pictos appear in the order Sms.parseSms returns them, one disabled icon each.
    for (Iterator it = sms.iteratePictos(); it.hasNext();) {
      Picto picto = (Picto) it.next();
      icon = new Icon(smsPanel, picto);
      icon.setLayoutData(new GridCenterData(-1, iconSize.y));
      icon.setEnabled(false);
    }
    // The icon variable is reused; after this it holds the send icon, which becomes the state's
    // icon below.
    icon = new Icon(gPanel, SEND_MESSAGE);
    icon.setLayoutData(new GridCenterData(-1, iconSize.y));
    icon.addMouseListener(this);

    setIcon(icon);
    setPicto(SEND_MESSAGE);
    gPanel.layout();
    panel.layout();
    Log.logInfo("fin del init StSendSms");
  }

  public void updatePanel(final Panel panel, ScreenConfiguration scrConfig) {
    // Re-enables the send icon that onMouseEvent disabled.
    getIcon().setEnabled(true);
    getApplication().addStepTeacch(null, false, null);
  }

  public void destroyPanel(final Panel panel, ScreenConfiguration scrConfig) {
  }

  public void processMsg(Message msg) {
    switch (msg.getType()) {
      case 3:
        // Passes the same config on, so StSendedSms receives the receiver and text unchanged.
        createNextState(null, StSendedSms.class, getConfig(), false);
        break;
      case 15:
        getApplication().addStepTeacch(null, false, null);
        break;
    }
  }

  public void onMouseEvent(MouseEvent event) {
    event.component.setEnabled(false);
    postMsgToApp(3, event.component);
  }
  
}
