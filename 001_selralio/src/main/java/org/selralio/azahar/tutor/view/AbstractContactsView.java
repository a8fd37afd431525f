package org.selralio.azahar.tutor.view;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.ContactsModel;
import org.selralio.azahar.tutor.observer.ContactsObserver;

/**
 * Element view that shows the contacts of a model and notifies the requests on them. As observer
 * of the model it shows the contacts created and deleted there.
 */
public abstract class AbstractContactsView extends AbstractElementView implements ContactsObserver
{
	/** Listeners associated to UI events */
	private final List listeners = new LinkedList();

	/** Contacts model */
	protected final ContactsModel model;

	/** Language used */
	protected final LanguageBundle lang;

	/**
	 * @param model contacts model
	 * @param lang language used
	 */
	public AbstractContactsView(ContactsModel model, LanguageBundle lang)
	{
		if (model == null || lang == null)
			throw new IllegalArgumentException();
		this.model = model;
		this.lang = lang;
	}

	/**
	 * @param listener listener which receives the contacts events
	 */
	public void addListener(ContactsListener listener)
	{
		if (listener == null)
			throw new IllegalArgumentException();
		listeners.add(listener);
	}

	/**
	 * @param contact contact to be shown
	 */
	public abstract void addContact(Contact2 contact);

	/**
	 * @param contact contact to be removed from the view
	 */
	public abstract void removeContact(Contact2 contact);

	/**
	 * @return the selected contact, or null
	 */
	public abstract Contact2 getSelectedContact();

	public void onContactCreated(Contact2 contact)
	{
		addContact(contact);
	}

	public void onContactDeleted(Contact2 contact)
	{
		removeContact(contact);
	}

	/** Notifies a new contact request */
	protected final void notifyNew()
	{
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((ContactsListener)it.next()).onNew();
	}

	/** Notifies a modify request */
	protected final void notifyModify()
	{
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((ContactsListener)it.next()).onModify();
	}

	/** Notifies a delete request */
	protected final void notifyDelete()
	{
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((ContactsListener)it.next()).onDelete();
	}
}
