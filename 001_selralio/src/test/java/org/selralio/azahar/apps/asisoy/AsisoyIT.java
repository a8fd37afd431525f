/*
 * Drives the guide application as a user would, through the main menu: a category opens two
 * message groups, the first group shows and plays its three pictos in order, and a sequence entry
 * runs a slide show that moves on by itself. Each section ends back on the main menu before the
 * next begins.
 */
package org.selralio.azahar.apps.asisoy;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.core.Device;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.ui.panel.SlideShowPanel;

class AsisoyIT {

	@Test
	void aMenuCategoryOpensItsMessagesAndASequenceShowsThemInTurn() throws Exception {
		Device.start();

		Device.tap(Device.icon("guia"));
		Device.tap(Device.icon("comida"));
		Device.waitFor("the messages", 10, () -> Device.components(GroupPanel.class).size() == 2);
		Device.tap(Device.components(GroupPanel.class).get(0));
		Device.waitFor("the message", 10, () -> Device.icons().stream().map(i -> i.getPicto().getName())
				.collect(Collectors.toList()).equals(List.of("yo", "comer", "pan")));
		// indexOfSubList looks for the three sounds played one right after another anywhere in the
		// log, so sounds played earlier do not spoil the check.
		Device.waitFor("the message played", 10, () -> Collections.indexOfSubList(Device.played(),
				List.of("audio/yo.wav", "audio/comer.wav", "audio/pan.wav")) >= 0);
		Device.tap(Device.icon("comer"));
		Device.menu();

		Device.tap(Device.icon("guia"));
		Device.tap(Device.icon("mi dia"));
		Device.waitFor("the slide show", 10, () -> !Device.components(SlideShowPanel.class).isEmpty());
		SlideShowPanel show = Device.components(SlideShowPanel.class).get(0);
		// the show moves on to the second message by itself; taps are taken between the moves
		Device.waitFor("the second message", 15, () -> show.getSelectionIndex() == 1 && show.isEnabled());
		Device.tap(show);
		Device.menu();
		Device.exit();
	}
}
