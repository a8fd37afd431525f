/*
 * Service for reading the time and for timed waits that another caller can interrupt through
 * WaitLock tokens.
 */
package org.selralio.azahar.services.time;

import org.selralio.azahar.services.IService;

public interface ITimeService extends IService {

    long getTime();

    void waitInterval(long intervalMSec, WaitLock lock) throws InterruptedException;

    void interruptWait(WaitLock lock);

    WaitLock getWaitLock();

}
