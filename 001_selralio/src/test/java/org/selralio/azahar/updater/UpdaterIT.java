/*
 * Rebuilds a 1.0 install in a fresh base directory by copying the test data tree. It then runs
 * Updater.main with that version and checks files, PictoBase, menu, services and per-application
 * configs. A device is then started on the migrated directory, and the test taps the hola icon and
 * waits for that application. The same directory is updated again as 2.0 to show that the second
 * run leaves services and the external-application command as they were.
 */
package org.selralio.azahar.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.BaseDir;
import org.selralio.azahar.core.Device;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;

/**
 * An install of 1.0 (test data "old": PictoBase without ids, images/, application names in
 * AppMainMenu.xml and Manager.xml, services.xml without the alarm service, a Spanish user) goes
 * through every step up to 2.0.1; the device program starts on the result and launches an
 * application; an install of 2.0 then gets only the 2.0.1 steps.
 */
class UpdaterIT {

	private static final String APPS = "org.selralio.azahar.apps.";

	@Test
	void oldInstallIsMigratedAndTheDeviceStartsOnIt() throws Exception {
		// The path is relative to the working directory, so the test must run from the folder that
		// contains 001_selralio.
		Path old = Path.of("001_selralio/src/test/resources/org/selralio/azahar/updater/old").toAbsolutePath();
		File base = BaseDir.prepare();
		try (Stream<Path> files = Files.walk(old)) {
			// Files.walk yields each directory before its contents, so every parent exists before
			// a file is copied into it. The root relativizes to an empty path, which resolves to
			// the base directory itself.
			for (Path path : (Iterable<Path>) files::iterator) {
				Path copy = base.toPath().resolve(old.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// The property is set before the updater runs, matching the Spanish user in the old data.
		System.setProperty("user.language", "es");

		Updater.main(new String[] {"1.0"});

		assertTrue(new File(base, "icons/images/foto.jpg").isFile());
		assertFalse(new File(base, "images").exists());
		assertFalse(new File(base, "cache").exists());
		assertFalse(new File(base, "audio/p_0uno.mp3").exists());

		Config pictobase = XMLConfig.load("PictoBase");
		assertEquals("1.0", pictobase.getValue("version"));
		Map<String, Config> pictos = new HashMap<>();
		for (Object o : pictobase.getSection("pictos").getSections("picto")) {
			Config picto = (Config) o;
			// The test fails unless each picto's id parses as a long.
			Long.parseLong(picto.getValue("id"));
			// Pictos are keyed by name, so a later duplicate name would replace an earlier entry.
			pictos.put(picto.getValue("name"), picto);
		}
		assertTrue(pictos.containsKey("p_1.svg"));
		assertTrue(pictos.containsKey("eventos sistema"));
		assertEquals("1", pictos.get("no alarma sistema").getValue("system"));
		assertTrue(pictos.containsKey("fotos sistema"));
		assertFalse(pictos.containsKey("movil sistema"));
		assertEquals("lesorges1.mp3", pictos.get("lesorges1").getValue("sound"));
		assertTrue(List.of(pictos.get("uno").getValue("apps").split(",")).containsAll(List.of("música", "radio")));

		Config menu = XMLConfig.load("AppMainMenu").getSection("state");
		assertEquals("eventos sistema", menu.getValue("notificationPicto"));
		assertEquals(List.of(APPS + "hola.AppHola", APPS + "tictac.AppTictac", APPS + "sms.AppSms"),
				values(menu.getSection("applications").getSections("application"), "name"));

		Config services = XMLConfig.load("services");
		Config notifications = (Config) services.getSections("service").get(0);
		assertEquals(List.of(APPS + "notifications.AppNotification", APPS + "mainmenu.AppMainMenu", APPS + "hola.AppHola",
				APPS + "tictac.AppTictac", APPS + "sms.AppSms"), values(notifications.getSections("application"), "name"));
		// Collapsing the modes with distinct leaves one element only when every application of the
		// first service has the same mode, here NO_INTERRUPT.
		assertEquals(List.of("NO_INTERRUPT"), values(notifications.getSections("application"), "mode").stream().distinct().toList());
		// subList(1, 2) selects the second service alone, which must be the alarm service added by
		// the migration.
		assertEquals(List.of("org.selralio.azahar.services.alarms.IAlarmsService"),
				values(services.getSections("service").subList(1, 2), "serviceclass"));

		Config phrase = (Config) XMLConfig.load("AppHola").getSections("state").get(1);
		assertEquals("%config_phrase_columns=su;verb;pred", phrase.getValue("columns"));
		assertEquals("Menu", XMLConfig.load("AppPhotoAlbum").getSection("state").getValue("mode"));
		assertEquals("L\"/usr/bin/xcalc\"", XMLConfig.load("AppExternApp").getSection("state").getValue("cmd"));
		for (File file : new File(base, "config").listFiles()) {
			// Splitting on "<?xml" with limit -1 gives one more piece than there are declarations.
			// A file holding two declarations gives 3 pieces and fails, naming the file.
			assertTrue(Files.readString(file.toPath()).split("<\\?xml", -1).length <= 2, file.getName());
		}

		Device.start(base);
		// waitFor polls the condition up to the given limit and uses the description in its
		// failure message.
		Device.waitFor("the migrated applications' icons", 10, () -> Device.icons().stream()
				.map(i -> i.getPicto().getName()).toList().containsAll(List.of("hola", "reloj", "mensajes")));
		Device.tap(Device.icon("hola"));
		Device.waitFor("the hola application", 30, () -> (APPS + "hola.AppHola").equals(Device.current()));
		Device.exit();

		// the result is a 2.0 install with the device's image cache: only the 2.0.1 steps run
		Updater.main(new String[] {"2.0"});
		assertFalse(new File(base, "cache").exists());
		// A count of 2 shows that the second run added no further service.
		assertEquals(2, XMLConfig.load("services").getSections("service").size());
		assertEquals("L\"/usr/bin/xcalc\"", XMLConfig.load("AppExternApp").getSection("state").getValue("cmd"));
	}

	/**
	 * Reads the key from each section in list order, casting each element to Config.
	 */
	private static List<String> values(List<?> sections, String key) {
		List<String> values = new ArrayList<>();
		for (Object section : sections) {
			values.add(((Config) section).getValue(key));
		}
		return values;
	}
}
