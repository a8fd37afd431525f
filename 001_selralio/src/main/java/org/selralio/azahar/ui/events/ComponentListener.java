/*
 * Receives component events that EventNotifier dispatches for the MOVED and RESIZED types.
 */
package org.selralio.azahar.ui.events;

public interface ComponentListener extends Listener {

	void onComponentMoved(ComponentEvent event);

	void onComponentResized(ComponentEvent event);
}
