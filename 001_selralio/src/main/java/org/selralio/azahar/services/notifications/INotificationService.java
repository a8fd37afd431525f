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
     * NotificationService starts the notification, asks the user first, or cancels it and keeps it
     * pending.
     */
    public void notify(INotification notification);
}
