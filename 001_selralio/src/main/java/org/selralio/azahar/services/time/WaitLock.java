/*
 * Empty marker interface used as the token passed to ITimeService's wait methods.
 */
package org.selralio.azahar.services.time;

public interface WaitLock {
}
