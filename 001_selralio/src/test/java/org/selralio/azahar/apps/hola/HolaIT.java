/*
 * Exercises the greeting application on one program start shared by both tests. An expression
 * picto must fill its panel and play its sound, and the phrase builder copies one picto from each
 * column into a phrase that is then played in order. Each test ends on the main menu so the next
 * one starts there.
 */
package org.selralio.azahar.apps.hola;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.selralio.azahar.core.Device;
import org.selralio.azahar.core.ui.component.Icon;

class HolaIT {

	@BeforeAll
	static void start() throws Exception {
		Device.start();
	}

	@AfterAll
	static void exit() {
		Device.exit();
	}

	@Test
	void anExpressionShowsItsPictoFullScreenAndPlaysItsSound() {
		Device.tap(Device.icon("hola"));
		Device.tap(Device.icon("saludos"));
		Device.tap(Device.icon("buenos dias"));
		Device.waitFor("the expression alone", 10, () -> Device.icons().size() == 1
				&& Device.icons().get(0).getPicto().getName().equals("buenos dias"));
		Icon expression = Device.icons().get(0);
		// Full screen means the icon has the same size as its parent panel; both sizes are read on
		// the display thread.
		assertEquals(Device.ui(() -> expression.getParent().getSize()), Device.ui(() -> expression.getSize()));
		assertTrue(Device.played().contains("audio/buenos_dias.wav"), Device.played().toString());

		Device.tap(expression);
		Device.menu();
	}

	@Test
	void thePhraseTakesOnePictoOfEachColumnAndIsPlayedInOrder() {
		Device.tap(Device.icon("hola"));
		Device.tap(Device.icon("frase"));
		for (String word : List.of("yo", "comer", "pan")) {
			Device.tap(Device.icon(word));
			// the picto picked in its column goes into the phrase, below the columns
			Device.waitFor("the phrase with " + word, 10, () -> named(word).size() == 2);
		}
		Device.tap(named("pan").get(1));
		Device.menu();
		assertTrue(Collections.indexOfSubList(Device.played(),
				List.of("audio/yo.wav", "audio/comer.wav", "audio/pan.wav")) >= 0, Device.played().toString());
	}

	/**
	 * Keeps the visible icons whose picto name matches exactly, in the order Device.icons()
	 * collects them.
	 */
	private static List<Icon> named(String picto) {
		return Device.icons().stream().filter(i -> i.getPicto().getName().equals(picto)).collect(Collectors.toList());
	}
}
