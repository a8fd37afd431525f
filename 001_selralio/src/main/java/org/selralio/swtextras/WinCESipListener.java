/*
 * Opens the Windows CE soft input panel when a control gains focus and closes it when that control
 * loses focus, using a native library.
 */
package org.selralio.swtextras;

import org.selralio.azahar.core.utilities.Utils;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class WinCESipListener implements FocusListener {
	static {
		System.load(Utils.DIR_LIB + "swtextras.dll");

		if (!init()) {
			throw new WinCESipListenerWrongInitializationException();
		}
	}

	public void focusGained(FocusEvent e) {
		// The panel opens only when no widget owns it. If focus arrives before the old owner's
		// focusLost, ownership passes to the new widget and the panel stays open.
		if (openner == null) {
			showSIPPanel(true, ((Control) e.widget).handle);
		}

		openner = e.widget;
	}

	public void focusLost(FocusEvent e) {
		if (e.widget.equals(openner)) {
			showSIPPanel(false, 0);
			openner = null;
		}
	}

	private static native boolean init();

	private native void showSIPPanel(boolean show, int handle);

	private Widget openner = null;
}
