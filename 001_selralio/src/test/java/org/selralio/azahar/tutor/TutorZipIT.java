package org.selralio.azahar.tutor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.selralio.azahar.BaseDir;
import org.selralio.azahar.Framework;
import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.tutor.zip.Zip;
import org.selralio.azahar.util.Files;

/**
 * The configuration is exported to a zip and imported back as DialogManagerOptions does
 * it. Zip packs paths relative to the working directory, as the program runs in its base
 * directory, so each step runs in a JVM started there (main below). The import wipes every data
 * folder, so whatever it wipes must come back from the zip. A data folder may be missing (no music
 * stored yet).
 */
class TutorZipIT {

	private static final String[] IMPORT_DIRS = {Utils.DIR_APPS, Utils.DIR_AUDIO, Utils.DIR_CACHE, Utils.DIR_CONFIG,
			Utils.DIR_ICONS, Utils.DIR_MUSIC, Utils.DIR_VIDEO};

	@Test
	void anExportedConfigurationIsImportedBackWhole() throws Exception {
		File base = BaseDir.prepare();
		Files.deletes(new File(base, "music"), null);
		File zip = new File(base.getParentFile(), base.getName() + "-copia");
		run(base, "export", zip.getPath());
		new File(base, "video/otro.avi").createNewFile();
		new File(base, "config/ContactBase.xml").delete();

		run(base, "import", zip.getPath() + ".zip");
		assertTrue(new File(base, "video/paseo.avi").isFile());
		assertFalse(new File(base, "video/otro.avi").exists());
		assertTrue(new File(base, "audio/alarms/voice/aviso.wav").isFile());
		assertTrue(new File(base, "config/ContactBase.xml").isFile());
		assertTrue(new File(base, "apps/hola.jar").isFile());
	}

	private static void run(File dir, String... args) throws Exception {
		String[] command = {System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				TutorZipIT.class.getName(), args[0], args[1]};
		Process process = new ProcessBuilder(command).directory(dir).inheritIO().start();
		assertEquals(0, process.waitFor(), String.join(" ", args));
	}

	/** Exports the configuration to args[1] (".zip" is added) or imports it from args[1]. */
	public static void main(String[] args) throws Exception {
		Log.init("tutor");
		Display display = new Display();
		WaitDialog wait = new WaitDialog(new Shell(display), args[0]);
		File file = new File(args[1]);
		Zip zip = new Zip(file, args[0].equals("export"), wait);
		if (args[0].equals("export")) {
			wait.setProgressValue(zip.getNumFilesToZip());
		} else {
			BufferedReader version = new BufferedReader(new InputStreamReader(zip.openEntry("version")));
			if (!Framework.getInstance().getAzaharVersion().equals(version.readLine()))
				System.exit(2);
			for (String dir : IMPORT_DIRS)
				Files.deletes(new File(dir), null);
			wait.setProgressValue(zip.getNumFilesToUnzip(args[1]));
			zip.setUnZipCloseWaitDialog(true);
		}
		// as the delete thread does, here before the extraction has begun to wait for it
		zip.release();
		Thread thread = new Thread(zip);
		thread.setDaemon(true);
		thread.start();
		wait.open();
		thread.join();
		System.exit(zip.getException() == null ? 0 : 1);
	}
}
