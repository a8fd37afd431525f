/*
 * Tests the clock application on one program start shared by all tests; each test starts a clock
 * from the clock menu through startClock, which waits until the first visible Clock is running.
 * The tests check that every clock kind counts down and plays the finish sound once, that the
 * clock has still counted down after the tutor-mode dialog is cancelled, and that the dialog's
 * minute buttons change the remaining time.
 */
package org.selralio.azahar.apps.tictac;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.selralio.azahar.core.Device;
import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.ui.component.Clock;

class TictacIT {

	private static final String FINISH = "audio/tictac/finish/fin.wav";

	@BeforeAll
	static void start() throws Exception {
		Device.start();
	}

	@AfterAll
	static void exit() {
		Device.exit();
	}

	private static Clock startClock(String picto) {
		Device.tap(Device.icon("reloj"));
		Device.tap(Device.icon(picto));
		Device.waitFor("the clock", 10, () -> Device.components(Clock.class).get(0).isRunning());
		return Device.components(Clock.class).get(0);
	}

	@Test
	void theClassicBarAndSandClocksCountDownAndEndWithTheirSound() {
		for (String picto : List.of("reloj clasico", "reloj barra", "reloj arena")) {
			// Counting finish sounds before and after isolates this clock's finish, since the log
			// keeps the sounds of the clocks before it.
			int finished = Collections.frequency(Device.played(), FINISH);
			Clock clock = startClock(picto);
			long remaining = clock.getTimeRemaining();
			Device.waitFor("the count down", 5, () -> clock.getTimeRemaining() < remaining);
			// The clock's end brings back the main menu, so the finish sound is checked only after
			// menu() returns.
			Device.menu();
			assertEquals(finished + 1, Collections.frequency(Device.played(), FINISH), picto);
		}
	}

	@Test
	void aTutorModePauseIsLeftOutOfTheCountDown() {
		Clock clock = startClock("reloj clasico");
		long remaining = clock.getTimeRemaining();
		Device.tutorMode();
		Device.sleep(3000);
		Device.pressButton(Manager.getLangBundle().getString("tutor_mode_btn_cancel"));
		Device.sleep(1500);
		assertTrue(clock.getTimeRemaining() < remaining, clock.getTimeRemaining() + " after " + remaining);
		Device.menu();
	}

	@Test
	void theTutorModeDialogAddsAndRemovesMinutes() {
		Clock clock = startClock("reloj clasico");
		Device.tutorMode();
		Device.pressButton(Manager.getLangBundle().getString("+1_min"));
		Device.pressButton(Manager.getLangBundle().getString("tutor_mode_btn_accept"));
		assertTrue(clock.getTimeRemaining() > 60000, "" + clock.getTimeRemaining());

		Device.tutorMode();
		Device.pressButton(Manager.getLangBundle().getString("-5_min"));
		Device.pressButton(Manager.getLangBundle().getString("tutor_mode_btn_accept"));
		Device.menu();
		assertEquals(0, clock.getTimeRemaining());
	}
}
