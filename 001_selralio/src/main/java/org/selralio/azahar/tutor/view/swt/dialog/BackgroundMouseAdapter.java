package org.selralio.azahar.tutor.view.swt.dialog;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;

/**
 * @file BackgroundMouseAdapter.java
 */

/**
 * Manages mouse events in the background of the composite
 */
class BackgroundMouseAdapter extends MouseAdapter {

	/** The dialog where the composite is located */
	final EditPictoDialog dialog;

	/**
	 * Constructor
	 * @param dialog Dialog where the listener is
	 */
	BackgroundMouseAdapter(final EditPictoDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The mouse has been released after a click
	 */
	public void mouseUp(final MouseEvent e) {
		// The listener is only attached to the color swatch composite, so the widget is always a
		// Control.
		Control bgControl = (Control) e.widget;
		Color bgColor = dialog.onCompositeMouseDown(bgControl.getShell());
		// The swatch background carries the chosen color until Save reads it; the icon shows the
		// same color meanwhile.
		bgControl.setBackground(SWTUtilities.createColor(bgColor));
		dialog.imageIcon.setBackgroundColor(bgColor);
	}
}
