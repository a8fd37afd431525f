package org.selralio.azahar.apps.notifications;

import java.util.Iterator;
import java.util.Map;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IApplicationContext;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.ArrayMap;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.models.states.StPictoMenu;
import org.selralio.azahar.services.alarms.IAlarmsService;
import org.selralio.azahar.services.notifications.INotification;
import org.selralio.azahar.services.notifications.INotificationService;
import org.selralio.azahar.services.notifications.impl.NotificationService;
import org.selralio.azahar.services.sms.ISmsService;

/**
 * Estado que muestra un menú de iconos, uno por cada tipo de notificaci&oacute;n existente.
 * S&oacute;lo aparecen los tipos que tienen alguna notificaci&oacute;n pendiente.
 */
public final class StMenuNotification extends StPictoMenu {

    /*
     * Identificación de los atributos de la configuración
     */
    private static final String PICTO_SMS = "pictoSms";
    private static final String PICTO_ALARM = "pictoAlarm";
    /**
     * The interface class names are the keys passed to getNotifications, one per notification
     * type.
     */
    private static final String SMS_SERVICE_CLASS = ISmsService.class.getName();
    private static final String ALARM_SERVICE_CLASS = IAlarmsService.class.getName();

    /**
     * Keys are service class names and values are picto names from the config. Its size sets how
     * many menu elements are built.
     */
    private final Map notificationTypes;
    /**
     * Created on the first createNextElement call. onElementSelected clears it, so the next build
     * starts again from the first type.
     */
    private Iterator iterator;
    /**
     * One slot per notification type. createNextElement fills it in iteration order and
     * updatePanel reads it back.
     */
    private final Icon[] icons;
    /**
     * Next free slot in icons. It only advances when an icon is stored.
     */
    private int index = 0;

    public StMenuNotification(Application app, Config config) {
        super(app, config);

        notificationTypes = createNotificationTypes(config);
        // notificationTypes must be set first, because the array length comes from its size.
        icons = new Icon[getNumberOfElements()];
    }

    /**
     * Actualiza la visibilidad de los iconos del panel según haya o no notificaciones
     * pendientes de cada tipo.
     */
    @Override
    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
        final IApplicationContext context = getApplication().getContext();
        final NotificationService notificationService = (NotificationService) context.getService(INotificationService.class.getName());

        // Se redibujan los iconos del panel
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] == null) {
                continue;
            }
            // Hidden icons also carry their service class, so they can be shown again when
            // notifications arrive.
            final String serviceClass = (String) icons[i].getData(AppNotification.ATT_SERVICE_CLASS);
            // Queried on every update, so a type appears or disappears as its notifications come
            // and go.
            final boolean pending = notificationService.getNotifications(serviceClass).length > 0;
            icons[i].setVisible(pending);
            icons[i].setEnabled(pending);
        }

        // Re-enables the menu that onElementSelected disabled before moving to the view state.
        enableMenuPanel(true);
    }

    /**
     * Crea un icono por cada tipo de notificación existente,
     * pero sólo muestra aquellos que tienen alguna notificación pendiente. El resto se ocultan.
     */
    @Override
    protected Component createNextElement(Panel parent, ScreenConfiguration scrConfig) {
        if (iterator == null) {
            iterator = notificationTypes.entrySet().iterator();
        }

        // Must be called at most getNumberOfElements times per iteration; one more call makes
        // next() throw NoSuchElementException.
        final Map.Entry entry = (Map.Entry) iterator.next();
        final String pictoname = (String) entry.getValue();
        final String serviceClass = (String) entry.getKey();
        final IApplicationContext context = getApplication().getContext();
        final NotificationService notificationService = (NotificationService) context.getService(INotificationService.class.getName());
        final Picto picto = PictoBase.getInstance().getPicto(pictoname);

        // For a missing picto nothing is stored and index is not advanced.
        if (picto == null) {
            Log.logError("Icon cannot be created. Picto not found: " + pictoname);
            return null;
        }

        // Crea todos los iconos pero puede que no todos sean visibles
        final INotification[] notifications = notificationService.getNotifications(serviceClass);
        // A type with nothing pending still gets a hidden, disabled placeholder, so it keeps its
        // slot and updatePanel can reveal it later.
        if (notifications.length > 0) {
            icons[index] = createIcon(parent, picto, scrConfig, true);
        } else {
            icons[index] = createIcon(parent, picto, scrConfig);
            icons[index].setVisible(false);
            icons[index].setEnabled(false);
        }

        // updatePanel and onElementSelected read this to know which type the icon stands for.
        icons[index].setData(AppNotification.ATT_SERVICE_CLASS, serviceClass);

        // Post-increment: the stored icon is returned and the next call fills the following slot.
        return icons[index++];
    }

    protected int getNumberOfElements() {
        return notificationTypes.size();
    }

    /**
     * Crea el estado que muestra las notificaciones del tipo asociado al icono seleccionado.
     *
     * @param element elemento seleccionado. Sólo se procesa si es un
     * {@link org.selralio.azahar.core.ui.component.Icon Icon}.
     */
    protected void onElementSelected(Component element) {
        if (element instanceof Icon) {
            final Icon icon = (Icon) element;

            // The view state gets only the service class, which it reads back under the same key.
            final Config config = new Config("");
            config.setValue(AppNotification.ATT_SERVICE_CLASS, (String) icon.getData(AppNotification.ATT_SERVICE_CLASS));

            // Reset so that rebuilding the menu iterates the types from the first one again.
            iterator = null;
            index = 0;
            // The menu stays disabled until updatePanel enables it again.
            enableMenuPanel(false);
            createNextState(icon, StViewNotification.class, config, true);
        }
    }

    /**
     * Maps each notification service class to its configured picto name. A new notification type
     * needs an entry here and a picto attribute in the config.
     */
    private static Map createNotificationTypes(Config config) {
        final Map result = new ArrayMap();

        // Se crea un nuevo elemento al crear un nuevo tipo de servicio de notificaciones
        // donde se indica el servicio asociado al icono.
        result.put(SMS_SERVICE_CLASS, config.getValue(PICTO_SMS));
        result.put(ALARM_SERVICE_CLASS, config.getValue(PICTO_ALARM));

        return result;
    }
}
