/*
 * Gives one running service access to other services, the manager, the native screen handle and
 * the language bundle. ServiceManager builds one of these per service when it starts it.
 */
package org.selralio.azahar.core.internal;

import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.ScreenManager;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.log.Log;
import org.selralio.azahar.services.log.impl.LogFactory;

final class ServiceContext implements IServiceContext {
	
	private final ServiceManager serviceManager;
	
	private final Manager manager;
	
	private final String serviceName; 
	
	private final ScreenManager screenManager;
	
	/**
	 * Created on the first request for the Log service and reused for every later request.
	 */
	private Log log;

	public ServiceContext(	Manager manager, 
							ServiceManager serviceManager, 
							String serviceName, 
							ScreenManager screenManager) {
		super();
		this.manager = manager;
		this.serviceManager = serviceManager;
		this.serviceName = serviceName;
		this.screenManager = screenManager;
		this.log = null;
	}

	public Object getService(String serviceClass) {
		// A request for the Log interface gets a file log named after this service rather than a
		// registered service, so each service writes to its own log. Every other name is looked up
		// in the ServiceManager.
		if(Log.class.getName().equals(serviceClass)) {
			//logging services are not exported
			if(log == null) {
				log = LogFactory.createFileLog(serviceName, 7, 1024L);
			}
			return log;
		}
		return serviceManager.getService(serviceClass);
	}
	
	public void ungetService(Object serviceInstance) {
		serviceManager.ungetService(serviceInstance);
	}
	
	public Manager getManager() {
		return manager;
	}
	
	public int getNativeHandle() {
		return screenManager.getNativeHandle();
	}
	
	 public LanguageBundle getLanguageBundle() {
			return manager.getLanguageBundle();
		}
}
