package org.selralio.azahar.tutor.observer;

/**
 * Observer of the name of a state model.
 */
public interface StateObserver
{
	/**
	 * @param name new name of the state
	 */
	void onNameChanged(String name);
}
