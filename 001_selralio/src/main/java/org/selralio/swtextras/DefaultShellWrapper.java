/*
 * Full-screen requests go straight to the wrapped Shell's own setFullScreen and getFullScreen,
 * with no state kept here.
 */
package org.selralio.swtextras;

import org.eclipse.swt.widgets.Shell;

public class DefaultShellWrapper extends ShellWrapper {
    public DefaultShellWrapper(Shell shell) {
        super(shell);
    }

    public void setFullScreen(boolean fullScreen) {
        shell.setFullScreen(fullScreen);
    }

    public boolean isFullScreen() {
        return shell.getFullScreen();
    }
}
