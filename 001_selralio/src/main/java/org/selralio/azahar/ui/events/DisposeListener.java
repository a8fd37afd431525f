/*
 * Callback that EventNotifier invokes on each listener hooked for DISPOSE.
 */
package org.selralio.azahar.ui.events;

public interface DisposeListener extends Listener {

	void onComponentDisposed(DisposeEvent e);
}
