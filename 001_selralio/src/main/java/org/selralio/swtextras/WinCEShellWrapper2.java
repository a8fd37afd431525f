/*
 * Gives Windows CE shells full screen through JNA calls into coredll rather than a bundled native
 * library. The constructor finds the task bar and SIP button windows by class name and records the
 * current process id. setFullScreen then hides both bars and saves the bounds before resizing the
 * window to the screen, and restores both on exit. While in full screen, a listener hides the bars
 * again on activation, shows them when another process owns the foreground window, and shows them
 * when the shell closes.
 */
package org.selralio.swtextras;

import com.sun.jna.ptr.IntByReference;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.jna.win.CommonAPI;
import org.selralio.azahar.jna.win.WinUser;
import org.selralio.azahar.jna.wince.Coredll;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class WinCEShellWrapper2 extends ShellWrapper {

	private static final String g_szHHTaskBarClassName = "HHTaskBar";
	private static final String g_szMS_SIPButtonClassName = "MS_SIPBUTTON";

	// Win32 GetSystemMetrics / ShowWindow constants
	private static final int SM_CXSCREEN = 0;
	private static final int SM_CYSCREEN = 1;
	private static final int SW_HIDE = 0;
	private static final int SW_SHOWNA = 8;

	private static final CommonAPI os = Coredll.INSTANCE;

	private int g_pid = 0;
	private WinUser.HWND g_hHHTaskBar = null;
	private WinUser.HWND g_hMS_SIPButton = null;

	protected WinCEShellWrapper2(Shell shell) {
		super(shell);
		// Construction fails unless both the task bar and the SIP button window were found, so the
		// ShowWindow calls below get real handles.
		if (!init()) {
			throw new WinCEShellWrongInitializationException();
		}

	}

	public void setFullScreen(boolean fullScreen) {
		if (this.fullScreen == fullScreen) {
			return;
		}

		showTaskBar(!fullScreen);
		showSIPButton(!fullScreen);

		if (fullScreen) {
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

	private boolean init() {
		g_hHHTaskBar = os.FindWindow(g_szHHTaskBarClassName, null);
		Log.logDebug("g_hHHTaskBar=" + g_hHHTaskBar);
		// The SIP button is matched on both window class and window title, and both are the same
		// string.
		g_hMS_SIPButton = os.FindWindow(g_szMS_SIPButtonClassName,
				g_szMS_SIPButtonClassName);
		Log.logDebug("g_hMS_SIPButton=" + g_hMS_SIPButton);
		// Kept so isActiveWindowOfCurrentProccess can tell whether the foreground window belongs
		// to this process.
		g_pid = Coredll.Inlined.GetCurrentProcessId();
		Log.logDebug("g_pid=" + Integer.toHexString(g_pid));
		if (g_hHHTaskBar == null || g_hMS_SIPButton == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Moves the window to origin 0,0 at the top of the z-order and sizes it to the screen width
	 * and height reported by GetSystemMetrics; a false result is only logged.
	 */
	private void setFullScreen(int handle) {
		int MaxWidth, MaxHeight;
		MaxWidth = os.GetSystemMetrics(SM_CXSCREEN);
		MaxHeight = os.GetSystemMetrics(SM_CYSCREEN);

		WinUser.HWND hwnd = new WinUser.HWND(handle);

		if (!os.SetWindowPos(hwnd, WinUser.HWND_TOP, 0, 0, MaxWidth, MaxHeight, 0)) {
			Log.logDebug("setFullScreen failed");
		}
	}

	final void showSIPButton(boolean show) {
		// SW_SHOWNA shows the bar without activating it, so the shell does not lose focus to it.
		if (!os.ShowWindow(g_hMS_SIPButton, show ? SW_SHOWNA : SW_HIDE)) {
			Log.logDebug("showSIPButton failed, show=" + show);
		}
	}

	final void showTaskBar(boolean show) {
		if (!os.ShowWindow(g_hHHTaskBar, show ? SW_SHOWNA : SW_HIDE)) {
			Log.logDebug("showTaskBar failed, show=" + show);
		}
	}

	/**
	 * True only when a foreground window exists and its owning process id equals the id recorded
	 * in init; with no foreground window the result is false.
	 */
	final boolean isActiveWindowOfCurrentProccess() {
		boolean result = false;
		IntByReference pid = new IntByReference();

		WinUser.HWND hWnd = os.GetForegroundWindow();
		if (hWnd != null) {
			os.GetWindowThreadProcessId(hWnd, pid);
			result = pid.getValue() == g_pid;
		}

		if (!result) {
			Log.logDebug("Current Foreground Window: " + hWnd + '(' + pid + ')');
		}

		return result;
	}

	/**
	 * Shows both bars whatever the current state, so closing or collecting the wrapper does not
	 * leave them hidden.
	 */
	final void cleanup() {
		os.ShowWindow(g_hMS_SIPButton, SW_SHOWNA);
		os.ShowWindow(g_hHHTaskBar, SW_SHOWNA);
	}

	protected void finalize() throws Throwable {
		cleanup();
		super.finalize();
	}

	/**
	 * Added only while in full screen; shellClosed shows the bars before handing the event to
	 * ShellAdapter.
	 */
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

		public void shellClosed(ShellEvent e) {
			cleanup();
			super.shellClosed(e);
		}
	};

	boolean fullScreen;
	private Rectangle bounds;
}
