/*
 * Dispatches an event to the listeners hooked on one Listenable for that event's type. notifyEvent
 * switches on the type field, casts the event to the matching subclass, and calls each listener in
 * hook order from the array that Listenable.getListeners returns. That array is a fresh copy, so
 * hooking or unhooking during dispatch does not change the loop in progress.
 */
package org.selralio.azahar.ui.events;

final class EventNotifier {

	private final Listenable listenable;
	
	EventNotifier(Listenable listenable) {
		if(listenable == null)
			throw new IllegalArgumentException("listenable cannot be null.");
		
		this.listenable = listenable;
	}
	
	/**
	 * A type that does not match the event's class, such as PAINT set on a MouseEvent, fails with
	 * ClassCastException. Type 0 or any other unlisted value throws UnknownEventTypeException.
	 */
	void notifyEvent(Event event) {
		
		if(event == null)
			throw new IllegalArgumentException("event cannot be null.");
	
		switch(event.type) {

			case Event.PAINT: {
				notifyPaintEvent((PaintEvent)event);
				break;
			}
	
			case Event.DISPOSE:
				notifyDisposeEvent((DisposeEvent)event);
				break;
	
			case Event.MOUSE:
				notifyMouseEvent((MouseEvent)event);
				break;
				
			case Event.MOVED: {
				notifyComponentMovedEvent( (ComponentEvent)event );
				break;
			}
			
			case Event.RESIZED: {
				notifyComponentResizedEvent( (ComponentEvent)event );
				break;
			}
			
			default:
				throw new UnknownEventTypeException();
		}
	}
	
	private void notifyMouseEvent(MouseEvent event) {
		
		// Each listener hooked under a type must implement that type's interface. Otherwise the
		// cast throws partway through the loop, after the earlier listeners have already been
		// called.
		Listener[] listeners = listenable.getListeners(Event.MOUSE);
		for(int i = 0; i < listeners.length; i++) {
			((MouseListener)listeners[i]).onMouseEvent(event);
		}
	}

	private void notifyPaintEvent(PaintEvent event) {
		
		Listener[] listeners = listenable.getListeners(Event.PAINT);
		for(int i = 0; i < listeners.length; i++) {
			((PaintListener)listeners[i]).onPaintComponent(event);
		}
	}

	private void notifyDisposeEvent(DisposeEvent event) {
		
		Listener[] listeners = listenable.getListeners(Event.DISPOSE);
		for(int i = 0; i < listeners.length; i++) {
			((DisposeListener)listeners[i]).onComponentDisposed(event);
		}
	}

	private void notifyComponentMovedEvent(ComponentEvent event) {
		
		Listener[] listeners = listenable.getListeners(Event.MOVED);
		for(int i = 0; i < listeners.length; i++) {
			((ComponentListener)listeners[i]).onComponentMoved(event);
		}
	}

	private void notifyComponentResizedEvent(ComponentEvent event) {
		
		Listener[] listeners = listenable.getListeners(Event.RESIZED);
		for(int i = 0; i < listeners.length; i++) {
			((ComponentListener)listeners[i]).onComponentResized(event);
		}
	}

}
