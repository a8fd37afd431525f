package org.selralio.azahar.services.log;

import java.io.OutputStream;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.services.IService;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.log.impl.DefaultLog;
import org.selralio.azahar.services.log.impl.LogFactory;
import org.selralio.azahar.services.log.impl.LogImpl;

/**
 * Entorno de ejecucion de registro de actividad
 * 
 */
public class LogService implements Log, IService {

	/** Indicador de mostrar los mensajes de error */
	private static final String KEY_VIEW_ERROR = "viewerror";

	/** Indicador de mostrar los mensajes de depuracion */
	private static final String KEY_VIEW_DEBUG = "viewdebug";

	/** Indicador de mostrar los mensajes de informacion */
	private static final String KEY_VIEW_INFO = "viewinfo";

	/** Clave del valor Host del servidor de log remoto */
	private static final String KEY_HOST = "host";

	/** Clave del valor Puerto del servidor de log remoto */
	private static final String KEY_PORT = "port";

	/** Clave del valor MaxSize para definir el tamaño máximo del log */
	private static final String KEY_LOG_MAX_SIZE = "maxsize";

	/** Implementacion interna */
	private LogImpl log;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.log.Log#logDebug(java.lang.String)
	 */
	public synchronized void logDebug (String message) {
		// Before start and after stop there is no implementation, so messages are dropped
		// silently.
		if (this.log != null) {
			this.log.logDebug(message);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.log.Log#logError(java.lang.String)
	 */
	public synchronized void logError (String error) {
		if (this.log != null) {
			this.log.logError(error);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.log.Log#logInfo(java.lang.String)
	 */
	public synchronized void logInfo (String message) {
		if (this.log != null) {
			this.log.logInfo(message);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.log.Log#logThrowable(java.lang.Throwable)
	 */
	public synchronized void logThrowable (Throwable throwable) {
		if (this.log != null) {
			this.log.logThrowable(throwable);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.IService#getServiceInterface()
	 */
	public String getServiceInterface () {
		// The interface class is resolved once and cached in a static field; a concurrent first
		// call just resolves the same class again.
		Class clazz = serviceInterfaceClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("org.selralio.azahar.services.log.Log");
			} catch (ClassNotFoundException e) {
				// The checked exception is rethrown as an Error so the method needs no throws
				// clause.
				throw new NoClassDefFoundError(e.getMessage());
			}
			serviceInterfaceClass = clazz;
		}
		return clazz.getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.IService#start()
	 */
	public synchronized void start (IServiceContext context, Config config)
			throws Exception {

		// FLAGS de visualizacion
		int optionFlags = 0;
		// Each enabled key sets its own bit; keys that read false add nothing.
		if (config.getBoolValue(KEY_VIEW_DEBUG)) {
			optionFlags |= DefaultLog.FLAG_VIEW_DEBUG;
		}
		if (config.getBoolValue(KEY_VIEW_ERROR)) {
			optionFlags |= DefaultLog.FLAG_VIEW_ERROR;
		}
		if (config.getBoolValue(KEY_VIEW_INFO)) {
			optionFlags |= DefaultLog.FLAG_VIEW_INFO;
		}

		// Log maximum file size in bytes
		long logMaxSize = Long.parseLong(config.getValue(KEY_LOG_MAX_SIZE));

		// File OutputStream
		String name = config.getValue("logName");
		// Returns null when the log directory or file cannot be opened; the fallbacks below handle
		// that.
		OutputStream fileOut = LogFactory.openFileOutputStream(name, logMaxSize);

		// Socket OutputStream
		String host = config.getValue(KEY_HOST);
		// Remote logging is used only when a host is configured; the port defaults to 8080.
		if (host != null) {
			int port = config.getIntValue(KEY_PORT, 8080);
			OutputStream socketOut = LogFactory.openSocketOutputStream(host,
					port);
			// If the socket cannot be opened, log stays null and the file-only branch below is
			// tried.
			if (socketOut != null) {
				OutputStream[] streams = { fileOut, socketOut };
				this.log = LogFactory
						.createMultipleLog(streams, optionFlags);
			}
		}
		if (this.log == null && fileOut != null) {
			this.log = LogFactory.createLog(fileOut, optionFlags);
		}
		// Last resort is console output, so log is never null after start returns normally.
		if (this.log == null) {
			DefaultLog sysLog = new DefaultLog();
			sysLog.init(System.out, optionFlags);
			this.log = sysLog;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.IService#stop()
	 */
	public synchronized void stop () throws Exception {
		if (this.log != null) {
			// Clearing the field makes later log calls no-ops until the next start.
			this.log.close();
			this.log = null;
		}
	}

	/** Clase de la interfaz del servicio, cargada bajo demanda */
	static Class serviceInterfaceClass;

}
