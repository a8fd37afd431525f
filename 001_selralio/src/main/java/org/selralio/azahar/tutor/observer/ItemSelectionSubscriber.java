package org.selralio.azahar.tutor.observer;

/**
 * Subscriber of the item selections of an item panel.
 */
public interface ItemSelectionSubscriber
{
	/**
	 * Called when the user selects an item.
	 * @param item selected item, the application class name
	 */
	void onItemSelected(String item);
}
