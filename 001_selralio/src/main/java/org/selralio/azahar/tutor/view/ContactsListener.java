package org.selralio.azahar.tutor.view;

/**
 * Listener for contacts view events.
 */
public interface ContactsListener
{
	/** Called when a new contact is requested. */
	void onNew();

	/** Called when the selected contact is to be modified. */
	void onModify();

	/** Called when the selected contact is to be deleted. */
	void onDelete();
}
