/*
 * Event for component moves and resizes, with public fields for position and size changes.
 */
package org.selralio.azahar.ui.events;

import org.selralio.azahar.core.ui.Component;

public class ComponentEvent extends Event {
	
	public int deltaX;
	public int deltaY;
	
	public int deltaWidth;
	public int deltaHeight;

	public ComponentEvent(Component source) {
		super(source);
	}
}
