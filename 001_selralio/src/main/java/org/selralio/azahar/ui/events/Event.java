/*
 * Base event holding its source component and creation time in milliseconds. The constructor
 * leaves type at 0, so the creator must set it to one of these constants before notifying, or
 * EventNotifier rejects the event.
 */
package org.selralio.azahar.ui.events;

import java.util.EventObject;

import org.selralio.azahar.core.ui.Component;

public class Event extends EventObject {

	public static final int PAINT = 1;
	public static final int DISPOSE = 2;
	public static final int MOUSE = 3;
	public static final int MOVED = 4;
	public static final int RESIZED = 5;

	private static final long serialVersionUID = 6634758075654027193L;

	public final long time;
	public int type;
	public final Component component;

	public Event(Component source) {
		super(source);
		component = source;
		time = System.currentTimeMillis();
	}
}
