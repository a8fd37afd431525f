/*
 * Callback invoked with each PAINT event so the listener can draw the component.
 */
package org.selralio.azahar.ui.events;

public interface PaintListener extends Listener {

	public void onPaintComponent(PaintEvent e);
}
