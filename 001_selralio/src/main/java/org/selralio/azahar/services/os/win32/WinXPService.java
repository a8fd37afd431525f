package org.selralio.azahar.services.os.win32;

import java.io.IOException;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.jna.win.win32.Shell32;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.os.OSService;

/**
 * OSService of the desktop systems. On Windows it uses ShellExecute; elsewhere a shell runs
 * the command and xdg-open opens the documents.
 */
public class WinXPService implements OSService {

	private static final int SW_SHOWNORMAL = 1;

	public void start(IServiceContext context, Config config) {}

	public void stop() {}

	public String getServiceInterface() {
		return OSService.class.getName();
	}

	public void openFile(String file) {
		if (Platform.getInstance().isWindows()) {
			// Shell32 is touched only here, so the library is loaded only on Windows.
			Shell32.INSTANCE.ShellExecute(null, "open", file, null, null, SW_SHOWNORMAL);
		} else {
			start(new ProcessBuilder("xdg-open", file));
		}
	}

	public void execute(String command) {
		if (Platform.getInstance().isWindows()) {
			// The program is the first word, or the first quoted string.
			String program = command.trim();
			String params = null;
			int end = program.startsWith("\"") ? program.indexOf('"', 1) + 1 : program.indexOf(' ');
			if (end > 0 && end < program.length()) {
				params = program.substring(end).trim();
				program = program.substring(0, end);
			}
			Shell32.INSTANCE.ShellExecute(null, "open", program, params, null, SW_SHOWNORMAL);
		} else {
			start(new ProcessBuilder("sh", "-c", command));
		}
	}

	private static void start(ProcessBuilder builder) {
		try {
			builder.inheritIO().start();
		} catch (IOException e) {
			Log.logThrowable(e);
		}
	}
}
