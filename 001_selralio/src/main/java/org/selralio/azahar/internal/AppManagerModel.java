/*
 * Keeps the installed applications in memory, keyed by application class name, and builds the
 * config section that lists them. New entries come from loadApplicationJar, which lets the
 * AppJarReader validate the JAR and stores the result, replacing any entry with the same class.
 * Synchronized blocks lock on the map itself, and methods returning collections copy the values
 * under that lock so callers get snapshots. getAppList sorts by localized name ignoring case, and
 * lookup by local name walks that sorted list.
 */
package org.selralio.azahar.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.util.Strings;

public class AppManagerModel {
	private static final String APPS = "apps";
	private static final String APPS_SECTION = "application_list";
	private static final String APPLICATION = "app";
	private static final String ATT_CLASS = "class";
	private static final String APPS_DELIMITER = "|";
	private static final String CLASS = "appsClass";

	/**
	 * Maps application class name to ApplicationInfo; also the lock object for the synchronized
	 * blocks.
	 */
	private final HashMap appMap;
	private final AppJarReader reader;

	public AppManagerModel(AppJarReader reader, Config managerConfig) {
		appMap = new HashMap();
		this.reader = reader;

		parseConfig(managerConfig);
	}

	/**
	 * A parse failure propagates as an exception and leaves the map unchanged.
	 */
	public ApplicationInfo loadApplicationJar(String jarPath) throws Exception {
		ApplicationInfo info = reader.parseJARFile(jarPath);
		addApplication(info);
		return info;
	}

	public List getAppList() {
		List listApps;
		synchronized (appMap) {
			listApps = new ArrayList(appMap.values());
		}
		// Sorting runs on the private copy outside the lock; Collections.sort is stable, so names
		// equal ignoring case keep their copied order.
		Collections.sort(listApps, new Comparator() {
			public int compare(Object object1, Object object2) {
				ApplicationInfo app1 = (ApplicationInfo) object1;
				ApplicationInfo app2 = (ApplicationInfo) object2;
				return String.CASE_INSENSITIVE_ORDER.compare(app1
						.getLocalAppName(), app2.getLocalAppName());
			}
		});

		return listApps;
	}

	public ApplicationInfo[] getApplications() {
		ApplicationInfo[] result;
		synchronized (appMap) {
			result = new ApplicationInfo[appMap.size()];
			appMap.values().toArray(result);
		}
		return result;
	}

	/**
	 * Linear search over the sorted snapshot with case-sensitive equals; returns the first match
	 * or null, so "Editor" does not find "editor".
	 */
	public ApplicationInfo getAppInfoByLocalName(String localName) {
		if (localName == null) {
			throw new IllegalArgumentException("localName cannot be null");
		}
		Iterator itr = getAppList().iterator();
		ApplicationInfo e;
		do {
			if (!itr.hasNext())
				return null;
			e = (ApplicationInfo) itr.next();
		} while (!localName.equals(e.getLocalAppName()));
		return e;
	}

	public ApplicationInfo getAppInfoByClassName(String className) {
		if (className == null) {
			throw new IllegalArgumentException("className cannot be null");
		}
		ApplicationInfo info = null;
		synchronized (appMap) {
			info = (ApplicationInfo) appMap.get(className);
		}
		return info;
	}

	public boolean isInstalled(String applicationClass) {
		return appMap.containsKey(applicationClass);
	}

	protected AppJarReader getReader() {
		return reader;
	}

	protected ApplicationInfo removeApplication(String appClass) {
		ApplicationInfo info;
		synchronized (appMap) {
			info = (ApplicationInfo) appMap.remove(appClass);
		}
		return info;
	}

	private void addApplication(ApplicationInfo info) {
		if (info != null) {
			synchronized (appMap) {
				// Adding an app whose class is already present overwrites the old entry.
				appMap.put(info.getAppClass(), info);
			}
		}
	}

	/**
	 * The "apps" and "appsClass" values are split on "|" and must yield the same count, otherwise
	 * construction fails with IllegalStateException.
	 */
	private void parseConfig(Config config)
	{
		if (config.getValue(APPS) != null) {
			String[] apps = Strings.split(config.getValue(APPS), "|");
			String[] classes = Strings.split(config.getValue(CLASS), "|");
			if (apps.length != classes.length) {
				throw new IllegalStateException();
			}

			Properties res = new Properties();
			for (int i = 0; i < apps.length; i++) {
				String file = Strings.getSimpleClassName(classes[i]);
				res.setProperty(apps[i], file); 
			}
		}
	}


	/**
	 * Builds a "manager" root with an application_list section holding one app child per installed
	 * application, each storing its class name, taken from a locked snapshot in HashMap iteration
	 * order.
	 */
	protected Config createConfig() {
		Config rootSection = new Config("manager");
		Config appsSection = new Config(APPS_SECTION, rootSection);
		Collection list;
		synchronized (appMap) {
			list = new ArrayList(appMap.values());
		}
		Iterator itr = list.iterator();
		while (itr.hasNext()) {
			ApplicationInfo appInfo = (ApplicationInfo) itr.next();
			Config appSection = new Config(APPLICATION, appsSection);
			appSection.setValue(ATT_CLASS, appInfo.getAppClass());
		}

		return rootSection;
	}
}
