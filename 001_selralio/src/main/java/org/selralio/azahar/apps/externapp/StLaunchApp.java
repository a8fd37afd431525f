package org.selralio.azahar.apps.externapp;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.IApplicationContext;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.FillLayout;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.services.os.OSService;

/**
 * Final state that shows the configured picto, runs the "cmd" value on a background thread, then
 * posts message 4 to the application.
 */
public class StLaunchApp extends State implements IDrawable {

	/**
	 * Tiempo de espera antes de iniciar el lanzamiento de la aplicación.
	 */
	private static final long START_TIMEOUT = 2000;

	/**
	 * Tiempo de espera antes de terminar la ejecución.
	 */
	private static final long END_TIMEOUT = 2000;

	/**
	 * Nombre del valor con el comando.
	 */
	private static final String VALUE_NAME = "cmd";

	/**
	 * En la cadena de la aplicación, indica el lugar donde sustituir el path
	 * del documento.
	 */
	private static final String PARAM_1 = "%1";

	/**
	 * Prefijo para indicar que se debe abrir un documento.
	 */
	private static final String PREFIX_OPEN_DOCUMENT = "D";

	/**
	 * Prefijo para indicar que se debe lanzar una aplicación.
	 */
	private static final String PREFIX_LAUNCH_APP = "L";

	/**
	 * Prefijo para indicar que se debe mostrar una URL.
	 */
	private static final String PREFIX_LAUNCH_URL = "U";

	/**
	 * Constructor del Estado
	 * 
	 * @param app
	 *            Aplicación dueña del Estado
	 * @param config
	 *            Configuración del Estado
	 */
	public StLaunchApp(Application app, Config config) {
		super(app, config);
	}

	/**
	 * Procesa un mensaje recibido.
	 * 
	 * @see org.selralio.azahar.core.State#processMsg(org.selralio.azahar.core.Message)
	 */
	public void processMsg(Message msg) {}

	/**
	 * Crea la vista del Estado
	 * 
	 * @see org.selralio.azahar.core.ui.IDrawable#initNewPanel(org.selralio.azahar.core.ui.Panel,
	 *      org.selralio.azahar.core.ScreenConfiguration)
	 */
	public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
		PictoBase pictoBase = PictoBase.getInstance();
		String pictoId = getConfig().getValue("picto");

		panel.setLayout(new org.selralio.azahar.core.ui.FillLayout());

		Picto picto = pictoBase.getPicto(pictoId);
		new Icon(panel, picto);
		panel.layout();

		IApplicationContext context = getApplication().getContext();
		OSService o = (OSService) context.getService(OSService.class.getName());
		if (o != null) {
			// Running on its own thread keeps initNewPanel from blocking through the two 2000 ms
			// pauses.
			new LaunchApp(this).start();
		} else {
			// Without an OS service nothing is launched and the application is told at once.
			postMsgToApp(4);
		}
	}

	/**
	 * Hilo que lanza el comando configurado y luego avisa a la aplicación.
	 */
	private final static class LaunchApp extends Thread {
		/**
		 * Estado dueño del hilo.
		 */
		private final StLaunchApp owner;

		/**
		 * Crea el hilo de lanzamiento.
		 * 
		 * @param owner
		 *            Estado dueño del hilo
		 */
		public LaunchApp(StLaunchApp owner) {
			super("LaunchApp");
			this.owner = owner;
			// Daemon, so a pending launch does not keep the JVM alive.
			setDaemon(true);
		}

		/**
		 * Interpreta el comando, lo lanza y avisa a la aplicación.
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			try {
				IApplicationContext context = owner.getApplication()
						.getContext();
				Object o = context.getService(OSService.class.getName());
				if (o != null) {
					OSService os = (OSService) o;
					String cmd = owner.getConfig().getValue(VALUE_NAME);
					Log.logDebug("command: '" + cmd + "'");

					String app = null;
					String doc = null;
					boolean isFile = false;
					if (cmd.startsWith(PREFIX_OPEN_DOCUMENT)) {
						// Formato: documento <caracter 0> aplicación
						int idx = cmd.indexOf(0);
						// No NUL: everything after "D" is the document, handed to openFile. Index
						// 0 cannot occur, since cmd starts with "D".
						if (idx <= 0) {
							doc = cmd.substring(PREFIX_OPEN_DOCUMENT.length());
							Log
									.logDebug("Abrir documento: '" + doc + "'");
							cmd = doc;
							isFile = true;
						} else {
							doc = cmd.substring(PREFIX_OPEN_DOCUMENT.length(),
									idx);
							app = cmd.substring(idx + 1);
							Log.logDebug("Abrir documento: docPath='" + doc
									+ "', appPath='" + app + "'");
							// A second NUL ends the application part; anything after it is
							// dropped.
							idx = app.indexOf(0);
							if (idx > 0) {
								app = app.substring(0, idx);
							}
							idx = app.indexOf(PARAM_1);
							// Only the first "%1" is replaced, and the
							// document goes in unquoted: "Da.txt\0ed %1 -n" gives "ed a.txt -n".
							if (idx >= 0) {
								cmd = app.substring(0, idx);
								cmd += doc;
								cmd += app.substring(idx + 2);
							} else {
								// Without "%1" the document is appended in quotes: "ed" and
								// "a.txt" give ed "a.txt".
								cmd = app + " \"" + doc + "\"";
							}
						}
					} else if (cmd.startsWith(PREFIX_LAUNCH_APP)) {
						cmd = cmd.substring(PREFIX_LAUNCH_APP.length());
						Log.logDebug("Ejecutar comando: '" + cmd + "'");
					} else if (cmd.startsWith(PREFIX_LAUNCH_URL)) {
						isFile = true;
						cmd = cmd.substring(PREFIX_LAUNCH_URL.length());
						Log.logDebug("Ejecutar comando: '" + cmd + "'");
					} else {
						// Unknown prefix: nothing is run, but message 4 is still posted.
						cmd = null;
					}
					if (cmd != null) {
						synchronized (this) {
							// wait needs this thread's monitor; it pauses up to START_TIMEOUT
							// before the launch and END_TIMEOUT after.
							wait(START_TIMEOUT);
							if (isFile) {
								os.openFile(cmd);
							} else {
								os.execute(cmd);
							}
							wait(END_TIMEOUT);
						}
					}
				}
			} catch (InterruptedException e) {}
			// Reached after a launch, an unknown prefix, a missing service or an interruption.
			owner.postMsgToApp(4);
		}
	}

	/**
	 * Actualiza la vista del Estado
	 * 
	 * @see org.selralio.azahar.core.ui.IDrawable#updatePanel(org.selralio.azahar.core.ui.Panel,
	 *      org.selralio.azahar.core.ScreenConfiguration)
	 */
	public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {}

	/**
	 * Destruye la vista del Estado
	 * 
	 * @see org.selralio.azahar.core.ui.IDrawable#destroyPanel(org.selralio.azahar.core.ui.Panel,
	 *      org.selralio.azahar.core.ScreenConfiguration)
	 */
	public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {}

	/**
	 * Indica que el Estado es Final
	 * 
	 * @see org.selralio.azahar.core.IState#isFinal()
	 */
	public boolean isFinal() {
		return true;
	}
}
