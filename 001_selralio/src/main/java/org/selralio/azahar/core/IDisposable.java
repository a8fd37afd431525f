/*
 * Contract for objects that release resources and report being disposed.
 */
package org.selralio.azahar.core;

public interface IDisposable {

    public abstract void dispose();

    public abstract boolean isDisposed();

}
