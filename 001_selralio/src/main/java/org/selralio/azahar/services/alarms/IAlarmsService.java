package org.selralio.azahar.services.alarms;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.services.notifications.INotificatorService;

/**
 * Alarms Service is responsible to execute an alarm. It is similar to the Notification Service, but handles
 * Alarm instances together with their configuration.
 * When the user accepts the alarm, the appropriate application may be launched with the Alarm as parameter.
 * <p>
 * To launch an application from the service, an instance of StateReference with
 * the application name to launch is sent in the Message data, together with the Alarm (see
 * {@link org.selralio.azahar.services.notifications.INotification}).</p>
 */
public interface IAlarmsService extends INotificatorService {

  /**
   * Ask the service to notify this alarm.
   * @param alarm The Alarm to be played.
   * @param config The Config of the Alarm.
   */
  void notifyAlarm(Alarm alarm, Config config);
}
