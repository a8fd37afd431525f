package org.selralio.azahar.services.notifications;

import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.Panel;

// INotification
// Interfaz que representa una notification.
//
public interface INotification {
    // getService
    // Devuelve una interfaz al servicio que ha creado la notification.
    //
    public INotificatorService getService();

    // getPicto()
    // Devuelve el picto que representa la actividad notificada.
    // Puede ser null si no hay ninguno.
    //
    public Picto getPicto();

    // isActive()
    // Indica si la actividad notificada sigue pendiente; una inactiva se
    // trata como perdida.
    //
    public boolean isActive();

    // getConfirmationPictos
    // Devuelve un array con dos pictogramas.
    //
    public Picto[] getConfirmationPictos();

    // createNotificationPanel()
    // Solicita la creación de un panel que muestre la notification de
    // forma gráfica.
    //
    public Panel createNotificationPanel(Panel parent, ScreenConfiguration sc);

    // accept()
    // Solicita que la actividad pendiente comience su ejecución.
    //
    public void accept();

    // cancel()
    // Solicita que la actividad pendiente se cancele.
    public void cancel();
}
