/*
 * Keeps, for each service class name, a pair of picto names for accept and cancel, read from
 * services.xml in the config directory while the model is built. Getters and setters work only on
 * services that were already loaded, and an unknown class name raises IllegalArgumentException.
 * Setting a picto raises the inherited modified flag. createConfig writes every entry back as a
 * service section after the parent's own configuration.
 */
package org.selralio.azahar.tutor.model;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.tutor.ApplicationManager;

/**
 * Lee la configuración de los pictogramas asociados a los servicios.
 */
public class ServicesModel extends NotificationModel {
    /**
     * Attribute names shared by readPersistence and createConfig, so a saved file reads back into
     * the same slots.
     */
    private static final String ATT_PICTOACCEPT = "pictoAccept";
    private static final String ATT_PICTOCANCEL = "pictoCancel";
    /**
     * Entries are added only by readPersistence; a repeated serviceclass in the file replaces the
     * earlier pair.
     */
    private Map entries = new HashMap(); // Key: service classname, Value: pictos array. 0: pictoAccept, 1: pictoCancel.
    /**
     * Static cache of the notification service interface, filled by its first lookup by name in
     * readPersistence and reused by later instances.
     */
    static Class notificationServiceClass;

    /**
     * Constructor.
     * @param appManager el gestor principal de la aplicacion.
     */
    public ServicesModel(ApplicationManager appManager) {
        super(appManager);

        readPersistence();
    }

    /**
     * Copies the keys into a new array; their order follows HashMap iteration and is unspecified.
     */
    public String[] getServices() {
        String[] result = new String[entries.size()];
        entries.keySet().toArray(result);
        return result;
    }

    public String getPictoAccept(String serviceClass) {
        return getPicto(serviceClass, 0);
    }

    public String getPictoCancel(String serviceClass) {
        return getPicto(serviceClass, 1);
    }

    public void setPictoAccept(String serviceClass, String picto) {
        setPicto(serviceClass, picto, 0);
    }

    public void setPictoCancel(String serviceClass, String picto) {
        setPicto(serviceClass, picto, 1);
    }

    /**
     * Calls the parent first, then adds one service section per entry. The pair arrays are the
     * ones setPicto edits in place, so the latest values are the ones written.
     */
    protected void createConfig(Config root) {
        super.createConfig(root);

        for(Iterator it = entries.keySet().iterator(); it.hasNext();) {
            String serviceClass = (String)it.next();
            String[] pictos = (String[])entries.get(serviceClass);

            Config config = new Config("service", root);
            config.setValue("serviceclass", serviceClass);
            config.setValue(ATT_PICTOACCEPT, pictos[0]);
            config.setValue(ATT_PICTOCANCEL, pictos[1]);
        }
    }

    /**
     * A null or unknown serviceClass finds no array and raises IllegalArgumentException instead of
     * returning null.
     */
    private String getPicto(String serviceClass, int index) {
        String[] pictos = (String[])entries.get(serviceClass);
        if(pictos != null) {
            return pictos[index];
        }
        else {
            throw new IllegalArgumentException("wrong service class");
        }
    }

    /**
     * Replaces one slot of an existing pair and never creates an entry, so this cannot add a new
     * service.
     */
    private void setPicto(String serviceClass, String picto, int index) {
        if(picto == null || serviceClass == null)
            throw new IllegalArgumentException();

        String[] pictos = (String[])entries.get(serviceClass);
        if(pictos != null) {
            pictos[index] = picto;
            // The flag is inherited from the parent model and is set only after a known entry has
            // changed.
            modified = true;
        }
        else {
            throw new IllegalArgumentException("wrong service class");
        }
    }

    private void readPersistence() {
        // Each service section in the loaded file becomes one entry unless it names the
        // notification service.
        Config root = XMLConfig.load(new File(Utils.DIR_CONFIG, "services.xml"));
        for(Iterator it = root.getSections("service").iterator(); it.hasNext();) {
            Config service = (Config)it.next();

            String serviceClass = service.getValue("serviceclass");

            // The interface is looked up only when a section exists and the cache is empty; a
            // ClassNotFoundException is rethrown as NoClassDefFoundError, an Error that propagates
            // out of the constructor.
            Class notificationClass = notificationServiceClass;
            if(notificationClass == null) {
                try {
                    notificationClass = Class.forName("org.selralio.azahar.services.notifications.INotificationService");
                }
                catch(ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                notificationServiceClass = notificationClass;
            }

            // El servicio de notificaciones no se incluye entre las entradas.
            if(notificationClass.getName().equals(serviceClass)) {
                continue;
            }

            // The order in this array fixes the meaning of indexes 0 and 1 used by getPictoAccept
            // and getPictoCancel.
            String[] pictos = {service.getValue(ATT_PICTOACCEPT), service.getValue(ATT_PICTOCANCEL)};
            entries.put(serviceClass, pictos);
        }
    }
}
