/*
 * Shows a full-screen "message received" picto when a message arrives. The picto's animation is
 * played on a background timer, and only then does the icon accept taps. A tap disables the panel
 * and posts message type 3 with the icon. processMsg then reads the incoming message from the SMS
 * service and builds a fresh config with its sender, text and color. It holds the highlight frame
 * for half a second and opens StEndSms.
 */
package org.selralio.azahar.apps.sms;

import java.util.Timer;
import java.util.TimerTask;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IApplicationContext;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.services.sms.ISmsService;
import org.selralio.azahar.services.sms.SmsStored;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class StPresentationSms extends State implements IDrawable, MouseListener {
  private static final Picto MESSAGE_RECEIVED = PictoBase.getInstance().getPicto("mensaje recibido sistema");
  
  public StPresentationSms(Application app, Config config) {
    super(app, config);
  }

  public void processMsg(Message msg) {
    switch (msg.getType()) {
      case 3:
        onMsgIconPushed(msg);
        break;
    }
  }

  public void initNewPanel(final Panel panel, ScreenConfiguration scrConfig) {
    final Icon icon = new Icon(panel, MESSAGE_RECEIVED);
    icon.setSize(panel.getSize());
    setIcon(icon);
    setPicto(MESSAGE_RECEIVED);
    panel.layout();
    // play the icon in the background, then make it clickable
    final Timer timer = new Timer(true);
    timer.schedule(new TimerTask() {
      public void run() {
        try {
          icon.syncPlay();
        } catch (InterruptedException ex) {
        } finally {
          // The listener is attached in finally, so the icon becomes tappable even when playback
          // is interrupted. Cancelling ends the timer thread after this single run.
          icon.addMouseListener(StPresentationSms.this);
          timer.cancel();
        }
      }
    }, 500);
  }

  public void updatePanel(final Panel panel, ScreenConfiguration scrConfig) {
    panel.setEnabled(true);
  }

  public void destroyPanel(final Panel panel, ScreenConfiguration scrConfig) {
  }

  public void onMouseEvent(MouseEvent event) {
    Panel panel = event.component.getParent();
    // Disables the whole panel against repeated taps; updatePanel enables it again.
    panel.setEnabled(false);
    postMsgToApp(3, event.component);
  }

  private void onMsgIconPushed(Message msg) {
    getIcon().setFrame(true);
    Log.logDebug("MSG_ICON_PUSHED msg.getData "+msg.getData());
    IApplicationContext context = getApplication().getContext();
    ISmsService smsService = (ISmsService) context.getService(ISmsService.class.getName());
    SmsStored sms = smsService.getIncomingSms();
    // A new config is built instead of reusing this state's, so StEndSms gets only the sender,
    // text, color and the backward-transition flag.
    Config c = new Config("state");
    c.setValue("sender", sms.getSender());
    c.setValue("text", sms.getText());
    c.setValue("color", MESSAGE_RECEIVED.getColor().toString());
    c.setBoolValue("backward.transition", false);
    try {
      // Keeps the frame visible for 500 ms before it is cleared and the next state opens.
      Thread.sleep(500);
    } catch (InterruptedException ex) {
      // ignore
    }
    getIcon().setFrame(false);
    createNextState((Icon) msg.getData(), StEndSms.class, c, false);
  }
  
}
