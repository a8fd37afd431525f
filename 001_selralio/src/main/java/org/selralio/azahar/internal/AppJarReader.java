/*
 * Reads an application JAR's manifest and turns it into an ApplicationInfo, or throws an Exception
 * with a localized message. The public parseJARFile opens a JARInspector and closes it in finally,
 * while the protected overload runs the checks in order. First, App-Class must load through the
 * JAR's class loader and be an org.selralio.azahar.core.Application. Then App-Version, the
 * App-Lang bundle and its localized application name must all be present. Finally, the required
 * Azahar-Version is compared with the running framework's version. Read helpers log missing values
 * and return null, leaving rejection to the caller.
 */
package org.selralio.azahar.internal;

import java.util.MissingResourceException;

import org.selralio.azahar.Framework;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.lang.impl.LanguageBundleFactory;
import org.selralio.azahar.util.JARInspector;
import org.selralio.azahar.util.Strings;

public class AppJarReader {
	/**
	 * Manifest attribute names passed to the inspector's getManifestValue.
	 */
	private static final String ATT_APP_CLASS = "App-Class";
	private static final String ATT_APP_VERSION = "App-Version";
	private static final String ATT_APP_LANG = "App-Lang";
	private static final String ATT_AZAHAR_VERSION = "Azahar-Version";

	/**
	 * Used to build the localized error messages, and also handed to the factory when the JAR's
	 * own bundle is created.
	 */
	protected final LanguageBundle langBundle;

	public AppJarReader(LanguageBundle langBundle) {
		this.langBundle = langBundle;
	}

	/**
	 * @throws Exception
	 *             if has errors.
	 */
	public ApplicationInfo parseJARFile(String filePath) throws Exception {

		// The inspector is always closed here; the inner method also closes it itself before
		// throwing its own errors.
		JARInspector insp = new JARInspector(filePath);

		ApplicationInfo info;
		try {
			info = parseJARFile(insp);
		} finally {
			insp.close();
		}

		return info;
	}


	/**
	 * Stops at the first fatal check; a null class name is rejected before any other attribute is
	 * read.
	 */
	protected ApplicationInfo parseJARFile(JARInspector insp) throws Exception
	{
		Log.logDebug(new StringBuffer("begin parsing jar file: ").append(
				insp.getJarFilePath()).toString());

		// --- CLASS
		String className = readApplicationClass(insp);
		Log.logDebug(new StringBuffer("readApplicationClass '").append(className)
				.append("'").toString());

		if (className == null) {
			insp.close();
			throw createJarException("message_error_jar_is_not_app", insp
					.getJarFilePath());
		}

		// --- APP_VERSION
		String appVersion = readAppVersion(insp);
		Log.logDebug(new StringBuffer("readAppVersion '").append(appVersion)
				.append("'").toString());

		// --- LANGUAGE
		LanguageBundle lang = createLanguageBundle(insp);
		Log.logDebug(new StringBuffer("createLanguageBundle '").append(lang)
				.append("'").toString());

		// --- LOCALIZED APP NAME
		String appLocalizedName;
		if (lang != null) {
			appLocalizedName = lang.getString("application_name");
			Log.logDebug(new StringBuffer("appLocalizedName '").append(
					appLocalizedName).append("'").toString());
			// A result identical to the key string is treated as the application having no
			// localized name.
			if (appLocalizedName == "application_name") {
				Log.logError("application has no localized name");
				appLocalizedName = null;
			}
		} else {
			appLocalizedName = null;
		}

		// Azahar required version
		if ((appVersion != null) && (lang != null) && (appLocalizedName != null)) {
			String azaharVersion = readAzaharRequiredVersion(insp);
			Log.logDebug(new StringBuffer("checkAzaharVersion '").append(
					azaharVersion).append("'").toString());
			String frameworkVersion = Framework.getInstance().getAzaharVersion();
			int cmp = Strings.compareVersions(frameworkVersion, azaharVersion);
			// A negative result from compareVersions rejects the JAR, with both versions put in
			// the message.
			if (cmp < 0) {
				insp.close();
				throw new Exception(langBundle.getStringWithParameters(
						"message_error_app_requires_newer_azahar", new String[]{
								azaharVersion, frameworkVersion}));
			}
		} else {
			insp.close();
			throw createJarException("message_error_old_app_version", insp
					.getJarFilePath());
		}

		return new ApplicationInfo(insp.getJarFilePath(), className,
				appLocalizedName, appVersion, lang);
	}


	/** Reads and validate the application class name from the JAR file */
	private String readApplicationClass(JARInspector jarInspector) {

		String appClass = jarInspector.getManifestValue(ATT_APP_CLASS);

		// Test: leemos el atributo
		if (appClass != null) {

			ClassLoader cl = jarInspector.createClassLoader();

			// Test: realizamos la verificacion de la clase 
			// con el ClassLoader generado arriba
			if (cl != null) {
				try {
					Class clazz = cl.loadClass(appClass);

					// The Application type is resolved by Class.forName once, then reused from the
					// static cache; if it cannot be found, a NoClassDefFoundError is thrown, which
					// as an Error passes through parseJARFile's Exception handling.
					Class applicationType = cachedApplicationClass;
					if (applicationType == null)
					{
						try {
							applicationType = Class
									.forName("org.selralio.azahar.core.Application");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						cachedApplicationClass = applicationType;
					}
					
					//Test: clase que tiene herencia para clase Application 
					if (applicationType.isAssignableFrom(clazz)) {

					} else {
						Log.logError(new StringBuffer("class '").append(clazz)
								.append("' is not an Application").toString());
						appClass = null;
					}
				} catch (ClassNotFoundException e) {
					Log.logError(new StringBuffer("class not found: ").append(
							appClass).toString());
					appClass = null;
				}
			}

			else {
				Log.logError("cannot create ClassLoader");
				appClass = null;
			}
		} else {
			Log.logError(new StringBuffer("no manifest key: ").append(
					ATT_APP_CLASS).toString());
		}

		return appClass;
	}

	/**
	 * @returns app version (del atributo App-Version) o null.
	 */
	private String readAppVersion(JARInspector jarInspector) {
		String appVersion = jarInspector.getManifestValue(ATT_APP_VERSION);

		if (appVersion == null) {
			Log.logError("appVersion is null");

		}
		return appVersion;
	}

	/** @returns lang bundle o null */
	private LanguageBundle createLanguageBundle(JARInspector jarInspector) {
		LanguageBundle lang = null;
		String languageBundleName = jarInspector.getManifestValue(ATT_APP_LANG);

		if (languageBundleName != null) {
			LanguageBundleFactory factory = new LanguageBundleFactory();
			try {
				// Resources for the bundle are resolved through a class loader created from the
				// JAR.
				lang = factory.createLanguageBundle(languageBundleName,
						langBundle, jarInspector.createClassLoader());
			} catch (MissingResourceException e) {
				Log.logError("no language resource files");
			}
		} else {
			Log.logError(new StringBuffer("no manifest value: ").append(
					ATT_APP_LANG).toString());
		}
		return lang;
	}

	/**
	 * Returns the minimum framework version the JAR declares, or null after logging its absence.
	 */
	private String readAzaharRequiredVersion(JARInspector jarInspector) {
		String appVersion = jarInspector.getManifestValue(ATT_AZAHAR_VERSION);
		if (appVersion == null) {
			Log.logError(new StringBuffer("no manifest value: ").append(
					ATT_AZAHAR_VERSION).toString());
		}
		return appVersion;
	}

	/**
	 * Wraps the localized message for langKey, with param1 as its single parameter, in a plain
	 * Exception.
	 */
	private Exception createJarException(String langKey, String param1) {
		return new Exception(langBundle.getStringWithParam(langKey, param1));
	}

	// ***************************************************************************
	// cached data
	static Class cachedApplicationClass;
}
