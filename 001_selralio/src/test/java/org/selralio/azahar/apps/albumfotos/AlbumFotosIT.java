/*
 * Drives the photo album app end to end on a started device: one album opens as a menu of its
 * photos, another as a scroll panel, and a photo taken with the camera and confirmed shows up
 * first in the first album. Each step taps an icon and then waits, with a limit of 10, until the
 * shown pictos match what is expected.
 */
package org.selralio.azahar.apps.albumfotos;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.core.Device;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.component.Button;
import org.selralio.azahar.core.ui.panel.ScrollPanel;

class AlbumFotosIT {

	/**
	 * Names of the pictos of the icons now shown, in the order Device.icons gives them, so a whole
	 * screen can be compared with one list.
	 */
	private static List<String> shown() {
		return Device.icons().stream().map(i -> i.getPicto().getName()).collect(Collectors.toList());
	}

	@Test
	void theAlbumsShowTheirPhotosAndAPhotoTakenJoinsTheFirstAlbum() throws Exception {
		Device.start();

		Device.tap(Device.icon("fotos"));
		Device.tap(Device.icon("album vacaciones"));
		// List equality checks both the count and the order, so the menu must hold exactly these
		// two photos, playa first.
		Device.waitFor("the album as a menu", 10, () -> shown().equals(List.of("foto playa", "foto parque")));
		Device.tap(Device.icon("foto parque"));
		Device.waitFor("the photo", 10, () -> shown().equals(List.of("foto parque")));
		Device.tap(Device.icon("foto parque"));
		Device.menu();

		Device.tap(Device.icon("fotos"));
		Device.tap(Device.icon("album familia"));
		Device.waitFor("the album as a scroll", 10, () -> Device.components(ScrollPanel.class).size() == 1
				&& shown().equals(List.of("foto familia", "foto playa")));
		// its arrow images are shipped: nothing but debug lines about them in the log
		assertTrue(Files.readAllLines(new File(Device.base, "log/azahar.log").toPath()).stream()
				.noneMatch(l -> l.contains("arrow") && !l.contains("[DEBUG]")));
		Device.tap(Device.icon("foto familia"));
		Device.menu();

		Device.tap(Device.icon("fotos"));
		Device.tap(Device.icon("camara fotos"));
		Device.waitFor("the camera", 10, () -> Device.icons().isEmpty());
		// The camera view has no icons; after a 500 pause, a click in the view brings a question
		// with two buttons, answered with the one reading Sí.
		Device.sleep(500);
		Device.click(400, 300);
		Device.waitFor("the question", 10, () -> Device.components(Button.class).size() == 2);
		Device.tap(Device.components(Button.class).stream().filter(b -> b.getText().equals("Sí")).findFirst().get());
		Device.menu();

		// the photo is saved under icons/, made a picto of the photos tag, and put first in the first album
		Picto photo = Arrays.stream(PictoBase.getInstance().getPictos("Fotos"))
				.filter(p -> p.getName().endsWith(".bmp")).findFirst().get();
		assertTrue(new File(Device.base, "icons/" + photo.getName()).isFile());
		Device.tap(Device.icon("fotos"));
		Device.tap(Device.icon("album vacaciones"));
		Device.waitFor("the new photo in the album", 10, () -> shown().equals(List.of(photo.getName(), "foto playa", "foto parque")));
		Device.exit();
	}
}
