package org.selralio.azahar.services.notifications.impl;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenManager;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.GridData;
import org.selralio.azahar.core.ui.GridLayout;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.notifications.INotification;
import org.selralio.azahar.services.notifications.INotificationService;
import org.selralio.azahar.services.notifications.INotificatorService;
import org.selralio.azahar.services.notifications.WrongNotificationFormatException;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class NotificationService implements INotificationService {

    private static final File NOTIFICATION_FILE = new File(Utils.DIR_CONFIG, "notifications.xml");
    private static final Picto PICTO_CHOOSE = PictoBase.getInstance().getPicto("elegir sistema");

    private static final String ELE_NOTIFICATION = "notification";
    private static final String ATT_DATA = "data";
    private static final String ATT_SERVICE = "service";
    private static final String ATT_CLASSNAME = "name";
    private static final String ATT_MODE = "mode";
    private static final String ELE_APPLICATION = "application";

    private static final String NO_INTERRUPT = "NO_INTERRUPT";
    private static final String ASK_USER = "ASK_USER";

    // Referencias internas.
    private Manager manager;
    private ScreenManager screenManager;

    // Lista de notifications pendientes.
    private final List pendingNotifications = new LinkedList();
    private INotification activeNotification;

    // Configuration completa.
    private Config config;


    public NotificationService() {
    }

    public void start(IServiceContext context, Config config) throws Exception {
        this.manager = context.getManager();
        this.screenManager = manager.getScreenManager();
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
    // Ejecuta las acciones configuradas por el usuario para la
    // notification especificada.
    //
    public synchronized void notify(final INotification notification) {
        String applicationClassName = notification.getService().getNotificationHandler();

        // Si la aplicación que carga la notification no es un sistema instalado,
        // la cancelamos.
        //
        if (manager.isApplicationInstalled(applicationClassName) == false) {
            notification.cancel();
            return;
        }

        String currentApplication = manager.getCurrentApplication();

        // Obtenemos la configuración de la aplicación que está en primer plano.
        final Config c = getApplicationConfig(currentApplication);

        // Si el modo de interrupción no permite la ejecución del mensaje o ya
        // hay mensaje en ejecución, no lo mostramos.
        //
        if (canInterrupt(c) && activeNotification == null && manager.interrupt()) {
            activeNotification = notification;

            // accept() and the panel run on their own thread, so notify() releases the lock right
            // away. The daemon flag keeps this thread from holding the process open.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    if (isManualInterrupt(c)) {
                        showConfirmationPanel(notification);
                    } else {
                        notification.accept();
                    }
                }
            });
            thread.setName("Notification");
            thread.setDaemon(true);
            thread.start();
        } else {
            // A queued notification is cancelled as well. It stays listed for getNotifications()
            // and is written to the file on stop().
            pendingNotifications.add(notification);
            notification.cancel();

            manager.putMessage(new Message(manager.getName(), manager.getName(),
                    4, 10, null));
        }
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
     * This must be called when the active notification ends. Until then every later notification
     * is queued.
     */
    public synchronized void notificationProcessed() {
        activeNotification = null;
    }

    /**
     * Any mode other than NO_INTERRUPT allows an interruption. ASK_USER shows the panel, and any
     * other mode accepts directly.
     */
    private boolean canInterrupt(Config c) {
        return (c.getValue(ATT_MODE).equals(NO_INTERRUPT) == false);
    }

    private boolean isManualInterrupt(Config c) {
        return (c.getValue(ATT_MODE).equals(ASK_USER));
    }

    // showConfirmationPanel()
    // Muestra un panel que muestra el mensaje y permite al usuario
    // elegir si acepta o cancela el mensaje.
    //
    private void showConfirmationPanel(final INotification notification) {
        // Ahora creamos el panel que mostrará la actividad notificada y
        // que permitirá al usuario confirmar o rechazar el diálogo.
        //
        final Panel panel = screenManager.createNotificationPanel();

        Point size = panel.getSize();

        // Calculamos dinámicamente la forma del panel.
        GridLayout gl = new GridLayout(2, true);
        // The margins scale with the panel. For example, a 320x240 panel gets margins of 32 and
        // 30.
        gl.setMarginWidth(size.x / 10);
        gl.setMarginHeight(size.y / 8);
        panel.setLayout(gl);

        boolean isTherePicto = (notification.getPicto() != null);

        // Mostramos el icono.
        size = screenManager.getDefaultIconSize();

        if (isTherePicto) {
            Icon icon = new Icon(panel, notification.getPicto());
            icon.setBackground(notification.getPicto().color);
            icon.setEnabled(false);

            // The picto spans both columns as a row above the buttons.
            GridData gd = new GridData(2, 2, true, true, 2, 1);
            gd.widthHint = size.x;
            gd.heightHint = size.y;

            // TODO: El siguiente código es redundante...
            gd.widthHint = screenManager.getDefaultIconSize().x;
            gd.heightHint = screenManager.getDefaultIconSize().y;
            icon.setLayoutData(gd);
        }

        // Mostramos el icono de "aceptar".
        Picto[] confirmationPictos = notification.getConfirmationPictos();

        Icon acceptIcon = new Icon(panel, confirmationPictos[0]);
        acceptIcon.setBackground(confirmationPictos[0].color);

        // Accept and cancel take one column each. They grab vertical space only when there is no
        // picto row.
        GridData gd = new GridData(2, 2, false, !isTherePicto);
        gd.widthHint = size.x;
        gd.heightHint = size.y;
        acceptIcon.setLayoutData(gd);
        acceptIcon.addMouseListener(new MouseListener() {
            public void onMouseEvent(MouseEvent event) {
                // Accepting leaves activeNotification set. Only notificationProcessed() clears it.
                notification.accept();
                panel.dispose();
            }
        });

        // Mostramos el icono de "cancelar".
        Icon cancelIcon = new Icon(panel, confirmationPictos[1]);
        cancelIcon.setBackground(confirmationPictos[1].color);

        gd = new GridData(2, 2, false, !isTherePicto);
        gd.widthHint = size.x;
        gd.heightHint = size.y;
        cancelIcon.setLayoutData(gd);
        cancelIcon.addMouseListener(new MouseListener() {
            public void onMouseEvent(MouseEvent event) {
                // Cancelling from the panel puts the notification back in the queue and frees the
                // active slot itself.
                notification.cancel();
                pendingNotifications.add(notification);
                activeNotification = null;

                manager.putMessage(new Message(manager.getName(), manager.getName(),
                        2, 9, null));
                manager.putMessage(new Message(manager.getName(), manager.getName(),
                        4, 10, null));

                panel.dispose();
            }
        });

        // Ponemos un icono decorativo en el hueco que queda.
        Icon handIcon = new Icon(panel, PICTO_CHOOSE);
        handIcon.setEnabled(false);
        // The decorative icon spans both columns below the buttons.
        gd = new GridData(2, 2, true, !isTherePicto, 2, 1);
        gd.widthHint = size.x;
        gd.heightHint = size.y;
        handIcon.setLayoutData(gd);

        // Una vez creado, lo colocamos en la posición correcta.
        panel.layout();
    }

    // getApplicationConfig()
    // Obtiene la configuración de la aplicación con nombre applicationClassName.
    //
    private Config getApplicationConfig(String applicationClassName) {
        Iterator it = config.getSections(ELE_APPLICATION).iterator();
        while (it.hasNext()) {
            Config c = (Config) it.next();
            if (c.getValue(ATT_CLASSNAME).equals(applicationClassName)) {
                return c;
            }
        }

        return null;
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
        Config root = XMLConfig.load(NOTIFICATION_FILE);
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
