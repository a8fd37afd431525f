/*
 * Mouse event carrying public x and y coordinates, dispatched for the MOUSE type.
 */
package org.selralio.azahar.ui.events;

import org.selralio.azahar.core.ui.Component;

public class MouseEvent extends Event {

	public int x;
	public int y;

	public MouseEvent(Component source) {
		super(source);
	}
}
