package org.selralio.azahar.services.notifications;

import org.selralio.azahar.services.IService;

// INotificatorService
// Servicio que genera notifications y las presenta al servicio del sistema
// mediante INotificationService#notify().
//
public interface INotificatorService extends IService {
    // getNotificationHandler()
    // Devuelve el nombre de la clase de la aplicación que procesa las
    // notifications de este servicio.
    //
    public String getNotificationHandler();

    // createNotification()
    // Reconstruye una notification a partir del texto que devolvió su
    // toString() al guardarla.
    //
    public INotification createNotification(String notification)
            throws WrongNotificationFormatException;
}
