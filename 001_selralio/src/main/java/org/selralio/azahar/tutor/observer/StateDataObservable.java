/*
 * Holds StateDataObserver registrations in a list and relays each state change to them in
 * registration order; all methods synchronize on the instance, so a registration never overlaps a
 * notification.
 */
package org.selralio.azahar.tutor.observer;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the observers of a StateData and notifies them in registration order.
 */
public class StateDataObservable
{
	private final List observers = new LinkedList();

	public synchronized void addObserver(StateDataObserver observer)
	{
		// Null is refused here so that the notify loops never call a method on a null entry.
		if (observer == null)
			throw new IllegalArgumentException();
		// Duplicates are kept: an observer added twice is notified twice and needs two removals.
		observers.add(observer);
	}

	public synchronized void removeObserver(StateDataObserver observer)
	{
		if (observer != null)
			observers.remove(observer);
	}

	protected synchronized void notifyStateAdded(String name)
	{
		if (name == null)
			throw new IllegalArgumentException();

		for (int i = 0; i < observers.size(); i++)
			((StateDataObserver)observers.get(i)).onStateAdded(name);
	}

	protected synchronized void notifyStateRemoved(String name)
	{
		if (name == null)
			throw new IllegalArgumentException();

		for (int i = 0; i < observers.size(); i++)
			((StateDataObserver)observers.get(i)).onStateRemoved(name);
	}

	protected synchronized void notifyAvailableChanged()
	{
		for (int i = 0; i < observers.size(); i++)
			((StateDataObserver)observers.get(i)).onAvailableChanged();
	}
}
