package org.selralio.azahar.tutor.view;

/**
 * Listener for item view events.
 */
public interface ItemListener
{
	/**
	 * Called when a new element is selected by the user.
	 * @param element element selected
	 */
	void onElementSelected(String element);
	
	/**
	 * Called when help is requested.
	 */
	void onHelpPressed();

	/**
	 * Called when exit is requested.
	 */
	void onExit();
}
