package org.selralio.azahar.services.log.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.selralio.azahar.core.utilities.Utils;

/**
 * Factoria de entornos de registro de actividad
 * 
 */
public abstract class LogFactory {

	/* Extension para los ficheros .log */
	private static final String LOG_EXTENSION = ".log";

	/**
	 * Construcion del objeto de registro. Los mensajes son escritos por el flujo
	 * de salida especificado
	 * 
	 * @param out
	 *            Flujo de salida de los mensajes de consola
	 * @param optionFlags
	 *            Flags de visibilidad de los mensajes.
	 * @return El objeto de registro.
	 * @see DefaultLog#FLAG_VIEW_DEBUG
	 * @see DefaultLog#FLAG_VIEW_ERROR
	 * @see DefaultLog#FLAG_VIEW_INFO
	 */
	public static LogImpl createLog (OutputStream out, int optionFlags) {
		// Fails here rather than build a log with no stream.
		if (out == null) {
			throw new IllegalArgumentException("out cannot be null");
		}
		DefaultLog log = new DefaultLog();
		log.init(out, optionFlags);
		return log;
	}

	/**
	 * Creacion de un objeto de registro de canalizacion de mensajes. Los
	 * mensajes son escritos por el flujo de destino correspondiente al fichero
	 * log de nombre especificado.
	 * 
	 * @param name
	 *            Nombre del fichero log
	 * @param optionFlags
	 *            Flags de visibilidad de los mensajes.
	 * @return El objeto de registro.
	 * @see DefaultLog#FLAG_VIEW_DEBUG
	 * @see DefaultLog#FLAG_VIEW_ERROR
	 * @see DefaultLog#FLAG_VIEW_INFO
	 */
	public static LogImpl createFileLog (String name, int optionFlags,
			long logMaxSize) {
		// Returns null, not a log, when the file cannot be opened.
		DefaultLog fileLog = null;
		OutputStream out = openFileOutputStream(name, logMaxSize);
		if (out != null) {
			fileLog = new DefaultLog();
			fileLog.init(out, optionFlags);
		}
		return fileLog;
	}

	/**
	 * Creacion de un objeto de registro de canalizacion de mensajes. Los
	 * mensajes son escritos por los flujos de salida especificados
	 * 
	 * @param streams
	 *            Flujos de salida de los mensajes de consola
	 * @param optionFlags
	 *            Flags de visibilidad de los mensajes.
	 * @return El objeto de registro.
	 * @see DefaultLog#FLAG_VIEW_DEBUG
	 * @see DefaultLog#FLAG_VIEW_ERROR
	 * @see DefaultLog#FLAG_VIEW_INFO
	 */
	public static LogImpl createMultipleLog (OutputStream[] streams,
			int optionFlags) {
		MultipleOutputStream output = new MultipleOutputStream(streams);
		DefaultLog log = new DefaultLog();
		log.init(output, optionFlags);
		return log;
	}

	/**
	 * Creacion de un objeto de registro de canalizacion de mensajes. Los
	 * mensajes son conducidos por el flujo del <code>socket</code>
	 * especificado.
	 * 
	 * @param serverHost
	 *            IO host donde reside el servidor de sockets que reciba el
	 *            mensaje.
	 * @param port
	 *            Numero de puerto del servidor.
	 * @param optionFlags
	 *            Flags de visibilidad de los mensajes.
	 * @return El objeto de registro.
	 * @see DefaultLog#FLAG_VIEW_DEBUG
	 * @see DefaultLog#FLAG_VIEW_ERROR
	 * @see DefaultLog#FLAG_VIEW_INFO
	 */
	public static LogImpl createRemoteLog (String serverHost, int port,
			int optionFlags) {
		DefaultLog log = null;
		try {
			// The socket is reachable only through its output stream. Closing the log closes that
			// stream, and with it the socket.
			Socket socket = new Socket(serverHost, port);
			log = new DefaultLog();
			log.init(socket.getOutputStream(), optionFlags);
		} catch (IOException io) {
			// Connection failures, including an unknown host, are printed to standard error and
			// yield null.
			io.printStackTrace();
		}
		return log;
	}

	/**
	 * Apertura del fichero de destino de los mensajes con extension
	 * <code>.log</code> en el directorio por defecto de salida de los ficheros
	 * de escritura de actividad
	 * 
	 * @param name
	 *            Nombre del fichero
	 * @return El flujo de salida correspondiente.
	 * @see Utils#DIR_LOG
	 */
	public static OutputStream openFileOutputStream (String name,
			long logMaxSize) {
		OutputStream out = null;
		try {
			File logDir = new File(Utils.DIR_LOG);
			// The directory tree is created on first use. A failure is routed to the catch below
			// and gives null.
			if (!logDir.isDirectory()) {
				if (!logDir.mkdirs()) {
					throw new IOException(new StringBuffer(
							"Cannot create path: ")
							.append(logDir.getAbsolutePath()).toString());
				}
			}
			// String.valueOf turns a null name into "null.log". The file is appended to while it
			// is smaller than logMaxSize and truncated otherwise. With 1048576, a 500000-byte file
			// grows and a 2000000-byte file starts empty. Zero or less always truncates.
			File logFile = new File(logDir, new StringBuffer(String.valueOf(name)).append(
					LOG_EXTENSION).toString());

			// Se anade al fichero mientras no supere el tamano maximo
			out = new FileOutputStream(logFile, logFile.length() < logMaxSize);
		} catch (Exception e) {
			// Every failure ends here, so callers must treat null as no file.
			e.printStackTrace();
		}
		return out;
	}

	public static OutputStream openSocketOutputStream (String serverHost,
			int port) {
		OutputStream out = null;
		try {
			// This follows the file stream's pattern: any failure is printed and null is returned.
			Socket socket = new Socket(serverHost, port);
			out = socket.getOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}
}
