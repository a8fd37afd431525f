/*
 * Service contract for vibrating the device for a number of milliseconds.
 */
package org.selralio.azahar.services.vibrator;

public interface Vibrator {
	public abstract void vibrate(long msec);
}
