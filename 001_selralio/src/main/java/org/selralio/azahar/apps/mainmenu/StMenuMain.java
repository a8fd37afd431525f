package org.selralio.azahar.apps.mainmenu;

import java.util.List;
import java.util.NoSuchElementException;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IApplicationContext;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.Utilities;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.models.states.StPictoMenu;
import org.selralio.azahar.models.states.StateReference;
import org.selralio.azahar.services.notifications.impl.NotificationService;
import org.selralio.azahar.ui.events.PaintEvent;
import org.selralio.azahar.ui.events.PaintListener;

public final class StMenuMain extends StPictoMenu
{
    /** Elemento que engloba todas las configuraciones de las aplicaciones. */
    private static final String ELE_APPLICATIONS = "applications";
    /** Elemento que contiene la configuración para invocar una aplicación. */
    private static final String ELE_APPLICATION  = "application";
    /** Nombre de la clase que ejecuta la aplicación. */
    private static final String ATT_APPLICATION_CLASSNAME = "name";
    /** Identificador de configuración del estado. */
    private static final String ATT_STATE_ID     = "idConf";


    /** Id del picto para mostrar el estado de las notificaciones. */
    private static final String NOTIFICATION_PICTO = "notificationPicto";

    /** Picto con la casa para el TEACCH */
    private static final org.selralio.azahar.core.picto.Picto PICTO_HOME = org.selralio.azahar.core.picto.PictoBase.getInstance().getPicto("inicio sistema");

    private Icon notificationIcon;

    private final Config[] elementsInfo;

    /**
     * Element -1 is the notification icon. Indexes 0 to elementsInfo.length - 1 are the configured
     * applications.
     */
    private int index = -1;  // Index -1 creates the notification icon.

    private BlinkingThread blinkingThread;

    /**
     * Filled lazily by Class.forName and shared by all instances.
     */
    static Class appNotificationClass;
    static Class notificationServiceClass;

    /**
     * <p>Estado inicial de la aplicación.</p>
     * @param applic Aplicación.
     * @param conf Configuración del estado.
     */
    public StMenuMain(Application applic, Config conf)
    {
        super(applic, conf);

        // Icons follow the order of the application sections, and the applications section must be
        // present.
        List elementList = conf.getSection(ELE_APPLICATIONS).getSections(ELE_APPLICATION);
        elementsInfo = new Config[elementList.size()];
        elementList.toArray(elementsInfo);
    }

    /* Procesa los siguientes mensajes de la plataforma:
     * - 8: pausa el parpadeo
     * - 9: reanuda el parpadeo
     * - 11: notificación recibida
     */
    public void processMsg(Message msg)
    {
        super.processMsg(msg);

        switch(msg.getType())
        {
            case 8:
                if (blinkingThread != null)
                    blinkingThread.pauseBlinking();
                break;
            case 9:
                if (blinkingThread != null)
                    blinkingThread.resumeBlinking();
                break;
            case 11:
                // Only starts blinking when no thread is running, so a second notification never
                // spawns a second thread.
                if (notificationIcon != null && blinkingThread == null)
                {
                    notificationIcon.setVisible(true);
                    startNotificationBlinking();
                }
                break;
        }
    }

    public void initNewPanel(org.selralio.azahar.core.ui.Panel panel, ScreenConfiguration scrConfig)
    {
        super.initNewPanel(panel, scrConfig);

        if(scrConfig.useTeacch())
            getApplication().addStepTeacch(PICTO_HOME, false, this);
    }

    public void updatePanel(org.selralio.azahar.core.ui.Panel panel, ScreenConfiguration scrConfig)
    {
        // Stays null until createNextElement has built element -1.
        if (notificationIcon != null)
        {
            boolean showNotificationIcon = showNotificationIcon();
            if (showNotificationIcon)
            {
                // Reuses a paused thread rather than creating another one.
                if (blinkingThread != null)
                    blinkingThread.resumeBlinking();
                else
                    startNotificationBlinking();
            }
            else
                stopNotificationBlinking();
            notificationIcon.setVisible(showNotificationIcon);
        }

        // Re-enables the panel that onElementSelected disabled.
        enableMenuPanel(true);
    }

    protected int getNumberOfElements()
    {
        // The +1 matches index starting at -1 in createNextElement.
        return elementsInfo.length + 1;  // Add notification icon
    }

    /**
     * <p>Modela el comportamiento de la petición de un nuevo componente.</p>
     * @param parent Panel a partir del cual se crea el componente.
     * @param scrConfig Configuración de la pantalla.
     * @return Nuevo componente.
     * @throws NoSuchElementException cuando no existan m s elementos.
     */
    protected Component createNextElement(Panel parent, ScreenConfiguration scrConfig)
    {
        // After the notification icon plus elementsInfo.length applications, no more elements
        // exist.
        if (index >= elementsInfo.length)
            throw new NoSuchElementException("no more elements.");

        Icon icon = null;

        if (index >= 0)
        {
            Picto p = getPicto(elementsInfo[index]);
            // A missing picto yields a null component, but index still advances so later elements
            // are still built.
            if (p != null)
            {
                icon = createIcon(parent, p, scrConfig);
                icon.setData("reference", createStateReference(elementsInfo[index]));
            }
            else
                Log.logError("Element " + elementsInfo[index].getValue(ATT_STATE_ID) + " cannot be created.");
        }
        else
        {
            // The background is set once, while building the first element.
            parent.setBackground(Color.parseColor(getApplication().getConfig().getValue("bgColor")));

            Picto p = PictoBase.getInstance().getPicto(getConfig().getValue(NOTIFICATION_PICTO));
            notificationIcon = createIcon(parent, p, scrConfig);
            Class c = appNotificationClass;
            if (c == null)
            {
                try
                {
                    c = Class.forName("org.selralio.azahar.apps.notifications.AppNotification");
                }
                catch (ClassNotFoundException e)
                {
                    // Turns the checked exception into an error, so a missing class stops menu
                    // construction.
                    throw new NoClassDefFoundError(e.getMessage());
                }
                appNotificationClass = c;
            }
            // Only the class name is used, with state id "1".
            StateReference ref = new StateReference(c.getName(), "1");
            notificationIcon.setData("reference", ref);

            if (showNotificationIcon())
                startNotificationBlinking();
            else
                notificationIcon.setVisible(false);
            icon = notificationIcon;
        }

        index++;

        return icon;
    }

    /**
     * <p>Modela la acci¢n realizada para seleccionar uno de los elementos.</p>
     * @param element Elemento seleccionado.
     */
    protected void onElementSelected(Component element)
    {
        // Blinking stops before leaving the menu. The panel stays disabled until updatePanel runs
        // again.
        if (blinkingThread != null)
            stopNotificationBlinking();

        enableMenuPanel(false);

        StateReference reference = (StateReference)element.getData("reference");
        String classname = reference.getApplicationClassName();
        Log.logDebug("Application selected: " + classname);

        Icon icon = (Icon)element;
        // Order is reference, previous reference (always null here), then the selected icon.
        Object[] data = { icon.getData("reference"), null/*previousReference*/, icon };

        getApplication().getContext().getManager().putMessage(new Message(getApplication().getName(), // Name of the source application to promote
                                                                                                      classname,                     // Name of the target application
                                                                                                      5,                             // Request to change intent
                                                                                                      1,                             // Action of the intent
                                                                                                      data));
    }

    void stopNotificationBlinking()
    {
        // Can be called repeatedly. stopBlinking joins, so the caller blocks until the thread
        // ends.
        if (blinkingThread != null)
        {
            blinkingThread.stopBlinking();
            blinkingThread = null;
        }
    }

    /**
     * Start blinking the icon with a pause period
     */
    private void startNotificationBlinking()
    {
        blinkingThread = new BlinkingThread(notificationIcon);
        blinkingThread.setName("Notification Blinking");
        // A daemon thread never keeps the JVM alive.
        blinkingThread.setDaemon(true);
        blinkingThread.start();
    }

    /**
     * <p>Obtiene el Picto a partir del objeto de configuraci¢n.</p>
     * @param config objeto de configuraci¢n.
     * @return Picto.
     */
    private static Picto getPicto(Config config)
    {
        PictoBase pictobase = PictoBase.getInstance();

        return pictobase.getPicto(config.getValue("picto"));
    }

    /**
     * <p>Crea una referencia al estado.</p>
     * @param config objeto de configuraci¢n.
     * @return referencia del estado.
     */
    private static org.selralio.azahar.models.states.StateReference createStateReference(Config config)
    {
        return new org.selralio.azahar.models.states.StateReference(config.getValue(ATT_APPLICATION_CLASSNAME),
                                                                  config.getValue(ATT_STATE_ID));
    }

    private boolean showNotificationIcon()
    {
        IApplicationContext context = getApplication().getContext();
        Class c = notificationServiceClass;
        if (c == null)
        {
            try
            {
                c = Class.forName("org.selralio.azahar.services.notifications.INotificationService");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            notificationServiceClass = c;
        }
        // The service is looked up by interface name but cast to NotificationService, so the
        // registered service must be that class.
        NotificationService notificationService = (NotificationService)context.getService(c.getName());
        if (notificationService.getNotifications().length > 0)
            return true;
        return false;
    }

    private static class BlinkingThread extends Thread
    {
        /** The duration of the blinking period in ms. */
        private static final int BLINKING_PERIOD = 750;

        /** Icon to be made to blink. */
        private final Icon blinkingIcon;
        /** Paint listener used to paint the blinking icon. */
        private final PaintListener blinkPainter = new BlinkPainter();
        /** If the blinking is enabled. */
        private volatile boolean blinking = true;
        /** If the blinking is paused. */
        private volatile boolean paused;

        public BlinkingThread(Icon icon)
        {
            blinkingIcon = icon;
            setDaemon(true);
        }

        public void run()
        {
            // The overlay is added and removed on alternate passes. At 750 ms per pass, a full
            // on/off cycle lasts 1500 ms.
            boolean draw = true;
            for (;;)
            {
                // Checked once per pass. stopBlinking clears the flag and wakes the thread so the
                // loop ends promptly.
                if (!blinking)
                    break;

                // Wait until some notification is received or the time for the blinking period is completed
                synchronized (blinkPainter)
                {
                    try
                    {
                        // wait(0) blocks until notify, which suspends toggling while paused.
                        // Interrupts and early wakeups simply cause the next toggle.
                        if (blinking)
                            blinkPainter.wait((paused ? 0 : BLINKING_PERIOD));
                    }
                    catch (InterruptedException e)
                    {
                    }
                }

                if (draw && !paused)
                    blinkingIcon.addPaintListener(blinkPainter);
                else
                    blinkingIcon.removePaintListener(blinkPainter);

                blinkingIcon.redraw();

                draw = !draw;
            }
            // Removes the overlay on exit so the icon is not left highlighted.
            blinkingIcon.removePaintListener(blinkPainter);
        }

        public void stopBlinking()
        {
            // Does nothing once the thread has ended or before it has started.
            if (isAlive())
            {
                blinking = false;
                wakeThread();
                try
                {
                    join();
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                    // If the join is interrupted, the overlay is removed from the calling thread
                    // instead.
                    blinkingIcon.removePaintListener(blinkPainter);
                }
            }
        }

        public void pauseBlinking()
        {
            if (isAlive())
            {
                if (!paused)
                {
                    paused = true;
                    // Removes the overlay at once instead of waiting for the next toggle.
                    blinkingIcon.removePaintListener(blinkPainter);
                }
            }
        }

        public void resumeBlinking()
        {
            if (isAlive())
            {
                if (paused)
                {
                    paused = false;
                    // Wakes the thread so blinking resumes without waiting out an indefinite
                    // pause.
                    wakeThread();
                }
            }
        }

        /**
         * Wakes up the painter thread ignoring the pause period
         */
        private void wakeThread()
        {
            synchronized (blinkPainter)
            {
                blinkPainter.notify();
            }
        }

        private static class BlinkPainter implements PaintListener
        {
            private Image blinkImage;

            /**
             * This method paints a translucid image over the client area of the icon button.
             */
            public void onPaintComponent(PaintEvent event)
            {
                Point size = event.component.getSize();
                // The overlay image is cached and rebuilt only when the component size changes.
                if (blinkImage == null || !size.equals(blinkImage.getSize()))
                    blinkImage = createBlinkImage(size);

                event.gc.drawImage(blinkImage, 0, 0, size.x, size.y, false);
            }

            private static Image createBlinkImage(Point size)
            {
                Image result = null;

                // Returns null for a zero or negative size.
                if (size.x > 0 && size.y > 0)
                    result = Utilities.createTransparentImage(255, 255, 255, 128, size.x, size.y);

                return result;
            }
        }
    }
}
