package org.selralio.azahar.ui.events;

/**
 * Thrown when an event's type matches no Event constant, including an unset 0. Code that catches
 * IllegalArgumentException catches this too.
 */
public class UnknownEventTypeException  extends IllegalArgumentException {

	/**
	 * Constructs an UnknownEventTypeException with no detail message.
	 */
	public UnknownEventTypeException() {
	}
	
	/**
	 * Constructs an UnknownEventTypeException with the specified detail message.
	 * 
	 * @param detailMessage	The detailed message.
	 */
	public UnknownEventTypeException(String detailMessage) {
		super(detailMessage);
	}
}
