package org.selralio.azahar.services.alarms.fake;

import java.io.File;
import java.util.Random;

import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.models.states.StateReference;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.alarms.Alarm;
import org.selralio.azahar.services.alarms.IAlarmsService;
import org.selralio.azahar.services.notifications.INotification;
import org.selralio.azahar.services.notifications.INotificationService;
import org.selralio.azahar.services.notifications.INotificatorService;
import org.selralio.azahar.services.notifications.WrongNotificationFormatException;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A fake implementation of the Alarms Service that generates random alarms from the keyboard.<br>
 * Hit key 'a' to generate a random alarm without prealarm.<br>
 * Hit 'p' to generate a random alarm with prealarm and clock.
 * <p>
 * Accepted alarms are handled by the Alarms Application.</p>
 */
public class FakeAlarmService implements IAlarmsService, Listener {

  private static final String FAKE_ALARM_ID = "FAKE";

  /**
   * The Alarms Application name.
   */
  private static final String APPLICATION = "org.selralio.azahar.apps.alarmas.AppAlarmas";

  /**
   * The service name.
   */
  private static final String SERVICE_NAME = "Fake Alarms Service";

  /**
   * The Config key for the picto to accept the Alarms.
   */
  private static final String ATT_PICTO_ACCEPT = "pictoAccept";

  /**
   * The Config key for the picto to cancel the Alarms.
   */
  private static final String ATT_PICTO_CANCEL = "pictoCancel";

  /**
   * The Config key for the presentation.
   */
  private static final String ATT_PRESENTATION = "presentation";

  /**
   * The Config value for manual presentation.
   */
  private static final String MANUAL = "Manual";

  /**
   * The Config value for automatic presentation.
   */
  private static final String AUTOMATIC = "Automatic";

  /**
   * The Config key for the sound file.
   */
  private static final String ATT_SOUND = "sound";

  /**
   * The Config key for the message sound file.
   */
  private static final String ATT_MSGSOUND = "msgsound";

  /**
   * The Config key for the use of Clock.
   */
  private static final String ATT_USECLOCK = "useclock";

  /**
   * The Config key for the use of PreAlarm.
   */
  private static final String ATT_USEPREALARM = "useprealarm";

  /**
   * The Config key for the use of message.
   */
  private static final String ATT_USEMESSAGE = "usemessage";

  /**
   * The Config key for the prealarm Picto.
   */
  private static final String ATT_PREALARM_PICTO = "prealarmpicto";

  /**
   * The Config key for the clock BarType.
   */
  private static final String ATT_CLOCK_BARTYPE = "barType";

  /**
   * The Config key for the clock BarGrowth.
   */
  private static final String ATT_CLOCK_GROWTH = "barGrowth";

  /**
   * The Config key for the clock Sense.
   */
  private static final String ATT_CLOCK_SENSE = "sense";

  /**
   * The Config key for the clock Time Left Color.
   */
  private static final String ATT_CLOCK_TIMELEFTCOLOR = "timeLeftColor";

  /**
   * The Config key for the prealarm time.
   */
  private static final String ATT_PREALARM_TIME = "prealarmtime";

  /**
   * The Config key for the Manual Time Unit.
   */
  private static final String ATT_CLOCK_MTU = "mtu";

  private Manager manager;

  private INotificationService notificationService;

  private Config config;

  private final Random random = new Random(System.currentTimeMillis());

  /**
   * Taken once when the service is created; random alarms pick only from this array.
   */
  private final Picto[] pictos = PictoBase.getInstance().getPictoList();

  static Class notificationServiceClass;

  static Class serviceInterfaceClass;

  public void start(IServiceContext serviceContext, Config config)
  throws Exception {
    this.config = config;
    manager = serviceContext.getManager();
    // The Class is looked up once and cached in a static field shared by all instances.
    Class cls = notificationServiceClass;
    if (cls == null) {
      try {
        cls = Class.forName(INotificationService.class.getName());
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      notificationServiceClass = cls;
    }
    // May be null when no notification service is available. notifyAlarm then fails, since it
    // calls the service without a check.
    notificationService = (INotificationService) serviceContext.getService(cls.getName());
    // SWT filters must be changed on the display's UI thread. syncExec runs the change there and
    // waits, so key events reach this service once start returns. A KeyDown filter sees key
    // presses for every widget of the display.
    final Display display = Display.getDefault();
    display.syncExec(new Runnable() {
      public void run() {
        display.addFilter(SWT.KeyDown, FakeAlarmService.this);
      }});
  }

  public void stop() throws Exception {
    final Display display = Display.getDefault();
    display.syncExec(new Runnable() {
      public void run() {
        // Must remove the same instance that start added, on the UI thread.
        display.removeFilter(SWT.KeyDown, FakeAlarmService.this);
      }});
  }

  public INotification createNotification(String serializedData)
    throws WrongNotificationFormatException
  {
    // Rebuilt notifications carry no alarm config, so accept sends null in the config slot.
    // Malformed text fails with IllegalArgumentException from parseAlarm.
    return new AlarmNotification(Alarm.parseAlarm(serializedData), null);
  }

  public String getNotificationHandler() {
    return APPLICATION;
  }
  
  public String getServiceInterface() {
    Class cls = serviceInterfaceClass;
    if (cls == null) {
      try {
        cls = Class.forName(IAlarmsService.class.getName());
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      serviceInterfaceClass = cls;
    }
    return cls.getName();
  }

  public void handleEvent(Event event) {
    // Keyboard alarms pass interrupt false, while alarms requested through notifyAlarm(Alarm,
    // Config) pass true.
    if (event.keyCode == 'a' || event.keyCode == 'A')
      notifyAlarm(generateRandomAlarm(), generateAlarmConfig(false), false);
    else if (event.keyCode == 'p' || event.keyCode == 'P')
      notifyAlarm(generateRandomAlarm(), generateAlarmConfig(true), false);
  }

  public void notifyAlarm(Alarm alarm, Config config) {
    notifyAlarm(alarm, config, true);
  }

  private void notifyAlarm(Alarm alarm, Config config, boolean interrupt) {
    notificationService.notify(
      new AlarmNotification(alarm, config), interrupt);
  }

  private Alarm generateRandomAlarm() {
    // Only Sunday is enabled, the time stays 00:00 and no name is set. The message holds 3 to 7
    // pictos, since nextInt(5) yields 0..4. The picto list must not be empty, or nextInt throws.
    Alarm result = new Alarm(FAKE_ALARM_ID);
    result.setEnabled(1, true);
    result.setPicto(pictos[random.nextInt(pictos.length)]);
    int size = random.nextInt(5) + 3;
    for (int i = 0; i < size; i++) {
      result.addMessagePicto(pictos[random.nextInt(pictos.length)]);
    }
    return result;
  }

  private Config generateAlarmConfig(boolean usePrealarm) {
    Config result = new Config("fake alarm");
    File audioAlarms = new File(Utils.DIR_AUDIO_ALARMS);
    File audioAlarmsVoice = new File(Utils.DIR_AUDIO_ALARMS_VOICE);

    // listFiles returns null when a directory is missing, and nextInt rejects an empty array, so
    // both directories must exist and hold at least one sound file.
    File[] alarmFiles = audioAlarms.listFiles(Files.soundNameFilter());
    File[] voiceFiles = audioAlarmsVoice.listFiles(Files.soundNameFilter());

    File sndFile = alarmFiles[random.nextInt(alarmFiles.length)];
    File msgFile = voiceFiles[random.nextInt(voiceFiles.length)];

    result.setValue(ATT_SOUND, sndFile.getName());
    result.setValue(ATT_MSGSOUND, msgFile.getName());
    result.setBoolValue(ATT_USEMESSAGE, true);
    result.setValue(ATT_PRESENTATION, MANUAL);
    result.setBoolValue(ATT_USEPREALARM, usePrealarm);
    if (usePrealarm) {
      Picto picto = pictos[random.nextInt(pictos.length)];
      result.setValue(ATT_PREALARM_PICTO, picto.getName());
      result.setLongValue(ATT_PREALARM_TIME, 16000);
      boolean useClock = true;
      result.setBoolValue(ATT_USECLOCK, useClock);
      if (useClock) {
        result.setLongValue(ATT_CLOCK_MTU, 2000);
        result.setValue(ATT_CLOCK_BARTYPE, "Squares");
        result.setValue(ATT_CLOCK_GROWTH, "Growing");
        result.setValue(ATT_CLOCK_SENSE, "RightToLeft");
        result.setValue(ATT_CLOCK_TIMELEFTCOLOR, "227;167;26");
      }
    }
    return result;
  }

  private class AlarmNotification implements INotification {

    private final Alarm alarm;
    private final Config alarmConfig;

    private AlarmNotification(Alarm alarm, Config alarmConfig) {
      this.alarm = alarm;
      this.alarmConfig = alarmConfig;
    }

    public boolean isActive() {
      return true;
    }

    public void accept() {
      StateReference appRef = new StateReference(APPLICATION, null);
      // The StateReference names the application to launch and travels with the Alarm, as
      // IAlarmsService describes. Slots are positional, so reordering them changes what the
      // receiver reads.
      Object[] data = new Object[] {appRef, this, null, alarmConfig, alarm};
      manager.putMessage(new Message(SERVICE_NAME, APPLICATION, 2, 1, data));
    }

    public void cancel() {}

    public Panel createNotificationPanel(Panel parent,
                                                ScreenConfiguration config) {
      GroupPanel.Data gpData = new GroupPanel.Data(1,1,1);
      Panel result = new GroupPanel(parent, gpData);
      Point size = config.getDefaultIconSize();
      Icon alarmPicto = new Icon(result, alarm.getPicto());
      alarmPicto.setEnabled(false);
      alarmPicto.setLayoutData(new GridCenterData(-1, size.y));
      return result;
    }

    public Picto[] getConfirmationPictos() {
      PictoBase base = PictoBase.getInstance();
      // Reads the service's own config given at start, not alarmConfig, so the accept and cancel
      // pictos are the same for every alarm.
      return new Picto[] {
        base.getPicto(config.getValue(ATT_PICTO_ACCEPT)),
        base.getPicto(config.getValue(ATT_PICTO_CANCEL))
      };
    }

    public Picto getPicto() {
      return null;
    }

    public INotificatorService getService() {
      return FakeAlarmService.this;
    }

    public String toString() {
      return alarm.toString();
    }
  }
}
