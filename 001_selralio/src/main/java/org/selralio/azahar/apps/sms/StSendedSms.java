/*
 * Final state of the sending flow. On entry it shows a full-screen "message sent" picto and
 * registers itself as the current step. It then sends the message, using the receiver and text
 * from its config, through ISmsService. When no such service is registered it only logs that
 * nothing was sent. Taps on the icon or the panel post message type 3, which processMsg forwards
 * to the application as type 6 with the same data.
 */
package org.selralio.azahar.apps.sms;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IApplicationContext;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.services.sms.ISmsService;
import org.selralio.azahar.services.sms.Sms;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class StSendedSms extends State implements IDrawable, MouseListener {
  private static final ContactBase contactBase = ContactBase.getInstance();
  private static final Picto MESSAGE_SENT = PictoBase.getInstance().getPicto("mensaje enviado sistema");

  public StSendedSms(Application app, Config config) {
    super(app, config);
  }

  /**
   * Marks this as the last state of the flow.
   */
  public boolean isFinal() {
    return true;
  }
  

  public void initNewPanel(final Panel panel, ScreenConfiguration scrConfig) {
    final Icon icon = new Icon(panel, MESSAGE_SENT);
    icon.setSize(panel.getSize());
    // Both the icon and the panel listen, so a tap anywhere on the screen counts.
    icon.addMouseListener(this);
    Log.logDebug("icon = " + icon);
    getApplication().addStepTeacch(MESSAGE_SENT, true, this);
    panel.addMouseListener(this);
    panel.layout();

    // send the sms
    Contact2 rec = contactBase.getByID(getConfig().getValue("receiver"));
    String text = getConfig().getValue("text");
    IApplicationContext context = getApplication().getContext();
    ISmsService smsService = (ISmsService) context.getService(ISmsService.class.getName());
    if (smsService != null) {
      // The text is parsed back into an Sms, the same way StSendSms does for its display.
      smsService.send(rec, Sms.parseSms(text));
      Log.logInfo("Se ha enviado el sms " + text + " a " + rec);
    } else {
      Log.logDebug("No hay ningun servicio de SMSs en marcha. No se puede enviar el sms: " + text + " a " + rec);
    }
  }

  public void updatePanel(final Panel panel, ScreenConfiguration scrConfig) {
  }

  public void destroyPanel(final Panel panel, ScreenConfiguration scrConfig) {
  }

  public void processMsg(Message msg) {
    switch (msg.getType()) {
      case 3:
        Log.logDebug("volver atr\u00e1s " + msg.getData());
        // Forwards the tap as message type 6, passing the tapped component along.
        postMsgToApp(6, msg.getData());
        break;
    }
  }

  public void onMouseEvent(MouseEvent event) {
    // Disabling the tapped component stops a second tap from posting another message.
    event.component.setEnabled(false);
    postMsgToApp(3, event.component);
  }
  
}
