/*
 * Simulates the SMS service on the desktop: sending only prints the recipient and message to
 * standard output, and pressing the 's' key anywhere in the SWT display invents an incoming
 * message. That message is stored in the shared SmsDB and passed to the notification service as an
 * inner notification object. Accepting it records it as the incoming SMS and posts a message to
 * the SMS application, which can fetch it once through getIncomingSms. start must run before any
 * key press or acceptance, since it supplies the manager, config, notification service and display
 * that the rest of the code uses.
 */
package org.selralio.azahar.services.sms.wince;

import java.util.Iterator;
import java.util.Random;

import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.contacts.ContactBase;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.models.states.StateReference;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.notifications.INotification;
import org.selralio.azahar.services.notifications.INotificationService;
import org.selralio.azahar.services.notifications.INotificatorService;
import org.selralio.azahar.services.notifications.WrongNotificationFormatException;
import org.selralio.azahar.services.sms.ISmsService;
import org.selralio.azahar.services.sms.Sms;
import org.selralio.azahar.services.sms.SmsDB;
import org.selralio.azahar.services.sms.SmsStored;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Implementación mock del servicio de SMS.
 *
 */
public class MockSmsService implements ISmsService, Listener {

  /* --------------------------------------------------------------------------
   * Atributos
   * -------------------------------------------------------------------------- */

  private final static String APPLICATION =
    "org.selralio.azahar.apps.sms.AppSms";

  /**
   * createNotification splits at the first occurrence of this separator, so a contact ID must not
   * contain it, while the SMS part may.
   */
  private static final String CONTACT_SEPARATOR = ":";
  /**
   * Keys in the config given to start, naming the pictos offered to accept and to cancel a
   * notification.
   */
  private static final String ATT_PICTO_CANCEL = "pictoCancel";
  private static final String ATT_PICTO_ACCEPT = "pictoAccept";

  private SmsDB smsDb = SmsDB.getInstance();
  private Config config;
  /**
   * These are snapshots taken at construction. Random messages draw only from them, so contacts or
   * pictos added later are never chosen.
   */
  private final Picto[] pictos;
  private final Contact2[] contacts;
  private final Random random;
  private Manager manager;
  private Display display;
  private INotificationService notificationService;
  /**
   * Written by accept and cleared by getIncomingSms, so each accepted message is handed out once.
   */
  private SmsStored incomingSms;

  /** Representa a una notificación de SMS */
  private class SmsNotification implements INotification {

    final Contact2 contact;
    final Sms sms;

    SmsNotification(Contact2 contact, Sms sms) {
      this.contact = contact;
      this.sms = sms;
    }

    public boolean isActive() {
      return true;
    }

    /**
     * Builds the stored form from the contact ID and the ";;"-joined picto names before posting,
     * so the application that reads getIncomingSms after the message finds this SMS. The data
     * array carries a state reference to the SMS application, this notification and a null third
     * entry.
     */
    public void accept() {
      incomingSms = new SmsStored(contact.getID(), sms.toString());
      Object[] data = new Object[]{
        new StateReference(APPLICATION, null),
        this,
        null
      };
      manager.putMessage(
        new Message(MockSmsService.class.getName(), APPLICATION, 2,
          1, data));
    }

    public void cancel() {

    }

    public Picto getPicto() {
      return null;
    }

    /**
     * Accept comes first and cancel second. Both names come from the config given to start, so
     * this needs start to have run.
     */
    public Picto[] getConfirmationPictos() {
      PictoBase pictobase = PictoBase.getInstance();
      return new Picto[]{
        pictobase.getPicto(config.getValue(ATT_PICTO_ACCEPT)),
        pictobase.getPicto(config.getValue(ATT_PICTO_CANCEL))
      };
    }

    /**
     * Lays out a disabled icon for the sender, then one disabled icon per picto, each given the
     * screen's default icon height.
     */
    public Panel createNotificationPanel(Panel parent,
                                         ScreenConfiguration scrConfig) {
      Panel panel = new GroupPanel(parent, new GroupPanel.Data(1, 5, 1));

      Point size = scrConfig.getDefaultIconSize();
      Icon icon = new Icon(panel, this.contact.getPicto());
      icon.setEnabled(false);
      icon.setLayoutData(new GridCenterData(-1, size.y));

      Picto picto;
      for (Iterator it = this.sms.iteratePictos(); it.hasNext(); ) {
        picto = (Picto) it.next();
        icon = new Icon(panel, picto);
        icon.setEnabled(false);
        icon.setLayoutData(new GridCenterData(-1, size.y));
      }
      return panel;
    }

    /**
     * Produces the same format that createNotification parses: contact "7" with pictos a and b
     * gives "7:a;;b".
     */
    public String toString() {
      return new StringBuffer(
        String.valueOf(contact.getID()))
        .append(CONTACT_SEPARATOR).append(sms.toString()).toString();
    }

    public INotificatorService getService() {
      return MockSmsService.this;
    }

  }

  /* --------------------------------------------------------------------------
   * Constructores
   * -------------------------------------------------------------------------- */

  public MockSmsService() {
    pictos = PictoBase.getInstance().getPictoList();
    contacts = ContactBase.getInstance().getAll();
    random = new Random(System.currentTimeMillis());
  }

  /* --------------------------------------------------------------------------
   * Implementación de ISmsService
   * -------------------------------------------------------------------------- */

  public SmsDB getSmsDb() {
    return smsDb;
  }

  /**
   * Nothing is transmitted: the line goes only to standard output, and a null name prints as
   * "null".
   */
  public void send(Contact2 contact, Sms sms) {
    System.out.println(new StringBuffer(String.valueOf(contact.getName())).append(' ')
      .append(contact.getNumber())
      .append(": ").append(sms).toString());
  }

  public void send(Contact2 contact, String sms) {
    System.out.println(new StringBuffer(String.valueOf(contact.getName())).append(' ')
      .append(contact.getNumber())
      .append(": ").append(sms).toString());
  }

  /**
   * Clears the field on read, so a second call with no new acceptance returns null.
   */
  public SmsStored getIncomingSms() {
    SmsStored result = incomingSms;
    incomingSms = null;
    return result;
  }

  /* --------------------------------------------------------------------------
   * Implementación de INotificatorService
   * -------------------------------------------------------------------------- */

  public INotification createNotification(String string)
    throws WrongNotificationFormatException {
    // "idContacto:picto;;picto;;picto;;..."
    int index = string.indexOf(CONTACT_SEPARATOR);
    if (index < 0)
      throw new WrongNotificationFormatException();

    Contact2 contact = ContactBase.getInstance()
      .getByID(string.substring(0, index));
    if (contact == null) {
      throw new WrongNotificationFormatException();
    }

    // Everything after the first separator is parsed as picto names. Unlike generateRandomSms,
    // this path does not add the message to SmsDB.
    Sms sms = Sms.parseSms(string.substring(
      index + CONTACT_SEPARATOR.length()));
    return new SmsNotification(contact, sms);
  }

  public String getNotificationHandler() {
    return APPLICATION;
  }

  public String getServiceInterface() {
    return ISmsService.class.getName();
  }

  public void start(IServiceContext context, Config config) throws Exception {
    this.manager = context.getManager();
    this.config = config;
    this.notificationService =
      (INotificationService) context.getService(
        INotificationService.class.getName());

    // The filter is added on the UI thread through syncExec. A display filter sees KeyDown events
    // for every widget, not just one.
    this.display = Display.getDefault();
    display.syncExec(new Runnable() {
      public void run() {
        display.addFilter(SWT.KeyDown, MockSmsService.this);
      }
    });
  }

  /**
   * Relies on the display saved by start, so stop must follow start.
   */
  public void stop() throws Exception {
    display.syncExec(new Runnable() {
      public void run() {
        display.removeFilter(SWT.KeyDown, MockSmsService.this);
      }
    });
  }

  /* --------------------------------------------------------------------------
   * Implementación de Listener
   * -------------------------------------------------------------------------- */

  public void handleEvent(Event event) {
    // la tecla 's' simula la llegada de un SMS aleatorio
    if (event.type == SWT.KeyDown && event.keyCode == 's')
      notificationService.notify(generateRandomSms());
  }

  /* --------------------------------------------------------------------------
   * Métodos privados
   * -------------------------------------------------------------------------- */

  private SmsNotification generateRandomSms() {
    // nextInt(4) + 1 yields 1 to 4 pictos, so a draw of 2 gives a 3-picto message. Pictos may
    // repeat, and an empty contact or picto list makes nextInt throw IllegalArgumentException.
    Contact2 contact = contacts[random.nextInt(contacts.length)];
    Picto[] message = new Picto[random.nextInt(4) + 1];
    for (int i = 0; i < message.length; i++)
      message[i] = pictos[random.nextInt(pictos.length)];

    Sms sms = new Sms(message);

    // Stores the message before it is shown, so it stays in SmsDB even if the user cancels the
    // notification.
    SmsStored smsStored = new SmsStored(contact.getID(), sms.toString());
    smsDb.add(smsStored);

    return new SmsNotification(contact, sms);
  }

}
