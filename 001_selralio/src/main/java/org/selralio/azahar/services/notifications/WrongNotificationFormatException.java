package org.selralio.azahar.services.notifications;

/**
 * Thrown by INotificatorService#createNotification when the saved text does not describe a
 * notification of that service.
 */
public class WrongNotificationFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public WrongNotificationFormatException() {
        super();
    }
}
