package org.selralio.azahar.tutor.view;

/**
 * Listener of a button of the button panel.
 */
public interface IButtonListener
{
	/**
	 * Called when the button is pressed.
	 */
	void onButtonPressed();
}
