/*
 * Puts a Windows CE shell into full screen through native methods from a library loaded when the
 * class is initialized. Entering full screen hides the task bar and SIP button, saves the window
 * bounds and stretches the window, and leaving it restores both. A listener, attached only while
 * in full screen, hides the bars again when the shell is activated. It shows them when focus moves
 * to a window of another process.
 */
package org.selralio.swtextras;

import org.selralio.azahar.core.utilities.Utils;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class WinCEShellWrapper extends ShellWrapper {
    static {
        System.load(Utils.DIR_LIB + "swtextras.dll");

        // Throwing here makes class initialization fail, so the first use of this class ends in an
        // ExceptionInInitializerError and no wrapper is ever built.
        if (!init()) {
            throw new WinCEShellWrongInitializationException();
        }
    }

    protected WinCEShellWrapper(Shell shell) {
        super(shell);
    }

    public void setFullScreen(boolean fullScreen) {
        // The early return keeps the saved bounds from being overwritten with the full-screen size
        // and stops the listener from being added twice.
        if (this.fullScreen == fullScreen) {
            return;
        }

        showTaskBar(!fullScreen);
        showSIPButton(!fullScreen);

        if (fullScreen) {
            // Bounds are read before the native resize, so leaving full screen returns the window
            // to its earlier size and position.
            bounds = shell.getBounds();
            setFullScreen(shell.handle);
            shell.addShellListener(shellListener);
        } else {
            shell.setBounds(bounds);
            shell.removeShellListener(shellListener);
        }

        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    private static native boolean init();

    private native void setFullScreen(int handle);

    private native boolean isSIPButtonVisible();

    final native void showSIPButton(boolean show);

    final native void showTaskBar(boolean show);

    final native boolean isActiveWindowOfCurrentProccess();

    private final ShellListener shellListener = new ShellAdapter() {
        public void shellActivated(ShellEvent e) {
            if (fullScreen) {
                showSIPButton(false);
                showTaskBar(false);
            }
        }

        public void shellDeactivated(ShellEvent e) {
            if (fullScreen && !isActiveWindowOfCurrentProccess()) {
                showTaskBar(true);
                showSIPButton(true);
            }
        }
    };

    boolean fullScreen;
    private Rectangle bounds;
}
