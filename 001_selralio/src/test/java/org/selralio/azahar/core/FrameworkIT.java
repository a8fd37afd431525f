/*
 * Checks framework pieces without the screen, on a base directory prepared once for all tests:
 * configuration trees saved to XML and read back, a Runner operation that calls syncExec on its
 * own runner without blocking, and the picto base loading shipped pictos and saving new ones.
 */
package org.selralio.azahar.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.selralio.azahar.BaseDir;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.utilities.Runner;

class FrameworkIT {

	static File base;

	@BeforeAll
	static void setUp() throws Exception {
		base = BaseDir.prepare();
	}

	@Test
	void configIsSavedAndReadBack() {
		Config root = new Config("test");
		root.setIntValue("size", 3);
		Config section = new Config("state", root);
		section.setValue("class", "x.StA");
		section.setBoolValue("enabled", true);
		assertTrue(XMLConfig.save(root, "Saved"));

		Config read = XMLConfig.load("Saved");
		assertEquals(3, read.getIntValue("size"));
		// Section lookup ignores case: a section created as "state" is found as "STATE".
		assertEquals("x.StA", read.getSection("STATE").getValue("class"));
		assertTrue(read.getSection("state").getBoolValue("enabled"));
		assertThrows(IllegalArgumentException.class, () -> XMLConfig.load("Missing"));
	}

	@Test
	void aRunnerOperationMayRunAnotherOnTheSameRunnerAndWait() throws Exception {
		// as a player's stop notice, run by the player's runner, may call the player again
		Runner runner = new Runner();
		CountDownLatch done = new CountDownLatch(1);
		// If syncExec from inside the runner waited for its own thread, the latch would never
		// count down and the 5 s await would fail.
		runner.asyncExec(() -> runner.syncExec(done::countDown));
		assertTrue(done.await(5, TimeUnit.SECONDS));
		runner.stop();
	}

	@Test
	void pictoBaseLoadsTheShippedPictosAndSavesNewOnes() {
		PictoBase base = PictoBase.getInstance();
		Picto picto = base.getPicto("ELEGIR sistema");
		assertNotNull(picto);
		assertEquals("elegir.png", picto.getImage());

		base.createPicto("nuevo", "nuevo.png", null, new Color(1, 2, 3), "Nuevo", "tag");
		assertTrue(base.save());
		Config saved = null;
		for (Object o : XMLConfig.load("PictoBase").getSection("pictos").getSections("picto")) {
			if ("nuevo".equals(((Config) o).getValue("name"))) {
				saved = (Config) o;
			}
		}
		// The Color(1, 2, 3) of the new picto is written as its three parts joined by semicolons.
		assertEquals("1;2;3", saved.getValue("color"));
	}
}
