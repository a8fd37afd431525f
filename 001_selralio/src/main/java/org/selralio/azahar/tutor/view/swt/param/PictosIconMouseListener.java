/*
 * Toggles which picto box of a PictosComposite is selected. Clicking the selected box clears the
 * selection, and clicking another box moves the selection there. The owner's buttons are then
 * refreshed.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.tutor.view.swt.Icon;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PictosIconMouseListener extends MouseAdapter {

    final PictosComposite owner;

    PictosIconMouseListener(PictosComposite composite){
        super();
        owner = composite;
    }

    public void mouseUp(MouseEvent e) {

		if (e.widget instanceof Icon) {
            Icon icon;
            icon = (Icon) e.widget;
			// The old box is unmarked in both cases, before any new one is marked.
			if (owner.selectedIcon != null) {
				owner.selectedIcon.setSelection(false);
    			owner.selectedIcon.redraw();
			}
			if (icon == owner.selectedIcon) {
				owner.selectedIcon = null;
			} else {
				owner.selectedIcon = icon;
				owner.selectedIcon.setSelection(true);
    			owner.selectedIcon.redraw();
			}
			owner.updateButtons();
		}
    }
}
