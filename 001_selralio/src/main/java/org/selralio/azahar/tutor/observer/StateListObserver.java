package org.selralio.azahar.tutor.observer;

/**
 * Observer of the states created and deleted in a state model.
 */
public interface StateListObserver
{
	/**
	 * @param name name of the created state
	 */
	void onStateCreated(String name);

	/**
	 * @param name name of the deleted state
	 */
	void onStateDeleted(String name);
}
