/*
 * Callback interface whose one method, clockFinished, takes no arguments and returns nothing.
 */
package org.selralio.azahar.apps.tictac;

public interface IClockListener {
	public abstract void clockFinished();
}
