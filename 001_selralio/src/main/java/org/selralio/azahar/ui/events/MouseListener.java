/*
 * Callback invoked with each MOUSE event from a Listenable it is hooked on.
 */
package org.selralio.azahar.ui.events;

public interface MouseListener extends Listener {

	public void onMouseEvent(MouseEvent e);
}
