package org.selralio.azahar.ui.swt.wince;

import com.sun.jna.ptr.IntByReference;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.jna.win.CommonAPI;
import org.selralio.azahar.jna.win.WinUser;
import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.ui.swt.ShellWrapper;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Full-screen for Windows CE done by hand. It hides the task bar and SIP button windows and sizes
 * the shell to the whole screen.
 */
public class WinCEShellWrapper extends ShellWrapper{

	private final static String g_szHHTaskBarClassName = "HHTaskBar";
	private final static String g_szMS_SIPButtonClassName = "MS_SIPBUTTON";

	/*
	 * Variables relativas al soporte full screen.
	 */
	// Object use for SetWindowPos caller
	private static final CommonAPI os = Coredll.INSTANCE;
	/**
	 * The window handles and process id are static, so they are shared by every instance and
	 * looked up only once per process.
	 */
	private static boolean initialized = false;
	private static boolean initError = false;
	private static int g_pid = 0;
	private static WinUser.HWND g_hHHTaskBar = null;
	private static WinUser.HWND g_hMS_SIPButton = null;
	boolean fullScreen;
	private Rectangle bounds;
	/**
	 * Installed only while in full-screen. It hides the bars again each time the shell is
	 * activated, and shows them only when another process takes the foreground.
	 */
	private final ShellListener shellListener = new ShellAdapter(){
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.ShellAdapter#shellActivated(org.eclipse.swt.events.ShellEvent)
		 */
		public void shellActivated(ShellEvent e) {
			if (fullScreen) {
				showSIPButton(false);
				showTaskBar(false);
			}
		}
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.ShellAdapter#shellDeactivated(org.eclipse.swt.events.ShellEvent)
		 */
		public void shellDeactivated(ShellEvent e) {
			if (fullScreen) {
				/*
				 * El shell se desactiva en el caso del uso de las ventanas
				 * de sistema (<i>dialog message boxes</i>). No obstante
				 * estas ventanas pertenecen al mismo proceso a diferencia
				 * por ejemplo del relativo a teclado <i>SIP</i>. Por tanto
				 * si perdemos el foco a manos de una ventana perteneciente
				 * al proceso no mostramos la <i>taskbar</i>. En resumen sólo
				 * se muestra la <i>taskbar</i> de Windows CE si estoy
				 * desactivado siendo la ventana activa del sistema otra
				 * perteneciente a otro proceso.
				 */
				if(!isActiveWindowOfCurrentProccess()){
					showTaskBar(true);
					showSIPButton(true);
				}
			}
		}
	};

	public WinCEShellWrapper(Shell shell) {
		super(shell);

		/*
		 * Si falla la inicialización de WinCEShellWrapper no podremos
		 * ser funcionales.
		 */
		if (!init())
			throw new RuntimeException("cannot initalize WinCEShellWrapper");
	}

	@Override
	public void setFullScreen(final boolean fullScreen) {
		// Repeating the current state does nothing. Without this check, entering twice would
		// overwrite the saved bounds with the full-screen bounds.
		if (this.fullScreen == fullScreen)
			return;

		/*
		 * Modo full screen: aprovechamos la invocación del método
		 * ShowWindow(...) de la API de Windows CE para mostrar u ocultar
		 * la taskbar y el botón de teclado virtual SIP.
		 */
		showTaskBar(!fullScreen);
		showSIPButton(!fullScreen);

		if (fullScreen) {
			/* si queremos pantalla completa recordamos el tamaño del shell y
			 * ponemos en pantalla completa el mismo, además de instalar un
			 * listener que controle el mostrar u ocultar los botones de la taskbar
			 * conforme se activa u oculta el mismo. */
			bounds = shell.getBounds();
			// Bounds were saved just before because this call resizes the shell to the screen;
			// leaving full-screen restores them.
			setFullScreen(shell.handle);
			shell.addShellListener(shellListener);
		} else {
			// desistalamos el listener y restauramos las medidas del shell
			shell.setBounds(bounds);
			shell.removeShellListener(shellListener);
		}

		this.fullScreen = fullScreen;
	}

	@Override
	public boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Realiza la inicialización del <i>wrapper</i> necesario para
	 * activar o desactivar el modo pantalla completa.
	 * @return Devuelve si se inicializó correctamente.
	 */
	private static boolean init(){
		if(initialized){
			/*
			 * Si hubo error de inicialización devolvemos falso
			 * pero si no hubo error devolvemos verdadero.
			 */
			return !initError;
		}

		// Any failure, including a native library that cannot be loaded, is caught. Cleanup then
		// shows both windows again and clears the handles.
		try {
			g_hHHTaskBar = os.FindWindow(g_szHHTaskBarClassName, null);
			Log.logDebug("g_hHHTaskBar="+g_hHHTaskBar);
			g_hMS_SIPButton = os.FindWindow(g_szMS_SIPButtonClassName, g_szMS_SIPButtonClassName);
			Log.logDebug("g_hMS_SIPButton="+g_hMS_SIPButton);
			g_pid= Coredll.Inlined.GetCurrentProcessId();
			Log.logDebug("g_pid="+Integer.toHexString(g_pid));
			Runtime runtime = Runtime.getRuntime();			
			runtime.addShutdownHook(new WinCEShellWrapperCleanUp());
			initialized = true;
			initError = g_hHHTaskBar == null || g_hMS_SIPButton == null;
		} catch (Throwable t) {
			Log.logThrowable(t);
			new WinCEShellWrapperCleanUp().run(); //cleaning up if something went wrong
			initError = true;
		}

		/* Si hubo error de inicialización o bien
		 * el <i>WinCEShellWrapper</i> no fue cargado
		 * sólo podemos devolver verdadero si el handle de
		 * cada <i>taskbar</i> estos no son nulos. */
		if (g_hHHTaskBar != null && g_hMS_SIPButton != null)
			return true;
		else
			return false;
	}

	/**
	 * Pone a pantalla completa el shell relacionado con el
	 * <i>handle</i> indicando.
	 * @param handle Handle del shell.
	 */
	private void setFullScreen(final long handle){
		// Places the window on top at 0,0 with the full screen size, for example 240x320 on a
		// 240x320 screen. A failure is only logged.
		if(initialized){
			int MaxWidth = os.GetSystemMetrics(0); // SM_CXSCREEN
			int MaxHeight = os.GetSystemMetrics(1); // SM_CYSCREEN

			WinUser.HWND hwnd = new WinUser.HWND(handle);
			
			if (!os.SetWindowPos(hwnd, WinUser.HWND_TOP, 0, 0, MaxWidth, MaxHeight, 0))
				Log.logDebug("setFullScreen failed");
		}
	}

	/**
	 * Does nothing until init has completed without error.
	 */
	final void showSIPButton(final boolean show){
		if(initialized){
			// 8 = SW_SHOWNA, 0 = SW_HIDE
			os.ShowWindow(g_hMS_SIPButton, show ? 8 : 0);
		}
	}

	final void showTaskBar(final boolean show){
		if(initialized){
			// 8 = SW_SHOWNA, 0 = SW_HIDE
			os.ShowWindow(g_hHHTaskBar, show ? 8 : 0);
		}			
	}

	/**
	 * True only when the foreground window belongs to this process. It is false when there is no
	 * foreground window or before init.
	 */
	final boolean isActiveWindowOfCurrentProccess(){
		boolean result = false;

		if(initialized){
			int active_pid;

			IntByReference pid = new IntByReference();

			WinUser.HWND hWnd= os.GetForegroundWindow();
			if(hWnd != null){
				os.GetWindowThreadProcessId(hWnd, pid);
				active_pid = pid.getValue();
				result = active_pid == g_pid;
			}
			if (!result) {
				Log.logDebug("Current Foreground Window: " + hWnd + '(' + pid + ')');
			}
		}
		return result;		
	}

	/**
	 * A daemon shutdown hook that shows both windows again so they are not left hidden after exit.
	 * It is also run directly when init fails.
	 */
	private static class WinCEShellWrapperCleanUp extends Thread {

		public WinCEShellWrapperCleanUp() {
			super("WinCEShellWrapperCleanUp");
			setDaemon(true);
		}

		public void run() {   
			if (g_hMS_SIPButton != null) {
				os.ShowWindow(g_hMS_SIPButton, 8); // SW_SHOWNA
				g_hMS_SIPButton = null;
			}
			if (g_hHHTaskBar != null) {
				os.ShowWindow(g_hHHTaskBar, 8); // SW_SHOWNA
				g_hHHTaskBar= null;
			}
			if (g_pid != 0) {
				g_pid = 0;
			}
		}
	}	
}
