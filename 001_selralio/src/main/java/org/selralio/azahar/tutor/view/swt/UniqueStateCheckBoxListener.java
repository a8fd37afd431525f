package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.tutor.model.StateData;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Toggles a unique next state. Checking adds the state under its own name, and unchecking removes
 * it.
 */
class UniqueStateCheckBoxListener extends SelectionAdapter {

	final SWTStateView stateView;

	UniqueStateCheckBoxListener(SWTStateView view) {
		stateView = view;
	}

	public void widgetSelected(SelectionEvent e) {
		try {
			Button button = (Button) e.widget;
			StateData stateData = (StateData) button.getData("StateData");
			if (button.getSelection()) {
				stateData.add(stateData.getName());
			} else {
				stateData.remove(stateData.getName());
			}
		} catch (ClassCastException ex) {
			Log.logThrowable(ex);
		}
	}

}
