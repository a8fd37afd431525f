/*
 * Keeps the Manager screen's list of installed applications in a Config that is loaded from and
 * saved under the name "Manager". The config holds two "|"-delimited lists: app names under "apps"
 * and their App-Class manifest values under "appsClass". The two lists stay aligned by position,
 * so the n-th name belongs to the n-th class. addApp appends to both lists and extracts the app's
 * XML config from its JAR, while deleteApp removes the same position from both lists and deletes
 * the JAR. Each then notifies Observable observers with the app name, and changes stay in memory
 * until save is called.
 */
package org.selralio.azahar.tutor.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.util.Files;
import org.selralio.azahar.util.JARInspector;
import org.selralio.azahar.util.Strings;

/** Stores the model of the Manager screen. */
public class ManagerModel extends Observable {
	private static final String ATT_APP_CLASS = "App-Class";
	private static final String FILENAME = "Manager";
	private static final String APPS = "apps";
	private static final String APPSCLASS = "appsClass";
	private static final String DELIMITER = "|";
	/**
	 * Shared by every method; the public constructor loads it through XMLConfig, while main passes
	 * in one built in memory.
	 */
	private Config config;
   
	public ManagerModel() {
   		this(getConfig());
   	}
   
	private ManagerModel(final Config config) {
		this.config = config;
	}

	public void save() {
		XMLConfig.save(config, FILENAME);
	}

	public void deleteApp(final String application) {
		String value = config.getValue(APPS);
		// The position found in the name list is reused to delete from the class list, which is
		// only correct while both lists stay aligned.
		int index = Strings.indexOf(value, DELIMITER, application);
		if (index >= 0) {
			// Deletes application
			value = Strings.deleteToken(value, DELIMITER, index);
			config.setValue(APPS, value);
			value = config.getValue(APPSCLASS);
			value = Strings.deleteToken(value, DELIMITER, index);
			config.setValue(APPSCLASS, value);

			// Deletes JAR
			File file = new File(Utils.DIR_APPS, new StringBuffer(String.valueOf(application)).append(".").append("jar").toString());
			file.delete();
			setChanged();
			notifyObservers(application);
		}
	}

	public void addApp(final File file) {
		JARInspector jarInspector = new JARInspector(file);
		// Adds application
		String value = config.getValue(APPS);
		// The name is the JAR file name without ".jar" and the class comes from the App-Class
		// manifest attribute; both are appended at the end so they share the same position.
		String name = getApplicationName(file);
		value = new StringBuffer(String.valueOf(value)).append(DELIMITER).append(name).toString();
		config.setValue(APPS, value);
		value = config.getValue(APPSCLASS);
		String manifestValue = jarInspector.getManifestValue(ATT_APP_CLASS);
		value = new StringBuffer(String.valueOf(value)).append(DELIMITER).append(manifestValue).toString();
		config.setValue(APPSCLASS, value);

		// Extracts config file
		extractConfFile(jarInspector);
		setChanged();
		notifyObservers(name);
   	}

	public boolean isApplicationInstalled(final String name) {
		if (Strings.indexOf(config.getValue(APPS), DELIMITER, name) >= 0)
			return true;
		else
			return false;
	}

	public String[] getInstalledApplications() {
		return Strings.split(config.getValue(APPS), DELIMITER);
	}

	private static Config getConfig() {
		return XMLConfig.load(FILENAME);
	}

	private void extractConfFile(final JARInspector jarInspector) {

		// Retrieves config file full name
		String value = jarInspector.getManifestValue(ATT_APP_CLASS);
		// Keeps the text after the last dot and adds ".xml", so "org.selralio.blablabla.AppHola"
		// becomes "AppHola.xml", which is read from the JAR and written to Utils.DIR_CONFIG.
		String filename = new StringBuffer(value.substring(value.lastIndexOf('.') + 1)).append(".xml").toString();

		// Where the conf file is going to be copied
		File dest = new File(Utils.DIR_CONFIG, filename);
		try {
			// Copies conf file
			InputStream is = jarInspector.loadResource(filename);
			try {
				OutputStream os = new FileOutputStream(dest);
				// The nested finally blocks close the output before the input, and close each one
				// even when copying throws.
				try {
					Files.copyStream(is,os);
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
		} catch(IOException ignore) {
		}
	}

	private static String getApplicationName(final File file){
		String filename = file.getName();
		// For example "radio.jar" gives "radio"; a name without ".jar" makes indexOf return -1 and
		// substring throw StringIndexOutOfBoundsException.
		return filename.substring(0,filename.indexOf(".jar"));
	}

	public static void main(String [] args){
		// Builds a four-app config in memory and uses the private constructor, so nothing is read
		// from or written to disk.
		Config config = new Config("superconfig");
		config.setValue(APPS,"hola|tictac|radio|mensajes");
		config.setValue(APPSCLASS,"org.selralio.blablabla.AppHola|org.selralio.blablabla.AppTicTac|org.selralio.blablabla.AppRadio|org.selralio.blablabla.AppSms");
		System.out.println(config);

		ManagerModel managerModel = new ManagerModel(config);
		System.out.println(managerModel.isApplicationInstalled("radio"));
		String [] apps = managerModel.getInstalledApplications();
		for (int i=0; i<apps.length; i++)
			System.out.println(apps[i]);
	}
}
// EOF
