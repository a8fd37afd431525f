/*
 * Keeps the notification mode chosen for each application, keyed by application class name, and
 * persists it in services.xml under the configuration directory. The constructor loads the stored
 * modes and subscribes to the ApplicationManager. After that, installing an application gives it
 * NO_INTERRUPT, and uninstalling with config deletion drops its entry, each followed by a save.
 * setNotificationMode validates mode and application, marks the model modified and notifies
 * Observable observers with the application class. save writes the whole map, but only while
 * modified.
 */
package org.selralio.azahar.tutor.model;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.tutor.ApplicationInfoEx;
import org.selralio.azahar.tutor.ApplicationManager;

public class NotificationModel extends Observable
{
    /* Valores para los modos de notificación
     */
    public static final String NO_INTERRUPT = "NO_INTERRUPT";
    public static final String AUTOMATIC = "AUTOMATIC";
    public static final String ASK_USER = "ASK_USER";

    protected static final String SERVICES_CONFIG_FILE = "services.xml";
    protected static final String ELE_SERVICE = "service";
    protected static final String ATT_SERVICECLASS = "serviceclass";
    private static final String ELE_SERVICES = "services";
    private static final String ATT_CLASS = "name";
    private static final String ELE_APPLICATION = "application";
    private static final String ATT_MODE = "mode";

    protected boolean modified;

    /**
     * Maps application class name to mode string, stored as passed to setNotificationMode, so its
     * case may differ from the constants; getNotificationMode returns null for an application with
     * no entry.
     */
    private final Map entries = new HashMap();

    private final ApplicationManager appManager;

    public NotificationModel(ApplicationManager appManager)
    {
        if (appManager == null)
            throw new IllegalArgumentException();
        this.appManager = appManager;
        // appModelObserver is declared further down, but as an instance field initializer it is
        // already assigned before this constructor body runs.
        appManager.addObserver(appModelObserver);
        readPersistence();
    }

    public boolean isModified()
    {
        return this.modified;
    }

    /**
     * The flag is cleared only when XMLConfig.save reports success, so a failed write leaves the
     * changes pending for the next call.
     */
    public void save()
    {
        if (modified)
        {
            Config root = new Config(ELE_SERVICES);
            createConfig(root);
            if (XMLConfig.save(root, new File(Utils.DIR_CONFIG, SERVICES_CONFIG_FILE)))
                modified = false;
        }
    }

    public String getNotificationMode(String application)
    {
        return (String) entries.get(application);
    }

    /**
     * Both checks throw IllegalArgumentException before any state changes; setChanged is needed
     * because Observable.notifyObservers does nothing unless the changed flag is set.
     */
    public void setNotificationMode(String appClass, String mode)
    {
        checkMode(mode);
        checkApplication(appClass);
        entries.put(appClass, mode);
        modified = true;

        setChanged();
        notifyObservers(appClass);
    }

    private final ApplicationManager.AppModelObserver appModelObserver =
            new ApplicationManager.AppModelObserver()
            {
                // save writes the whole map, so any other pending edits are persisted together
                // with the new NO_INTERRUPT entry.
                public void onAppInstall(ApplicationInfoEx appInfo)
                {
                    NotificationModel.this.setNotificationMode(appInfo.getAppClass(), NO_INTERRUPT);
                    NotificationModel.this.save();
                }

                // When deleteConfig is false the stored mode stays both in the map and in the
                // file.
                public void onAppUninstall(ApplicationInfoEx appInfo, boolean deleteConfig)
                {
                    if (deleteConfig)
                    {
                        NotificationModel.this.removeEntry(appInfo.getAppClass());
                        NotificationModel.this.save();
                    }
                }
            };

    /**
     * Classes looked up by name are cached here lazily and shared by all instances; a failed
     * Class.forName is rethrown as NoClassDefFoundError.
     */
    static Class notificationServiceClass;
    static Class appMainMenuClass;
    static Class appNotificationClass;

    /**
     * Builds one service section tagged with the notification service interface name, the same
     * name getNotificationConfig matches on load, with one application child per map key.
     */
    protected void createConfig(Config root)
    {
        Config config = new Config(ELE_SERVICE, root);

        Class serviceType = notificationServiceClass;
        if (serviceType == null)
        {
            try
            {
                serviceType = Class.forName("org.selralio.azahar.services.notifications.INotificationService");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            notificationServiceClass = serviceType;
        }

        config.setValue(ATT_SERVICECLASS, serviceType.getName());

        Iterator it = entries.keySet().iterator();

        while (it.hasNext())
        {
            String application = (String) it.next();
            // A null key is skipped, so it is never written to the file.
            if (application != null)
            {
                Config applicationConfig = new Config(ELE_APPLICATION, config);
                applicationConfig.setValue(ATT_CLASS, application);
                applicationConfig.setValue(ATT_MODE, getNotificationMode(application));
            }
        }
    }

    private void removeEntry(String application)
    {
        entries.remove(application);
        modified = true;
    }

    private void checkApplication(String appClass)
    {
        boolean valid = false;
        // An application is accepted when installed, or when its name equals the main menu or the
        // notification application class name; a null name skips isInstalled, matches neither name
        // and is rejected.
        if (appClass == null || !appManager.isInstalled(appClass))
        {
            Class mainMenuType = appMainMenuClass;
            if (mainMenuType == null)
            {
                try
                {
                    mainMenuType = Class.forName("org.selralio.azahar.apps.mainmenu.AppMainMenu");
                }
                catch (ClassNotFoundException e)
                {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                appMainMenuClass = mainMenuType;
            }
            if (!mainMenuType.getName().equals(appClass))
            {
                Class notificationType = appNotificationClass;
                if (notificationType == null)
                {
                    try
                    {
                        notificationType = Class.forName("org.selralio.azahar.apps.notifications.AppNotification");
                    }
                    catch (ClassNotFoundException e)
                    {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    appNotificationClass = notificationType;
                }
                if (!notificationType.getName().equals(appClass))
                    valid = false;
                else
                    valid = true;
            }
            else
                valid = true;
        }
        else
            valid = true;

        if (!valid)
        {
            String msg = new StringBuffer("Application ").append(appClass).append(" is not installed").toString();
            throw new IllegalArgumentException(msg);
        }
    }

    private static void checkMode(String mode)
    {
        // Comparison ignores case, so "automatic" passes; null matches none of the three and is
        // rejected.
        boolean valid = AUTOMATIC.equalsIgnoreCase(mode) ||
                        NO_INTERRUPT.equalsIgnoreCase(mode) ||
                        ASK_USER.equalsIgnoreCase(mode);
        if (!valid)
        {
            String msg = new StringBuffer("unknown notification mode: ").append(mode).toString();
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Only the first service section for the notification interface is read; if there is none the
     * map stays empty, and a repeated application name keeps the last mode read.
     */
    private void readPersistence()
    {
        Config root = XMLConfig.load(new File(Utils.DIR_CONFIG, SERVICES_CONFIG_FILE));
        Config config = getNotificationConfig(root);
        if (config != null)
        {
            Iterator it = config.getSections(ELE_APPLICATION).iterator();
            while (it.hasNext())
            {
                Config c = (Config) it.next();
                entries.put(c.getValue(ATT_CLASS), c.getValue(ATT_MODE));
            }
        }
    }

    private Config getNotificationConfig(Config root)
    {
        Iterator it = root.getSections(ELE_SERVICE).iterator();
        while (it.hasNext())
        {
            Config entry = (Config) it.next();
            Class serviceType = notificationServiceClass;
            if (serviceType == null)
            {
                try
                {
                    serviceType = Class.forName("org.selralio.azahar.services.notifications.INotificationService");
                }
                catch (ClassNotFoundException e)
                {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                notificationServiceClass = serviceType;
            }
            String serviceClass = entry.getValue(ATT_SERVICECLASS);
            if (serviceType.getName().equals(serviceClass))
                return entry;
        }
        return null;
    }
}
