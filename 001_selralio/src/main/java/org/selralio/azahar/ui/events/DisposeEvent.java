/*
 * Event with no extra data, dispatched to DisposeListener for the DISPOSE type.
 */
package org.selralio.azahar.ui.events;

import org.selralio.azahar.core.ui.Component;

public class DisposeEvent extends Event {

	public DisposeEvent(Component source) {
		super(source);
	}
}
