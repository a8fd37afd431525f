/*
 * Plays a listed video and records a new one through the video application, on a base directory
 * prepared before the start so an extra clip can be added. play taps a video picto, waits for the
 * player's play button, taps it, and checks that getting back to the main menu takes at least the
 * clip's length, counted from the tap on play.
 */
package org.selralio.azahar.apps.video;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.BaseDir;
import org.selralio.azahar.core.Device;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.component.Button;
import org.selralio.azahar.core.ui.component.Icon;

class VideoIT {

	/** Plays the video of that picto with the player's buttons; it lasts as long as its file. */
	private static void play(String video, long millis) {
		Device.tap(Device.icon(video));
		Icon play = Device.icon("play sistema");
		Device.waitFor("the video ready", 10, play::isEnabled);
		// the progress bar of the player, a class of the application's own jar
		assertTrue(Device.components(Component.class).stream().anyMatch(c -> c.getClass().getSimpleName().equals("ProgressBar")));
		long start = System.currentTimeMillis();
		Device.tap(play);
		Icon pause = Device.icon("pausar sistema");
		Device.waitFor("the video playing", 10, pause::isEnabled);
		Device.menu();
		assertTrue(System.currentTimeMillis() - start >= millis);
	}

	@Test
	void aVideoOfTheListPlaysAndARecordedOneIsSavedToTheMenu() throws Exception {
		File base = BaseDir.prepare();
		// three clips recorded before: the next one is the fourth
		Files.copy(new File(base, "video/paseo.avi").toPath(), new File(base, "video/video 3.avi").toPath());
		Device.start(base);

		Device.tap(Device.icon("video"));
		Device.tap(Device.icon("lista videos"));
		Device.icon("video fiesta");
		play("video paseo", 3000);

		Device.tap(Device.icon("video"));
		Device.tap(Device.icon("grabador video"));
		Device.tap(Device.icon("grabar sistema"));
		Device.sleep(1000);
		Icon stop = Device.icon("stop sistema");
		Device.waitFor("the recording", 10, stop::isEnabled);
		Device.tap(stop);
		Device.waitFor("the question", 10, () -> Device.components(Button.class).size() == 2);
		// Of the two buttons of the question, the one reading "Sí" keeps the recording so it is
		// saved to the menu.
		Device.tap(Device.components(Button.class).stream().filter(b -> b.getText().equals("Sí")).findFirst().get());
		Device.menu();
		assertTrue(new File(Device.base, "video/video 4.avi").isFile());

		Device.tap(Device.icon("video"));
		play("video 4", 1000);
		Device.exit();
	}
}
