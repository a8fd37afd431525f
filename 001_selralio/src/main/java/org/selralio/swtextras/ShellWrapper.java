/*
 * Holds a non-null SWT Shell and lets callers switch it to full screen through a subclass that
 * createWrapper picks from the running system.
 */
package org.selralio.swtextras;

import org.eclipse.swt.widgets.Shell;

public abstract class ShellWrapper {

    protected final Shell shell;

    protected ShellWrapper(Shell shell) {
        if (shell == null) {
            throw new IllegalArgumentException("Shell cannot be null.");
        }

        this.shell = shell;
    }

    public static ShellWrapper createWrapper(Shell shell) {
        String osName = System.getProperty("os.name");

        // Only an exact os.name of "Windows CE" selects the native wrapper; any other value,
        // including a missing property, falls back to the default.
        if ("Windows CE".equals(osName)) {
            return new WinCEShellWrapper(shell);
        }

        return new DefaultShellWrapper(shell);
    }

    public final Shell getShell() {
        return shell;
    }

    public abstract void setFullScreen(boolean fullScreen);

    public abstract boolean isFullScreen();
}
