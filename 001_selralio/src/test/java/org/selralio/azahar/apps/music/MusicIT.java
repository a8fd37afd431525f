/*
 * Plays a singer's song from the music menu and checks that the player starts, that the song file
 * shows up in the play log, and that a second tap on the same icon stops it within 2 s.
 */
package org.selralio.azahar.apps.music;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.core.Device;
import org.selralio.azahar.core.audio.AudioPlayer;

class MusicIT {

	@Test
	void aSingersSongPlaysUntilTapped() throws Exception {
		Device.start();
		AudioPlayer player = AudioPlayer.getInstance();

		Device.tap(Device.icon("musica"));
		Device.tap(Device.icon("cantante dos"));
		Device.tap(Device.icon("cancion tres"));
		Device.waitFor("the song", 10, player::isPlaying);
		assertTrue(Device.played().contains("music/cancion_tres.wav"), Device.played().toString());

		Device.tap(Device.icon("cancion tres"));
		// the song lasts 5 s: it stops by the tap
		Device.waitFor("the song to stop", 2, player::isStopped);
		Device.menu();
		Device.exit();
	}
}
