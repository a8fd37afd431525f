package org.selralio.azahar.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.core.ui.component.Icon;

class DeviceStartIT {

	@Test
	void mainMenuShowsEveryApplicationFromTheCacheAndTheExitGestureEndsIt() throws Exception {
		Device.start();
		List<String> pictos = Device.icons().stream().map(i -> i.getPicto().getName())
				.collect(Collectors.toList());
		assertTrue(pictos.containsAll(List.of("hola", "reloj", "radio", "musica",
				"mensajes", "video", "fotos", "guia", "programas")), pictos.toString());
		// the icons are drawn from the files that the image cache helper wrote
		Device.waitFor("the cached icon", 30, () -> new File(Device.base, "cache/72x72/icons/hola.png").isFile());

		Device.exit();
		assertFalse(Manager.getInstance().isAlive());
	}
}
