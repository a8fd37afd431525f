/*
 * Relays each widget selection event to the owning state view.
 */
package org.selralio.azahar.tutor.view.swt;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboListListener extends SelectionAdapter {

	final SWTStateView stateView;

	ComboListListener(SWTStateView view) {
		stateView = view;
	}

	public void widgetSelected(SelectionEvent e) {
		// The event is ignored, and the view's own stList is passed whichever widget fired.
		stateView.onStListSelected(stateView.stList);
	}

}//ComboListListener
