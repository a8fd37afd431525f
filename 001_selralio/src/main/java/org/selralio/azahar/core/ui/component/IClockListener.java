/*
 * Declares one callback, clockFinished, taking no arguments and returning nothing.
 */
package org.selralio.azahar.core.ui.component;

public interface IClockListener {

    public void clockFinished();
}
