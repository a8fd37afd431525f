package org.selralio.azahar.tutor.observer;

import org.selralio.azahar.core.picto.Picto;

/**
 * Observer of the data of one contact.
 */
public interface ContactObserver
{
	/**
	 * @param name new name of the contact
	 */
	void onNameChanged(String name);

	/**
	 * @param phoneNumber new phone number of the contact
	 */
	void onPhoneNumberChanged(String phoneNumber);

	/**
	 * @param picto new picto of the contact
	 */
	void onPictoChanged(Picto picto);
}
