package org.selralio.azahar.tutor.view;

/**
 * Listener for state view events.
 */
public interface StateListener
{
	/**
	 * Called when a state is selected by the user.
	 * @param stateName state selected
	 */
	void onStateSelected(String stateName);
}
