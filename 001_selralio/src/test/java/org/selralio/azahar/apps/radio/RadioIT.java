package org.selralio.azahar.apps.radio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.core.Device;
import org.selralio.azahar.core.audio.AudioPlayer;

class RadioIT {

	@Test
	void aStationPlaysItsUrlUntilTapped() throws Exception {
		Device.start();
		// the shipped URLs are paths relative to the program's working directory, which this JVM's is not
		Path config = new File(Device.base, "config/AppRadio.xml").toPath();
		Files.writeString(config, Files.readString(config).replace("radiourl=\"", "radiourl=\"" + Device.base + "/"));
		AudioPlayer player = AudioPlayer.getInstance();

		Device.tap(Device.icon("radio"));
		Device.tap(Device.icon("radio uno"));
		Device.waitFor("the station", 10, player::isPlaying);
		assertTrue(Device.played().contains("audio/radio/uno.wav"), Device.played().toString());

		Device.tap(Device.icon("radio uno"));
		// the station's file lasts 5 s: it stops by the tap
		Device.waitFor("the station to stop", 2, player::isStopped);
		Device.menu();
		Device.exit();
	}
}
