package org.selralio.azahar.tutor.observer;

/**
 * Observer of the next states assigned to a StateData.
 */
public interface StateDataObserver
{
	/**
	 * @param name name of the assigned state
	 */
	void onStateAdded(String name);

	/**
	 * @param name name of the unassigned state
	 */
	void onStateRemoved(String name);

	/**
	 * Called when the states available for assignment change.
	 */
	void onAvailableChanged();
}
