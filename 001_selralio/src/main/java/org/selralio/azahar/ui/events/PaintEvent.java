/*
 * Paint event whose public gc field carries the graphics context to draw with.
 */
package org.selralio.azahar.ui.events;

import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.GC;

public class PaintEvent extends Event {

	public GC gc;

	public PaintEvent(Component source) {
		super(source);
	}
}
