package org.selralio.azahar.tutor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.util.Files;

/**
 * DialogInstallApp's Uninstall and Install buttons, through ApplicationManager. An
 * uninstalled application loses its jar, its configuration and its notification entry; installing
 * a jar (here one built for an older framework, with a screen that has no parameters) copies it
 * to apps/ and extracts its configuration, and installing it again over itself keeps the
 * configuration the tutor has changed.
 */
class TutorInstallIT {

	private static final String RADIO = "org.selralio.azahar.apps.radio.AppRadio";

	@Test
	void applicationJarsAreUninstalledAndInstalledAgain() throws Exception {
		TutorModels m = new TutorModels();
		File jar = new File(Utils.DIR_APPS, "radio.jar");
		File chosen = Files.copyFile(jar, new File(m.base, "radio.jar"), false, false);
		try (FileSystem fs = FileSystems.newFileSystem(chosen.toPath())) {
			Path manifest = fs.getPath("META-INF/MANIFEST.MF");
			java.nio.file.Files.writeString(manifest,
					java.nio.file.Files.readString(manifest).replaceFirst("Azahar-Version: .*", "Azahar-Version: 0.1"));
			// a screen definition with no parameters element
			Path layout = fs.getPath("org/selralio/azahar/apps/radio/layout.xml");
			java.nio.file.Files.writeString(layout, java.nio.file.Files.readString(layout)
					.replaceFirst("(?s)(StRadio\">)\\s*<parameters>.*?</parameters>", "$1"));
		}
		File config = XMLConfig.getConfigFile("AppRadio");

		assertTrue(m.appManager.uninstallAppJar(RADIO));
		assertFalse(jar.exists());
		assertFalse(config.exists());
		assertNull(m.appManager.getAppInfoByClassName(RADIO));
		assertNull(m.models.serviceModel.getNotificationMode(RADIO));

		assertNotNull(m.appManager.installAppJar(chosen.getPath()));
		assertTrue(jar.exists());
		Config extracted = XMLConfig.load("AppRadio");
		assertEquals(3, extracted.getSections("state").size());
		assertEquals("NO_INTERRUPT", m.models.serviceModel.getNotificationMode(RADIO));

		extracted.setValue("changed", "yes");
		XMLConfig.save(extracted, "AppRadio");
		assertNotNull(m.appManager.installAppJar(chosen.getPath()));
		assertEquals("yes", XMLConfig.load("AppRadio").getValue("changed"));
	}
}
