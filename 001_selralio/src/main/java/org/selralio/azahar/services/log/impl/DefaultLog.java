package org.selralio.azahar.services.log.impl;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Objeto de escritura en consola de actividades instrumentadas en su interior.
 * Soporta las peticiones basicas de escritura atendiendo a los posibles tipos
 * de mensajes; informacion, depuracion o error.
 * 
 */
public class DefaultLog implements LogImpl {

	/** Bandera que indica la visualizacion de los mensajes de error */
	public static final int FLAG_VIEW_ERROR = 0x00000001;

	/** Bandera que indica la visualizacion de los mensajes de depuracion */
	public static final int FLAG_VIEW_DEBUG = 0x00000002;

	/** Bandera que indica la visualizacion de los mensajes de informacion */
	public static final int FLAG_VIEW_INFO = 0x00000004;

	/** Bandera que indica la visualizacion de todos los mensajes */
	public static final int FLAG_VIEW_ALL = FLAG_VIEW_ERROR | FLAG_VIEW_DEBUG
			| FLAG_VIEW_INFO;

	/** Prefijos para los tipos de mensaje */
	private static final String DEBUG = "[DEBUG]", INFO = " [INFO]",
			ERROR = "[ERROR]", EXCEP = "[EXCEP]";

	/** Auxiliar para el formato de mensaje: Momento del mensaje */
	private final Date date = new Date();

	/** Auxiliar para el formato de mensaje: Formato de fecha */
	private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

	/** Indicador de la visualizacion de los mensajes de error */
	private boolean viewError;

	/** Indicador de la visualizacion de los mensajes de depuracion */
	private boolean viewDebug;

	/** Indicador de la visualizacion de los mensajes de informacion */
	private boolean viewInfo;

	/** PrintStream de salida de los mensajes */
	private PrintStream out;

	/** Indica si el flujo subyacente debe cerrarse al cerrar el log */
	private boolean closeOut;

	/**
	 * Inicializacion del flujo de salida y de las banderas de visualizacion
	 * 
	 * @param out
	 *            Flujo de salida de los mensajes
	 * @param optionFlags
	 *            Flags de visibilidad de los mensajes.
	 */
	public synchronized void init (OutputStream out, int optionFlags) {
		if (out == null) {
			throw new IllegalArgumentException("out cannot be null");
		}
		// Autoflush is on, so every println reaches the underlying stream immediately.
		this.out = new PrintStream(out, true);
		// The process-wide console streams stay open after the log is closed.
		this.closeOut = out != System.out && out != System.err;
		// Each flag is an independent bit; for example optionFlags 5 enables error and info but
		// not debug.
		this.viewDebug = (optionFlags & FLAG_VIEW_DEBUG) != 0;
		this.viewInfo = (optionFlags & FLAG_VIEW_INFO) != 0;
		this.viewError = (optionFlags & FLAG_VIEW_ERROR) != 0;
		this.dumpLogHeader();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.log.impl.LogImpl#logDebug(java.lang.String)
	 */
	public synchronized void logDebug (String debug) {
		if (this.viewDebug) {
			this.format(debug, DEBUG);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.log.impl.LogImpl#logError(java.lang.String)
	 */
	public synchronized void logError (String error) {
		if (this.viewError) {
			this.format(error, ERROR);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.log.impl.LogImpl#logInfo(java.lang.String)
	 */
	public synchronized void logInfo (String info) {
		if (this.viewInfo) {
			this.format(info, INFO);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.log.impl.LogImpl#logThrowable(java.lang.Throwable)
	 */
	public synchronized void logThrowable (Throwable throwable) {
		// Exceptions are written regardless of the view flags; only a closed log or a null
		// throwable skips them.
		if (this.out != null && throwable != null) {
			// The shared Date and SimpleDateFormat are not thread-safe, so every use must stay
			// inside a synchronized method of this object.
			this.date.setTime(System.currentTimeMillis());
			this.out.print(EXCEP);
			this.out.print('[');
			this.out.print(this.df.format(this.date));
			this.out.print("] [Thread: ");
			this.out.print(Thread.currentThread().getName());
			this.out.println(']');
			throwable.printStackTrace(this.out);
			this.out.flush();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.log.impl.LogImpl#close()
	 */
	public synchronized void close () {
		if (this.closeOut) {
			this.out.close();
		} else {
			this.out.flush();
		}
		this.out = null;
		// Clearing the flags keeps logDebug, logInfo and logError from reaching format, which
		// would dereference the null stream.
		this.viewDebug = false;
		this.viewInfo = false;
		this.viewError = false;
	}

	/**
	 * Dumps the initialization for the log file
	 */
	public void dumpLogHeader () {
		if (out != null) {
			// An 80-character rule separates sessions when the file is appended to.
			for (int i = 0; i < 80; i++) {
				this.out.print('_');
			}
			this.out.println();

			String startInfo = new StringBuffer("* LOG STARTED AT ")
					.append(Calendar.getInstance().getTime()).append(" *")
					.toString();

			// The asterisk rows are as long as the start line, so the box lines up for any date
			// text.
			for (int i = 0; i < startInfo.length(); i++) {
				this.out.print('*');
			}
			this.out.println();
			this.out.println(startInfo);
			for (int i = 0; i < startInfo.length(); i++) {
				this.out.print('*');
			}
			this.out.println();
			this.out.println();
			this.out.flush();
		}
	}

	/**
	 * Constructo de mensajes con formato
	 * 
	 * @param message
	 *            Texto del mensaje
	 * @param priority
	 *            Prefijo del tipo de mensaje
	 */
	private void format (String message, String priority) {
		// The view flags are true only between init and close, so out is non-null here. INFO
		// carries a leading space so every prefix is seven characters wide.
		this.out.print(priority);
		this.appendDate();
		this.appendThread();
		this.appendMethod();
		this.out.print(' ');
		this.out.println(message);
		this.out.flush();
	}

	/**
	 * Construccion del Timestamp
	 */
	private void appendDate () {
		this.date.setTime(System.currentTimeMillis());
		this.out.print('[');
		this.out.print(this.df.format(this.date));
		this.out.print(']');
	}

	/**
	 * Obtencion del Thread actual
	 */
	private void appendThread () {
		this.out.print('[');
		this.out.print(Thread.currentThread().getName());
		this.out.print(']');
	}

	/**
	 * Obtencion del metodo en ejecucion que origina la peticion y registro
	 */
	private void appendMethod () {
		Throwable t = new Throwable();
		StackTraceElement[] trace = t.getStackTrace();
		String method = "unknown method";
		// If the VM omits frames or no frame qualifies, the text stays "unknown method".
		if (trace != null) {
			// Frames 0 to 3 (this method, format, the public log method and its direct caller) are
			// always skipped. After that, the first frame whose class lies outside the log
			// packages is reported.
			for (int i = 4; i < trace.length; i++) {
				String methodClass = trace[i].getClassName();
				if (!methodClass.startsWith("org.selralio.azahar.core.utilities.Log")
						&& !methodClass
								.startsWith("org.selralio.azahar.services.log")) {
					method = trace[i].toString();
					break;
				}
			}
		}
		this.out.print('[');
		this.out.print(method);
		this.out.print(']');
	}
}
