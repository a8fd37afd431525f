package org.selralio.azahar.tutor.view;

/**
 * Panel of the buttons of an item view.
 */
public abstract class AbstractButtonPanel
{
	/**
	 * Adds a new button.
	 * @param text text to be shown on button
	 * @param listener object which implements the button logic
	 */
	public abstract void addButton(String text, IButtonListener listener);

	/**
	 * Deletes the buttons with the given text.
	 * @param text text in button to be deleted
	 */
	public abstract void deleteButton(String text);

	/** Deletes all buttons */
	public abstract void deleteButtons();
}
