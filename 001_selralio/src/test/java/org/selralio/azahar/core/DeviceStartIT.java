package org.selralio.azahar.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.BaseDir;
import org.selralio.azahar.core.ui.component.Icon;

class DeviceStartIT {

	@Test
	void mainMenuShowsEveryApplicationFromTheCacheAndTheExitGestureEndsIt() throws Exception {
		File base = BaseDir.prepare();
		// neither a jar that cannot be read nor an unreadable contacts file stops the start, and
		// every other application is still registered
		new File(base, "apps/0bad.jar").createNewFile();
		new FileOutputStream(new File(base, "config/ContactBase.xml")).close();
		Device.start(base);
		for (File jar : new File(base, "apps").listFiles((d, n) -> !n.equals("0bad.jar"))) {
			try (JarFile j = new JarFile(jar)) {
				assertTrue(Manager.getInstance().isApplicationInstalled(
						j.getManifest().getMainAttributes().getValue("App-Class")), jar.getName());
			}
		}
		Device.waitFor("every application icon", 10, () -> Device.icons().stream().map(i -> i.getPicto().getName())
				.collect(Collectors.toList()).containsAll(List.of("hola", "reloj", "radio", "musica",
						"mensajes", "video", "fotos", "guia", "programas")));
		// the icons are drawn from the files that the image cache helper wrote
		Device.waitFor("the cached icon", 30, () -> new File(Device.base, "cache/72x72/icons/hola.png").isFile());

		Device.exit();
		assertFalse(Manager.getInstance().isAlive());
	}
}
