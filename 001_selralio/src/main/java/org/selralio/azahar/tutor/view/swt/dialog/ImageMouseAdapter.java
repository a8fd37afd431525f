package org.selralio.azahar.tutor.view.swt.dialog;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * @file ImageMouseAdapter.java
 */

/**
 * Manages mouse events on the image of the pictogram
 */
class ImageMouseAdapter extends MouseAdapter {
	
	/** The dialog where the image is located */
	final EditPictoDialog dialog;

	/**
	 * Constructor
	 * @param dialog Dialog where the listener is
	 */
	ImageMouseAdapter(final EditPictoDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The mouse has been released after a click
	 */
	public void mouseUp(final MouseEvent e) {
		// Clicking the image opens the same image selection as the change-image button.
		dialog.imageButtonPressed();
	}
}
