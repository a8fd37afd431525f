package org.selralio.azahar.tutor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selralio.azahar.BaseDir;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.tutor.model.AppModelRegistry;
import org.selralio.azahar.tutor.model.ConfigHandler;
import org.selralio.azahar.tutor.model.DependencySolver;
import org.selralio.azahar.tutor.model.ParameterFinder;
import org.selralio.azahar.tutor.model.StateModel;
import org.selralio.azahar.tutor.model.TutorState;
import org.selralio.azahar.util.JARInspector;
import org.selralio.azahar.util.Strings;

/**
 * The tutor's models on a copy of the shipped base directory, built as Tutor.run, its loading
 * task and Tutor.createAppMVC build them, without the window.
 */
final class TutorModels {

	final File base;
	final Tutor tutor;
	final ApplicationManager appManager;
	final ModelFactory models = new ModelFactory();
	final ConfigCrawler crawler;
	/** By the simple name of the application class, as its config file is named. */
	final Map<String, ApplicationInfoEx> apps = new HashMap<>();
	final Map<String, ConfigHandler> configs = new HashMap<>();

	TutorModels() throws Exception {
		base = BaseDir.prepare();
		Log.init("tutor");
		Utils.createDirectories();
		tutor = new Tutor();
		appManager = new ApplicationManager(Utils.DIR_APPS, new AppJarReaderEx(tutor), tutor);
		models.build(appManager);
		crawler = new ConfigCrawler(models.contactsModel, models.serviceModel);
		AppModelRegistry registry = new AppModelRegistry();
		DependencySolver.getInstance().setParameterFinder(new ParameterFinder(registry));
		DependencySolver.getInstance().setTutorState(new TutorState());
		for (File jar : JARInspector.listJarFiles(Utils.DIR_APPS)) {
			ApplicationInfoEx info = (ApplicationInfoEx) appManager.loadApplicationJar(jar.getAbsolutePath());
			registry.addEntry(info.getModel().getName(), info.getModel());
			appManager.checkHasConfigFile(info);
			String name = Strings.getSimpleClassName(info.getAppClass());
			ConfigHandler config = new ConfigHandler(name);
			crawler.addApplicationConfigCrawler(info.getAppClass(), info.getModel(), info.getLayout(), config);
			// as AppController.loadFirstStates
			for (StateModel state : info.getModel().getStates()) {
				List names = config.getStates(state.getClassname());
				if (!names.isEmpty()) {
					config.loadModel(state, (String) names.get(0));
					state.setName((String) names.get(0));
				}
			}
			apps.put(name, info);
			configs.put(name, config);
		}
	}

	StateModel state(String app, String type) {
		return apps.get(app).getModel().getState(type);
	}

	/** The first section of that name whose attribute has that value, as the device finds it. */
	static Config section(Config parent, String name, String attribute, String value) {
		for (Object o : parent.getSections(name)) {
			if (value.equals(((Config) o).getValue(attribute)))
				return (Config) o;
		}
		return null;
	}
}
