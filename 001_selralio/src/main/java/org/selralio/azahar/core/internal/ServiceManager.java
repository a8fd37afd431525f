/*
 * Keeps a registry of services keyed by interface name, starts and stops them, and finds each
 * one's configuration section. registerService fills the map. runServices then starts each entry
 * with its own ServiceContext and config section, and disposeServices stops whatever is still
 * registered. The registry methods all synchronize on this manager.
 */
package org.selralio.azahar.core.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.services.IService;

public class ServiceManager {
    
    /**
     * Maps an interface name to its IService. It is filled by registerService, and runServices
     * removes entries whose start fails.
     */
    private final Map registeredServices;
    
    private final Manager manager;
    
    private final Config config;
    
    public ServiceManager(Manager manager, Config config) {
        this.registeredServices = new HashMap();
        this.manager = manager;
        this.config = config;
    }
    
    public synchronized Object getService(String serviceClass) {
        return registeredServices.get(serviceClass);
    }

    /**
     * Does nothing, so a service obtained through getService stays registered.
     */
    public synchronized void ungetService(Object serviceInstance) {
    }
    
    public synchronized void runServices() {
        Iterator it = registeredServices.values().iterator();
        while(it.hasNext()) {
            IService service = (IService)it.next();
            try {
                Log.logDebug(new StringBuffer("Start service: ").append(service.getServiceInterface()).toString());
                service.start(  new ServiceContext( manager, 
                                                    this, 
                                                    service.getServiceInterface(), 
                                                    manager.getScreenManager()), 
                                getServiceConfig(service.getServiceInterface()));
                Log.logDebug(new StringBuffer("Service ").append(service.getServiceInterface()).append(" started ok").toString());
            } catch(Throwable t) {
                // A service whose start throws is removed through the iterator. Later getService
                // calls for it return null, and disposeServices will not stop it.
                Log.logThrowable(t);
                it.remove();
            }
        }
    }
    
    public synchronized void disposeServices() {
        Iterator it = registeredServices.values().iterator();
        while(it.hasNext()) {
            // Each failure is logged and the loop continues, so one failing service does not keep
            // the rest from stopping.
            try {
                IService service = (IService)it.next();
                service.stop();
            } catch(Exception e) {
                Log.logThrowable(e);
            }
        }
    }
    
    public synchronized void registerService(String serviceClass, IService service) {
        if(serviceClass == null || service == null) {
            throw new IllegalArgumentException(new StringBuffer("serviceClass=").append(serviceClass).append(" service=").append(service).toString());
        }
        // Registration is skipped without error when the key differs from the service's own
        // interface name, so every key matches getServiceInterface.
        if(service.getServiceInterface().equals(serviceClass)) {
            try {
                registeredServices.put(serviceClass, service);
            } catch(Exception e) {
                Log.logThrowable(e);
            }
        }
    }
    
    
    /**
     * Returns the first config section whose serviceclass attribute equals the name, or null if
     * none matches. For the alarms service, the AppAlarmas configuration is loaded and added to
     * that section.
     */
    public Config getServiceConfig(String serviceClass) {
        Config serviceConfig = null;
        Iterator it = config.getAllSections().iterator();
        while(it.hasNext()) {
            Config config = (Config)it.next();
            if(serviceClass.equals(config.getValue(ATT_SERVICECLASS))) {
                serviceConfig = config;
                if(isAlarmsService(serviceClass)) {
                	serviceConfig.addConfig(XMLConfig.load(ALARMS_CONFIG_FILENAME));
				}
                break;
            }
        }
        return serviceConfig;
    }

    
    private static final String ATT_SERVICECLASS = "serviceclass";
    private static final String ALARMS_CONFIG_FILENAME = "AppAlarmas";
    /**
     * Holds the alarms interface class once it has been looked up, so Class.forName runs only on
     * the first check.
     */
    static Class alarmsServiceClass;
    
    /**
     * Checks whether the given service class names the alarms service interface.
     *
     * @param serviceClass The service class name to check
     * @return true if it is the alarms service
     */
    private boolean isAlarmsService(String serviceClass) {
        Class c = alarmsServiceClass;
        if(c== null) {
            try {
                c = Class.forName("org.selralio.azahar.services.alarms.IAlarmsService");
            } catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());   
            }
            alarmsServiceClass = c;
        }
        return c.getName().equals(serviceClass);
    }
}
