package org.selralio.azahar.tutor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.BaseDir;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.tutor.model.AppModelRegistry;
import org.selralio.azahar.tutor.model.ConfigHandler;
import org.selralio.azahar.tutor.model.DependencySolver;
import org.selralio.azahar.tutor.model.ParameterFinder;
import org.selralio.azahar.tutor.model.StateInfo;
import org.selralio.azahar.tutor.model.StateModel;
import org.selralio.azahar.tutor.model.TutorState;
import org.selralio.azahar.util.JARInspector;
import org.selralio.azahar.util.Strings;

/**
 * The tutor's start-up without its window: the models are built from the shipped base directory
 * the way Tutor.run and its loading task build them, each application jar is parsed with its
 * layout, and its configuration is loaded into the layout's state models.
 */
class TutorStartIT {

	@Test
	void everyShippedApplicationLoadsWithItsLayoutAndConfiguration() throws Exception {
		BaseDir.prepare();
		// as Tutor.main
		assertTrue(Log.init("tutor"));
		assertTrue(Utils.createDirectories());
		final Tutor tutor = new Tutor();
		final ApplicationManager appManager = new ApplicationManager(Utils.DIR_APPS, new AppJarReaderEx(tutor), tutor);
		final ModelFactory models = new ModelFactory();
		models.build(appManager);
		final AppModelRegistry registry = new AppModelRegistry();
		DependencySolver.getInstance().setParameterFinder(new ParameterFinder(registry));
		DependencySolver.getInstance().setTutorState(new TutorState());

		final Map<String, ConfigHandler> configs = new HashMap<>();
		final File[] jars = JARInspector.listJarFiles(Utils.DIR_APPS);
		assertTrue(jars.length > 0, "no application jars in " + Utils.DIR_APPS);
		for (final File jar : jars) {
			final ApplicationInfoEx info = (ApplicationInfoEx) appManager.loadApplicationJar(jar.getAbsolutePath());
			assertNotNull(info, jar.getName());
			registry.addEntry(info.getModel().getName(), info.getModel());
			assertTrue(info.getModel().getStates().length > 0, jar.getName() + ": layout without states");

			// as Tutor.createAppMVC and AppController: the configuration's states are loaded into the models
			appManager.checkHasConfigFile(info);
			final ConfigHandler config = new ConfigHandler(Strings.getSimpleClassName(info.getAppClass()));
			for (final Iterator it = config.statesIterator(); it.hasNext();) {
				final StateInfo state = (StateInfo) it.next();
				final StateModel model = stateModel(info, state.getClassname());
				assertNotNull(model, jar.getName() + ": no layout state for " + state.getClassname());
				assertEquals(state.getId(), config.loadModel(model, state.getName()), jar.getName() + ": " + state.getName());
			}
			configs.put(info.getAppClass(), config);
		}

		// every direct access of the main menu leads to a state of a loaded application
		for (final Object o : models.mainMenuModel.getDirectAccessList()) {
			final Config access = (Config) o;
			final ConfigHandler config = configs.get(access.getValue("name"));
			assertNotNull(config, access.getValue("name"));
			assertNotNull(config.getStateName(access.getLongValue("idConf")), access.getValue("name") + " " + access.getValue("idConf"));
		}
	}

	private static StateModel stateModel(ApplicationInfoEx info, String classname) {
		final StateModel[] states = info.getModel().getStates();
		for (int i = 0; i < states.length; i++) {
			if (states[i].getClassname().equals(classname))
				return states[i];
		}
		return null;
	}
}
