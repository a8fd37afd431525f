package org.selralio.azahar.services.notifications;

import org.selralio.azahar.services.IService;

// INotificationService
// Servicio del sistema que se encarga de gestionar las notifications.
//
// Los componentes que desean generar una notification deben:
// -- Declarar un servicio que implemente un INotificatorService.
// -- Presentarlo al servicio del sistema mediante el método
//    INotificationService#notify()
//
public interface INotificationService extends IService {
    /**
     * The notification is kept pending; the Manager starts it, asks the user first, or cancels it
     * as missed.
     */
    public void notify(INotification notification);

    /**
     * As notify(notification), but with doNotAsk the notification is accepted without asking the
     * user when the mode would ask.
     */
    public void notify(INotification notification, boolean doNotAsk);

    /**
     * The service withdraws a notification it has notified.
     */
    public void cancelNotification(INotification notification);
}
