/*
 * Stores listeners and their event types in two parallel arrays that grow in steps of five, and
 * routes notifyEvent through an EventNotifier bound to this object. hook, unhook and getListeners
 * synchronize on this object. The same listener may be hooked more than once for a type.
 */
package org.selralio.azahar.ui.events;

public abstract class Listenable {
	
	private static final int GROW_SIZE = 5;

	/**
	 * listeners[i] is registered for types[i]; only the first length entries are in use.
	 */
	private Listener[] listeners;
	private int[] types;
	private int length;
	private final EventNotifier notifier;
	
	public Listenable() {
		notifier = new EventNotifier(this);
	}
	
	protected final synchronized void hook(int type, Listener listener) {
		
		if(listener == null)
			throw new IllegalArgumentException("listener cannot be null.");
		
		if(listeners == null) {
			
			listeners = new Listener[GROW_SIZE];
			types = new int [GROW_SIZE];
		}
		
		// The arrays grow when full. For example, the sixth hook finds length 5 and copies both
		// arrays into new arrays of 10.
		if (listeners.length == length) {
			
			Listener [] newListeners = new Listener [length + GROW_SIZE];
			int [] newTypes= new int [length + GROW_SIZE];
			
			System.arraycopy (listeners, 0, newListeners, 0, length);
			System.arraycopy (types, 0, newTypes, 0, length);
			
			listeners = newListeners;
			types =  newTypes;
		}
		
		listeners [length] = listener;
		types [length++] = type;
	}
	
	protected final synchronized void unhook(int type, Listener listener) {
		
		if(listener == null)
			throw new IllegalArgumentException("listener cannot be null.");
		
		for (int i = 0; i < length; i++) {
			
			// After a removal shifts the later entries left, i-- makes the same index get checked
			// again, so every duplicate registration is removed.
			if ((types [i] == type) && (listeners [i] == listener) )
				remove (i--);
		}
	}
	
	protected final void notifyEvent(Event event) {

		notifier.notifyEvent(event);
	}

	/**
	 * The first pass counts the matches. The second pass walks backward and fills the result from
	 * its end, which keeps hook order.
	 */
	final synchronized Listener[] getListeners(int type) {
		
		int size = 0;
		int i = 0;
		while(i < length) {
			
			if(types[i++] == type)
				size++;
		}
		
		Listener[] result = new Listener[size];
		while(i > 0) {
			
			if(types[--i] == type)
				result[--size] = listeners[i];
		}
		
		return result;
	}
	
	private void remove(int i) {
				
		System.arraycopy (listeners, i + 1, listeners, i, length - i - 1);
		System.arraycopy (types, i + 1, types, i, length - i - 1);
		
		listeners[--length] = null;
		types[length] = 0;
	}
	

}
