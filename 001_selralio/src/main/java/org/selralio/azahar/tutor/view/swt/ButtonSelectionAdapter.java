package org.selralio.azahar.tutor.view.swt;

import org.eclipse.swt.events.SelectionAdapter;

/**
 * Selection adapter for buttons: subclasses override widgetSelected, which a button fires when it
 * is pressed.
 */
public abstract class ButtonSelectionAdapter extends SelectionAdapter {
}
