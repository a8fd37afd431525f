package org.selralio.azahar.ui.swt;

import org.eclipse.swt.widgets.Shell;

/**
 * ShellWrapper por defecto que usa el soporte de pantalla completa
 * propio de SWT.
 */
public class DefaultShellWrapper extends ShellWrapper{

	public DefaultShellWrapper(Shell shell){
		super(shell);
	}

	/*
	 * (non-Javadoc)
	 * @see org.selralio.azahar.ui.swt.ShellWrapper#setFullScreen(boolean)
	 */
	public void setFullScreen(boolean fullScreen) {
		// Delegates to SWT's own full-screen support, so the state is kept by the shell and not by
		// this wrapper.
		shell.setFullScreen(fullScreen);
	}

	/*
	 * (non-Javadoc)
	 * @see org.selralio.azahar.ui.swt.ShellWrapper#isFullScreen()
	 */
	public boolean isFullScreen() {
		return shell.getFullScreen();
	}

}
