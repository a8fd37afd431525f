package org.selralio.azahar.services.notifications.impl;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.notifications.INotification;
import org.selralio.azahar.services.notifications.INotificationService;
import org.selralio.azahar.services.notifications.INotificatorService;
import org.selralio.azahar.services.notifications.WrongNotificationFormatException;

public class NotificationService implements INotificationService {

    private static final File NOTIFICATION_FILE = new File(Utils.DIR_CONFIG, "notifications.xml");

    private static final String ELE_NOTIFICATION = "notification";
    private static final String ATT_DATA = "data";
    private static final String ATT_SERVICE = "service";

    // Referencias internas.
    private Manager manager;

    // Lista de notifications pendientes.
    private final List pendingNotifications = new LinkedList();

    // Configuration completa.
    private Config config;


    public NotificationService() {
    }

    public void start(IServiceContext context, Config config) throws Exception {
        this.manager = context.getManager();
        this.config = config;

        readPendingNotifications(context);
    }

    public void stop() throws Exception {
        // The queue is saved before it is cleared, so it reaches the file.
        savePendingNotifications();
        pendingNotifications.clear();
    }

    public String getServiceInterface() {
        return INotificationService.class.getName();
    }

    // notify()
    // Añade la notification a las pendientes y pide al Manager que la
    // procese según el modo configurado para la aplicación en primer plano.
    //
    public synchronized void notify(final INotification notification) {
        notify(notification, false);
    }

    /**
     * The notification stays pending until notificationProcessed() or removeNotifications(); the
     * Manager's NotificationHandler accepts it, asks the user, or cancels it as missed.
     */
    public synchronized void notify(final INotification notification, boolean doNotAsk) {
        if (!pendingNotifications.contains(notification)) {
            pendingNotifications.add(notification);
        }
        manager.putMessage(new Message(manager.getName(), manager.getName(),
                4, 10, new Object[] { notification, Boolean.valueOf(doNotAsk) }));
    }

    /**
     * Tells the Manager that the service has withdrawn the notification, so that a confirmation
     * dialog shown for it can no longer accept it.
     */
    public synchronized void cancelNotification(final INotification notification) {
        manager.putMessage(new Message(manager.getName(), manager.getName(),
                4, 12, notification));
    }

    /**
     * The array is a copy, so changing it does not touch the queue.
     */
    public synchronized INotification[] getNotifications() {
        INotification[] result = new INotification[pendingNotifications.size()];
        pendingNotifications.toArray(result);

        return result;
    }

    /**
     * This matches on the notificator's interface name, which is the same value saved as
     * "service".
     */
    public synchronized INotification[] getNotifications(String serviceClass) {
        if (serviceClass == null) {
            throw new IllegalArgumentException("serviceClass cannot be null");
        }

        List tempList = new LinkedList();
        Iterator it = pendingNotifications.iterator();
        while (it.hasNext()) {
            INotification notification = (INotification) it.next();
            INotificatorService notificator = notification.getService();
            if (serviceClass.equals(notificator.getServiceInterface())) {
                tempList.add(notification);
            }
        }

        INotification[] result = new INotification[tempList.size()];
        tempList.toArray(result);

        return result;
    }

    public synchronized void removeNotifications(INotification[] notifications) {
        if (notifications != null) {
            // Entries are matched with equals(). A null array leaves the queue unchanged.
            pendingNotifications.removeAll(Arrays.asList(notifications));
        }
    }

    /**
     * This must be called when the application launched by an accepted notification ends. The
     * notification is no longer pending.
     */
    public synchronized void notificationProcessed(INotification notification) {
        pendingNotifications.remove(notification);
    }

    // savePendingNotifications()
    // Almacena en un fichero XML las notifications pendientes de procesar
    // para restaurarlas en la siguiente ejecución.
    //
    private synchronized void savePendingNotifications() {
        Config root = new Config("notifications");

        Iterator it = pendingNotifications.iterator();
        while (it.hasNext()) {
            INotification notification = (INotification) it.next();
            Config config = new Config(ELE_NOTIFICATION, root);
            config.setValue(ATT_SERVICE, notification.getService().getServiceInterface());
            // The data saved here is toString(). On the next start the same service's
            // createNotification() must accept this string.
            config.setValue(ATT_DATA, notification.toString());
        }

        XMLConfig.save(root, NOTIFICATION_FILE);
    }

    // readPendingNotifications()
    // Lee las notifications pendientes almacenadas en el fichero XML y
    // las añade a la lista de pendientes.
    //
    private synchronized void readPendingNotifications(IServiceContext context) {
        Config root = NOTIFICATION_FILE.isFile() ? XMLConfig.load(NOTIFICATION_FILE) : null;
        if (root == null) {
            return;
        }

        Iterator it = root.getAllSections().iterator();
        while (it.hasNext()) {
            Config config = (Config) it.next();

            String serviceClass = config.getValue(ATT_SERVICE);

            INotificatorService service = (INotificatorService) context.getService(serviceClass);
            try {
                // A notification with bad data is logged and skipped, and the rest still load.
                pendingNotifications.add(service.createNotification(config.getValue(ATT_DATA)));
            } catch (WrongNotificationFormatException e) {
                Log.logThrowable(e);
            }
        }
    }

}
