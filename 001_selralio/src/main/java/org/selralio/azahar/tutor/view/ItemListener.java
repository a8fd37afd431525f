package org.selralio.azahar.tutor.view;

/**
 * Listener for item view events.
 */
public interface ItemListener
{
	/**
	 * Called when a new element is selected by the user.
	 * @param element element selected
	 * @param oldElement element selected before, or null
	 */
	void onElementSelected(String element, String oldElement);
	
	/**
	 * Called when help is requested.
	 */
	void onHelpPressed();

	/**
	 * Called when exit is requested.
	 */
	void onExit();
}
