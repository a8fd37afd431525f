/*
 * Keeps a list of listeners of one declared type and calls a given reflective Method on each of
 * them in registration order. Adding, removing and notifying all lock the list, so no other thread
 * can change it while a notify runs.
 */
package org.selralio.azahar.core.utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GenericNotifier {
	protected final org.selralio.azahar.services.log.Log log;
	private final Class listenerClass;
	private final List listeners;

	public GenericNotifier(Class listenerClass) {
		this(listenerClass, null);
	}
	
	public GenericNotifier(Class listenerClass, org.selralio.azahar.services.log.Log log) {
		this.listenerClass = listenerClass;
		this.log = log;
		listeners = new ArrayList();
	}
	
	public void addListener(Object listener) {
		checkListener(listener);
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(Object listener) {
		checkListener(listener);
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	public void notify(Method method, Object[] args) {
		synchronized (listeners) {
			Iterator itr = listeners.iterator();
			while (itr.hasNext()) {
				try {
					// A failure from one listener is logged, or printed when no log was given, and
					// the loop goes on to the next listener.
					method.invoke(itr.next(), args);
				} catch (Throwable t) {
					if (log != null) {
						log.logThrowable(t);
					} else {
						t.printStackTrace();
					}
				}
			}
		}
	}

	private void checkListener(Object listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}
		// The type check ensures every registered listener is an instance of the declared class.
		if (!listenerClass.isInstance(listener)) {
			throw new IllegalArgumentException(
				"listener object (" + listener.getClass() + ")" +
				" not instance of " + listenerClass);
		}
	}
}
