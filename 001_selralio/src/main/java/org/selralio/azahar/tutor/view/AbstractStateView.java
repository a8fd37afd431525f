package org.selralio.azahar.tutor.view;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.controller.StateController;
import org.selralio.azahar.tutor.model.StateModel;

/**
 * Element view that reflects tutor states and notifies state selections.
 */
public abstract class AbstractStateView extends AbstractElementView
{
	/** Listeners associated to UI events */
	private final List listeners = new LinkedList();
	
	/** Language used */
	protected final LanguageBundle lang;

	/** State model */
	protected final StateModel model;
	
	/** State controller */
	protected StateController  stateController;

	/**
	 * Creates a new state element view
	 * @param stModel state model
	 * @param lb language used
	 */
	public AbstractStateView(StateModel stModel, LanguageBundle lb)
	{
		// Model and language are both required, so the final fields are never null.
		if (stModel == null || lb == null)
			throw new IllegalArgumentException();
		model = stModel;
		lang = lb;
	}

	/**
	 * @param stController element associated controller
	 */
	public void setStateController(StateController stController)
	{
		// Not checked. It stays null until set and may be cleared by passing null.
		stateController = stController;
	}

	/**
	 * Adds a listener for state events.
	 * @param listener listener which receives different events
	 */
	public void addStateListener(StateListener listener)
	{
		// Null is rejected so notifyStateSelected never calls a null listener. Duplicates are kept
		// and are notified twice.
		if (listener == null)
			throw new IllegalArgumentException();
		listeners.add(listener);
	}
	
	/**
	 * Removes a listener of state events.
	 * @param listener listener to be deleted
	 */
	public void removeStateListener(StateListener listener)
	{
		// Removes every equal entry. A listener that was never added is ignored.
		for (Iterator it = listeners.iterator(); it.hasNext();)
		{
			StateListener sl = (StateListener)it.next();
			if (sl.equals(listener))
				it.remove();
		}
	}

	/** Removes all registered listeners */
	public void removeStateListeners()
	{
		listeners.clear();
	}

	/**
	 * @return true if the model shows a direct access.
	 */
	public abstract boolean isDirectAccess();

	/**
	 * It enables a direct access mode.
	 */
	public abstract void setDirectAccess(boolean enable);

	/** @return the state name */
	public abstract String getName();
	
	/**
	 * Selects a given state.
	 * @param stateName state name to be selected
	 */
	public abstract void selectState(String stateName);
	
	/**
	 * Notifies a state selection.
	 * @param stateName state selected
	 */
	protected final void notifyStateSelected(String stateName)
	{
		// A null name is rejected before any listener is called, so listeners never receive null.
		if (stateName == null)
			throw new IllegalArgumentException();
		// Listeners are called in registration order. Changing the list from inside a callback
		// breaks the iteration.
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((StateListener)it.next()).onStateSelected(stateName);
	}
}
