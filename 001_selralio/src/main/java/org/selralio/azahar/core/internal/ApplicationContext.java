/*
 * Holds the fixed values an application is started with and hands them out through
 * IApplicationContext. Service lookups pass straight to the ServiceManager, while the screen
 * manager and language bundle are fetched from the manager and the application info on each call.
 * Every field is set once in the constructor and never reassigned.
 */
package org.selralio.azahar.core.internal;

import org.selralio.azahar.core.IApplicationContext;
import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.ScreenManager;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.internal.ApplicationInfo;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.services.notifications.INotification;

public final class ApplicationContext implements IApplicationContext {
	
	private final ServiceManager serviceManager;
	
	private final Manager manager;
	
	private final String firstStateId;
	
	private final INotification notification;
	
	private final Icon icon;
	
	private final ApplicationInfo applicationInfo;
	
	private final Object[] arguments;

	public ApplicationContext(	Manager manager, 
								ServiceManager serviceManager, 
								ApplicationInfo applicationInfo, 
								Icon icon, 
								String firstStateId,
								INotification notification,
								Object[] arguments) {
		this.manager = manager;
		this.serviceManager = serviceManager;
		this.applicationInfo = applicationInfo;
		this.icon = icon;
		this.firstStateId = firstStateId;
		this.notification = notification;
		this.arguments = arguments;
		
	}

	public Object getService(String serviceClass) {
		return serviceManager.getService(serviceClass);
	}

	public void ungetService(Object serviceInstance) {
		serviceManager.ungetService(serviceInstance);
	}
	
	public String getFirstStateId() {
		return firstStateId;
	}
	
	public Manager getManager() {
		return manager;
	}
	
	/**
	 * A non-null notification means the application was started to handle that notification; null
	 * means a plain start.
	 */
	public boolean isProcessingNotification() {
		if(notification != null) {
			return true;
		}
		return false;
	}
	
	public INotification getNotification() {
		return notification;
	}
	
	public Icon getApplicationIcon() {
		return icon;
	}
	
	public ScreenManager getScreenManager() {
		return manager.getScreenManager();
	}
	
	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	/**
	 * Returns a copy of the array so callers cannot change the stored one. A null array becomes an
	 * empty one, so callers never receive null.
	 */
	public Object[] getArguments() {
		return arguments != null ? arguments.clone() : new Object[0];
	}
	
    public LanguageBundle getLanguageBundle() {
		return applicationInfo.getLanguageBundle();
	}
}
