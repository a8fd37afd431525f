/*
 * Holds the fixed details of one application JAR: path, class name, localized display name,
 * version and language bundle, as built by AppJarReader and stored by AppManagerModel.
 */
package org.selralio.azahar.internal;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.util.Strings;

public class ApplicationInfo {
	private final String jarPath;
	private final String appClass;
	private final String localAppName;
	private final String appVersion;
	private final LanguageBundle lang;

	public ApplicationInfo(String jarPath, String appClass,
			String localAppName, String appVersion, LanguageBundle lang) {
		this.jarPath = jarPath;
		this.appClass = appClass;
		this.localAppName = localAppName;
		this.appVersion = appVersion;
		this.lang = lang;
	}

	public String getJarPath() {
		return jarPath;
	}
	public String getAppClass() {
		return appClass;
	}

	/**
	 * Delegates to Strings.getSimpleClassName on the stored class name.
	 */
	public String getSimpleAppClass(){

		return Strings.getSimpleClassName(appClass);
	}



	public String getLocalAppName() {
		return localAppName;
	}

	public String getAppVersion() {
		return appVersion;
	}


	public LanguageBundle getLanguageBundle() {
		return lang;
	}



	/**
	 * Joins the non-null fields in name, class, version, path order inside braces; a null name and
	 * version give "{com.x.App, /apps/x.jar}", while a null path leaves a trailing separator, as
	 * in "{Editor, com.x.App, 1.0, }".
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append('{');

		if (getLocalAppName() != null)
			buf.append(getLocalAppName()).append(", ");
		if (getAppClass() != null)
			buf.append(getAppClass()).append(", ");
		if (getAppVersion() != null)
			buf.append(getAppVersion()).append(", ");
		if (getJarPath() != null)
			buf.append(getJarPath());

		buf.append('}');
		return buf.toString();
	}
}
