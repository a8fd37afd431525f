package org.selralio.azahar.tutor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.tutor.model.ConfigHandler;
import org.selralio.azahar.tutor.model.MainMenuModel;
import org.selralio.azahar.tutor.model.StateData;
import org.selralio.azahar.tutor.model.StateModel;

/**
 * Jobs 1 to 3: screens are created with the layout's defaults, linked to their next screens and
 * deleted through the state models and the ConfigHandler, as StateController and AppController
 * do; the main menu's direct accesses are arranged through MainMenuModel. What they save is read
 * back as the device program reads it.
 */
class TutorScreensIT {

	private static final String HOLA = "org.selralio.azahar.apps.hola.AppHola";

	private static TutorModels m;

	@BeforeAll
	static void start() throws Exception {
		m = new TutorModels();
	}

	@Test
	void newScreensAreLinkedSavedAndDeletedWithTheirLinks() throws Exception {
		ConfigHandler hola = m.configs.get("AppHola");
		StateModel expression = m.state("AppHola", "expression");
		StateModel category = m.state("AppHola", "category");

		// as StateController.onNewPressed: a new screen is stored at once with the layout's
		// defaults; its parameters and links are edited and saved afterwards
		expression.reset();
		hola.addState(expression, "te quiero", 100);
		expression.findParameter("picto").setValue("te quiero");
		hola.saveModel(expression, 100);
		category.reset();
		hola.addState(category, "carino", 101);
		category.findParameter("picto").setValue("saludos");
		nextStates(category, "expression").add("te quiero");
		hola.saveModel(category, 101);
		assertTrue(hola.save());

		Config file = XMLConfig.load("AppHola");
		Config saved = TutorModels.section(file, "state", "id", "101");
		assertEquals("org.selralio.azahar.apps.hola.StCategory", saved.getValue("class"));
		assertEquals("saludos", saved.getValue("picto"));
		assertEquals(100, ((Config) saved.getSections("reference").get(0)).getLongValue("id"));
		StateModel loaded = new StateModel(category);
		assertEquals(101, new ConfigHandler("AppHola").loadModel(loaded, "carino"));
		assertArrayEquals(new String[] {"te quiero"}, nextStates(loaded, "expression").getAssigned());

		// as StateController.onDeletePressed and AppController.onStateDeleted
		assertTrue(hola.removeState(hola.getID(expression.getClassname(), "te quiero")));
		assertTrue(hola.save());
		file = XMLConfig.load("AppHola");
		assertNull(TutorModels.section(file, "state", "id", "100"));
		assertTrue(TutorModels.section(file, "state", "id", "101").getSections("reference").isEmpty());
	}

	@Test
	void directAccessesAreAddedMovedRemovedAndSaved() throws Exception {
		MainMenuModel menu = m.models.mainMenuModel;
		int count = menu.getDirectAccessList().size();

		// as AppController.saveState with "show in the main menu", then the panel's arrows and Remove
		menu.addAccess(HOLA, 101, "saludos", 2);
		for (int i = 0; i < count; i++)
			menu.moveAccessBefore(HOLA, 101);
		menu.removeAccess("org.selralio.azahar.apps.radio.AppRadio", 1);
		assertTrue(menu.isModified());
		menu.save();

		List accesses = XMLConfig.load("AppMainMenu").getSection("state").getSection("applications").getSections("application");
		assertEquals(count, accesses.size());
		Config first = (Config) accesses.get(0);
		assertEquals(HOLA, first.getValue("name"));
		assertEquals(101, first.getLongValue("idConf"));
		assertEquals("saludos", first.getValue("picto"));
		assertEquals(2, first.getIntValue("stepsTeacch"));
		for (Object o : accesses)
			assertTrue(!((Config) o).getValue("name").endsWith("AppRadio"));
	}

	private static StateData nextStates(StateModel model, String type) {
		for (StateData data : model.getNextStates()) {
			if (data.getName().equals(type))
				return data;
		}
		return null;
	}
}
