/*
 * Handles mouse-up on an SMS icon by toggling the selection in its owning SmsComposite. Clicking
 * the selected icon deselects it, and clicking another filled icon selects that one instead. It
 * writes the owner's selected field directly and then refreshes the owner's buttons.
 */
package org.selralio.azahar.tutor.view.swt.param;

import org.selralio.azahar.tutor.view.swt.Icon;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SmsElementMouseAdapter extends MouseAdapter {
	final SmsComposite owner;

	SmsElementMouseAdapter(SmsComposite owner) {
		super();
		this.owner = owner;
	}

	public void mouseUp(MouseEvent e) {
		Icon icon = (Icon) e.widget;
		
		if (owner.selected >= 0) {
			owner.smsElements[owner.selected].setSelection(false);
			owner.smsElements[owner.selected].redraw();
		}
		
		// Only icons among the first numberOfElements slots can become selected; a click on the
		// already selected icon falls to the else branch and clears the selection.
		if (owner.selected < 0 || icon != owner.smsElements[owner.selected]) {
			for (int i = 0; i < owner.numberOfElements; i++) {
				if (owner.smsElements[i] == icon) {
					owner.selected = i;
					break;
				}
			}
			if (owner.selected >= 0) { // New selection
				owner.smsElements[owner.selected].setSelection(true);
				owner.smsElements[owner.selected].redraw();
			}
		} else {
			owner.selected = -1;
		}		
		
		owner.updateButtons();
	}
}
