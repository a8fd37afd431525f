/*
 * Integration tests that change the tutor's contacts, alarms, pictograms and global options
 * through one shared TutorModels, then reload each written XML file with XMLConfig and pick out
 * the section under test with TutorModels.section. Every model works on the same base directory
 * copy, so each test removes what it adds (the contact, alarm 300, perro.png), which keeps the
 * other tests' checks independent of the order JUnit runs them in.
 */
package org.selralio.azahar.tutor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.selralio.azahar.Platform;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.tutor.model.ConfigHandler;
import org.selralio.azahar.tutor.model.ContactsModel;
import org.selralio.azahar.tutor.model.ScreenManagerModel;
import org.selralio.azahar.tutor.model.ServicesModel;
import org.selralio.azahar.tutor.model.StateModel;
import org.selralio.azahar.util.Files;
import org.selralio.azahar.util.Time;

/**
 * Jobs 4 to 8 through the tutor's models, each file read back as the device program reads it:
 * contacts, alarms, pictograms (removal refused while the configuration uses them), the media in
 * use, and the global options.
 */
class TutorResourcesIT {

	/**
	 * Static and built once in start, so every test sees the models and files changed by the tests
	 * before it.
	 */
	private static TutorModels m;

	@BeforeAll
	static void start() throws Exception {
		m = new TutorModels();
	}

	@Test
	void contactsAreCreatedEditedAndDeleted() {
		// as SWTContactDialog and ContactsController
		ContactsModel contacts = m.models.contactsModel;
		Picto hola = PictoBase.getInstance().getPicto("hola");
		Contact2 pepe = contacts.createContact("Tio Pepe", "600000009", hola, "", "");
		assertNotNull(pepe);
		// The duplicate phone number makes createContact return null instead of a second contact.
		assertNull(contacts.createContact("Otro", "600000009", hola, "", ""), "a phone number is used once");
		contacts.updateContact(pepe, "Tio Pepe", "611111111", hola, "", "");
		// No save call comes between update and this read, so the check relies on updateContact
		// writing ContactBase.xml itself.
		assertEquals("611111111", contact("Tio Pepe").getValue("phonenumber"));
		assertEquals("hola", contact("Tio Pepe").getValue("picto"));
		contacts.deleteContact(pepe);
		assertNull(contact("Tio Pepe"));
	}

	@Test
	void alarmsAreCreatedWithTheLayoutDefaultsEditedAndDeleted() {
		ConfigHandler alarms = m.configs.get("AppAlarmas");
		StateModel alarm = m.state("AppAlarmas", "alarm");
		// Reset before addState so the new alarm starts from the layout's defaults rather than
		// from values left in the shared state model.
		alarm.reset();
		alarms.addState(alarm, "merienda", 300);
		alarm.findParameter("time").setValue("17:30");
		alarm.findParameter("alarmpicto").setValue("tomar desayuno");
		alarms.saveModel(alarm, 300);
		// Until save returns true, the id-300 section is only in the handler, not in the file read
		// below.
		assertTrue(alarms.save());

		Config saved = TutorModels.section(XMLConfig.load("AppAlarmas"), "state", "id", "300");
		// read as ScheduledAlarmsService reads an alarm
		assertEquals(17, Time.parseTime(saved.getValue("time")).getHour());
		// daylist and enabled were never set here, so these two checks prove the layout defaults
		// reached the file.
		assertEquals("0;1;2;3;4", saved.getValue("daylist"));
		assertTrue(saved.getBoolValue("enabled"));
		assertEquals("tomar desayuno", saved.getValue("alarmpicto"));

		// Removing by the same id 300 used in addState; the later null check shows the section is
		// gone from the file.
		alarms.removeState(300);
		assertTrue(alarms.save());
		assertNull(TutorModels.section(XMLConfig.load("AppAlarmas"), "state", "id", "300"));
	}

	@Test
	void pictosAreCreatedEditedAndRemovedOnlyWhenUnused() throws Exception {
		PictoBase pictos = m.models.pictoBase;
		// as SWTGalleryPanel2.onNewButtonClick and EditPictoDialog2
		File image = Files.copyFile(new File(Utils.DIR_ICONS, "hola.png"), new File(Utils.DIR_ICONS, "perro.png"), false, true);
		Picto perro = pictos.createPicto(image.getName(), image.getName(), null, new Color(255, 255, 255), image.getName(), "Hola");
		// modifyPicto returns the picto to keep using, so the result replaces perro; the colour 1,
		// 2, 3 is written as "1;2;3".
		perro = pictos.modifyPicto(perro, perro.getName(), "perro.png", "adios.wav", new Color(1, 2, 3), "Perro");
		pictos.pictoSetTags(perro, new String[] {"animales"});
		assertTrue(pictos.save());
		Config saved = picto("perro.png");
		assertEquals("Perro", saved.getValue("text"));
		assertEquals("1;2;3", saved.getValue("color"));
		assertEquals("adios.wav", saved.getValue("sound"));
		assertEquals("animales", saved.getValue("tags"));

		// as SWTGalleryPanel2.onRemoveButtonClick
		assertTrue(m.crawler.isPictoUsed(pictos.getPicto("adios")), "adios is a screen of Hola");
		assertTrue(m.crawler.isPictoUsed(pictos.getPicto("tia ana")), "tia ana is a contact");
		// perro is referenced by no screen or contact, so removing it is allowed.
		assertFalse(m.crawler.isPictoUsed(perro));
		pictos.removePicto(perro);
		assertTrue(pictos.save());
		assertNull(picto("perro.png"));
	}

	@Test
	void mediaInUseAreFoundInTheConfiguration() {
		// as AudioComposite, VideoComposite and EditPictoDialog2 before they remove a file
		assertTrue(m.crawler.isAudioUsed("tictac.wav"));
		assertTrue(m.crawler.isAudioUsed("adios.wav"), "the sound of a picto");
		assertTrue(m.crawler.isVideoUsed("paseo.avi"));
		assertFalse(m.crawler.isAudioUsed("ladrido.wav"));
		assertFalse(m.crawler.isVideoUsed("perros.avi"));
	}

	@Test
	void globalOptionsAreSavedWhereTheDeviceReadsThem() {
		// as DialogManagerOptions, NavegationDialog and TextImageDialog
		ScreenManagerModel screen = new ScreenManagerModel();
		screen.setGuide(true);
		screen.setUseTeacchHand(true);
		screen.setFrameColor(new Color(220, 138, 221));
		screen.setTypeTextGlobal(ScreenManagerModel.TYPE_TEXT_LOWERCASE);
		screen.save();
		m.models.mainMenuModel.setMainMenuColor(new Color(249, 240, 107));
		m.models.mainMenuModel.save();
		// as EventsDialog
		ServicesModel services = m.models.serviceModel;
		services.setPictoAccept("org.selralio.azahar.services.alarms.IAlarmsService", "despertador");
		services.setNotificationMode("org.selralio.azahar.apps.hola.AppHola", "NO_INTERRUPT");
		services.save();

		// Read back through the device's own ScreenConfiguration, loaded for an 800 by 480 screen,
		// not through the tutor's models.
		ScreenConfiguration device = new ScreenConfiguration();
		device.loadConfig("ScreenManager", new Point(800, 480), Platform.getInstance());
		assertTrue(device.useTeacch());
		assertTrue(device.useTeacchHand());
		// Colours are stored as "r;g;b", so 220, 138, 221 becomes "220;138;221".
		assertEquals("220;138;221", device.getFrameColor().toString());
		assertTrue(device.useLowerCaseText());
		assertEquals("249;240;107", XMLConfig.load("AppMainMenu").getValue("bgColor"));
		Config file = XMLConfig.load(new File(Utils.DIR_CONFIG, "services.xml"));
		// section returns null when no service matches, so a missing service fails here with a
		// NullPointerException rather than an assertion message.
		assertEquals("despertador", TutorModels.section(file, "service", "serviceclass",
				"org.selralio.azahar.services.alarms.IAlarmsService").getValue("pictoAccept"));
		Config notifications = TutorModels.section(file, "service", "serviceclass",
				"org.selralio.azahar.services.notifications.INotificationService");
		assertEquals("NO_INTERRUPT", TutorModels.section(notifications, "application", "name",
				"org.selralio.azahar.apps.hola.AppHola").getValue("mode"));
	}

	private static Config contact(String name) {
		// Returns null when no contact has that name, which the deletion check relies on.
		return TutorModels.section(XMLConfig.load(new File(Utils.DIR_CONFIG, "ContactBase.xml")), "contact", "name", name);
	}

	private static Config picto(String name) {
		Config file = XMLConfig.load(new File(Utils.DIR_CONFIG, "PictoBase.xml"));
		// Pictos sit inside the "pictos" section of PictoBase.xml, not at its top level.
		return TutorModels.section(file.getSection("pictos"), "picto", "name", name);
	}
}
