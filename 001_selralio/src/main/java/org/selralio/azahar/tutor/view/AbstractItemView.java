package org.selralio.azahar.tutor.view;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.lang.LanguageBundle;

/**
 * A tutor contains several items. Each item view holds a set of element views
 * and a button panel, and notifies its listeners of item events.
 */
public abstract class AbstractItemView
{
	/** List of listeners registered for each event occurred */
	private final List  listeners = new LinkedList();

	/** Tutor View owner */
	protected final AbstractTutorView   tutorView;

	/** Language used */
	protected final LanguageBundle    languageBundle;

	/**
	 * Creates a new item view for a tutor view.
	 * 
	 * @param tView
	 *            owner view
	 * @param langBundle
	 *            language to be used
	 */
	public AbstractItemView(AbstractTutorView tView, LanguageBundle langBundle)
	{
		tutorView = tView;
		languageBundle = langBundle;
	}

	public LanguageBundle getLanguageBundle()
	{
		return languageBundle;
	}

	/**
	 * Adds a listener for ItemView events.
	 * 
	 * @param listener
	 *            listener which receives different events
	 */
	public void addItemListener(ItemListener listener)
	{
		// Null is rejected so the notify loops never call a null listener.
		if (listener == null)
			throw new IllegalArgumentException();
		// Duplicates are kept, so a listener added twice gets every event twice.
		listeners.add(listener);
	}

	/**
	 * Removes a listener of ItemEvents.
	 * 
	 * @param listener
	 *            listener to be deleted
	 */
	public void removeItemListener(ItemListener listener)
	{
		// Removes every entry equal to the listener, duplicates included. An unknown listener is
		// ignored.
		for (Iterator it = listeners.iterator(); it.hasNext();)
		{
			ItemListener il = (ItemListener) it.next();
			if (il.equals(listener))
				it.remove();
		}
	}

	/** Removes all registered listeners */
	public void removeItemListeners()
	{
		listeners.clear();
	}

	/** Shows this item */
	public abstract void show();

	/**
	 * Adds a new element to the item view.
	 * 
	 * @param elementId a unique identifier of the element
	 * @param element element to be added
	 */
	public abstract void addElement(String elementId, AbstractElementView element);

	/**
	 * @param elementId identifier of an added element
	 * @return the element, or null if there is none with that identifier
	 */
	public abstract AbstractElementView getElement(String elementId);

	/**
	 * @return the toolkit object that holds the elements
	 */
	public abstract Object getContentComposite();

	/**
	 * Adds a new button to the button panel of item view.
	 * 
	 * @param text text to be shown on button
	 * @param listener object which implements the desirable button logic
	 */
	public void addButton(final String text, final IButtonListener listener)
	{
		getButtonPanel().addButton(text, listener);
	}
	
	/**
	 * Deletes a button from the button panel of item view.
	 * 
	 * @param text text in button to be deleted.
	 */
	public void deleteButton(String text)
	{
		getButtonPanel().deleteButton(text);
	}

	/**
	 * Delete all buttons from the button panel of item view.
	 */
	public void deleteButtons()
	{
		getButtonPanel().deleteButtons();
	}
	
	/**
	 * Notifies the event selection.
	 * @param elementId element selected
	 * @param oldElementId element selected before, or null
	 */
	protected final void notifyElementSelected(String elementId, String oldElementId)
	{
		// Listeners are called in registration order. Adding or removing a listener from inside a
		// callback makes the LinkedList iterator throw ConcurrentModificationException.
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((ItemListener)it.next()).onElementSelected(elementId, oldElementId);
	}
	
	/**
	 * Notifies an help event.
	 */
	protected final void notifyHelpPressed()
	{
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((ItemListener)it.next()).onHelpPressed();
	}	
	
	/**
	 * Notifies an exit event.
	 */
	protected final void notifyExit()
	{
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((ItemListener)it.next()).onExit();
	}

	/**
	 * Backs addButton, deleteButton and deleteButtons. It must not return null.
	 */
	protected abstract AbstractButtonPanel getButtonPanel();

}
