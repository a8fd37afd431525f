package org.selralio.azahar.tutor.observer;

import org.selralio.azahar.core.contacts.Contact2;

/**
 * Observer of the creation and deletion of contacts.
 */
public interface ContactsObserver
{
	/**
	 * @param contact created contact
	 */
	void onContactCreated(Contact2 contact);

	/**
	 * @param contact deleted contact
	 */
	void onContactDeleted(Contact2 contact);
}
