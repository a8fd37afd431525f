/*
 * Empty implementations of both ComponentListener callbacks, so a subclass can override only the
 * one it needs.
 */
package org.selralio.azahar.ui.events;

public abstract class ComponentAdapter implements ComponentListener {

	public void onComponentMoved(ComponentEvent event) {
	}

	public void onComponentResized(ComponentEvent event) {
	}

}
