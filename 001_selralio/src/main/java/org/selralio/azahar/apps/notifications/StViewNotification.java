package org.selralio.azahar.apps.notifications;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IApplicationContext;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.BorderGradient;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.panel.IconPanelDef;
import org.selralio.azahar.core.ui.panel.ScrollPanel;
import org.selralio.azahar.services.notifications.INotification;
import org.selralio.azahar.services.notifications.INotificationService;
import org.selralio.azahar.services.notifications.impl.NotificationService;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

/**
 * Estado que muestra las notificaciones activas de un determinado tipo. Cada notificaci&oacute;n
 * es mostrada en su propio panel. Al seleccionar cualquiera de ellos se eliminan todas las
 * notificaciones mostradas y termina la aplicaci&oacute;n.
 * <p>
 * Si hay m&aacute;s notificaciones de las que puede mostrar, aparece un panel con scroll.
 */
public class StViewNotification extends State implements IDrawable, MouseListener {

    /* Servicio de notificaciones */
    private NotificationService notificationService;
    /**
     * Kept from initNewPanel, so a click removes exactly the notifications that were shown, not
     * any that arrived later.
     */
    private INotification[] notifications;

    public StViewNotification(Application app, Config config) {
        super(app, config);
    }

    /**
     * Sobreescrito para decir que el estado es FINAL.
     */
    public boolean isFinal() {
        return true;
    }

    /**
     * Crea el panel de lista. Básicamente crea un panel, con o sin scroll, y llama a
     * <code>createNotificationPanel()</code> para cada notificación que hay que mostrar.
     */
    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
        final IApplicationContext context = getApplication().getContext();
        notificationService = (NotificationService) context.getService(INotificationService.class.getName());

        // Se le solicita al servicio que informe de todas las notificaciones de un determinado tipo
        final String serviceClass = getConfig().getValue(AppNotification.ATT_SERVICE_CLASS);
        // The service class was set by StMenuNotification.onElementSelected under
        // ATT_SERVICE_CLASS.
        notifications = notificationService.getNotifications(serviceClass);

        final Color background = panel.getBackground();
        final Point size = scrConfig.getDefaultIconSize();
        
        // Tamaño visible del panel y separación vertical mínima entre dos elementos
        final Point newSize = panel.getSize();
        // A tenth of the visible height, so a 480 px panel gives 48.
        final int horizontalSep = newSize.y / 10;

        // Numero de filas que se puede mostrar en el panel
        int rows = newSize.y / size.y;

        // Drops one row when the height left over after whole icons cannot hold one gap per row.
        // For a height of 480 and an icon of 100: rows is 4, the leftover 80 is less than
        // 4*48=192, so 3 rows.
        if (newSize.y % size.y < rows * horizontalSep) {
            rows--;
        }

        // Keeps the panel that was passed in, so it can still be laid out at the end if panel is
        // replaced by a scroll panel.
        Panel measureableObject = panel;
        // When everything fits, no scroll panel is made and globalPanel goes straight into the
        // given panel.
        if (notifications.length > rows) {
            // Se necesita un panel con scroll
            panel = new ScrollPanel(panel, 2);
            panel.setBackground(background);
            // The arrows take space at both ends, so two arrow sizes are taken off before the rows
            // are counted again.
            newSize.y -= 2 * ((ScrollPanel) panel).getArrowSize();

            // Se recalcula el numero de filas con el nuevo tamaño del panel
            rows = newSize.y / size.y;

            if (newSize.y % size.y < rows * horizontalSep) {
                rows--;
            }
        }

        // Crea la data para el panel de la lista, y le asigna la altura del elemento
        final int heightHint = newSize.y / Math.max(1, rows);
        // heightHint spreads the height over the visible rows, so 480 / 3 gives 160 px each. If no
        // icon row fits, the height is spread as one row.
        final IconPanelDef.Data panelData =
                new IconPanelDef.Data(1, 1, notifications.length, -1, heightHint);

        // Crea un panel que emula una lista de notificaciones, gracias al layout que
        // se le asigna. En él se incluirán todas las notificaciones.
        final IconPanelDef globalPanel = new IconPanelDef(panel, panelData);
        globalPanel.setBackground(background);
        globalPanel.addPaintListener(new BorderGradient(scrConfig.getDefaultGradientSize()));

        // Same test as above, so globalPanel becomes the scroll content exactly when a scroll
        // panel was created.
        if (notifications.length > rows) {
            // Asigna el panel como contenido de la ventana de scroll
            ((ScrollPanel) panel).setContent(globalPanel);
        }

        // Se crean tantos paneles como notificaciones pendientes
        for (int i = 0; i < notifications.length; i++) {
            // Each notification builds its own panel as a child of globalPanel.
            final Panel notificationPanel = notifications[i].createNotificationPanel(globalPanel, scrConfig);

            // Dimensiones de cada panel de notificación
            final GridCenterData gcData = new GridCenterData();
            // Full width and the shared row height keep every row the same size.
            gcData.widthHint = newSize.x;
            gcData.heightHint = heightHint;

            notificationPanel.setLayoutData(gcData);
            notificationPanel.setBackground(background);
            // A click on any notification panel ends the state through onMouseEvent.
            notificationPanel.addMouseListener(this);
            notificationPanel.setBorderSize(scrConfig.getDefaultGradientSize());
        }

        // Recoloca los paneles de la lista
        globalPanel.layout();
        // Lays out the panel originally passed in, not the scroll panel that may have replaced the
        // local variable.
        measureableObject.layout();
    }

    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
    }

    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
    }

    public void processMsg(Message msg) {
    }

    /**
     * Una notificaci&oacute;n ha sido pulsada. Cuando esto ocurre se da
     * por procesada entera, y se eliminan todas del listado.
     */
    public void onMouseEvent(MouseEvent event) {
        // Every notification shown is removed at once, whichever panel was clicked.
        notificationService.removeNotifications(notifications);
        // Type 4 is handled in Application.processAppMsg by onMsgFinish, which forwards it only
        // when the sender is the application itself.
        postMsgToApp(4);
    }
}
