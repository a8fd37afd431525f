/*
 * Static front for the application log: init starts the log service from the stored "log"
 * configuration and falls back to a console log if that fails.
 */
package org.selralio.azahar.core.utilities;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.services.log.LogService;
import org.selralio.azahar.services.log.impl.LogFactory;

public final class Log {

	private static LogService logService = new LogService();
	
	private static org.selralio.azahar.services.log.Log privLog;
	
	/**
	 * Must run before any logging method, since privLog stays null until it does; returns false
	 * when the fallback console log is in use.
	 */
	public static boolean init(String name) {
		boolean res;
		Config config = XMLConfig.load("log");
		
		try {
			config.setValue("logName", name);
			logService.start(null, config);

			privLog = logService;
			res=true;
		} catch (Exception ex) {
			ex.printStackTrace();

			// Fall back to a console log
			privLog = LogFactory.createLog(System.out, 7);
			res=false;
		}
		return res;
	}
	
	public static void logDebug(String debug) {
		privLog.logDebug(debug);
	}

	public static void logError(String error) {
		privLog.logError(error);
	}
	
	public static void logInfo(String info) {
		privLog.logInfo(info);
	}
	
	public static void logThrowable(Throwable t) {
		privLog.logThrowable(t);
	}

}
