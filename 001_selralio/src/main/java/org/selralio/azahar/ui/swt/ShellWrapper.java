package org.selralio.azahar.ui.swt;

import org.selralio.azahar.Platform;
import org.selralio.azahar.ui.swt.wince.WinCEShellWrapper;
import org.eclipse.swt.widgets.Shell;

/**
 * Clase plantilla que es usada para desarrollar sus hijas con
 * funcionalidades no soportadas por SWT/Eclipse o implementaciones
 * de Java/Windows.
 */
public abstract class ShellWrapper{

	/**
	 * Never null: the constructor rejects null, and the field is final.
	 */
	protected final Shell shell;

	protected ShellWrapper(final Shell shell){
		if (shell == null)
			throw new IllegalArgumentException("Shell cannot be null.");

		this.shell = shell;
	}
	
	/**
	 * Picks the implementation from the platform on each call. On Windows CE the constructor
	 * throws RuntimeException if the native setup cannot be done.
	 */
	public static ShellWrapper createWrapper(final Shell shell){
		Platform platform = Platform.getInstance();
		
		if (platform.isWindowsCE())
			return new WinCEShellWrapper(shell);
		else
			return new DefaultShellWrapper(shell);
	}

	public final Shell getShell() {
		return shell;
	}

	/**
	 * Método abstracto para poner en modo pantalla completa el shell
	 * indicado en el constructor.
	 * @param fullScreen True si queremos pantalla completa, false
	 * en otro caso.
	 */
	public abstract void setFullScreen(final boolean fullScreen);

	/**
	 * Devuelve si el shell indicado en el constructor esta en modo
	 * pantalla completa.
	 * @returns True y es modo pantalla completa.
	 */
	public abstract boolean isFullScreen();
}
