/*
 * Taps through the programs menu to a launch entry and checks that its command ran, waiting up to
 * 15 s for the file it writes to become non-empty; any old file is deleted first so it cannot pass
 * the wait.
 */
package org.selralio.azahar.apps.externapp;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.selralio.azahar.core.Device;

class ExternAppIT {

	@Test
	void aLaunchEntryRunsItsCommand() throws Exception {
		Device.start();
		// the command of the entry "fecha" writes this file
		File written = new File("/tmp/azahar_fecha.txt");
		written.delete();

		Device.tap(Device.icon("programas"));
		Device.tap(Device.icon("utilidades"));
		Device.tap(Device.icon("fecha"));
		Device.waitFor("the command's file", 15, () -> written.length() > 0);
		Device.menu();
		Device.exit();
	}
}
