package org.selralio.azahar.tutor.view;

import org.selralio.azahar.core.contacts.Contact2;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.model.ContactsModel;

/**
 * Dialog that creates a contact in a model, or edits the default contact when one is set.
 */
public abstract class AbstractContactDialog
{
	/** Contacts model */
	protected final ContactsModel model;

	/** Language used */
	protected LanguageBundle lang;

	private String title;

	/** Contact to be edited, null for a new one */
	private Contact2 contact;

	/**
	 * @param model contacts model
	 */
	public AbstractContactDialog(ContactsModel model)
	{
		if (model == null)
			throw new IllegalArgumentException();
		this.model = model;
	}

	/**
	 * @param lang language used
	 */
	public void setLanguageBundle(LanguageBundle lang)
	{
		this.lang = lang;
	}

	/**
	 * @param title dialog caption title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * @return dialog caption title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @param contact contact to be edited, or null to create a new one
	 */
	public void setContact(Contact2 contact)
	{
		this.contact = contact;
	}

	/**
	 * @return contact being edited, or null for a new one
	 */
	public Contact2 getDefault()
	{
		return contact;
	}

	/**
	 * Opens the dialog.
	 * @return the saved contact, or null when cancelled
	 */
	public abstract Contact2 open();
}
