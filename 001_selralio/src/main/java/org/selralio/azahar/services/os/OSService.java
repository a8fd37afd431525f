package org.selralio.azahar.services.os;

import org.selralio.azahar.services.IService;

/**
 * Services of the operating system: running commands and opening documents or URLs with the
 * program the system has for them.
 */
public interface OSService extends IService {

	/**
	 * Opens a document or a URL with the program the system associates with it.
	 */
	void openFile(String file);

	/**
	 * Runs a command line: the program, then its arguments.
	 */
	void execute(String command);
}
